/*
 * Shows the current job's tracking details and fits the two command buttons to its status. Update
 * fills the header, reference, status text and car text, then relabels both buttons and the banner
 * icon for arrived, on-route or on-board; any exception in this is swallowed. Command acts on
 * those same statuses, and StatusChange either redraws or leaves for the booking or completion
 * screens, then resets the first button's background. HereSent keeps the arrival instruction from
 * being sent more than once per screen instance.
 */
package ralneren.com.mobbooklib;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ScrTrakInfo implements InfScreens{
	
	bookme Mi;
	/**
	 * False in a new instance; set by the first press of button 1 while the job is in arrival
	 * status.
	 */
	boolean HereSent;
	
	@Override
	public String ScrName() {return "TrInfo";}
	
	public void Timer() {
	}

	@Override
	public void Update() {
		try{
			ImageView Im=(ImageView)Mi.findViewById(R.id.bannericon);
			TextView txbox = (TextView)Mi.findViewById(R.id.tvHeadBar);txbox.setText(""+Mi.CompName);
			txbox = (TextView)Mi.findViewById(R.id.tvHeadSubBar);txbox.setText( "REF:" + Mi.Job.JID);
			txbox = (TextView)Mi.findViewById(R.id.tvbannertext);txbox.setText(Mi.Job.StatText());
			txbox = (TextView)Mi.findViewById(R.id.tvCarDet);txbox.setText(Mi.Job.Car);
			Button cmd1 = (Button)Mi.findViewById(R.id.butTrCmd1);
			Button cmd2 = (Button)Mi.findViewById(R.id.butTrCmd2);
			// Three separate checks; when none matches, the buttons and icon keep whatever the
			// layout or an earlier pass set.
			if (Mi.Job.IsStatus( JBStat.ARIV)){
				cmd1.setText("I'm On The Way");cmd1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.butman, 0);
				cmd2.setText("Cant See You Show Map");
				Im.setImageResource(R.drawable.iconarrive);
			}
			if (Mi.Job.IsStatus( JBStat.OR)){
				cmd1.setText("Cancel");cmd1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.butcancel, 0);
				cmd2.setText("Track Car On Map");
				Im.setImageResource(R.drawable.iconor);
			}
			if (Mi.Job.IsStatus(JBStat.POB)){
				cmd1.setText("Close");cmd1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.butfin, 0);
				cmd2.setText("Follow Car On Map");
				Im.setImageResource(R.drawable.iconpob);
			}
			// SetupMarkers comes last, so it runs only if every view lookup above succeeded.
			Mi.SetupMarkers();
		}catch (Exception E){
			
		}
	}

	@Override
	public void Command(int Cmd) {
		if (Cmd == -1 ) 
			Mi.ShutDown(); 
		if (Cmd == R.id.butTrCmd2){
			Mi.SetNewScreen (new ScrTrakMap(Mi));
		}
		if (Cmd == R.id.butTrCmd1){
			if (Mi.Job.IsStatus(JBStat.ARIV) ) {
				// The first press greys the button and sends "Here"; later presses send nothing,
				// because HereSent is already true.
				if ( ! HereSent  ){
					Button cmd1 = (Button)Mi.findViewById(R.id.butTrCmd1);
					cmd1.setBackgroundResource(R.drawable.buttong);
					Mi.Server.Instruction("Here");
				}
				HereSent=true;
			}
			if (Mi.Job.IsStatus( JBStat.OR)){
				Mi.SetNewScreen (new ScrCancel(Mi));
			}
			if (Mi.Job.IsStatus( JBStat.POB)){
				Mi.SetNewScreen (new ScrComplete(Mi));
			}
		}
	}

	@Override
	public void StatusChange(JBStat Status) {
		if (Status==JBStat.WrongC) {
			Mi.SetNewScreen (new ScrBooking(Mi));
		}
		if (Status==JBStat.ARIV) {
			Update();
		}
		if (Status==JBStat.POB) {
			Update();
		}
		if (Status==JBStat.COMP) {
			Mi.SetNewScreen (new ScrComplete(Mi));
		}
		if (Status==JBStat.Can) {
			Mi.SetNewScreen (new ScrComplete(Mi));
		}
		if (Status==JBStat.NoSh) {
			Mi.SetNewScreen (new ScrComplete(Mi));
		}
		// Runs after every status change, even ones that switched screen, restoring the background
		// changed on the "Here" press; the try absorbs any exception, such as the new layout
		// lacking this button.
		try{
			Button cmd1 = (Button)Mi.findViewById(R.id.butTrCmd1);
			cmd1.setBackgroundResource(R.drawable.button);
		}catch (Exception E){}
	}
		
	public ScrTrakInfo(bookme ThisMi) {
		Mi=ThisMi;
		Mi.setContentView(R.layout.trakinfo);
		Mi.MapAutoLock=2;
		Update();
		}

}
