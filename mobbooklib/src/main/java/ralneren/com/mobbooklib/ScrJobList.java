/*
 * Lists the jobs in Mi.JobList as tappable cards and opens the booking screen for the one tapped.
 * The text is split on newlines and its first line is skipped. Each later line holds
 * comma-separated fields: status code, job id, pickup time, pickup address and an optional
 * destination. Each card's view id is its line index, and the click listener re-splits Mi.JobList
 * when tapped, so the list must keep the same lines while the screen is shown.
 */
package ralneren.com.mobbooklib;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ScrJobList implements InfScreens
{
	bookme Mi;
	/**
	 * Created during field initialisation, before the constructor sets Mi, but it only reads Mi
	 * when a card is clicked.
	 */
	View.OnClickListener CL=GetSelectListener(); 

	public String ScrName()
	{
		return "JobList";
	}
	
	public ScrJobList(bookme ThisMi)
	{
		Mi = ThisMi;
		Mi.setContentView(R.layout.joblist);

		LoadList();
		
		Update();
	}

	private void LoadList()
	{
		String[] parts = Mi.JobList.split(Character.toString('\n'));
		
		// Starting at 1 skips the first line, so "hdr\nCL,12,10:30,1 High St" yields one card with
		// id 1.
		for (int n=1;n<parts.length;n++)
		{
			AddLine(parts[n],n);
		}		
	}
	
	public void Timer()
	{
	}

	public void Update()
	{		

	}

	public void Command(int Cmd)
	{
		if (Cmd==-1) Mi.ShutDown();

		// Clears the current job and asks the server for a location before opening the locate
		// screen.
		if (Cmd==R.id.butClose)
		{
			Mi.Job.ClearJob();
			Mi.Server.RequestLocation();
			Mi.SetNewScreen(new ScrLocateMe(Mi));			
		}
		
		if (Cmd==R.id.butCall)
		{
			Mi.Call();
		}
	}

	public void StatusChange(JBStat Status)
	{
		Update();
	}

	private String GetJobStatus(String Cstat)
	{
		// Matching is case-sensitive, and any code not listed shows as "Unknown".
		return Cstat.contentEquals("FU")?"Not Due Yet":
			Cstat.contentEquals("AD")?"Awaiting Dispatch":
			Cstat.contentEquals("ALC")?"In Progress":
			Cstat.contentEquals("CN")?"Cancelled":
			Cstat.contentEquals("NS")?"No Customer":
			Cstat.contentEquals("CL")?"Complete":
				"Unknown";
	}
	
	private void AddLine(String LineStr, int Jbn)
	{
		Log.w("Easybook","Adding="+LineStr);

		String[] parts = LineStr.split(Character.toString(','));

		String Dst="Unknown";
		try
		{
			Dst=parts[4];
		}
		catch (Exception e)
		{
		}
		
		// Fields 0 to 3 have no guard, so a line with fewer than four fields throws out of
		// LoadList. Only the destination falls back to "Unknown".
		AddLine(parts[3],Dst,parts[2],GetJobStatus(parts[0]),Jbn);
	}
	
	/**
	 * Each card is a grey block with a green strip showing the time at the left and the status at
	 * the right, followed by the pickup address and a "Going To" line.
	 */
	private void AddLine(String Addr1, String Dest1, String Jtime, String JStat, int ident)
	{
		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
		TableRow.LayoutParams lp2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT ,TableRow.LayoutParams.WRAP_CONTENT);
		LinearLayout ll = (LinearLayout) Mi.findViewById(R.id.LLJobList);
		

		try
		{
			LinearLayout.LayoutParams L = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			L.setMargins(0, 20, 0, 0);
			LinearLayout Nll=new LinearLayout(Mi);
			Nll.setLayoutParams(L);
			Nll.setBackgroundColor(Color.GRAY);
			Nll.setOrientation(LinearLayout.VERTICAL);
			Nll.setId(1);

			LinearLayout.LayoutParams L2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout Tll=new LinearLayout(Mi);
			Tll.setLayoutParams(L2);
			Tll.setBackgroundColor(Color.rgb(145, 196, 60));
			Tll.setOrientation(LinearLayout.HORIZONTAL);

			
			TextView tx3 = new TextView(Mi);
			tx3.setGravity(Gravity.LEFT);
			tx3.setTextSize(22);
			tx3.setTextColor(Color.BLACK);
			tx3.setText(Jtime);
			tx3.setLayoutParams(lp2);

			TextView tx4 = new TextView(Mi);
			tx4.setGravity(Gravity.RIGHT);
			tx4.setTextSize(22);
			tx4.setTextColor(Color.BLACK);
			tx4.setText(JStat);
			tx4.setLayoutParams(lp);

			Tll.addView(tx3);
			Tll.addView(tx4);
			
			Nll.addView(Tll);

			
			TextView tx = new TextView(Mi);
			tx.setGravity(Gravity.LEFT);
			tx.setTextSize(22);
			tx.setText(Addr1);
			tx.setLayoutParams(lp);

			Nll.addView(tx);
			
			TextView tx2 = new TextView(Mi);
			tx2.setGravity(Gravity.LEFT);
			tx2.setTextSize(20);
			tx2.setText("Going To "+Dest1);
			tx2.setLayoutParams(lp);

			Nll.addView(tx2);
			
			// The view id is the job's line number in Mi.JobList
			Nll.setId(ident);
			Nll.setClickable(true);
			Nll.setOnClickListener(CL);
			
			ll.addView(Nll);
		}
		catch (Exception e)
		{}
	}
	
	private View.OnClickListener GetSelectListener()
	{
		View.OnClickListener CL = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The view id is the line index that LoadList gave the card, so it picks the same
				// line out of the re-split text.
				int x=v.getId();
				
				String[] pline = Mi.JobList.split(Character.toString('\n'));
				
				Log.i("Easybook","JOB SELECT - "+pline[x]);

				String[] parts = pline[x].split(Character.toString(','));

				String Dst="Unknown";
				try
				{
					Dst=parts[4];
				}
				catch (Exception e)
				{
				}
				
				// The job is cleared first and then filled from the tapped line's fields.
				Mi.Job.ClearJob();
				
				Mi.Job.JID=Mi.VAL(parts[1]);
				Mi.Job.PickUp=parts[3];
				Mi.Job.Dest=Dst;
				Mi.Job.PickUpTime=parts[2];
				Mi.Job.SetStatus(parts[0]);
				
				Mi.SetNewScreen(new ScrBooking(Mi));
			}
		};
		return CL;
	}
}
