/*
 * Looks up keys in a '#'-delimited settings string, where an entry is either '#name=value' or a
 * bare '#name' flag. The constructor appends a closing '#', so the last value is always
 * terminated.
 */
package uk.co.belbemex.bookingapplibrary;

public class ClsSettingString {
	String Set;
	public boolean Valid;
	public ClsSettingString(String NewSetting) {
		Set = NewSetting + "#";
		if (Set.length()>2) { Valid = true; }
	}
	public String GetSetting(String setting) {
		setting = "#"+setting+"=";
		int start = Set.indexOf(setting);
		if (start == -1) { return ""; }
		start = start + setting.length();
		// The trailing '#' added in the constructor means this search always finds an end after a
		// matched key.
		int end = Set.indexOf("#", start); 
		String result = Set.substring(start, end);
		return result;
	}
	public int GetInt(String Setting) {
		return Func.VAL(GetSetting(Setting));
	}
	public float GetFloat(String Setting) {
		return Func.VALF(GetSetting(Setting));
	}
	public boolean isEnabled(String setting) {
		if (Set.indexOf("#"+setting+"#") != -1) { return true; }
		if (Set.indexOf("#"+setting+"=") != -1  ) { return true; }
		return false;
	}
}
