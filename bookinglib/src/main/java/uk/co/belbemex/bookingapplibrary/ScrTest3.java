/*
 * Demo tracking screen that fills the tracking layout with fixed text for a car arriving and shows
 * the arrive icon. It writes straight to views found by id, so every id must exist in
 * R.layout.trakinfo. Any command opens ScrTest4.
 */
package uk.co.belbemex.bookingapplibrary;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ScrTest3 extends Scr {
	public int layout() {
		return R.layout.trakinfo;
		}
public void Ready() {
	//Tracking Job Info
	ImageView imageView = (ImageView) Mi.findViewById(R.id.bannericon);
	((TextView) Mi.findViewById(R.id.tvHeadBar)).setText(""+Mi.Comp.Name);
	((TextView) Mi.findViewById(R.id.tvHeadSubBar)).setText("REF:12345");
	((TextView) Mi.findViewById(R.id.tvbannertext)).setText("Car Is On The Way");
	((TextView) Mi.findViewById(R.id.tvCarDet)).setText("Black BMW Series 6");
	Button OnWay = (Button) Mi.findViewById(R.id.CmdTrakOnWay);
	Button ShowMap = (Button) Mi.findViewById(R.id.CmdTrakShowMap);
		// The on-way button is shown explicitly, so the layout may keep it hidden by default.
		show(R.id.CmdTrakOnWay);
		OnWay.setText("I'm On The Way");
		ShowMap.setText("Cant See You Show Map");
		imageView.setImageResource(R.drawable.iconarrive);//Set Arrive Button
	} //Ready
	
public void Command( int Cmd ) {
	// Every command, whichever button sent it, moves the chain on to ScrTest4.
	setScreen(new ScrTest4());
	}
public String ScrName() {return "Trak Info";}
}
