/*
 * First setup step: asks for the user's name, prefilled from Mi.User. On command -2 it either
 * shows an error or stores the name and moves on to the mobile number step.
 */
package uk.co.belbemex.bookingapplibrary;

public class ScrSetup1Name extends Scr {

    public ScrSetup1Name() {
    }

    @Override
    public String ScrName() {
        return "Setup Name";
    }

    @Override
    public int layout() {
        return R.layout.setup1name;
    }

    @Override
    public void Ready() {
        super.Ready();
        setText(R.id.edSuName,Mi.User.Name);
        setKeyListener(R.id.edSuName);
        setFocus(R.id.edSuName);
    }

    @Override
    public void Command(int Cmd) {
        if(Cmd==-2){
            String MyName=getText(R.id.edSuName);
            if(MyName.contentEquals("tttt")){setScreen(new ScrTest1());return;}
            // Names under three characters are refused. For an empty name the stronger message
            // replaces the short one, because the second setText runs after the first.
            if(MyName.length()<3){
                setText(R.id.lblEnterName,"Name is too short");
                if(MyName.length()==0)setText(R.id.lblEnterName,"You must enter your name");
                setFocus(R.id.edSuName);
            }else{
                Mi.User.Name=MyName;
                setScreen(new ScrSetup2PhoneNumber());

            }
        }

    }
}
