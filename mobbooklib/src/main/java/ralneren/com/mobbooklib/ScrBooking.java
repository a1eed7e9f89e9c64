/*
 * Shows the state of a job that has been sent for booking and hands off to the next screen as the
 * job's status moves on. The constructor loads the layout and fills it through Update.
 * StatusChange refreshes the display and then opens the map, tracking info or completion screen.
 * Command handles exit and cancel. All data is read from the parent Mi and its Job, which other
 * screens share and change.
 */
package ralneren.com.mobbooklib;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ScrBooking implements InfScreens {
            bookme Mi;              // Parent application
 public String ScrName () { return("Booking");}               
    public ScrBooking(bookme ThisMi) 
    {
        Mi=ThisMi;
        // The layout must be set before Update runs, because Update looks up each of its views by
        // id in this layout.
        Mi.setContentView(R.layout.booking);
        Update();  // Update Status
    }
    
  public void Timer()
    {
       
    }    
    public void Update()          
    {
      // Every Update forces JobBooked to true, so showing this screen marks the job booked
      // whatever earlier state it had.
      Mi.Job.JobBooked=true; // Make Sure job IS Booked   
      TextView t=(TextView) Mi.findViewById(R.id.tvBCStatus);
      t.setText(Mi.Job.StatText());
      if (Mi.Job.JID!=0)
            {
              TextView t1=(TextView) Mi.findViewById(R.id.tvBCJID);
              t1.setVisibility(View.VISIBLE);
              t1.setText("Reference No : "+ Mi.Job.JID);
            }
      // An empty InfoBar leaves the bar as the layout has it; otherwise the bar is shown with that
      // text, in the colour GetStdCol maps from InfoBarCol.
      if (!(Mi.Job.InfoBar.contentEquals("")))
            { // Show InfoBar
              TextView t1=(TextView) Mi.findViewById(R.id.tvInfoBar);
              t1.setVisibility(View.VISIBLE);
              t1.setText(Mi.Job.InfoBar);
              t1.setTextColor(Mi.GetStdCol(Mi.Job.InfoBarCol));
            }
      t=(TextView) Mi.findViewById(R.id.tvBCcomp);
      t.setText(Mi.CompName);
      t=(TextView) Mi.findViewById(R.id.tvBCCompPN);
      t.setText(Mi.CompNum);
   
      t=(TextView) Mi.findViewById(R.id.tvAddr1);
      t.setText(Mi.Job.PickUp);

      t=(TextView) Mi.findViewById(R.id.tvCfDest);
      t.setText(Mi.Job.Dest);
      TextView t1=(TextView) Mi.findViewById(R.id.tvBCJID);
      t1.setText("Reference No : "+ Mi.Job.JID);
      
      
      Button btn = (Button) Mi.findViewById(R.id.butCancel);
      // The background drawable follows CanCancel, and Command checks the same flag, so pressing
      // cancel while it is false does nothing.
      if(Mi.Job.CanCancel)
          { btn.setBackgroundResource(R.drawable.button); }else
          { btn.setBackgroundResource(R.drawable.buttong); }
      
    }
    public void StatusChange(JBStat Status)
    {
        // Refreshing first keeps the display current even when no status below matches and this
        // screen stays.
        Update();
        // OR also sets ShowCarOnMap before opening the map screen. ARIV and POB lead to tracking
        // info, and COMP, NoSh, Can and Rej all end on the completion screen.
        if (Status==JBStat.OR) { 
            Mi.Job.ShowCarOnMap=true;
            Mi.SetNewScreen(new ScrTrakMap(Mi)); }
        if (Status==JBStat.ARIV) { Mi.SetNewScreen(new ScrTrakInfo(Mi)); }
        if (Status==JBStat.POB) { Mi.SetNewScreen(new ScrTrakInfo(Mi)); }
        if (Status==JBStat.COMP) { Mi.SetNewScreen(new ScrComplete(Mi)); }
        if (Status==JBStat.NoSh) { Mi.SetNewScreen(new ScrComplete(Mi)); }
        if (Status==JBStat.Can) { Mi.SetNewScreen(new ScrComplete(Mi)); }
        if (Status==JBStat.Rej) { Mi.SetNewScreen(new ScrComplete(Mi)); }
    }

    public void Command(int Cmd)
    {
        if (Cmd==(R.id.butExit)) {Mi.SetNewScreen(new ScrJobList(Mi));}
      if (Cmd==(R.id.butCancel)) {
        if (Mi.Job.CanCancel) {
       Mi.SetNewScreen(new ScrCancel(Mi));
        }
      }
    }
}
