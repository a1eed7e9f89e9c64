package ralneren.com.mobbooklib;

import android.graphics.Color;
import android.util.Log;
import android.widget.TimePicker;

import java.util.Date;

/**
 * Pickup time picker; the chosen time is written to the job as "HH:MM".
 */
public class ScrPUTime implements InfScreens
{
	bookme Mi;	
	
	public ScrPUTime(bookme ThisMi)
	{
		Mi = ThisMi;	
		Mi.setContentView(R.layout.putime);
		TimePicker tp = (TimePicker) Mi.findViewById(R.id.timePicker1);
		tp.setOnTimeChangedListener(mTimeChangedListener);
	}

	public String ScrName()
	{
		return "PUTime";
	}

	public void Timer()
	{
	}

	public void Update()
	{		
	}

	public void Command(int Cmd)
	{
		// Time is stored on every command, including back, before leaving.
		GetTime();
		if (Cmd==-1) Mi.SetNewScreen(new ScrConfirm(Mi));
		
		if (Cmd==R.id.butPuTimeOK)
		{
			Mi.SetNewScreen(new ScrConfirm(Mi));
		}
	}

	public void StatusChange(JBStat Status)
	{
	}

	
	private void GetTime()
	{
		String hh="";
		String mm="";
		     
		TimePicker tp = (TimePicker) Mi.findViewById(R.id.timePicker1);
		int h=tp.getCurrentHour();
		int m=tp.getCurrentMinute();

		// Zero-pads each part, e.g. 9 and 5 give "09:05".
		if (h<10) hh="0";
		if (m<10) mm="0";
		
		Mi.Job.PickUpTime=hh+h+":"+mm+m;
	}

	private static final int TIME_PICKER_INTERVAL=5;
	/**
	 * Blocks the listener re-entering itself while it sets the snapped minute.
	 */
	private boolean mIgnoreEvent=false;
		
	// Snaps the picker to 5-minute steps and colours it by how far ahead of now the chosen time is
    private TimePicker.OnTimeChangedListener mTimeChangedListener=new TimePicker.OnTimeChangedListener()
	    {
			@Override
			public void onTimeChanged(TimePicker timePicker, int hourOfDay,	int minute)
			{
				if (!mIgnoreEvent)
				{
					if (minute % TIME_PICKER_INTERVAL != 0)
					{
						int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
						// A single step up from a multiple of 5 jumps to the next one (e.g. 11 to
						// 15), otherwise it rounds down (e.g. 14 to 10), so arrows move in
						// 5-minute steps; 55 is the last step of the hour.
						minute = Math.min(minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0), 55);
						mIgnoreEvent = true;
						timePicker.setCurrentMinute(minute);
						mIgnoreEvent = false;
					}
				
				
					Date cn=new Date(System.currentTimeMillis());
					Date c2=new Date();
					
					c2.setHours(hourOfDay);
					c2.setMinutes(minute);
					// Minutes from now to the picked time today.
					long x=(c2.getTime()-cn.getTime())/(60*1000);

					// Over 12 hours in the past is read as tomorrow, e.g. 23:00 to 01:00 gives
					// -1320 plus 1440 = 120.
					if (x<-720) x+=(60*24);
						
					
					Log.i("Easybook", "timediff="+x);
					
					// Red for a past time, green for the next four hours, yellow beyond 240
					// minutes.
					if (x<0)
						timePicker.setBackgroundColor(Color.RED);
					else
						timePicker.setBackgroundColor(0xFFAAFFAA);
					if (x>240)
						timePicker.setBackgroundColor(0xFFFFFFAA);
				}
			}
		};
    
}
