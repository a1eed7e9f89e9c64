/*
 * Start-up screen driven by SetupStage, which moves on by one each timer tick. An unverified user
 * sees welcome text, held at stage 0 until location permission exists, and is then sent to name
 * setup. A verified user is connected first; on SC_CONNECTED the screen requests availability,
 * settings and job status before choosing the next screen.
 */
package uk.co.belbemex.bookingapplibrary;

public class ScrSplash extends Scr {
    private int SetupStage;

    @Override
    public String ScrName() {
        return Mi.Comp.Name;
    }

    @Override
    public int layout() {
        return R.layout.splash;
    }


    @Override
    public void Update(int StatusCode) {

        if(StatusCode==ClsServerCtrl.SC_CONNECTED) {
            setText(R.id.tvSplash, "Getting Data");
            if (Mi.User.UserVerified) {
                SetupStage = 20;
                setmSTimer(1000);
                Mi.Server.GetAvail();
            }
        }

    }



    @Override
    public void Ready() {
        super.Ready();
        setText(R.id.tvSplashID,"Vers "+Mi.DeviceVersion+" "+ aLibVersion.GetVersion());
        setText(R.id.tvSplash,Mi.Comp.Name);
        SetupStage=0;



        // If already connected, the connected handling runs at once; otherwise it waits for
        // Update(SC_CONNECTED).
        if(Mi.User.UserVerified){
            SetupStage=20;
            if(Mi.Server.IsConnected) {
                Update(ClsServerCtrl.SC_CONNECTED);
            }else {
                Mi.Server.Connect();
                setText(R.id.tvSplash, "Connecting");
            }
        }else{
            SetupStage=0;
            // Calling Timer directly shows stage 0 at once, rather than after the first 1500 ms
            // tick.
            Timer();
            setmSTimer(1500);
        }



    }

    @Override
    public void Timer() {
        // SetupStage is incremented before the case body runs, so a case that sets it, as stage 0
        // does without location permission, overrides the increment.
        switch(SetupStage++) {
            case 0:
                setText(R.id.tvSplash, "Welcome");
                if (!Mi.HasLocationPerm) SetupStage = 0;
                break;
            case 1:
                setText(R.id.tvSplash, "Lets Get You Setup");
                if (!Mi.HasLocationPerm) SetupStage = 0;
                break;
            case 2:
                setScreen(new ScrSetup1Name());
                break;
            case 10:
                setText(R.id.tvSplash, "Ready For Your Pin");
                break;
            case 11:
                setScreen(new ScrSetup3PinEntry());
                break;
            // Because stage 20 falls through, job status is requested on both the stage-20 and the
            // stage-21 ticks.
            case 20:
                setText(R.id.tvSplash, "Updating");
                Mi.Server.GetSettings();
                // falls through to the job status request
            case 21:
                setText(R.id.tvSplash, "Checking Jobs");
                Mi.Server.GetStatus();
                break;
            case 22:
                setText(R.id.tvSplash, "Ready");
                break;
            case 23:

                Nextscreen();
                break;
            default:
                setScreen(new ScrSetup1Name());
                break;



        }


    }

    private void Nextscreen() {

        // Until job information has arrived, the stage goes back to 20 and the settings and status
        // requests repeat. After that, a live job, a job list or a cleared quick booking is shown,
        // in that order of preference.
        if(Mi.RxJobInfo){

            if(Mi.JobLive.JID>0){

                setScreen(new ScrTrakInfo());
                return;
            }

            if(Mi.JobListCount>0){
                setScreen(new ScrJobList());
                return;
            }

            Mi.JobLive.ClearJob();
            setScreen(new ScrQuickBook());

        }else{
            SetupStage=20;
        }


    }
}
