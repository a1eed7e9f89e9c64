package uk.co.belbemex.bookingapplibrary;

import android.util.Log;

public class ClsLoyaltyCard
{
    public boolean _active;         // Loyalty Card Active for Booking
    public String 	_type;
    public  String _expiry;
    public  String _usage;			// encoded usage string
    public  String _reason;
    public boolean _valid;     	// Card valid Response
    public boolean _string;			// also allow key in 666666
    public boolean _d4;				// allow 4 digit codes
    public boolean _d6;

    public ClsLoyaltyCard()
    { reset(); }

    /**
     * Reset clears every flag, so a card starts inactive and not valid until settings arrive.
     */
    void reset()
    {
        _type = "";
        _expiry = "";
        _usage = "";
        _reason = "";
        _valid=false;
        _active=false;
        _string=false;
        _d4=false;
        _d6=false;
    }

    public void SetLoyaltySettings( String Settings)
    {
        // Loyalty Encoded Settings
        // #S             Enable Loyalty Card Strings like 666666
        // #D6            Enable Loyalty Card By 6 digit Number
        // #D4            Enable Loyalty Card By 4 digit Number

        Log.e("Easybook", "**SetLoyaltySettings :" + Settings);
        // Upper-casing lets "#s", "#d4" and "#d6" match as well. A null Settings throws here.
        String ST = Settings.toUpperCase();

        // Clear Any Previous Card
        reset();

        // blank inFO, nothing to do
        if (ST.equals(""))
            return;

        // Any non-blank settings make the card active, even when no known code is present; "#X"
        // gives active with all three code types off.
        _active = true;
        _string = (ST.contains("#S"));		// Enable String Codes,
        // These are substring tests, so "#D46" turns on _d4 as well as matching whatever follows.
        _d4 = (ST.contains("#D4"));			// Enable 4 Digit Numbers,
        _d6 = (ST.contains("#D6"));			// Enable 6 Digit Numbers,

        if (_string)
            Log.e("Easybook", "Strings Codes Allowed :");

        if (_d4)
            Log.e("Easybook", "4 digit Codes Allowed :");

        if (_d6)
            Log.e("Easybook", "6 digit Codes Allowed :");
    }
}
