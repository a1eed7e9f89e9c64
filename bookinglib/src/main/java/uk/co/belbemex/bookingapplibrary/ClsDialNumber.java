/*
 * Places a phone call to a stored number through an ACTION_CALL intent. On Android M and later it
 * first checks the CALL_PHONE permission. Dial saves the number and calls at once if the
 * permission is already held. Otherwise it asks for the permission and returns without calling.
 * SecurityPassed later dials the saved number without checking again.
 */
package uk.co.belbemex.bookingapplibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

public class ClsDialNumber
{
    private Activity Mi;
    /**
     * Request code passed to requestPermissions, so the activity's permission result can be
     * matched to this request.
     */
    static final int MY_ACCESS_DIALING = 997;
    public boolean SecurityLocked;
    private String NumberDialed;

    public ClsDialNumber(Activity  MyApp )
    {
        Mi = MyApp;
    }

    public void Dial(String PhoneNumber)
    {
        NumberDialed = PhoneNumber;
        if ( CheckSecurity() )
            doDial();
    }

    public void SecurityPassed()
    {
        doDial();
    }

    private boolean CheckSecurity()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        int permissionCheck = Mi.checkSelfPermission(
                android.Manifest.permission.CALL_PHONE);

        // Returns false after asking, because the user's answer arrives later through the
        // activity's permission callback, not here.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            // request permission in asyncronous code
            Mi.requestPermissions( new String[]{android.Manifest.permission.CALL_PHONE} , MY_ACCESS_DIALING );
        else
            return true;

        return false;
    }

    private void doDial() {

        Intent intent = new Intent(Intent.ACTION_CALL);

        intent.setData(Uri.parse("tel:" + NumberDialed));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            Mi.startActivity( intent );

        }
        catch (SecurityException sex)
        {
            // A refused call is only flagged and shown as a toast, and nothing retries it.
            SecurityLocked = true;
            Toast.makeText(Mi ,"No Phone Access",Toast.LENGTH_LONG).show();
        }
    }

}
