package ralneren.com.mobbooklib;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Setup screen for the customer number and name; it moves on once the server connects.
 */
public class ScrSetup implements InfScreens {

    bookme Mi;
    boolean requested;

    @Override
    public String ScrName() {
        return "Setup";
    }

    public ScrSetup(bookme ThisMi) {
        Mi = ThisMi;
        Mi.setContentView(R.layout.setup);
        requested = false;

        TextView t = (TextView) Mi.findViewById(R.id.tvSUPhoneNum);
        t.setText(Mi.CustNumber);

        // setup listeners
        Mi.KeyListen(t);

        t = (TextView) Mi.findViewById(R.id.tvSUCustName);
        t.setText(Mi.CustName);
        Mi.KeyListen(t);

        SetFocus();
    }

    @Override
    public void Timer() {

    }

    private void SetFocus() {
        TextView t = (TextView) Mi.findViewById(R.id.tvSUPhoneNum);
        TextView t2 = (TextView) Mi.findViewById(R.id.tvSUCustName);
        // focus on first empty input box, or the OK button when both are filled
        if (Mi.CustNumber.contentEquals("")) {
            Log.e("Easybook", "ReqF Number");
            t.requestFocus();
        } else if (Mi.CustName.contentEquals("")) {
            Log.e("Easybook", "ReqF Name");
            t2.requestFocus();
        } else {
            Button myBtn;
            myBtn = (Button) Mi.findViewById(R.id.ButOK);
            myBtn.requestFocus();
        }
    }

    @Override
    public void StatusChange(JBStat Status) {

    }

    /**
     * Returns true only when a field differs from the stored value, so SaveLocal is not run when
     * nothing changed.
     */
    private boolean GetData() {
        boolean NewData = false;
        TextView t = (TextView) Mi.findViewById(R.id.tvSUPhoneNum);
        String tmp = "" + t.getText();
        if (!tmp.contentEquals(Mi.CustNumber)) {
            Mi.CustNumber = tmp;
            NewData = true;
        }

        TextView t2 = (TextView) Mi.findViewById(R.id.tvSUCustName);
        tmp = "" + t2.getText();
        if (!tmp.contentEquals(Mi.CustName)) {
            Mi.CustName = tmp;
            NewData = true;
        }
        return NewData;
    }

    /**
     * Called after a server event; does nothing until GoodConnection is set, so while connecting
     * it stays on this screen.
     */
    @Override
    public void Update() {
        // once connected either move on or request the pin from the server
        if (Mi.GoodConnection) {
            if (Mi.NoPinRequired) {
                Mi.SetNewScreen(new ScrLocateMe(Mi));
            } else {
                TextView t = (TextView) Mi.findViewById(R.id.textView2);
                t.setText("Requesting Pin");
                t.setTextColor(Mi.getResources().getColor(R.color.TextYellow));
                Mi.Server.ReqIdPin();
            }
        }
    }

    @Override
    public void Command(int Cmd) {
        Log.i("Easybook", "SU Button Pressed " + Cmd);
        // enter pressed
        if (Cmd == -2) {
            // if we have new data then save it
            if (GetData()) Mi.SaveLocal();
            SetFocus();
        }

        // button pressed
        if (Cmd == R.id.ButOK) {
            // get the values from the number and name boxes
            // and if we have new data then save it
            if (GetData()) Mi.SaveLocal();

            // hide keyboard
            HideKb();

            // The name "tttt" skips the server connection and uses the address from the CompAddr
            // string as the pickup.
            if (Mi.CustName.contentEquals("tttt")) {
                // TestMode
                // use the company address as a manual test address
                // and set Test mode

                String TextAddr=Mi.getString(R.string.CompAddr);
                Mi.Job.PickUp=TextAddr;
                Mi.Address=TextAddr;
                Mi.AddMode = 1;
                Mi.SetNewScreen(new ScrLocateMe(Mi));
                // TestMode is set after SetNewScreen, so the constructor of the new screen still
                // sees the old value.
                Mi.TestMode=1;
            } else if (Mi.CustNumber.contentEquals("") || Mi.CustName.contentEquals("")) {
                // if any blank then re-focus on first empty
                SetFocus();
            } else {
                // details accepted so connect to server
                Mi.Server.Connect();

                // update display to say we are connecting
                TextView t = (TextView) Mi.findViewById(R.id.textView2);
                t.setText("Connecting To Server");
                t.setTextColor(Mi.getResources().getColor(R.color.TextYellow));

                // change the button background while connecting
                Button btn = (Button) Mi.findViewById(R.id.ButOK);
                btn.setBackgroundResource(R.drawable.buttong);
            }
        }
    }

    private void HideKb() {
        try {
            InputMethodManager imm = (InputMethodManager) Mi.getSystemService(Context.INPUT_METHOD_SERVICE);
            TextView t = (TextView) Mi.findViewById(R.id.tvSUPhoneNum);
            imm.hideSoftInputFromWindow(t.getWindowToken(), 0);
        } catch (Exception e) {
            // ignore failures hiding the keyboard
        }
    }
}
