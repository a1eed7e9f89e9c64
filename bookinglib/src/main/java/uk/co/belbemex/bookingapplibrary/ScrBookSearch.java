/*
 * Searches addresses for either the pickup or the destination of Mi.JobBook. A text watcher sends
 * the typed text to Mi.Server.SearchAddr once it is at least three characters long. Update
 * rebuilds the result list from Mi.SerResult, giving each row its array index as its view id.
 * Tapping a row parses that record, copies it into JobBook, then either opens the house-number
 * screen or navigates up. The Local and Recent commands replace this screen with ScrBookSelect,
 * which keeps the same parent.
 */
package uk.co.belbemex.bookingapplibrary;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ScrBookSearch extends Scr {

    /**
     * Decides whether a chosen address is written to JobBook.PickUp or to JobBook.Dest.
     */
    private boolean IsPickup;
    /**
     * Set only by a row tap; CopyAddrToBook does nothing until then.
     */
    private boolean IsSelected;
    private String mySearchType;
    private String Address;
    private String AddrAID;
    private String AddrZone;
    private String AddrZoneNum;

    @Override
    public int layout() {
        return R.layout.booksearch;
    }

    @Override
    public String ScrName() {
        return mySearchType;
    }

    public ScrBookSearch(Boolean SearchPickup) {
        IsPickup=SearchPickup;
        if(IsPickup){
            mySearchType="Pick Up Address";
        }else{
            mySearchType="Destination Address";
        }
    }

    @Override
    public void Ready() {
        Mi.main.ActBar.setSubtitle("Address Search");

        IsSelected=false;
        // The listener must exist before Update runs, since every result row is given this.CL.
        CL=GetSelectAddrListener();

        GetSearchS();
        setFocus(R.id.TxtEdAddress);
    }

    @Override
    public void Command(int Cmd) {
        if(Cmd==R.id.CmdSLocal) {
            Mi.main.ActBar.setSubtitle("Local Places");
            ScrBookSelect SA=new ScrBookSelect(IsPickup);
            // Handing on our ParentScreen means navigating up from the replacement goes back to
            // where this search began.
            SA.ParentScreen=this.ParentScreen;
            SA.DisplayMode=0;
            setScreen(SA);
        }

        if(Cmd==R.id.CmdSRecent) {
            Mi.main.ActBar.setSubtitle("Recent Places");
            ScrBookSelect SA=new ScrBookSelect(IsPickup);
            SA.ParentScreen=this.ParentScreen;
            SA.DisplayMode=1;
            setScreen(SA);
        }

        if(Cmd==R.id.CmdSSearch) {
            Mi.main.ActBar.setSubtitle("Address Search");
        }
    }

    @Override
    public void Update(int StatusCode) {
        TextView tv = (TextView) Mi.findViewById(R.id.tvSearch);
        if(Mi.HasSerResult) {
            if (Mi.SerResult.length > 20) {
                // More than 20 results only changes the label; every result still gets a row
                // below.
                tv.setText("20+ Matches");
            } else {
                tv.setText(Mi.SerResult.length + " Matches");
            }
        }else{
            tv.setText("No Matches");
        }

        //Update Screen
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);
        LinearLayout LL1=(LinearLayout)Mi.findViewById(R.id.LLSelAddr);
        // Old rows are cleared so that a new search replaces the list instead of adding to it.
        if (LL1.getChildCount()>0)LL1.removeAllViews();

        int x=0;
        try {
            while (Mi.HasSerResult && x < Mi.SerResult.length) {
                // Fields are separated by the unit separator: address, zone number, zone, AID, type
                String[] splitted = Mi.SerResult[x].split("\u001f");
                // Shows field 0 and the zone, field 2, for example "1 High St" with zone "Town"
                // gives "1 High St, Town".
                String AText = splitted[0] + ", " + splitted[2];

                TextView n = new TextView(Mi);
                n.setGravity(android.view.Gravity.CENTER);

                n.setTextSize(22);
                n.setText(AText);
                n.setLayoutParams(params);
                n.setPadding(0, 0, 0, 5);
                n.setClickable(true);
                n.setOnClickListener(this.CL);
                // The array index becomes the view id, and the click listener uses it to read the
                // same record back.
                n.setId(x);
                LL1.addView(n);

                x++;
            }
        }catch(Exception ignored) {}

    }

    View.OnClickListener CL;
    private View.OnClickListener GetSelectAddrListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cl_id;
                cl_id = v.getId();
                // Re-reads the record from Mi.SerResult by index, so it depends on the array still
                // being the one the rows came from.
                String AText = Mi.SerResult[cl_id];
                String[] splitted = AText.split("\u001f");
                Address = splitted[0];
                AddrAID = splitted[3];
                AddrZone = splitted[2];
                AddrZoneNum = splitted[1];

                IsSelected=true;
                CopyAddrToBook();
                // A pickup whose type is "RS" still needs a house number. Destinations and other
                // types return straight away.
                if(splitted[4].contentEquals("RS") && IsPickup) {
                    setScreen(new ScrBookHouseNum("", ""));
                }else{
                    Mi.main.NavUP();
                }
            }
        };
    }

    private void GetSearchS() {
        TextWatcher tbTextW = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
              String SerText = getEditText(R.id.TxtEdAddress);
                // Shorter text makes no server call, so typing "ab" only shows "Type More".
                if (SerText.length() < 3){
                    setText(R.id.tvSearch, "Type More");
                }else{
                  // Each edit of three or more characters sends a new search; Update then reads
                  // the results from Mi.SerResult.
                  Mi.Server.SearchAddr(SerText);
                }
            }
        };

        EditText SerTxt=(EditText)Mi.findViewById(R.id.TxtEdAddress);
        SerTxt.addTextChangedListener(tbTextW);
    }

    private void CopyAddrToBook () {
        // Without a tapped result there is nothing to copy, so the booking stays unchanged.
        if(!IsSelected)return;
            ClsAddress Paddr = new ClsAddress();
            Paddr.Address = Address;
            Paddr.AID = AddrAID;
            Paddr.Zone = AddrZone;
            Paddr.ZoneNum = AddrZoneNum;

            if (IsPickup) {
                // A new ClsAddress replaces the whole pickup or destination instead of editing the
                // old one.
                Mi.JobBook.PickUp = Paddr;
            } else {
                Mi.JobBook.Dest = Paddr;
            }

    }
}
