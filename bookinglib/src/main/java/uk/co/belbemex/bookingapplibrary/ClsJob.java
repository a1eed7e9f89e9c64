package uk.co.belbemex.bookingapplibrary;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds one booking and its assigned car. Server status codes are mapped to a JBStat value, a
 * display text and whether the booking may be cancelled.
 */
public class ClsJob {

	public String Car;
	public int CarNum;
	public int JID;
	public boolean JobBooked;
	public boolean ShowCarOnMap;
	public boolean CanCancel;
	public LatLng CarLocPoint;
	private String StatHold;
	private JBStat StatNum;
	public String InfoBar;
	public int InfoBarCol;
	public ClsAddress PickUp;
	public ClsAddress Dest;
	public String PickUpTime;
	public String PickUpDate;
	public int NumPPL;
	public String Comment;
	public String Opts;
	public PayTypes PayBy;
	public int PayIndex;
	public String LoyaltyCode;

	public void ClearCar() {
		Car = "";
		CarNum = 0;
		ShowCarOnMap = false;
	}

	public ClsJob() {
		ClearJob();
		ClearComp();
	}

	public void ClearJob()
	{
		JobBooked = false;
		CanCancel = false;
		JID = 0;
		InfoBar = "";
		PickUp = new ClsAddress();
		Dest = new ClsAddress();
		PickUpTime = "";
		PickUpDate = "";
		// The default passenger count for a new or cleared job is 4.
		NumPPL = 4;
		Comment = "";
		Opts = "";
		PayBy = PayTypes.NotSet;
		PayIndex = 0;
		LoyaltyCode = "";
	}

	/**
	 * Resets to the "AD" status, which allows cancelling, with no car shown.
	 */
	public void ClearComp()
	{
		SetStatus("AD");
		JobBooked = false;
		JID = 0;
		InfoBar = "";
		Car = "Not Found";
		CarNum = 0;
		ShowCarOnMap = false;
	}

	public boolean IsStatus(JBStat Status)
	{
		return (Status == StatNum);
	}

	/**
	 * An unrecognised code sets the text to "Unknown" and CanCancel to false, but StatNum keeps
	 * its previous value. CanCancel is reset first so only the listed codes turn it on.
	 */
	public JBStat SetStatus(String Status)
	{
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
		// Job list code for a job accepted and live; the tracking updates give its exact stage.
		if(Status.contentEquals("ALC"))
		{
			StatHold = "Job In Progress";
			StatNum = JBStat.AwDi;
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
		// A car change also clears the current car and hides it from the map.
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
	 * Arguments are in degrees. Calling this always makes the car visible, so callers that want it
	 * hidden must clear ShowCarOnMap afterwards.
	 */
	public void SetCar(float Nx, float Ex)
	{
		ShowCarOnMap = true;
		Log.e("Easybook","SET CAR LOCATION " + Nx + " By " + Ex);
		CarLocPoint = new LatLng(Nx, Ex);
	}
}
