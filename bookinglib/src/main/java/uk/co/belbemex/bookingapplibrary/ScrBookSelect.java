/*
 * Shows saved places to pick a pickup or destination address from: the local list (Mi.PuAddrList)
 * in mode 0, or the recent list (Mi.DestList) in mode 1. Each row's view id is its index in the
 * list shown. A tap reads parts 0 to 3 of that entry into the address fields, copies them into
 * Mi.JobBook and then navigates up, unless the entry needs a house number. The Local and Recent
 * commands redraw the list in place, while Search replaces this screen with ScrBookSearch under
 * the same parent.
 */
package uk.co.belbemex.bookingapplibrary;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ScrBookSelect extends Scr {

    private boolean IsPickup;
    private String mySearchType;
    private String Address;
    private String AddrAID;
    private String AddrZone;
    private String AddrZoneNum;

    /**
     * ScrBookSearch sets this before opening the screen, and the Local and Recent commands change
     * it afterwards.
     */
    public int DisplayMode=0;  //0=Suggestion Mode  1=Recent

    private String Goo;
    private String SelRoad;
    private String SelHouseNum;

    private int EdMode;
    private int TmpMode;

    @Override
    public int layout() {
        return R.layout.bookselect;
    }

    @Override
    public String ScrName() {
        return mySearchType;
    }

    public ScrBookSelect(Boolean SearchPickup) {
        IsPickup=SearchPickup;
        if(IsPickup){
            mySearchType="Pick Up Address";
        }else{
            mySearchType="Destination Address";
        }
    }

    @Override
    public void Ready() {
    Mi.main.ActBar.setSubtitle("Local Places");

    EdMode = 1;
        // The fields start as a copy of the current pickup, but a tap overwrites all four through
        // GetAddrData before anything is copied back.
        Address = Mi.JobBook.PickUp.Address;
        AddrAID = Mi.JobBook.PickUp.AID;
        AddrZone= Mi.JobBook.PickUp.Zone;
        AddrZoneNum= Mi.JobBook.PickUp.ZoneNum;

    SetAddress();

        TmpMode = Mi.AddMode;

    CL = GetSelectAddrListener();

        // Draws the list for whichever mode the creator chose.
        ShowSuggestions(CL,DisplayMode);
    }

    @Override
    public void Command(int Cmd) {
        if(Cmd==R.id.CmdSLocal) {
            DisplayMode=0;
            Mi.main.ActBar.setSubtitle("Local Places");
            ShowSuggestions(CL,DisplayMode);
        }

        if(Cmd==R.id.CmdSRecent) {
            DisplayMode=1;
            Mi.main.ActBar.setSubtitle("Recent Places");
            ShowSuggestions(CL,DisplayMode);
        }

        if(Cmd==R.id.CmdSSearch) {
            Mi.main.ActBar.setSubtitle("Address Search");
            Scr SA=new ScrBookSearch(IsPickup);
            SA.ParentScreen=ParentScreen;
            setScreen(SA);
        }
    }

    @Override
    public void Update(int StatusCode) {
// Redraws the current mode from the lists as they are now.
ShowSuggestions(CL,DisplayMode);
    }

    private void SetAddress() {
        EdMode = 0;
    }

    private void ShowFrame(int FrameID) {
        LinearLayout LL1=(LinearLayout)Mi.findViewById(FrameID);
        LL1.setVisibility(View.VISIBLE);}
    private void HideFrame(int FrameID) {
        LinearLayout LL1=(LinearLayout)Mi.findViewById(FrameID);
        LL1.setVisibility(View.GONE);}


    private void CopyAddrToBook() {
            ClsAddress Paddr = new ClsAddress();
            Paddr.Address = Address;
            Paddr.AID = AddrAID;
            Paddr.Zone = AddrZone;
            Paddr.ZoneNum = AddrZoneNum;

            if (IsPickup) {
                Mi.JobBook.PickUp = Paddr;
            } else {
                Mi.JobBook.Dest = Paddr;
            }
    }

    /**
     * UseDestList 1 reads DestList and any other value reads PuAddrList. The parts are in order
     * address, zone number, zone and AID.
     */
    private void GetAddrData(int x,int UseDestList) {
        if(UseDestList==1) {
        Address = Mi.DestList.GetPart(x,0);
        AddrZoneNum = Mi.DestList.GetPart(x,1);
        AddrZone = Mi.DestList.GetPart(x,2);
        AddrAID = Mi.DestList.GetPart(x,3);
    }else{
        Address = Mi.PuAddrList.GetPart(x,0);
        AddrZoneNum = Mi.PuAddrList.GetPart(x,1);
        AddrZone = Mi.PuAddrList.GetPart(x,2);
        AddrAID = Mi.PuAddrList.GetPart(x,3);
    }
    }

    private void ShowSuggestions(View.OnClickListener CL,int DispMode) {
        LinearLayout LL1=(LinearLayout)Mi.findViewById(R.id.LLSelAddr);
        // Clears the old rows so that changing mode replaces the list.
        if (LL1.getChildCount()>0)LL1.removeAllViews();
//***Suggestion

        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);

        Goo="";
        if(!Goo.contentEquals("")) {
            TextView n = new TextView(Mi);
            n.setGravity(android.view.Gravity.CENTER);
            n.setTextSize(24);
            n.setText(Goo);
            n.setLayoutParams(params);
            n.setClickable(true);
            n.setOnClickListener(CL);
            n.setId(-1);
            LL1.addView(n);
        }

        // Rows are built only when PuAddrList is non-null, even in mode 1, which reads DestList.
        if(Mi.PuAddrList!=null) {
            if (DispMode==0) {
                // Starts at 1, so entry 0 is never shown; with Size 5 the rows are indices 1 to 4.
                for (int x = 1; x < Mi.PuAddrList.Size; x++) {
                    String AName = Mi.PuAddrList.GetPart(x, 0);
                    AddLine(AName, x);
                }
            }

            if (DispMode==1) {
                // Mode 1 stops one entry earlier, so with Size 5 the rows are indices 1 to 3.
                for (int x = 1; x <  Mi.DestList.Size-1; x++) {
                    String AName = Mi.DestList.GetPart(x, 0);
                    AddLine(AName, x);
                }
            }
        }
    }

    private void AddLine(String LineData,int indexval) {
        try {
            LinearLayout LL1 = (LinearLayout) Mi.findViewById(R.id.LLSelAddr);
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);

            TextView n = new TextView(Mi);
            n.setGravity(android.view.Gravity.CENTER);
            n.setTextSize(24);
            n.setText(LineData);
            n.setLayoutParams(params);
            n.setPadding(0, 0, 0, 5);
            n.setClickable(true);
            n.setOnClickListener(this.CL);
            // The list index becomes the view id, and the click listener passes it to GetAddrData.
            n.setId(indexval);
            LL1.addView(n);
       }catch(Exception ignored) {
       }
    }

    View.OnClickListener CL;
    private View.OnClickListener GetSelectAddrListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cl_id;
                cl_id =v.getId();
                TextView tv=(TextView)Mi.findViewById(R.id.TxtEdRoad);
                if(cl_id==-1) {
                    tv.setText(Goo);
                }else{
                    // DisplayMode is passed as UseDestList, so mode 1 reads DestList.
                    GetAddrData(cl_id,DisplayMode);


                    // Road entries without a house number need one entered
                    int i=Mi.VAL(Address);
                    // The tag comes from the same list as the tapped row. An "R" tag together with
                    // a zero result from Mi.VAL opens the house-number screen; every other case
                    // copies the address and goes up.
                    String AddrTag=(DisplayMode==1 ? Mi.DestList : Mi.PuAddrList).Tag(cl_id).substring(0,1);
                    if(AddrTag.contentEquals("R")  && i==0 ){
                        CopyAddrToBook();
                        setScreen(new ScrBookHouseNum("", ""));
                    }else{
                        CopyAddrToBook();
                        Mi.main.NavUP();
                        TmpMode=11;
                    }
                }
            }
        };
    }
}
