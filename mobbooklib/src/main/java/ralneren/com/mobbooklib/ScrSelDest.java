/*
 * Sets the job's destination, either by tapping a suggestion or by typing into an edit box.
 * Suggestions come from DestList, minus any entry equal to the pickup address. A tap copies that
 * row's address, zone number, zone and AID into the job. Typed text replaces only the address and
 * blanks the other three fields. The OK and back commands move on to the confirm screen, but OK
 * first closes the edit box if it is open.
 */
package ralneren.com.mobbooklib;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ScrSelDest implements InfScreens {
    bookme Mi;

    @Override
    public String ScrName() {
        return "SelDest";
    }

    public ScrSelDest(bookme ThisMi) {
        Mi = ThisMi;
        Mi.setContentView(R.layout.setdest);

        OnClickListener CL = GetSelectAddrListener();
        ShowSuggestions(CL);

        // setup keyboard listner for text input
        EditText et = (EditText) Mi.findViewById(R.id.etSDAdd);
        Mi.KeyListen(et);
        // Shows the job's current destination as soon as the screen opens.
        Update();
    }

    @Override
    public void Update() {
        TextView t=(TextView)Mi.findViewById(R.id.tvSDDest);
        t.setText(Mi.Job.Dest);
    }

    @Override
    public void Timer() {

    }

    @Override
    public void Command(int Cmd) {
        if (Cmd == -1) {
            // move on without changing existing destination
            Mi.SetNewScreen(new ScrConfirm(Mi));
        }
        if (Cmd == R.id.butSDOK) {
            // move on, or close the edit box first if it is open
            EditText et = (EditText) Mi.findViewById(R.id.etSDAdd);
            // A hidden edit box means the user is not typing, so OK can move on; otherwise the
            // typed text is taken first.
            if (et.getVisibility()==View.GONE)
                Mi.SetNewScreen(new ScrConfirm(Mi));
            else
                CloseEdit();
        }
        if (Cmd == R.id.butSDEdit) {
            EditText et = (EditText) Mi.findViewById(R.id.etSDAdd);
            if (et.getVisibility() == View.GONE) {
                et.setVisibility(View.VISIBLE);
                et.requestFocus();
            } else
                CloseEdit();
        }
        if (Cmd == -2) {
            // Enter in the edit box commits the text the same way the buttons do.
            CloseEdit();
        }
    }

    private void CloseEdit(){
        EditText et = (EditText) Mi.findViewById(R.id.etSDAdd);
        // The text is read before the box is hidden, and the keyboard is hidden last.
        String tmp = "" + et.getText();
        et.setVisibility(View.GONE);
        UpdateDest(tmp);
        HideKb();
    }

    @Override
    public void StatusChange(JBStat Status) {

    }

    private void ShowSuggestions(OnClickListener CL) {
        // Lists any address suggestions

        TableRow.LayoutParams lp = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout ll = (LinearLayout) Mi.findViewById(R.id.LLSDquicklist);

        Log.i("Easybook","Child count "+Mi.DestList.Size);

        // pickup address is not offered as a destination
        for (int n = 1; n < Mi.DestList.Size; ++n) {
            String tmp=Mi.DestList.GetPart(n, 0);
            if (!tmp.contentEquals(Mi.Address)) {
                TextView tx = new TextView(Mi);
                tx.setGravity(Gravity.CENTER);
                tx.setTextSize(24);
                tx.setText(tmp); // first part is the address
                tx.setLayoutParams(lp);
                tx.setClickable(true);
                tx.setOnClickListener(CL);
                // The view id is the DestList index itself, so skipping the pickup row does not
                // shift any ids, and the listener reads the same row that was shown.
                tx.setId(n);
                ll.addView(tx);
            }
        }
    }

    private OnClickListener GetSelectAddrListener() {
        OnClickListener CL = new OnClickListener() {
            public void onClick(View v) {
                int x = v.getId();

                // Part order is address, zone number, zone, AID.
                Mi.Job.Dest= Mi.DestList.GetPart(x, 0);
                Mi.Job.DestZoneNum= Mi.DestList.GetPart(x, 1);
                Mi.Job.DestZone  = Mi.DestList.GetPart(x, 2);
                Mi.Job.DestAID = Mi.DestList.GetPart(x, 3);

                Update();
            }
        };
        return CL;
    }

    private void UpdateDest(String nAddr){

        // called after user enters a new destination for the job

        Mi.Job.Dest=nAddr;
        // A typed address has no zone or AID, so any values left over from an earlier suggestion
        // are cleared.
        Mi.Job.DestZoneNum="";
        Mi.Job.DestZone="";
        Mi.Job.DestAID="";

        TextView t=(TextView)Mi.findViewById(R.id.tvSDDest);
        t.setText(nAddr);
    }

    private void HideKb() {
        try {
            // Any failure here is swallowed, so hiding the keyboard never stops the edit from
            // closing.
            InputMethodManager imm = (InputMethodManager) Mi.getSystemService(Context.INPUT_METHOD_SERVICE);
            TextView t = (TextView) Mi.findViewById(R.id.tvSDDest);
            // The window token of the destination label is used to hide the keyboard, whether or
            // not the edit box holds focus.
            imm.hideSoftInputFromWindow(t.getWindowToken(), 0);
        } catch (Exception e) {
            // ignore failures hiding the keyboard
        }
    }
}
