/*
 * Returns the fixed library version string that GetVersion hands to any caller.
 */
package uk.co.belbemex.bookingapplibrary;

public class aLibVersion {
	public static String GetVersion() { return "L1.0"; }
}
