/*
 * Test menu screen. Refresh shows the app version and loads a fixed test booking into Mi.JobBook,
 * so screens opened from here have booking data to display. Command maps each test button to a
 * screen, and two of them set the user-verified flag before opening the splash screen.
 */
package uk.co.belbemex.bookingapplibrary;

public class ScrTest extends Scr  {

	@Override
	public int layout() {
		return R.layout.testmenu ;
		}

	@Override
public void Refresh() {	
	super.Refresh();
	// The version line is written before the test booking fields, so it appears even though the
	// booking values below are constants.
	setText( R.id.tvTestID, "Version=" + ClsDeviceID.version(Mi) );
	
	//Test booking data
	Mi.JobBook.PickUp.Address = "Test Depot" ;
	Mi.JobBook.PickUp.Zone = "Woolston";
	Mi.JobBook.PickUp.ZoneNum = "20";
	Mi.JobBook.PickUp.AID = "1234";
	Mi.JobBook.Dest.Address = "Town";
	Mi.JobBook.SetStatus("OR");
	Mi.JobBook.CarNum = 1;
	Mi.JobBook.Car = "Black Ford Escort";
	Mi.JobBook.JID = 123456;
 	}
public void Command( int Cmd ) {
	
	// The branches are independent ifs, but resource ids are distinct, so a Cmd matches at most
	// one; CmdTest5 and CmdTest4 are not handled in numeric order.
	if( Cmd == R.id.CmdTest1 ){
		// Clearing UserVerified before the splash screen exercises the unverified path; CmdTest2
		// below exercises the verified one.
		Mi.User.UserVerified = false;
		setScreen( new ScrSplash() );
		}
	if( Cmd == R.id.CmdTest2 ){
		Mi.User.UserVerified = true;
		setScreen( new ScrSplash() );
	}
	if( Cmd == R.id.CmdTest3 ){
		setScreen( new ScrTrakInfo() );
		}
	if( Cmd == R.id.CmdTest5 ){
		setScreen( new ScrBookMain() );
		}
	if( Cmd == R.id.CmdTest4 ){
		setScreen( new ScrJobList() );
		}
} //Command
public String ScrName() {
	return "TestScreen";
	}
}
