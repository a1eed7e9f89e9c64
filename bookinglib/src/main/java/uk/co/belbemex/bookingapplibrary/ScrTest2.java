/*
 * Demo booking screen that fills the booking layout with the company address and fixed placeholder
 * values; any command opens ScrTest3.
 */
package uk.co.belbemex.bookingapplibrary;

public class ScrTest2 extends Scr {
public int layout() {return R.layout.bookmain;}
	
public void Ready() {
	//Set Text Fields
	setText(R.id.tvAddr1,Mi.Comp.Addr );
	setText(R.id.tvAddr2,Mi.Comp.Town);
	setText(R.id.tvCfDest, "Destination Not Set" );
	setText(R.id.tvCfTime, " ASAP" );
	// The date field is set to an empty string so it does not keep text from the layout.
	setText(R.id.tvCfDate,"" );
	setText(R.id.tvCfPass,  "For 1 to 4 People" );
	} //Ready
	
public void Command( int Cmd ) {
	setScreen(new ScrTest3());
}
public String ScrName() {return "New Booking";}
}
