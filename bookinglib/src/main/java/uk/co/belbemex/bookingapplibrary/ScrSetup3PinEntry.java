/*
 * PIN entry step: sends a four-character PIN for checking. StatusTimer, counted down each 500 ms
 * tick, locks input and times the messages and the move to the splash screen. Update sets the
 * countdown from the server's verdict.
 */
package uk.co.belbemex.bookingapplibrary;

public class ScrSetup3PinEntry extends Scr {


    private int Attempts;
    @Override
    public String ScrName() {
        return "PIN Entry";
    }

    @Override
    public int layout() {
        return R.layout.setup3pinentry;
    }

    /**
     * Commands are ignored while this is above 5. At 0 the label shows "Enter PIN", at 10 "Try
     * Again", and at 200 the screen leaves for ScrSplash; below 0 the countdown stops.
     */
    private int StatusTimer;



    @Override
    public void Ready() {

        setKeyListener(R.id.edPinNumber);
        setFocus(R.id.edPinNumber);
        StatusTimer=0;
        Attempts=0;



        setmSTimer(500);

    }


    @Override
    public void Command(int Cmd) {
        if(StatusTimer>5)return;


        if(Cmd==R.id.CmdResend){
            setScreen(new ScrSetup1Name());
        }

        if(Cmd==R.id.CmdUnlock||Cmd==-2){
            TestPin(getText(R.id.edPinNumber));
        }
    }

    private void TestPin(String MyPin) {

        if(MyPin.length()!=4){
            setText(R.id.lblCkPin,"Invalid PIN");
            StatusTimer=6;
            return;
        }

        Attempts+=1;
        setText(R.id.lblCkPin,"Checking PIN");

        Mi.Server.ChkIdPin(MyPin);
    }

    @Override
    public void Update(int StatusCode) {
        if(StatusCode==ClsServerCtrl.SC_PINOK) {
            // 206 reaches 200 after six ticks, so "Mobile Number Verified" shows for about 3
            // seconds before the splash screen.
            StatusTimer = 206;
            setText(R.id.lblCkPin, "Mobile Number Verified");
            Mi.User.UserVerified=true;
            return;
        }
        if(StatusCode==ClsServerCtrl.SC_PINBAD) {
            // Attempts counts the PINs sent for checking, so the fourth wrong PIN sets a 60-tick
            // wait: input stays locked for 55 ticks, about 27 seconds.
            if(Attempts>3) {
                StatusTimer = 60;
                setText(R.id.lblCkPin, "Too many attempts, Please Wait");
            }else {
                StatusTimer = 6;
                setText(R.id.lblCkPin, "Incorrect PIN");
            }
            return;
        }

    }

    @Override
    public void Timer() {



    if(StatusTimer<0)return;

        StatusTimer-=1;
        if(StatusTimer==0)setText(R.id.lblCkPin,"Enter PIN");
        if(StatusTimer==10)setText(R.id.lblCkPin,"Try Again");
        if(StatusTimer==200) setScreen(new ScrSplash());


    }
}
