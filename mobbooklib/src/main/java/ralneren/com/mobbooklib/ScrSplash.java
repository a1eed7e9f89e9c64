/*
 * Drives the splash screen that shows GPS and server status while startup data loads, then picks
 * the next screen. The constructor loads the layout, draws once and asks the host for a timer, and
 * each Timer tick bumps ticker and reruns Update. Update moves Stage from 0 to 3 only while the
 * connection is good. It requests availability once a user ID exists, then job status once
 * availability arrives, then marks ready once job info arrives. At Stage 3 with a location, or
 * after more than 30 ticks with a connection, Nextscreen routes by the current job; any status
 * change jumps straight to the host's default screen.
 */
package ralneren.com.mobbooklib;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ScrSplash implements InfScreens{

	bookme Mi;
	/**
	 * Update and Nextscreen share Stage and ticker; ticker goes back to 0 at each stage change, so
	 * it counts the ticks spent in the current stage.
	 */
	int Stage=0;  // 0:Init 1:Avail 2:Jobs 3:Ready
	int ticker=0;
	
	@Override
	public String ScrName() {return "Splash";}
	
	public void Timer() {
		ticker++;
		Update();
		
	}

	@Override
	public void StatusChange(JBStat Status) {
		Mi.DefaultScreen();
	}
	
	public ScrSplash(bookme ThisMi) {
		Mi=ThisMi;
		Mi.setContentView(R.layout.splash);
		// Update runs before the timer is set, so the first status draw does not wait for a tick.
		Update();
		Mi.SetTimer(1);
		TextView txbox = (TextView)Mi.findViewById(R.id.tvCompName);txbox.setText(Mi.CompNum);
		txbox = (TextView)Mi.findViewById(R.id.tvCompTown);txbox.setText(Mi.CompTown);
		txbox = (TextView)Mi.findViewById(R.id.txtVers);txbox.setText(Mi.DevVers);
	}

	
	@Override
	public void Update() {
		TextView txbox = (TextView)Mi.findViewById(R.id.TxtSPStatGPS);
		// GPS label is green when GoodGps holds and yellow otherwise; the GPS progress bar is
		// hidden only when GoodGps and GOTLocation both hold.
		if (Mi.GoodGps){
			txbox.setTextColor(Mi.getResources().getColor(R.color.TextGreen));
			if (Mi.GOTLocation)	{
				txbox.setText("Good");
				ProgressBar pb = (ProgressBar)Mi.findViewById(R.id.progressBar2); pb.setVisibility(View.INVISIBLE);
			}else  txbox.setText("Approx");
		}else	{
			txbox.setTextColor(Mi.getResources().getColor(R.color.TextYellow));
			if (Mi.GOTLocation)  txbox.setText("Searching");else txbox.setText("Getting Location");
		}
		
		txbox = (TextView)Mi.findViewById(R.id.TxtSPCurLoc);txbox.setText(Mi.CurrentArea);
		txbox = (TextView)Mi.findViewById(R.id.TxtSPStatNet);
		if (Mi.GoodConnection){
			txbox.setTextColor(Mi.getResources().getColor(R.color.TextGreen));
			// Each case checks one condition and, when it is met, issues the next request and
			// moves on one stage, so getting from 0 to 3 takes at least three Update calls.
			switch (Stage){
			case 0:
				// Without a user ID the stage stays at 0 showing "Connected", and only the timeout
				// below resets ticker.
				if (! Mi.Server.NoUserID){
					Mi.Server.GetAvail();
					Stage=1;
					txbox.setText("Getting Data");
					ticker=0;
				}else	{
					txbox.setText("Connected");
				}
				break;
			case 1:
				if (Mi.RxAvailInfo){
					Mi.Server.GetStatus();
					Stage=2;
					txbox.setText("Checking Jobs");
					ticker=0;					
				}
				break;
			case 2:
				if (Mi.RxJobInfo){
					Stage=3;
					txbox.setText("Ready");
					ticker=0;
					ProgressBar pb = (ProgressBar)Mi.findViewById(R.id.progressBar1); pb.setVisibility(View.INVISIBLE);
				}
				break;
			case 3:
				// The return skips the rest of Update and the timeout check on this pass, even
				// when Nextscreen waited because ticker was under 5.
				if (Mi.GOTLocation && Mi.GoodConnection){
					Nextscreen();
					return;
				}
				break;
			}
		}else	{
			txbox.setTextColor(Mi.getResources().getColor(R.color.TextYellow));
			txbox.setText("Connecting To Server");
		}
		
		
		txbox = (TextView)Mi.findViewById(R.id.tvCompBusy);txbox.setText(Mi.Availibilty);txbox.setTextColor(Mi.GetStdCol(Mi.AvailCol));
		txbox = (TextView)Mi.findViewById(R.id.txtSPWait);txbox.setText("");
		// Timeout after more than 30 ticks in one stage: with a connection it tries Nextscreen
		// (ticker is then at least 5, so it proceeds), and in every case Stage and ticker reset so
		// the requests start again from stage 0.
		if (ticker > 30){
			if (Mi.GoodConnection) {
				Log.e("Easybook", "#### TimeOut ####");
				Nextscreen();
			}
			Stage=0;
			ticker=0;
		}	
		
	}
	
	private void Nextscreen(){
		// Waits until at least five ticks have passed in the current stage; e.g. reaching Ready at
		// ticker 0 leaves ticks 1 to 4 waiting, and the move happens at tick 5.
		if (ticker < 5) return;
		// Routing: a job with JID above 0 goes to tracking, else a non-empty job list goes to the
		// list, else the job is cleared and the locate screen opens; without job info it only
		// shows a waiting message.
		if (Mi.RxJobInfo){
			if (Mi.Job.JID > 0) Mi.SetNewScreen (new ScrTrakInfo(Mi));
			else{
				if (Mi.JobListCount > 0)  Mi.SetNewScreen (new ScrJobList(Mi));
				else{
					Mi.Job.ClearJob();
					Mi.SetNewScreen (new ScrLocateMe(Mi));
				}
			}
		}else	{
			TextView txbox = (TextView)Mi.findViewById(R.id.txtSPWait);
			txbox.setText("Checking Jobs");
		}
	}

	@Override
	public void Command(int Cmd) {
		Log.i("Easybook", "SP Button Pressed " + Cmd);
		if (Cmd == -1) Update() ;
		
	}

}
