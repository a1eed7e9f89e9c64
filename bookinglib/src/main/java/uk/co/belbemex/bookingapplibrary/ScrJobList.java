/*
 * Lists the user's bookings from the newline-separated text in Mi.JobList, one card per line after
 * the first, and opens the chosen job. Ready asks the server for a fresh status, creates the
 * shared click listener, then builds the list; each status update rebuilds it. A card's view id is
 * its line index, which the click listener uses to read the same line back from Mi.JobList, fill
 * Mi.JobLive and open the tracking or job view.
 */
package uk.co.belbemex.bookingapplibrary;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ScrJobList extends Scr  {

    /**
     * One listener is shared by every card. It is created in Ready before LoadList runs, so cards
     * built before that would hold a null listener.
     */
    View.OnClickListener CL;

    public int layout() {
        return R.layout.listjobs;
    }


    public void Ready() {
        Mi.Server.GetStatus();
        CL = GetSelectListener();
        LoadList();
    }

    public void Update(int StatusCode)  {
        LoadList();
    }

    private void LoadList() {

        String LL;
        LL = Mi.JobList;

        // With no list text the banner says so, and the previous cards stay in place.
        if (LL==null) {
            setText(R.id.tvbannertext,"No Bookings");
            return;
        }


        String[] LF;
        LF = LL.split("\n");

        LinearLayout LLjl = (LinearLayout) Mi.findViewById(R.id.LLJobList);
        int cc = LLjl.getChildCount();

        // Clears the cards from the previous load so that a rebuild does not duplicate them.
        if (cc>0) LLjl.removeAllViews();

        // Starts at 1 because the first line is not a booking; C becomes the card id and so the
        // index the listener reads back.
        for (int C = 1 ; C<LF.length; C++) {
            AddLine(LF[C],C);
        }

        // The count excludes that first line: text "x\nA\nB" splits into 3 lines and shows "2
        // Bookings".
        int NoJobs = LF.length-1;

        if (NoJobs==0) {
            setText(R.id.tvbannertext,"No Bookings");
        }else {
            if (NoJobs==1) {
                setText(R.id.tvbannertext, "1 Booking");
            }else {
                setText(R.id.tvbannertext, NoJobs + " Bookings");
            }
        }

    }

    public void Command(int Cmd) {

        // Only the new-booking button is handled here.
        if (Cmd == R.id.CmdBookNew)  {
            setScreen(new ScrQuickBook());
        }

    }

    /**
     * The codes are matched exactly, so a code with different case or padding gives "Unknown".
     */
    private String GetJobStatus(String Cstat) {

        // FU - future booking
        // CL  - complete
        // AD - awaiting dispatch
        // ALC - accepted and live

        String r = "Unknown";

        if (Cstat.contentEquals("FU")) {
            r = "Future Booking";
        }

        if (Cstat.contentEquals("AD")) {
            r = App.getString(R.string.awaiting_dispatch);
        }

        if (Cstat.contentEquals("ALC")) {
            r = App.getString(R.string.in_progress);
        }

        if (Cstat.contentEquals("CN")) {
            r = App.getString(R.string.cancelled);
        }

        if (Cstat.contentEquals("NS")) {
            r = App.getString(R.string.no_customer);
        }

        if (Cstat.contentEquals("CL")) {
            r = App.getString(R.string.complete);
        }

        return r;

    }

    /**
     * Splits one comma-separated line. Field 0 is the status code, 2 the time and 3 the pickup;
     * the optional fields 4 and 5 are the destination and date, which default to "Unknown" and
     * empty when the line is shorter. Field 1, the job id, is read only by the click listener.
     */
    private void AddLine( String LineStr , int Jbn) {

        String[] JD = LineStr.split(Character.toString(','));
        String Dest;
        try{
            Dest = JD[4];
        }catch (Exception ex) {
            Dest = "Unknown";
        }
        String DateStr = "";
        try{
            DateStr = JD[5];
        }catch (Exception ex) {
            DateStr = "";
        }


        AddLine(JD[3],Dest,JD[2],JD[0],Jbn,DateStr);

    }

    private void AddLine( String Addr1 , String Dest1, String Jtime, String JStat, int ident, String Date) {

       String Addr = Addr1;
       String Dest = Dest1;

       TableRow.LayoutParams TLP = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT);
       TableRow.LayoutParams TLPi = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

       LinearLayout LLjl = (LinearLayout) Mi.findViewById(R.id.LLJobList);

        // Addresses may carry extra parts after character code 31, and only the text before the
        // first one is shown: "12 High St", char 31, "Town" shows as "12 High St".
        String SepChar = Character.toString (((char) 31));

        if (Addr.contains(SepChar)) {
            String[] Ad = Addr.split(SepChar);
            Addr = Ad[0];
        }

        if (Dest.contains(SepChar)) {
            String[] Ad = Dest.split(SepChar);
            Dest = Ad[0];
        }


        // Any exception while building the card is swallowed. The card is added to the list only
        // as the last step, so a failed card is left out.
        try{

            LinearLayout.LayoutParams RRlp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RRlp.setMargins(0,0,0,20);

            LinearLayout RR = new LinearLayout(Mi);
            RR.setLayoutParams(RRlp);
            RR.setBackgroundColor(Mi.getResources().getColor(R.color.Banner));
            RR.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams LLlp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout LL = new LinearLayout(Mi);
            LL.setLayoutParams(LLlp);
            LL.setBackgroundColor(Mi.getResources().getColor(R.color.colorAccent));
            LL.setOrientation(LinearLayout.HORIZONTAL);

            TextView TV = new TextView(Mi);
            TV.setGravity(Gravity.LEFT);
            TV.setTextSize(16);
            TV.setTextColor(Color.WHITE);

            // Future bookings ("FU") put the date before the time; every other status shows the
            // time alone.
            if (JStat.equals("FU"))  {
                TV.setText(Date + " at " + Jtime);		// Job time
            }else{
                TV.setText(Jtime);		// Job time
            }
            TV.setLayoutParams(TLPi);
            TV.setPadding(20,15,20,15);

            TextView TVstat = new TextView(Mi);
            TVstat.setGravity(Gravity.RIGHT);
            TVstat.setTextSize(16);
            TVstat.setTextColor(Color.WHITE);
            TVstat.setText(GetJobStatus(JStat));		// Job status
            TVstat.setLayoutParams(TLP);
            TVstat.setPadding(20,15,20,15);

            // add them to the line
            LL.addView(TV);
            LL.addView(TVstat);
            RR.addView(LL);

            TV = new TextView(Mi);
            TV.setGravity(Gravity.LEFT);
            TV.setTextSize(18);
            TV.setTextColor(Color.BLACK);
            TV.setText("Pickup: " + Addr);
            TV.setLayoutParams(TLP);
            TV.setPadding(20,20,20,0);

            RR.addView(TV);

            TV = new TextView(Mi);
            TV.setGravity(Gravity.LEFT);
            TV.setTextSize(18);
            TV.setText("Destination: " + Dest);
            TV.setLayoutParams(TLP);
            TV.setPadding(20,5,20,20);
            RR.addView(TV);

            // The id must stay aligned with Mi.JobList: if the list text changes before the cards
            // are rebuilt, a click reads whatever line now has that index.
            RR.setId(ident);
            RR.setClickable(true);
            RR.setOnClickListener(CL);

            LLjl.addView(RR);


           }catch (Exception ex) {
        }


    }

    private View.OnClickListener GetSelectListener() {

            // A click splits the current Mi.JobList again instead of keeping card data. It resets
            // Mi.JobLive and copies the booking into it before changing screen.
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int e = v.getId();

                    String LL = Mi.JobList;
                    String[] LF;
                    LF = LL.split("\n");

                    String[] JD;
                    String Dest;


                    Log.i("Easybook","JOB SELECT - " + LF[e]);
                    JD = LF[e].split(Character.toString(','));
                    try{
                        Dest = JD[4];
                    }catch (Exception ex) {
                        Dest = "Unknown";
                    }


                    Mi.JobLive.ClearJob();
                    Mi.JobLive.JID = Mi.VAL(JD[1]);
                    Mi.JobLive.PickUp.Address = JD[3];
                    Mi.JobLive.Dest.Address = Dest;
                    Mi.JobLive.PickUpTime = JD[2];
                    Mi.JobLive.SetStatus(JD[0]);

                    // A live accepted job ("ALC") replaces this screen with tracking via
                    // setScreen; any other status opens the job view with PushScreen.
                    if (JD[0].contentEquals("ALC")) {
                        setScreen(new ScrTrakInfo());
                    }else{
                        PushScreen(new ScrViewJob());
                    }

                }

            };

    }


    public String ScrName() {
        return "Booked Jobs";
    }

}
