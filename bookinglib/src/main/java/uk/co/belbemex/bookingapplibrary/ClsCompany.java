package uk.co.belbemex.bookingapplibrary;

import android.content.Context;
import android.util.Log;

/**
 * The company this app books for: fixed details from the string resources, options and payment
 * settings from the server.
 */
public class ClsCompany {
	public String Name;
	public int ID;
	public String AppId;
	public String PhoneNumber;
	public String Addr;
	public String Town;
	public String Lat;
	public String Lon;

	public String OptionList = "";
	public int MaxPPL = 8;
	public String Availibilty = "Checking Availability";
	public int AvailCol;
	public boolean RxAvailInfo;

	public boolean EnablePayments;
	public boolean EnableChipPin;
	public boolean EnableStripePay;
	public boolean EnableAccounts;
	public boolean StripeSCA;
	public String StripePubKey = "";
	public boolean ForceDest;

	public ClsCompany(Context MyApp) {
		AppId = MyApp.getString(R.string.App_ID);
		ID = Func.VAL(MyApp.getString(R.string.CompID));
		Name = MyApp.getString(R.string.CompName);
		PhoneNumber = MyApp.getString(R.string.CompNumber);
		Town = MyApp.getString(R.string.CompTown);
		Addr = MyApp.getString(R.string.CompAddr);
		Lat = MyApp.getString(R.string.CompLocN);
		Lon = MyApp.getString(R.string.CompLocE);
		Log.e("Easybook", "SETTING UP " + ID + " as " + Name);
	}

	/**
	 * PayOpt is a setting string such as "#PAY#ACC#CARD#CP#SCA#PK=pk_test_x#FD": payments shown,
	 * accounts, cards, chip and pin, card setup by SCA, the card key, destination required.
	 */
	public void SetPaymentSettings(String PayOpt) {
		ClsSettingString S = new ClsSettingString(PayOpt);
		EnablePayments = S.isEnabled("PAY");
		EnableAccounts = S.isEnabled("ACC");
		EnableStripePay = S.isEnabled("CARD");
		EnableChipPin = S.isEnabled("CP");
		StripeSCA = S.isEnabled("SCA");
		StripePubKey = S.GetSetting("PK");
		ForceDest = S.isEnabled("FD");
	}
}
