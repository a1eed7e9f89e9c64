/*
 * Final screen for a job. It shows a banner text and icon for the job's end status, plus the job
 * reference and company name. Update runs from the constructor and again on every status change,
 * so the banner follows the status without leaving this screen. Commands only shut the app down or
 * place a call.
 */
package ralneren.com.mobbooklib;

import android.widget.ImageView;
import android.widget.TextView;

public class ScrComplete implements InfScreens

   {        bookme Mi;              // Parent application
            
 public String ScrName () { return("Complete");}
    public ScrComplete(bookme ThisMi) 
    {
        Mi=ThisMi;
        Mi.setContentView(R.layout.complete);
        Update();  // Update Status
    }

    public void Timer()
    {
        
    }
    public void Update()          
    {
        TextView t=(TextView) Mi.findViewById(R.id.tvbannertext);
        ImageView iv=(ImageView) Mi.findViewById(R.id.bannericon);
        
        // StatText is the default banner; the checks below replace it for POB, COMP, Can and NoSh.
        // Rej keeps it and instead writes ExtraInfo into tvCPRapup.
        t.setText(Mi.Job.StatText());

        if (Mi.Job.IsStatus(JBStat.POB))
            {  t.setText("Job Still In Progress");
               iv.setImageResource(R.drawable.iconpob);
            }
        if (Mi.Job.IsStatus(JBStat.COMP))
            {  t.setText("ARRIVED AT DESTINATION");
               iv.setImageResource(R.drawable.iconcomp);
            }
        if (Mi.Job.IsStatus(JBStat.Can))
            {  t.setText("Job Has Been Cancelled");
               iv.setImageResource(R.drawable.iconprob);
            }
        if (Mi.Job.IsStatus(JBStat.NoSh))
            {  t.setText("Driver Has Left");
               iv.setImageResource(R.drawable.iconprob);
            }
        if (Mi.Job.IsStatus(JBStat.Rej))
         {  t=(TextView) Mi.findViewById(R.id.tvCPRapup);
            // Joining with an empty string turns ExtraInfo into text, and a null value shows as
            // "null".
            t.setText(""+ Mi.ExtraInfo);
            iv.setImageResource(R.drawable.iconprob);
         }
        t=(TextView) Mi.findViewById(R.id.tvCPJobRef);
        t.setText("Job Reference : "+ Mi.Job.JID);
        t=(TextView) Mi.findViewById(R.id.tvCPCompName);
        t.setText(Mi.CompName);

    }
    public void Command(int Cmd)
    {
        // Both back (-1) and Close shut the app down rather than going to an earlier screen.
        if (Cmd==-1) { Mi.ShutDown(); }  // BACK KEY
        if (Cmd==(R.id.butClose)) { Mi.ShutDown(); }
        if (Cmd==(R.id.butCall)) { Mi.Call(); }
    }

    public void StatusChange(JBStat Status)
    {
        Update();
    }
    
    }
