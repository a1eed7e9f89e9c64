/*
 * Location test screen that redraws the GPS provider, signal state, position and satellite count
 * from Mi.GPS on each timer tick. A counter counts the ticks, so a rising number shows the timer
 * is still running.
 */
package uk.co.belbemex.bookingapplibrary;

public class ScrTestLocation extends Scr {
private int Counter = 0;
	
public int layout() { return R.layout.testlocation; }
	
/**
 * The timer started here drives Timer, which in turn drives Refresh.
 */
public void Ready() { setTimer( 1 ); }
	
public void Refresh() {
	setText( R.id.tvLocProvider,  Mi.GPS.Provider + " Time:" + Counter );
	setText( R.id.tvLocGPSState,  Mi.GPS.SigText( Mi.GPS.GPSStatus ) );
	setText( R.id.tvLocGPSPos,  Mi.GPS.Latitude + "," + Mi.GPS.Longitude );
	setText( R.id.tvLocSats,  Mi.GPS.UsedSatellites + " Sats" );
	} //Refresh	
	
public void Timer() {
	// The counter is raised before Refresh so the shown count includes the current tick.
	Counter++;
	Refresh();
	} //Timer
	

public String ScrName() { return "Location Test"; }

}
