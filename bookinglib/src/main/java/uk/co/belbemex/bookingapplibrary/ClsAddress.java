package uk.co.belbemex.bookingapplibrary;

public class ClsAddress {
	public String Address = "";
	public String Zone = "";
	public String ZoneNum = "";
	public String AID = "";

	/**
	 * A copy, so a later Street reply that rewrites Mi.Best leaves a booking's pickup alone.
	 */
	public ClsAddress Copy() {
		ClsAddress A = new ClsAddress();
		A.Address = Address;
		A.Zone = Zone;
		A.ZoneNum = ZoneNum;
		A.AID = AID;
		return A;
	}
}
