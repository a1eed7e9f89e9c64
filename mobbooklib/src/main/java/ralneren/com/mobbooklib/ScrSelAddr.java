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

/**
 * Address screen; edits are held in local fields and copied to Mi only when Done is pressed with
 * no edit box open, so leaving with -1 keeps the booking unchanged.
 */
public class ScrSelAddr implements InfScreens {
    /**
     * EdMode selects what Enter does: 0 opens free text entry, 1 reads house number and road, 2
     * reads the free text address.
     */
    private int EdMode;
    bookme Mi;
    /**
     * TmpMode is copied to Mi.AddMode only on Done; it becomes 11 for a picked or house-number
     * address and 12 for typed text.
     */
    private int TmpMode;
    View.OnClickListener CL;

    private String Address;
    private String AddrAID;
    private String AddrZone;
    private String AddrZoneNum;

    private String SelHouseNum;
    private String SelRoad;

    /**
     * ShowSuggestions always sets Goo to "", so this entry is never added in the shown code.
     */
    private String Goo; // optional extra entry shown above the suggestion list, not part of the list

    private void CopyAddrToBook() {
        Mi.Address = Address;
        Mi.AddrAID = AddrAID;
        Mi.AddrZone = AddrZone;
        Mi.AddrZoneNum = AddrZoneNum;
    }

    /**
     * Part order in each suggestion is address, zone number, zone, AID; zone number is part 1 and
     * zone is part 2.
     */
    private void GetAddrData(int x) {
        // gets the selected address and decodes it from the list of parts

        Address = Mi.PuAddrList.GetPart(x, 0);
        AddrZoneNum = Mi.PuAddrList.GetPart(x, 1);
        AddrZone = Mi.PuAddrList.GetPart(x, 2);
        AddrAID = Mi.PuAddrList.GetPart(x, 3);
    }

    @Override
    public String ScrName() {
        return "SelAddr";
    }

    public ScrSelAddr(bookme ThisMi) {
        // creates the address screen and displays the current address
        // also creates a OnClickListener to decode any selected address
        // and fill in details in local variables

        Mi = ThisMi;
        Mi.setContentView(R.layout.seladdr);
        EdMode = 0;

        // copy booking details to local so they are not corrupted if the new address is not stored
        Address = Mi.Address;
        AddrAID = Mi.AddrAID;
        AddrZone = Mi.AddrZone;
        AddrZoneNum = Mi.AddrZoneNum;
        SetAddress();

        // Taken before any edit so that Done with no changes restores the mode the booking already
        // had.
        TmpMode = Mi.AddMode;
        CL = GetSelectAddrListener();
        ShowSuggestions(CL);

        // setup keyboard listner for text input
        EditText et = (EditText) Mi.findViewById(R.id.TxtEdHouse);
        Mi.KeyListen(et);
        et = (EditText) Mi.findViewById(R.id.TxtEdAddress);
        Mi.KeyListen(et);
    }

    @Override
    public void Timer() {
    }

    @Override
    public void StatusChange(JBStat Status) {
        // any status change returns to the default screen
        Mi.DefaultScreen();
    }

    public void Update() {
        ShowSuggestions(CL);
    }


    private void SetAddress() {
        TextView t = (TextView) Mi.findViewById(R.id.tvPULabel);
        t.setText("Quick Pick Address");

        t = (TextView) Mi.findViewById(R.id.tvPUAddr);
        t.setText(Address);
        HideFrame(R.id.LLEdHouseNum);
        HideFrame(R.id.LLMHHouse);
        HideFrame(R.id.LLEdAddr);
        EdMode = 0;
    }

    private void EditAddress() {
        TextView t = (TextView) Mi.findViewById(R.id.tvPULabel);
        t.setText("Enter Address");
        HideFrame(R.id.LLEdHouseNum);
        HideFrame(R.id.LLMHHouse);
        t = (TextView) Mi.findViewById(R.id.TxtEdAddress);
        t.setText("");
        ShowFrame(R.id.LLEdAddr);

        t.requestFocus();
        EdMode = 2;
    }


    private void EditStreet() {
        // triggered when user selects a road suggestion and the current address does
        // not contain a building number

        TextView t = (TextView) Mi.findViewById(R.id.tvPULabel);
        t.setText("Enter House Number");

        t = (TextView) Mi.findViewById(R.id.TxtEdHouse);
        HideFrame(R.id.LLEdAddr);

        // Mi.VAL reads the leading number of the address, and 0 means no house number.
        int Hnum = Mi.VAL(Address);

        if (Hnum > 0) {
            Log.e("Easybook", "H=" + Hnum + " -> " + Address);
            // we have a number so exclude from road name. can be upto 4 digits
            int x = 2;
            if (Hnum < 10) x = 1;
            if (Hnum > 99) x = 3;
            if (Hnum > 999) x = 4;

            SelRoad = Address.substring(x).trim();
            SelHouseNum = "" + Hnum;
            t.setText(SelHouseNum);
            HideFrame(R.id.LLMHHouse);
        } else {
            Log.e("Easybook", "H=0 " + Address);
            // no number so the whole address is taken as the road name
            try {
                SelRoad = Address.trim();
            } catch (Exception e) {
                SelRoad = "";
            }
            SelHouseNum = "";
            t.setText(SelHouseNum);
            t.requestFocus(); // focus on house number input
            ShowFrame(R.id.LLMHHouse);
        }

        // display the road
        t = (TextView) Mi.findViewById(R.id.TxtEdRoad);
        // The leading space is removed again by trim() when DoEnter rebuilds the address.
        t.setText(" " + SelRoad);

        // display the house number entry frame
        ShowFrame(R.id.LLEdHouseNum);
        EdMode = 1;
    }

