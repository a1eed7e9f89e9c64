/*
 * Confirms cancellation of the live job. Refresh fills the status, reference, info bar and pickup
 * address from Mi.JobLive, and returns to the previous screen when the job cannot be cancelled.
 * Confirming sends the cancel instruction to the server, and each status update calls Refresh
 * again.
 */
package uk.co.belbemex.bookingapplibrary;

public class ScrJobCancel  extends Scr  {

    @Override
    public int layout() {
        return R.layout.jobcancel;
    }

    public void Update(int StatusCode) {
        Refresh();
    }


    public void Command(int Cmd) {

        // Only the confirm button sends the instruction; any other command leaves the screen.
        if (Cmd == R.id.CmdCancelConfirm)  {
            setText(R.id.tvJCantext,"Cancelling Job");
            Mi.Server.Instruction("Can");
        }else{
            Mi.main.NavUP();
        }

    }


    public void Refresh() {

        setText(R.id.tvbannertext, Mi.JobLive.StatText());

        if (Mi.JobLive.JID!=0) {
            show(R.id.tvJcJobRef);
            setText(R.id.tvJcJobRef,"Reference: " + Mi.JobLive.JID);
        }

        if (!Mi.JobLive.InfoBar.contentEquals("")) {
            show(R.id.tvInfoBar);
            setText(R.id.tvInfoBar, Mi.JobLive.InfoBar );
        }

        setText(R.id.tvJcAddr,Mi.JobLive.PickUp.Address);

        if (Mi.JobLive.CanCancel) {
            show(R.id.CmdCancelConfirm);
        }else{
            Mi.main.NavUP();
        }

    }



    public String ScrName() {
        return "Job Cancel";
    }

}
