/*
 * Final screen for a finished job, built for one status. The constructor picks the title and, for
 * no-show, cancelled and rejected jobs, a wrap-up text that is shown in place of the job
 * reference. Refresh, which also runs on each status update, fills the view from those fields.
 */
package uk.co.belbemex.bookingapplibrary;

public class ScrJobComplete extends Scr {

    public ScrJobComplete(JBStat Jb) {

        if (Jb==JBStat.COMP) {
            MyName = "Complete";
        }
        if (Jb==JBStat.NoSh) {
            MyName = "Driver has left";
            NoRef = true;
            WrapText = "Driver could not find you, please rebook if you still require a car";
        }
        if (Jb==JBStat.Can) {
            MyName = "Cancelled";
            // NoRef makes Refresh show the wrap text instead of the job reference.
            NoRef = true;
            WrapText = "Your booking has been cancelled";
        }
        if (Jb==JBStat.Rej) {
            MyName = "Sorry...";
            NoRef = true;
            WrapText = "Your booking has been rejected";
        }

    }


    /**
     * Field initializers run before the constructor body, so this title remains only for statuses
     * the constructor does not handle.
     */
    String MyName = "Not Set Yet";
    String WrapText;
    boolean NoRef;



    public String ScrName() {
        return MyName;
    }

    public int layout() {
        return R.layout.jobcomplete;
    }


    public void Update(int StatusCode) {
            Refresh();
    }


    public void Ready() {

    }

    public void Refresh() {

        setText(R.id.tvCPCompName,Mi.Comp.Name);

        if (NoRef) {
            setText(R.id.tvCPRapup, WrapText);
            setText(R.id.tvCPRapup2, Mi.JobBook.InfoBar);
            hide(R.id.tvCPJobRef);
            hide(R.id.tvHeadBar);
            hide(R.id.tvCPCompName);
        }else {
            setText(R.id.tvCPJobRef, "Reference: " + Mi.JobLive.JID);
            show(R.id.tvCPJobRef);
        }

    }





}
