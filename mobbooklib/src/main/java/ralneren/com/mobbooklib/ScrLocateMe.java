/*
 * Shows a map with the current pickup address and lets the user change it or book from it. The
 * constructor embeds the map from Mi.GetMap and centres it at zoom 17 on the GPS point. If no
 * address is known yet, the connection is good and no job is booked, it requests an address lookup
 * and a server location. Booking copies the address, AID and zone fields into Mi.Job before moving
 * to the confirm screen.
 */
package ralneren.com.mobbooklib;

import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

public class ScrLocateMe implements InfScreens
{
	bookme Mi;
	
	public String ScrName()
	{
		return "LocMe";
	}
	
	public ScrLocateMe(bookme ThisMi)
	{
		Mi = ThisMi;
		Mi.setContentView(R.layout.mainmap);

		LinearLayout layout1 = (LinearLayout) Mi.findViewById(R.id.MapHold);
		layout1.addView(Mi.GetMap());
		
		Update();

		
		Mi.MapAutoLock=1;
		
		// Test mode replaces the GPS point with coordinates from string resources, scaled by 1e6
		// into the microdegrees GeoPoint takes, so 51.5 becomes 51500000.
		if (Mi.TestMode==1)
		{
			String TextN = Mi.getString(R.string.CompLocN);
			String TextE = Mi.getString(R.string.CompLocE);
			Mi.mgps.GPoint=new GeoPoint((int) (Mi.VALF(TextN)*1e6), (int) (Mi.VALF(TextE)*1e6));
		}
		
		Mi.SetupMarkers();
		
		Mi.MapLocate(Mi.mgps.GPoint, 17);
		if (Mi.Address.contentEquals(""))		
		{
			Log.i("Easybook","FORCE LOCATE");
			if (Mi.GoodConnection && !Mi.Job.JobBooked) 
			{
				Mi.GetGoogleAddress();
				Mi.Server.RequestLocation();
			}
		}
	}

	public void Timer()
	{
	}

	public void Update()
	{
		TextView t = (TextView) Mi.findViewById(R.id.tvAddr1);
		t.setText(Mi.Address);
		
		TextView t1 = (TextView) Mi.findViewById(R.id.tvAddr2);
		t1.setText(Mi.AddrZone);
		
		TextView t2 = (TextView) Mi.findViewById(R.id.tvHeadBar);
		// Any other AddMode leaves the header text unchanged.
		switch (Mi.AddMode)
		{
		case 0:
			t2.setText("Locating Via GPS Mode");
			break;
		case 1:
			t2.setText("Matched To Location");
			break;
		case 2:
			t2.setText("Good Match Found By GPS");
			break;
		case 11:
			t2.setText("Quick Set By User");
			break;
		case 12:
			t2.setText("Set By User");
			break;
		}
	}

	public void StatusChange(JBStat Status)
	{
		Mi.DefaultScreen();
	}

	public void Command(int Cmd)
	{
		Log.i("Easybook","LM Button Pressed "+Cmd+" "+R.id.butLoMeChange);
		if (Cmd==R.id.butLoMeChange)
		{
			Mi.RemoveMap();
			Mi.SetNewScreen(new ScrSelAddr(Mi));
		}
		
		if (Cmd==R.id.butLoMeBook)
		{
			Mi.Job.PickUp=Mi.Address;
			Mi.Job.PickUpAID=Mi.AddrAID;
			Mi.Job.PickUpZone=Mi.AddrZone;
			Mi.Job.PickUpZoneNum=Mi.AddrZoneNum;
			Mi.RemoveMap();
			Mi.SetNewScreen(new ScrConfirm(Mi));
		}

		if (Cmd==-1) Mi.ShutDown();
	}

}
