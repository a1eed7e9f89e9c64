/*
 * Shows a booking being sent and its server status from Mi.JobBook. Refresh runs on each status
 * update and fills the status, reference, pickup, destination and any info bar, worded as a
 * question. The timer moves to the job list.
 */
package uk.co.belbemex.bookingapplibrary;

import android.view.View;
import android.widget.TextView;

public class ScrMakeBooking extends Scr {

	
	

	public int layout() {
		return R.layout.makebooking;
	}	
		
	
	public void Timer() {
		setScreen(new ScrJobList());
	}
	

	public void Ready() {		
		
	}


	public void Update(int StatusCode)  {
		Refresh();
	}

	
	/**
	 * While the server has only acknowledged the booking or is checking it, every command is
	 * blocked and only shows a wait message.
	 */
	public void Command(int Cmd) {
		
		
		if (Mi.JobBook.IsStatus(JBStat.BkSvrAck))  {
			TextView TV = (TextView) Mi.findViewById(R.id.tvWaitMsg);
			TV.setVisibility(View.VISIBLE);
			TV.setText("Waiting for someone to check your Booking.");
			return;
		}
		
		if (Mi.JobBook.IsStatus(JBStat.BkChk))  {
			TextView TV = (TextView) Mi.findViewById(R.id.tvWaitMsg);
			TV.setVisibility(View.VISIBLE);
			TV.setText("Someone is checking your Booking");
			return;			
		}
		
		if (Cmd == R.id.butExit) {
			setScreen(new ScrJobList());
		}


		// Cancelling copies the booking's id into Mi.JobLive, which ScrJobCancel reads, and clears
		// both info bars so that ScrJobCancel shows none. Its parent is set to a new job list.
		if (Cmd == R.id.CmdJvCancel)  {
            if (Mi.JobBook.CanCancel) {
                Mi.JobLive.InfoBar = "";
                Mi.JobBook.InfoBar = "";
                Mi.JobLive.JID = Mi.JobBook.JID;
                ScrJobCancel JC = new ScrJobCancel();
                JC.ParentScreen = new ScrJobList();
                setScreen(JC);
            }
        }

	}


	public void Refresh() {

		setText(R.id.tvBCStatus,Mi.JobBook.StatText());
 
		if (Mi.JobBook.JID!=0) {
			show(R.id.tvBCJID);
			setText(R.id.tvBCJID,"Reference: "+Mi.JobBook.JID);			
		}

		if (!Mi.JobBook.InfoBar.contentEquals("")) {
			show(R.id.tvBCInfo);
			setText(R.id.tvBCInfo,Mi.JobBook.InfoBar + ", is this OK?");
		}else{
			hide(R.id.tvBCInfo);
		}
		
		
		setText(R.id.tvAddr1,Mi.JobBook.PickUp.Address);

		setText(R.id.tvCfDest,Mi.JobBook.Dest.Address);
		
		setText(R.id.tvBCJID,"Reference: "+ Mi.JobBook.JID);
		
	}

	public String ScrName() {
		return "Sending Booking";
	}

}
