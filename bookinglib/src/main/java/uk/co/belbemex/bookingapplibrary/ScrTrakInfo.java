/*
 * Live job tracking screen. Refresh fills the header from Mi.JobLive, then changes the two buttons
 * and the banner icon to suit the job status: arriving, on route, or passenger on board. Command
 * gives the on-way button a meaning that depends on the same status. It sends the "Here"
 * instruction once while arriving, or opens the cancel screen while on route. Update redraws the
 * screen through Refresh whenever a status code comes in.
 */
package uk.co.belbemex.bookingapplibrary;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ScrTrakInfo extends Scr {
	/**
	 * Starts false and is never reset, so "Here" is sent at most once for the life of this screen.
	 */
	private boolean HereSent;
	
public int layout() {
	return R.layout.trakinfo;
	}
	
public void Command( int Cmd ) {
	if( Cmd == R.id.CmdTrakOnWay ) {
		// While the car is arriving, the first press sends "Here" and swaps the button background;
		// later presses do nothing because HereSent is true.
		if( Mi.JobLive.IsStatus( JBStat.ARIV ) ){
			if(!HereSent){
				Button OnWay = (Button) Mi.findViewById(R.id.CmdTrakOnWay);
				OnWay.setBackgroundResource(R.drawable.buttong);
				Mi.Server.Instruction("Here");}
			HereSent=true;
			}
		// This branch covers the same button: Refresh labels it "Cancel" while the status is OR,
		// so a press opens the cancel screen.
		if( Mi.JobLive.IsStatus( JBStat.OR ) ) {PushScreen(new ScrJobCancel());}
		}
	if( Cmd == R.id.CmdTrakShowMap ) { setScreen(new ScrTrakMap()); }
	} //Command
	
/**
 * The status code is not used; every update redraws the whole screen from Mi.JobLive.
 */
public void Update( int StatusCode ){ Refresh();}
public void Refresh(){
	// Any exception while updating the views is caught and ignored, so the screen keeps whatever
	// was set before the failure.
	try {
	ImageView imageView = (ImageView) Mi.findViewById(R.id.bannericon);
	((TextView) Mi.findViewById(R.id.tvHeadBar)).setText(""+Mi.Comp.Name);
	((TextView) Mi.findViewById(R.id.tvHeadSubBar)).setText("Reference: " + Mi.JobLive.JID );
	((TextView) Mi.findViewById(R.id.tvbannertext)).setText(Mi.JobLive.StatText());
	((TextView) Mi.findViewById(R.id.tvCarDet)).setText(Mi.JobLive.Car);
	Button OnWay = (Button) Mi.findViewById(R.id.CmdTrakOnWay);
	Button ShowMap = (Button) Mi.findViewById(R.id.CmdTrakShowMap);

	// The three status checks are separate ifs; when none matches, both buttons and the icon keep
	// their earlier state.
	if( Mi.JobLive.IsStatus( JBStat.ARIV ) ){
		show(R.id.CmdTrakOnWay); OnWay.setText("I'm on the way");ShowMap.setText("Can't see you show map");
		imageView.setImageResource(R.drawable.iconarrive);
		}
	if( Mi.JobLive.IsStatus( JBStat.OR ) ){
		show(R.id.CmdTrakOnWay);OnWay.setText("Cancel"); ShowMap.setText("Track Car on Map");
		imageView.setImageResource(R.drawable.iconor);
		}
	if( Mi.JobLive.IsStatus( JBStat.POB ) ){
		ShowMap.setText("Follow Car on Map");
		// With the passenger on board there is nothing left to signal or cancel, so the on-way
		// button is hidden.
		hide(R.id.CmdTrakOnWay);
		imageView.setImageResource(R.drawable.iconpob);
		}
	} catch( Exception e ) {
	}
	} //Refresh
public void Ready() {
			} //Ready
public String ScrName() {
	return "Tracking";
	}

}
