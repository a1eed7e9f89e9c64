/*
 * Adds an account payment method. The OK command copies the account number and password into
 * Mi.PayMeth and sends them to the server for checking. On acceptance, Update registers the
 * payment, selects it for the booking and starts a one-second timer whose handler clears the back
 * stack and leaves the screen.
 */
package uk.co.belbemex.bookingapplibrary;

import android.util.Log;

public class ScrPayAccount extends Scr {


    public int layout() {
        return R.layout.payaccount;
    }



    public void Ready() {
        super.Ready();
        setKeyListener(R.id.tbAccountNum);
        setFocus(R.id.tbAccountNum);
    }



    public void Command(int Cmd) {

            if (Cmd == R.id.CmdAccOK) {

                // The account number serves as both the display name and the account name.
                Mi.PayMeth.ViewName = getText(R.id.tbAccountNum);
                Mi.PayMeth.ACCName = getText(R.id.tbAccountNum);
                Mi.PayMeth.Password = getText(R.id.tbAccPassword);
                Mi.PayMeth.Type = PayTypes.Account;

                CheckAcc(Mi.PayMeth.ACCName,Mi.PayMeth.Password);
            }

    }

    public void Update(int StatusCode)  {

        // An accepted account is added as a payment, selected for the booking, and the screen
        // closes after one second via Timer.
        if (StatusCode==ClsServerCtrl.SC_PAYACCACCEPT) {
            setText(R.id.lblCheckingAcc,"Account OK");
            setText(R.id.lblCheckingAccName,Mi.PayMeth.ViewName);
            // AddNewPayment returns the new payment's index, which is stored with the type so that
            // the booking refers to this entry.
            int Index = Mi.AddNewPayment(Mi.PayMeth);
            Mi.JobBook.PayBy = Mi.PayMeth.Type;
            Mi.JobBook.PayIndex = Index;
            setmSTimer(1000);
            HideKb(R.id.tbAccPassword);
        }

        if (StatusCode==ClsServerCtrl.SC_PAYACCWRONG) {
            setText(R.id.lblCheckingAcc,"Account Or Password Incorrect");
        }

    }




    public void Timer() {
        // leave this screen after the account was accepted

        Log.e("Easybook","TimerBack ####");

        Mi.main.ClearBackStack(2);
        Mi.main.PopScreen();
    }



    public void CheckAcc(String AccName , String Password) {

        // check account

        if (Mi.Server.NoUserID) return;

        ClsUniPack P = new ClsUniPack();

        // The request carries App=Acc together with the user id, account number and password as
        // header fields.
        P.PackHeader("App","Acc");
        P.PackHeader("ID",Mi.Server.UserID);
        P.PackHeader("AccN",AccName);
        P.PackHeader("Pass",Password);
        Mi.Server.SendPacket(P);

        setText(R.id.lblCheckingAcc,"Checking Account " + AccName);

    }



    public String ScrName() {
        return "Add Account";
    }

}
