/*
 * Holds the state of one booking: pickup and destination details, the assigned car and its map
 * position, and the current status. SetStatus maps a short status code from outside to a JBStat
 * value, a display text (returned by StatText) and whether the booking may be cancelled. The
 * constructor clears the job fields first, then the completion fields, leaving status "AD".
 */
package ralneren.com.mobbooklib;

import android.util.Log;

import com.google.android.maps.GeoPoint;

public class ClsJob {
	
	private String StatRX;
	public String Car;
	public int CarNum;
	public int JID;
	public boolean JobBooked;
	public boolean ShowCarOnMap;
	public boolean CanCancel;
	GeoPoint CarLocPoint;
	GeoPoint DestLocPoint;
	private String StatHold;
	private JBStat StatNum;
	public String InfoBar;
	public int InfoBarCol;
	public String PickUp;
	public String PickUpZone;
	public String PickUpZoneNum;
	public String PickUpAID;
	public String Dest;
	public String DestZone;
	public String DestZoneNum;
	public String DestAID;
	public String PickUpTime;
	public int NumPPL;
	public String Comment;
	public String Opts;
	public boolean ShowDestOnMap;
	
	/**
	 * Only WC status calls this to drop the assigned car. CarLocPoint is left as it was.
	 */
	public void ClearCar() {
		
		Car = "";
		CarNum = 0;
		ShowCarOnMap = false;
		
		
	}
	
	public ClsJob(){  // Constructor 

	  ClearJob();
	  ClearComp();

		
	}
	
	public void ClearJob()
	{
		JobBooked = false;
		CanCancel = false;
		JID = 0;
		InfoBar = "";
		PickUp = "";
		PickUpZone = "";
		PickUpZoneNum = "";
		PickUpAID = "";		
		Dest = "";
		DestZone = "";
		DestZoneNum = "";
		DestAID = "";
		PickUpTime = "";
		// The party size defaults to 4 rather than 0.
		NumPPL = 4;
		Comment = "";
		Opts = "";
	}
	
	public void ClearComp()
	{
		
		// Runs first so StatRX, StatHold and StatNum are never null after construction.
		SetStatus("AD");
		JobBooked = false;
		JID = 0;
		InfoBar = "";
		Car = "Not Found";
		CarNum = 0;
		
		// SetCar always sets ShowCarOnMap to true, so the line after it is needed to hide this
		// default point.
		SetCar(5340.0f, -255.2f);
		ShowCarOnMap = false;
	}
	
	public boolean IsStatus(String Status)
	{
		// Compares with the raw code last passed to SetStatus, not with the display text.
		return (StatRX.contentEquals(Status)); 
	}
	
	public boolean IsStatus(JBStat Status)
	{
		return (Status == StatNum); 
	}


	/**
	 * The checks are independent ifs, so exactly one at most matches. An unknown code sets the
	 * text to "Unknown" and CanCancel to false but keeps the previous StatNum. CanCancel becomes
	 * true only for FU, OK, AD, OR, AR and WC. SJB, SACK and ACK all map to BkSvrAck, and OK and
	 * AD both map to AwDi.
	 */
	public JBStat SetStatus(String Status)
	{
		StatRX = Status;
		
		StatHold = "Unknown";
		
		CanCancel = false;
		
		if(Status.contentEquals("SJB"))
		{
			StatHold = "Sending To Server";
			StatNum = JBStat.BkSvrAck;
		}

		if(Status.contentEquals("SACK"))
		{
			StatHold = "Sending Booking";
			StatNum = JBStat.BkSvrAck;
		}
		
		
		if(Status.contentEquals("ACK"))
		{
			StatHold = "Waiting For Operator";
			StatNum = JBStat.BkSvrAck;
		}
		if(Status.contentEquals("JACK"))
		{
			StatHold = "Operator Checking Booking";
			StatNum = JBStat.BkChk;
		}
		if(Status.contentEquals("FU"))
		{
			StatHold = "Not Due Yet";
			StatNum = JBStat.PrBk;
			CanCancel = true;
		}
		if(Status.contentEquals("OK"))
		{
			StatHold = "Awaiting Dispatch";
			StatNum = JBStat.AwDi;
			CanCancel = true;
		}
		if(Status.contentEquals("REJ"))
		{
			StatHold = "Booking Rejected";
			StatNum = JBStat.Rej;
		}
		if(Status.contentEquals("AD"))
		{
			StatHold = "Awaiting Dispatch";
			StatNum = JBStat.AwDi;
			CanCancel = true;
		}
		if(Status.contentEquals("OR"))
		{
			StatHold = "On Route To Pick Up";
			StatNum = JBStat.OR;
			CanCancel = true;
		}
		if(Status.contentEquals("POB"))
		{
			StatHold = "Picked Up Customer";
			StatNum = JBStat.POB;
		}
		if(Status.contentEquals("NS"))
		{
			StatNum = JBStat.NoSh;
			StatHold = "Could Not Find Customer";
		}
		if(Status.contentEquals("CN"))
		{
			StatNum = JBStat.Can;
			StatHold = "Job Canceled";
		}
		if(Status.contentEquals("AR"))
		{
			StatNum = JBStat.ARIV;
			StatHold = "Arriving At Pick Up";
			CanCancel = true;
		}
		if(Status.contentEquals("CL"))
		{
			StatNum = JBStat.COMP;
			StatHold = "Completed Job";
		}
		if(Status.contentEquals("WC"))
		{
			StatNum = JBStat.WrongC;
			StatHold = "Changing Car";
			CanCancel = true;
			ClearCar();
		}

		Log.e("Easybook","STATUS CHANGE = " + Status + " = " + StatHold);
		
		return StatNum;
	}

	public String StatText()
	{
	  return StatHold;  	
		
	}

	
	/**
	 * Nx and Ex are degrees north and east, scaled to microdegrees: 51.5 becomes 51500000.
	 */
	public void SetCar(float Nx, float Ex)
	{
		ShowCarOnMap = true;		 
		Log.e("Easybook","SET CAR LOCATION " + Nx + " By " + Ex);
		CarLocPoint = new GeoPoint((int) (Nx * 1E6),(int) (Ex * 1E6));
	}

}
