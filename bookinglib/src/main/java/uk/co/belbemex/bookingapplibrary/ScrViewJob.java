/*
 * Job details screen drawn entirely from Mi.JobLive. Refresh shows the status, reference and info
 * bar only when they have values, trims both addresses to their first field, and shows the cancel
 * button only when the job allows it. Update redraws through Refresh, and the cancel command opens
 * the cancel screen.
 */
package uk.co.belbemex.bookingapplibrary;

public class ScrViewJob extends Scr {
public int layout() {return R.layout.viewjob;}
public void Update( int StatusCode ) { Refresh(); }
	
public void Command( int Cmd ) { if( Cmd == R.id.CmdJvCancel ) { PushScreen(new ScrJobCancel()); } }
	
public void Refresh() {
	setText(R.id.tvbannertext,Mi.JobLive.StatText() );
	// A JID of 0 means no reference, so the view is not shown; it is also not hidden here and
	// keeps its layout visibility.
	if( Mi.JobLive.JID != 0 ) { show( R.id.tvJvRef ); setText( R.id.tvJvRef, "Reference: " + Mi.JobLive.JID ); }
	// An empty InfoBar leaves the view as it is; for example "" skips it and "Delayed" shows it.
	if(! Mi.JobLive.InfoBar.contentEquals("") ) { show( R.id.tvInfoBar ); setText( R.id.tvInfoBar, Mi.JobLive.InfoBar ); }
	// Addresses may carry extra fields after a unit separator; show only the first part
	String Spl = Character.toString( (char)31 );
	// For example "12 High St", the separator, then "SO19" becomes "12 High St"; text starting
	// with the separator gives an empty first part.
	String Addr = Mi.JobLive.PickUp.Address; if( Addr.contains( Spl ) ) {Addr = Addr.split( Spl )[0];}
	String Dest = Mi.JobLive.Dest.Address; if( Dest.contains( Spl ) ) {Dest = Dest.split( Spl )[0];}
	setText(R.id.tvJvAddr,Addr);
	setText(R.id.tvJvDest,Dest);
	// Both branches are needed so the button follows CanCancel when it changes between updates.
	if( Mi.JobLive.CanCancel ) {show(R.id.CmdJvCancel);}else{ hide(R.id.CmdJvCancel);}
	
	}
	public String ScrName() { return "View Job"; }

}
