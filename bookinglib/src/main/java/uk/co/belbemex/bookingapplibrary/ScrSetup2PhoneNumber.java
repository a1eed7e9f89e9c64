/*
 * Second setup step: takes the mobile number, saves it locally, asks the server for a PIN, and
 * then moves to PIN entry. ReqPin takes one step per call: connecting, registering the device, or
 * requesting the PIN. Update calls it again after each connection or registration, so the chain
 * goes on to the PIN request.
 */
package uk.co.belbemex.bookingapplibrary;

public class ScrSetup2PhoneNumber extends Scr {

    @Override
    public String ScrName() {
        return "Enter Mobile Number";
    }

    @Override
    public int layout() {
        return R.layout.setup2phonenumber;
    }

    @Override
    public void Ready() {
        super.Ready();
        setText(R.id.edSuPhoneNumber, Mi.User.PhoneNumber);
        setKeyListener(R.id.edSuPhoneNumber);
        setFocus(R.id.edSuPhoneNumber);

    }

    /**
     * Registered and connected repeat the PIN request; PIN sent moves to PIN entry on the next
     * timer tick.
     */
    @Override
    public void Update(int StatusCode) {
        if (StatusCode==ClsServerCtrl.SC_REGISTERED){
            ReqPin();
        }
        if (StatusCode==ClsServerCtrl.SC_CONNECTED) {
            ReqPin();
        }
        if (StatusCode==ClsServerCtrl.SC_PINSENT) {
            setTimer(1);
        }
    }

    @Override
    public void Command(int Cmd) {
        if (Cmd==-2) {
            if (CheckMobile()) {
                setText(R.id.lblEnterMobile, "Thank You");
                ReqPin();
            }
        }
    }

    private boolean CheckMobile() {
        String MyNum=getText(R.id.edSuPhoneNumber);
        // A number shorter than nine characters is refused; otherwise it is stored on the user and
        // saved before the PIN is requested.
        if(MyNum.length()<9){
            setText(R.id.lblEnterMobile,"Number is too short");
            return false;
        }else{
            Mi.User.PhoneNumber=MyNum;
            Mi.User.SaveLocal();
            return true;
        }
    }


    @Override
    public void Timer() {
        setScreen(new ScrSetup3PinEntry());
    }

    private void ReqPin() {

        show(R.id.LLRequestingPin);
        // When there is no connection or no user ID, only that step is taken here; SC_CONNECTED or
        // SC_REGISTERED then calls this again for the next step.
        if(Mi.Server.IsConnected) {
                if(Mi.Server.NoUserID) {
                    setText(R.id.lblRequestingPin, "Registering Device");
                    Mi.Server.RegisterDevice();
                }else{
                    setText(R.id.lblRequestingPin, "Requesting PIN");
                    Mi.Server.ReqIdPin();
                }
        }else{
            setText(R.id.lblRequestingPin,"Connecting");
            Mi.Server.Connect();
        }


    }
}
