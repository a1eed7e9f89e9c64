/*
 * Shows a server message built from a packet, and its MsgMode decides how the screen can be left.
 * Mode 0 labels the button "Continue" and goes to the job list. Higher modes label it "Close",
 * finish the activity and turn the menu off. Mode 2 also hides the call button and turns the
 * telephone off.
 */
package uk.co.belbemex.bookingapplibrary;

import android.view.View;
import android.widget.Button;

public class ScrMessage extends Scr {

    private int MsgMode;
    private String MessageHead;
    private String MessageBanner;
    private String MessageBody;



    public int layout() {
        return R.layout.message;
    }

    public void Refresh() {

        setText(R.id.tvbannertext, MessageBanner);
        setText(R.id.tvMsgHead,MessageHead);
        setText(R.id.tvMsgBody,MessageBody);

        switch (MsgMode) {
            case 0:
                Button butCont = (Button) Mi.findViewById(R.id.butClose);
                butCont.setText("Continue");
                break;
            case 1:
                Button butClose = (Button) Mi.findViewById(R.id.butClose);
                butClose.setText("Close");
                break;
            case 2:
                Button butClose2 = (Button) Mi.findViewById(R.id.butClose);
                butClose2.setText("Close");
                Button butTel = (Button) Mi.findViewById(R.id.butCall);
                butTel.setVisibility(View.GONE);
            default:
                break;
        }


    }

    public void Command(int Cmd) {
        // These two checks split the close button by mode, so exactly one of them acts.
        if ((Cmd == R.id.butClose)&&(MsgMode>0)) Mi.finish();

        if ((Cmd == R.id.butClose)&&(MsgMode==0)) Mi.main.SetNewScreen(new ScrJobList());

        if (Cmd == R.id.butCall) {
            Mi.PhoneDialer.Dial(Mi.Comp.PhoneNumber);
        }

    }


    /**
     * Changes the menu flags on Mi for this message's mode; mode 0 leaves them as they are.
     */
    public void MenuOveride() {
        if (MsgMode==2) Mi.EnableTel=false;
        if (MsgMode>0) Mi.EnableMenu=false;
    }


    public ScrMessage(ClsUniPack Packet) {



        // MsgMode is read as a number; the other three fields are kept as text and shown by
        // Refresh.
        MsgMode = Func.VAL(Packet.SeekData("MsgMode"));


        MessageHead = Packet.SeekData("Head");
        MessageBanner = Packet.SeekData("Title");
        MessageBody = Packet.SeekData("Msg");


    }




    public String ScrName() {
        return "Message";
    }

}
