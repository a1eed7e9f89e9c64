/*
 * Shows the job's car on an embedded map and keeps polling its position. The constructor puts the
 * host's map view into MapHold, draws, centres the map on the car point, requests the car location
 * at once and sets a timer of 10 whose ticks repeat that request. Update redraws the car text,
 * status text, banner icon and markers. Every path that leaves this screen calls RemoveMap before
 * SetNewScreen, matching the addView in the constructor.
 */
package ralneren.com.mobbooklib;

import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScrTrakMap implements InfScreens{
	
	bookme Mi;

	@Override
	public String ScrName() {return "TrMap";}
	
	public void Timer() {
		Mi.Server.RequestCarLoc();
		Log.e("Easybook", "Req Car ********");
	}

	@Override
	public void StatusChange(JBStat Status) {
		if (Status==JBStat.WrongC) {
			Mi.RemoveMap();
			Mi.SetNewScreen (new ScrBooking(Mi));
		}
		// Only the on-board status redraws in place; arrival returns to the info screen, and the
		// end statuses go to completion.
		if (Status==JBStat.POB) {
			Update();
		}
		if (Status==JBStat.COMP) {
			Mi.RemoveMap();
			Mi.SetNewScreen (new ScrComplete(Mi));
		}
		if (Status==JBStat.ARIV) {
			Mi.RemoveMap();
			Mi.SetNewScreen (new ScrTrakInfo(Mi));
		}
		if (Status==JBStat.Can) {
			Mi.RemoveMap();
			Mi.SetNewScreen (new ScrComplete(Mi));
		}
		if (Status==JBStat.NoSh) {
			Mi.RemoveMap();
			Mi.SetNewScreen (new ScrComplete(Mi));
		}

	}
	@Override
	public void Update(){
		TextView txbox = (TextView)Mi.findViewById(R.id.tvCarDet);txbox.setText(Mi.Job.Car);
		txbox = (TextView)Mi.findViewById(R.id.tvbannertext);
		ImageView Im=(ImageView)Mi.findViewById(R.id.bannericon);
		txbox.setText(Mi.Job.StatText());
		if (Mi.Job.IsStatus( JBStat.ARIV))  Im.setImageResource(R.drawable.iconarrive);
		if (Mi.Job.IsStatus( JBStat.OR)) Im.setImageResource(R.drawable.iconor);
		if (Mi.Job.IsStatus( JBStat.POB)) Im.setImageResource(R.drawable.iconpob);
		Mi.SetupMarkers();
	}
	
	public ScrTrakMap(bookme ThisMi) {
		Mi=ThisMi;
		Mi.setContentView(R.layout.trakmap);
		Mi.MapAutoLock=2;

		// The map must be attached to MapHold before Update and MapLocate use it.
		LinearLayout L=(LinearLayout)Mi.findViewById(R.id.MapHold);
		L.addView(Mi.GetMap());
		Update();
		Mi.MapLocate(Mi.Job.CarLocPoint,17);
		Mi.Server.RequestCarLoc();
		Mi.SetTimer(10);
		Log.e("Easybook", "Start Req Car ********");

	}

	@Override
	public void Command(int Cmd) {
		if (Cmd	== R.id.butTrakKey)	{
			Mi.RemoveMap();
			Mi.SetNewScreen (new ScrTrakInfo(Mi));
		}
		// Back (-1) behaves the same as the tracking key.
		if (Cmd == -1 ) {
		Mi.RemoveMap();
		Mi.SetNewScreen (new ScrTrakInfo(Mi));
		}
	}
}
