package uk.co.belbemex.bookingapplibrary;

public class ClsAddress {
	public String Address = "";
	public String Zone = "";
	public String ZoneNum = "";
	public String AID = "";
}
