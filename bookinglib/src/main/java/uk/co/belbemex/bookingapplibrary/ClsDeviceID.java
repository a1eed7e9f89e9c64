package uk.co.belbemex.bookingapplibrary;

import android.content.Context;
import android.provider.Settings;

public class ClsDeviceID {

	/**
	 * "A" followed by the app's version name.
	 */
	public static String version(Context MyApp) {
		try {
			return "A" + MyApp.getPackageManager().getPackageInfo(MyApp.getPackageName(), 0).versionName;
		} catch (Exception e) { return "A"; }
	}

	/**
	 * The phone's IMEI is not readable by apps since Android 10, so the Android id stands in.
	 */
	public static String id(Context MyApp) {
		String Id = Settings.Secure.getString(MyApp.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (Id == null) return "";
		return Id;
	}
}
