/*
 * Keeps the user's phone number and name in the "userinfo" preferences, and a pin plus an unlocked
 * flag in "PinValid". The constructor loads the saved details, then reads the pin flag. PinStatus
 * starts at pNull and becomes pDataValid once both the phone number and the name are non-empty. It
 * becomes pValid once the pin is unlocked, and VerifyData never moves it back down from pValid.
 */
package uk.co.belbemex.bookingapplibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ClsUserInfo {
	public EnumPinStatus PinStatus;
	public String PhoneNumber;
	public String Name;
	public String DevId;
	BookMe Mi;
	public boolean DataValid;
	public boolean UserVerified;
	public String PinNumber;
	public ClsUserInfo(BookMe MyApp) {
		Mi = MyApp;
		PinStatus = EnumPinStatus.pNull;
		// LoadLocal runs before CheckPin, so pDataValid is set first and a stored unlocked flag
		// then raises the status to pValid.
		LoadLocal();
		CheckPin();
		DevId = "";
	}
	
	public void SaveLocal () {
		Log.e("Easybook", "SAVEING LOCAL SETTINGS");
		SharedPreferences.Editor ed =  Mi.getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();  
   		ed.putString("Cnum", PhoneNumber);
   		ed.putString("Cname",Name);
   		ed.commit();
   		// Re-checks the values just saved, so DataValid and PinStatus reflect them.
   		VerifyData();
	}
	private boolean LoadLocal() {
		DataValid = false;
		SharedPreferences Storage;
		try {
			Log.w("Easybook", "LOADING LOCAL SETTINGS");
			Storage = Mi.getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		} catch (Exception e) {
			// If the preferences cannot be opened, PhoneNumber and Name stay unset and DataValid
			// stays false.
			return false;
		}
		try { PhoneNumber = Storage.getString("Cnum", ""); 	} catch (Exception e) { PhoneNumber = ""; } 
		try { Name = Storage.getString("Cname", ""); } catch (Exception e) {Name = ""; }  
		return VerifyData();
	}
	private boolean VerifyData() {
		DataValid=false;
		// Both fields are required; either one empty leaves DataValid false and PinStatus
		// unchanged.
		if (PhoneNumber.contentEquals("")) { return false; }  
		if (Name.contentEquals("")) 	   { return false; }
		// An unlocked pin stays pValid.
		if (PinStatus != EnumPinStatus.pValid) PinStatus = EnumPinStatus.pDataValid;
		DataValid = true;
		return true;
	}
	public void UnlockPin(String PinNo) {
		PinNumber = PinNo;
		SharedPreferences.Editor ed =  Mi.getApplicationContext().getSharedPreferences("PinValid", Context.MODE_PRIVATE).edit();  
		ed.putString("Pin", PinNo);
   		ed.putBoolean("Val", true);
   		ed.commit();  
		PinStatus = EnumPinStatus.pValid;
	}
	public boolean CheckPin() { 
		SharedPreferences Storage = Mi.getApplicationContext().getSharedPreferences("PinValid", Context.MODE_PRIVATE);
		boolean Result=false;
		try {  Result = Storage.getBoolean("Val",false); } catch (Exception e) {  Log.e("Easybook", "CheckPin Write Failed"); }
		if (Result) { PinStatus = EnumPinStatus.pValid; }
		// Only the flag is read back here; PinNumber is set only by UnlockPin.
		UserVerified = Result;
		return Result;
	}
}
