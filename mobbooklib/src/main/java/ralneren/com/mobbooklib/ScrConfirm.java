/*
 * Summarises a job before it is booked: pickup, zone, destination, time, passenger count and
 * company. It sends the user to screens that edit each part. Confirm books the job through the
 * server, sets status SJB and opens the booking screen. In test mode it instead fills in a sample
 * car and position and jumps straight to tracking. Any status change sends the app to its default
 * screen.
 */
package ralneren.com.mobbooklib;

import android.util.Log;
import android.widget.TextView;

public class ScrConfirm implements InfScreens

{       bookme Mi;              // Parent application
  public String ScrName () { return("Confirm");}
    public ScrConfirm(bookme ThisMi) 
    {
        Mi=ThisMi;
        Mi.setContentView(R.layout.confirm);
        Update();
    }

    public void Timer() { }
    public void Update()          
    {
        // Any exception while filling the views is swallowed, so the remaining fields stay as the
        // layout has them.
        try {
      TextView t=(TextView) Mi.findViewById(R.id.tvAddr1);
      t.setText(Mi.Job.PickUp);
      t=(TextView) Mi.findViewById(R.id.tvAddr2);
      t.setText(Mi.Job.PickUpZone);
      
      t=(TextView) Mi.findViewById(R.id.tvCfDest);
      if (Mi.Job.Dest.contentEquals("")) {t.setText("Destination Not Set");}
      else {t.setText(Mi.Job.Dest);}
      
      t=(TextView) Mi.findViewById(R.id.tvCfTime);
      // An empty PickUpTime keeps the layout's text; otherwise "10:30" shows as " At 10:30".
      if (!(Mi.Job.PickUpTime.contentEquals("")))
            {  t.setText(" At "+Mi.Job.PickUpTime); }
      
      t=(TextView) Mi.findViewById(R.id.tvCfPass);
      
      // Only 1 and 4 get fixed wording; any other count, such as 6, reads "For 6 People", and 0
      // reads "For 0 People".
      switch (Mi.Job.NumPPL)
      {
        case 1: t.setText("For 1 Person");
        break;
        case 4: t.setText("For 1 to 4 People");
        break;
        default : t.setText("For "+Mi.Job.NumPPL+" People");
        break;
      }
        
      t=(TextView) Mi.findViewById(R.id.tvCfCompPref);
      t.setText(Mi.CompName);
        } catch (Exception e) {}
      
    }  
    public void StatusChange(JBStat Status)
    {
        Mi.DefaultScreen();          
    }
 
    public void Command(int Cmd)
    {
    if  (Cmd==(R.id.butConfirm))
    {
       // TestMode 1 skips the server. It parses the two coordinate strings with VALF, sets a fixed
       // JID and POB status, places the car and returns before the normal booking path.
       if (Mi.TestMode==1)
        { // Simulate Fake Car
           String TextN=Mi.getString(R.string.CompLocN);
           String TextE=Mi.getString(R.string.CompLocE);
           Mi.Job.JID=123678;
           Mi.Job.SetStatus("POB");   
           Mi.Job.Car="Black BMW Series 6";
           Log.e("Easybook","SHOW POS "+Mi.VALF(TextN) +" <> "+ TextN);   
           float PosN=Mi.VALF(TextN);
           float PosE=Mi.VALF(TextE);
           Mi.Job.SetCar(PosN,PosE);
            Mi.SetNewScreen(new ScrTrakInfo(Mi));  // Display JobStatus
            return;
        }
        
        // Booking needs a pickup address. If it is empty, the user goes back to locate one and
        // nothing is sent.
        if (Mi.Job.PickUp.contentEquals("")) {Mi.SetNewScreen(new ScrLocateMe(Mi)); return;} // Go Back To Select Address
        Mi.Server.BookJob();
        // SJB is set locally straight after BookJob, before any server reply, and the booking
        // screen then marks the job as booked.
        Mi.Job.SetStatus("SJB");
        Mi.SetNewScreen(new ScrBooking(Mi));
             }
   
    
    if (Cmd==(R.id.butCfOpts))
    {
      Mi.SetNewScreen(new ScrJbOpts(Mi));
    }

    if (Cmd==(R.id.butCfDest))
    {
      Mi.SetNewScreen(new ScrSelDest(Mi));
    }
    if (Cmd==(R.id.butCfTime))
    {
      Mi.SetNewScreen(new ScrPUTime(Mi));   
    }
    if (Cmd==(R.id.butCfChgPick))  /* Change */
    {
      Mi.SetNewScreen(new ScrLocateMe(Mi));   
    }
    // Back (-1) goes to the location screen, the same as changing the pickup.
    if (Cmd==-1)
    {
       Mi.SetNewScreen(new ScrLocateMe(Mi));   
     }
    }
}
