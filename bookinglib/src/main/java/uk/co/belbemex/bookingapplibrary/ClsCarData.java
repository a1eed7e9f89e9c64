package uk.co.belbemex.bookingapplibrary;

import android.util.Log;

/**
 * One car of a CarD list: latitude, longitude and busy (1) or free (0), split by 0x1F.
 */
public class ClsCarData {
	public float Lat;
	public float Lon;
	public boolean Busy;

	public ClsCarData(String Block) {
		String F[] = Block.split("\u001f");
		Lat = Func.VALF(F[0]);
		try {
			Lon = Func.VALF(F[1]);
			Busy = Func.VAL(F[2]) == 1;
		} catch (Exception e) { Log.e("Easybook", "CarD short " + Block); }
	}
}
