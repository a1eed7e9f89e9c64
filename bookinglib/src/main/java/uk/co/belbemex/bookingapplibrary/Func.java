package uk.co.belbemex.bookingapplibrary;

import android.util.Log;

public class Func {

	/**
	 * Only leading digits are read, so " 42abc" gives 42; "-5", "" and null give 0.
	 */
	public static int VAL(String xstr) {
		try {
			String tmpi = xstr.trim();
			String tmp = "";
			for (int n = 0; n < tmpi.length(); n++) {
				char c = tmpi.charAt(n);
				if ((c >= '0') && (c <= '9')) tmp += c; else break;
			}
			// A digit run beyond int range, such as "9999999999", throws and returns 0.
			return Integer.valueOf(tmp);
		} catch (Exception e) { Log.e("Easybook", "VAL " + xstr + " -> EXCP"); return 0; }
	}

	/**
	 * Digits, '-' and '.' are kept up to the first other character, so "51.5N" gives 51.5.
	 */
	public static float VALF(String xstr) {
		try {
			String tmpi = xstr.trim();
			String tmp = "";
			for (int n = 0; n < tmpi.length(); n++) {
				char c = tmpi.charAt(n);
				// Text made only of these characters can still fail to parse, such as "1.2.3" or
				// "5-3", and then gives 0.
				if (((c >= '0') && (c <= '9')) || (c == '-') || (c == '.')) tmp += c; else break;
			}
			return Float.valueOf(tmp);
		} catch (Exception e) { Log.e("Easybook", "VAL " + xstr + " -> EXCP"); return 0; }
	}
}