    private void ShowFrame(int FrameID) {
        LinearLayout Frame = (LinearLayout) Mi.findViewById(FrameID);
        Frame.setVisibility(View.VISIBLE);
    }

    private void HideFrame(int FrameID) {
        LinearLayout Frame = (LinearLayout) Mi.findViewById(FrameID);
        Frame.setVisibility(View.GONE);
    }

    public void Command(int Cmd) {

        // The keyboard is hidden on every command, before any screen change.
        HideKb();
        if (Cmd == R.id.butSADone) {
            // While an edit box is open, Done first commits the entry and stays on this screen; a
            // second Done stores it.
            if (EdMode > 0) {
                DoEnter();

            } else {
                // replace current address
                Mi.AddMode = TmpMode;
                CopyAddrToBook();
                Mi.SetNewScreen(new ScrLocateMe(Mi));
            }
        }

        // leave without changing the address

        if (Cmd == -1) {
            Mi.SetNewScreen(new ScrLocateMe(Mi));
        }

        if (Cmd == -2) {
            // enter pressed
            DoEnter();
        }
        if (Cmd == R.id.butPUEdit) {
            // edit button pressed
            DoEnter();
        }

    }

    private void DoEnter() {
        TextView t;
        switch (EdMode) {
            case 0:
                EditAddress();
                break;
            case 1:
                t = (TextView) Mi.findViewById(R.id.TxtEdHouse);
                SelHouseNum = "" + t.getText();
                t = (TextView) Mi.findViewById(R.id.TxtEdRoad);
                SelRoad = "" + t.getText();
                // Example: house "12" and road " High St" give "12 High St".
                Address = SelHouseNum.trim() + " " + SelRoad.trim();
                SetAddress();
                TmpMode = 11;
                break;
            case 2:
                t = (TextView) Mi.findViewById(R.id.TxtEdAddress);
                Address = "" + t.getText();
                // Typed text has no zone or AID, so the values from any earlier pick are cleared
                // and not left stale.
                AddrZoneNum = "";
                AddrZone = "";
                AddrAID = "";
                SetAddress();
                TmpMode = 12;
                break;
        }
    }

    private void HideKb() {
        InputMethodManager imm = (InputMethodManager) Mi.getSystemService(Context.INPUT_METHOD_SERVICE);
        TextView t = (TextView) Mi.findViewById(R.id.TxtEdHouse);
        imm.hideSoftInputFromWindow(t.getWindowToken(), 0);
    }

    private void ShowSuggestions(OnClickListener CL) {
        // Lists any address suggestions

        TableRow.LayoutParams lp = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout ll = (LinearLayout) Mi.findViewById(R.id.LLSelAddr);

        // Cleared first, so each Update call shows the list once.
        ll.removeAllViews();
        Goo = "";

        // extra entry only added when Goo has text
        if (!(Goo.contentEquals(""))) {

            TextView tx = new TextView(Mi);
            tx.setGravity(Gravity.CENTER);
            tx.setTextSize(24);
            tx.setText(Goo);
            tx.setLayoutParams(lp);
            tx.setClickable(true);
            tx.setOnClickListener(CL);
            // Id -1 marks the Goo entry for the click listener; list rows use their index, which
            // is 1 or more.
            tx.setId(-1);
            ll.addView(tx);
        }

        try {
            // Row 0 is skipped; suggestions start at index 1 and the view id is the list index
            // used by GetAddrData.
            for (int n = 1; n < Mi.PuAddrList.Size; ++n) {
                TextView tx = new TextView(Mi);
                tx.setGravity(Gravity.CENTER);
                tx.setTextSize(24);
                tx.setText(Mi.PuAddrList.GetPart(n, 0)); // first part is the address
                tx.setLayoutParams(lp);
                tx.setClickable(true);
                tx.setOnClickListener(CL);
                tx.setId(n);
                ll.addView(tx);
            }
        } catch (Exception e) {
            // if no suggest address list given
        }
    }

    private OnClickListener GetSelectAddrListener() {
        OnClickListener CL = new OnClickListener() {
            public void onClick(View v) {
                TextView edH = (TextView) Mi.findViewById(R.id.TxtEdHouse);
                TextView edR = (TextView) Mi.findViewById(R.id.TxtEdRoad);

                int x = v.getId();
                if (x == -1) {
                    edR.setText(Goo);
                    edH.setText("");
                } else {
                    GetAddrData(x);
                    int Hnum = Mi.VAL(Address);
                    // Only a road-tagged ("R") suggestion without a leading number asks for a
                    // house number; other picks are taken as they are. An empty tag would throw
                    // here.
                    if (Mi.PuAddrList.Tag(x).substring(0, 1).contentEquals("R") && Hnum == 0) {
                        // the user selected only a road name so ask for the house number
                        EditStreet();
                    } else {
                        SetAddress();
                        TmpMode = 11;
                    }
                }
            }
        };
        return CL;
    }
}
