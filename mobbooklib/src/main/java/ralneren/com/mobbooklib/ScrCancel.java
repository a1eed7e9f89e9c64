/*
 * Asks the user to confirm cancelling the current job and shows its reference. Confirming sends a
 * cancel instruction to the server, and leaving returns to a screen chosen by the job's status.
 */
package ralneren.com.mobbooklib;

import android.widget.TextView;

public class ScrCancel implements InfScreens

{           bookme Mi;              // Parent application
  
  public String ScrName () { return("Cancel");}
    public ScrCancel(bookme ThisMi) 
    {
     Mi=ThisMi;
     Mi.setContentView(R.layout.cancel);
     Update();
    }
  public void Timer() {}
  public void Update() 
     { TextView t=(TextView) Mi.findViewById(R.id.tvCPJobRef);
       // If reading the reference throws, for example because Job is null, the text falls back to
       // "??".
       try
       {
         t.setText("Reference No : "+ Mi.Job.JID);
       } catch (Exception e) {
         t.setText("Reference No : ??");   
       }
      
     }
  public void Command(int Cmd) 
  { 
      // Back (-1) and Exit return to booking while the job is AwDi, and to tracking info
      // otherwise.
      if (Mi.Job.IsStatus(JBStat.AwDi))
      {
          if (Cmd==-1) { Mi.SetNewScreen(new ScrBooking(Mi)); }
          if (Cmd==(R.id.butExit)) {Mi.SetNewScreen(new ScrBooking(Mi)); }
          
      }else
      {
        if (Cmd==-1) { Mi.SetNewScreen(new ScrTrakInfo(Mi)); }
        if (Cmd==(R.id.butExit)) {Mi.SetNewScreen(new ScrTrakInfo(Mi)); }
      }

    // Cancel does not change screen itself. It sends "Can" and relies on a later StatusChange,
    // such as Can leading to the completion screen.
    if (Cmd==(R.id.butCancel))
    { Mi.Server.Instruction("Can");  // Cancel Job
    }
  }

    public void StatusChange(JBStat Status)
    {
        // Statuses not listed here, such as OR or Rej, leave this screen showing.
        if (Status==JBStat.ARIV) { Mi.SetNewScreen(new ScrTrakInfo(Mi)); }
        if (Status==JBStat.POB) { Mi.SetNewScreen(new ScrTrakInfo(Mi)); }
        if (Status==JBStat.COMP) { Mi.SetNewScreen(new ScrComplete(Mi)); }
        if (Status==JBStat.NoSh) { Mi.SetNewScreen(new ScrComplete(Mi)); }
        if (Status==JBStat.Can) { Mi.SetNewScreen(new ScrComplete(Mi)); }
        
    }
}
