/*
 * Collects card details and registers the card as a payment method for the current booking,
 * stepping through the TokenState values below. Command starts a 500 ms timer, and Timer moves the
 * state on, while a worker thread and server Update codes also change it. When Mi.Comp.StripeSCA
 * is set, Ready builds a Stripe client and requests a setup intent, and the card goes to
 * Mi.ValidateCard with that intent's client secret; otherwise a card token is made on a worker
 * thread. Both paths reach state 2, where an MCard packet is sent; SC_PAYACCACCEPT saves the card
 * and a short countdown closes the screen.
 */
package uk.co.belbemex.bookingapplibrary;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.stripe.android.Stripe;
import com.stripe.android.exception.StripeException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class ScrPayCard extends Scr {


    private Token MyToken;
    /**
     * Built in Ready only when Mi.Comp.StripeSCA is set, and passed to Mi.ValidateCard on that
     * path.
     */
    public Stripe stripeSCA;
    /**
     * Filled by CheckCard only from a five-character expiry text; any other length leaves the last
     * values in place, which are zero before the first read.
     */
    private int cardExpMonth;
    private int cardExpYear;
    private String cardNumber;
    private String cardCVC;
    private String PostCode;

    /**
     * Registration step read by Timer: 0 idle, 8 requested, 1 validating or making a token, 2
     * token ready, 3 waiting for the server, 4 registered or setup intent ready, 10 to 14 a
     * countdown before the screen closes, and -1 failed, with the reason in TokenError.
     */
    public int TokenState;
    private String TokenError;
    private String setupIntentClientSecret;


    public ScrPayCard() {
    }

    @Override
    public String ScrName() {
        return "Add Card";
    }

    @Override
    public int layout() {
        return R.layout.paycard;
    }




    @Override
    public void Ready() {
        super.Ready();

        // Cleared on every show so a stale secret from an earlier visit is never passed to
        // ValidateCard; Update(SC_SETUPINTENTVALID) fills it.
        setupIntentClientSecret  ="";

        // On the SCA path a Stripe client is built from the company's publishable key, and a setup
        // intent is requested before the user presses register.
        if(Mi.Comp.StripeSCA){
            stripeSCA= new Stripe(Mi.getApplicationContext(), Mi.Comp.StripePubKey);
            Mi.Server.ReqSetupIntent();
        }



        ( (EditText) Mi.findViewById(R.id.edCardNumber)).addTextChangedListener( new ClsTFCreditCard() );
        ( (EditText) Mi.findViewById(R.id.edExpDate)).addTextChangedListener( new ClsTFShortDate() );

        setKeyListener(R.id.edCardNumber);
        setKeyListener(R.id.edCVC);
        setKeyListener(R.id.edPostcode);
        setKeyListener(R.id.edExpDate);



    }



    /**
     * Static, so it needs only the activity. It assumes the paycard layout is showing, because
     * each of the four fields is looked up and its window token is used without a null check.
     */
    public  static void hideKeyboard(Activity MyA) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) MyA.getSystemService(
                        MyA.INPUT_METHOD_SERVICE);

        // Hide the keyboard from the focused edit field, otherwise keep it hidden for the window
        View currentFocusedView = MyA.getCurrentFocus();
        if (currentFocusedView != null && currentFocusedView.getWindowToken() != null && EditText.class.isAssignableFrom(currentFocusedView.getClass())) {
                inputMethodManager.hideSoftInputFromWindow(
                        currentFocusedView.getWindowToken(), 0);
            } else {
                MyA.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }





        View mainView = MyA.findViewById(R.id.edCardNumber);
        View CVCV = MyA.findViewById(R.id.edCVC);
        View PostV = MyA.findViewById(R.id.edPostcode);
        View DateV = MyA.findViewById(R.id.edExpDate);

        // Hiding against every field's token as well also covers a keyboard opened from a field
        // that no longer has focus.
        inputMethodManager.hideSoftInputFromWindow(mainView.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(CVCV.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(PostV.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(DateV.getWindowToken(), 0);

    }








    @Override
    public void Command(int Cmd) {
        if(Cmd==R.id.CmdRegCard){
            // Register is accepted only when idle or failed (below 1), or at 4, which
            // SC_SETUPINTENTVALID sets before the user presses it. Presses made while a
            // registration is running are ignored, and state 8 is picked up on the next tick.
            if(TokenState<1||TokenState==4){
                TokenState=8;

                hideKeyboard(Mi);
                setText(R.id.lblGetToken,"Registering Card");

                setmSTimer(500);
            }
        }
    }



    @Override
    public void KeyPress(int Cmd,int Id) {
        Log.e("Easybook","TokenState =  "+TokenState);
            // Cmd -2 checks each part of the card and shows the icon of every part that fails. Any
            // other key clears only the edited field's icon (the postcode has none) and wipes the
            // last error text.
            if (Cmd == -2) {
                Log.e("Easybook","KeyPress validate card ");
                Card card = CheckCard();
                if(card==null)return;
                if (!card.validateNumber()) show(R.id.imgErrCardNumber);
                if (!card.validateCVC()) show(R.id.imgErrCVC);
                if (!card.validateExpiryDate()) show(R.id.imgErrExpDate);
            } else {
                Log.e("Easybook","KeyPress Clear warning ");
                if (Id == R.id.edCardNumber) hide(R.id.imgErrCardNumber);
                if (Id == R.id.edCVC) hide(R.id.imgErrCVC);
                if (Id == R.id.edExpDate) hide(R.id.imgErrExpDate);
                TokenError="";
                setText(R.id.lblGetToken,"");
            }

    }



    /**
     * Reads the four fields into the shared card fields, which ValidateCard and SaveCard use
     * later, and builds a Stripe Card from them; the postcode is read but is not passed to
     * Card.create.
     */
    private Card CheckCard() {

        cardNumber=getText(R.id.edCardNumber);
        cardCVC=getText(R.id.edCVC);
        PostCode=getText(R.id.edPostcode);
        String Dx =getText(R.id.edExpDate);

        // For a five-character text such as 12/27, the month comes from Func.VAL of the whole text
        // and the year from substring(3), here "27".
        if(Dx.length()==5) {
            cardExpMonth = Func.VAL(Dx);
            cardExpYear = Func.VAL(Dx.substring(3));
        }

        Card card = Card.create(cardNumber, cardExpMonth, cardExpYear, cardCVC);
        return card;

    }


    @Override
    public void Timer() {

        // On failure the reason is shown and the timer stops; a new press is then allowed because
        // Command accepts states below 1.
        if(TokenState==-1){
            setText(R.id.lblGetToken,"Failed:"+TokenError);
            Mi.main.StopTimer();
        }
        // From 10 the state counts up once per tick. The tick that finds it above 13 shows DONE,
        // stops the timer, calls ClearBackStack(2) and pops this screen, so the screen closes five
        // ticks after "Registered OK".
        if(TokenState>9){
            if(TokenState>13){
                setText(R.id.lblGetToken,"DONE");
                Mi.main.StopTimer();
                Mi.main.ClearBackStack(2);
                Mi.main.PopScreen();
            }
            TokenState++;
        }
        // The state becomes 1 first, so the next tick cannot start a second attempt. The SCA path
        // validates on the UI thread; the other path makes the token on a worker thread because
        // createCardTokenSynchronous blocks.
        if(TokenState==8) {
            TokenState = 1;

            if(Mi.Comp.StripeSCA ) {


                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ValidateCard();

                    }
                });

            }else {


                ThreadMakeTok();

            }


            Log.e("Easybook","tokstate "+TokenState);
        }
        // State 2 means a token is in Mi.PayMeth.Token. The account request is sent once, since no
        // check handles 3, and state 3 holds until Update reports acceptance or rejection.
        if(TokenState==2){
            setText(R.id.lblGetToken,"Creating Account");
            ReqCustomerID();
            TokenState=3;

        }
        // Setting 10 starts the closing countdown, which the check above handles on later ticks.
        if(TokenState==4){
            setText(R.id.lblGetToken,"Registered OK");
            Log.e("Easybook","TOK  REGOK 4 ");
            TokenState=10;
        }

    }






    /**
     * Re-reads cardNumber so SaveCard takes its digits from the current field, then sends an MCard
     * packet with the user ID and the PayMeth token. The label uses ViewName as it was before the
     * placeholder below.
     */
    private void ReqCustomerID() {


        Log.e("Easybook","ReqCustomerID ");
            cardNumber=getText(R.id.edCardNumber);
            ClsUniPack MyUn=new ClsUniPack();
            MyUn.PackHeader("App","MCard");
            MyUn.PackHeader("ID",Mi.Server.UserID);
            MyUn.PackHeader("Token",Mi.PayMeth.Token);
            Mi.Server.SendPacket(MyUn);
            setText(R.id.lblGetToken,"Registering Card "+Mi.PayMeth.ViewName);
            // Placeholder label until Update(SC_PAYACCACCEPT) saves the card with its real last digits.
            Mi.PayMeth.ViewName="XXXX ????";

    }

    /**
     * Fills PayMeth from the server's customer ID and the entered card, adds it as a new payment,
     * and makes the returned index the booking's payment. The view name takes cardNumber from
     * index 15 on and Data2 its first four characters, so cardNumber must hold at least 15
     * characters.
     */
    private void SaveCard(String CustomerID) {
        Log.e("Easybook","SAVE CARD");
        Mi.PayMeth.ViewName="Card XXXX "+cardNumber.substring(15);
        Mi.PayMeth.Type=PayTypes.Card;

        Mi.PayMeth.Token=CustomerID;
        Mi.PayMeth.Data=getText(R.id.edExpDate);
        Mi.PayMeth.Data2=cardNumber.substring(0,4);

        int c= Mi.AddNewPayment(Mi.PayMeth);
        Mi.JobBook.PayBy= Mi.PayMeth.Type;
        Mi.JobBook.PayIndex=c;

    }

    /**
     * Works like SaveCard, but stores a one-off card token with type SingleCard and leaves Data
     * and Data2 as they were.
     */
    private void SaveSingleCard(String CardToken) {
        Mi.PayMeth.ViewName="Card XXXX "+cardNumber.substring(15);
        Mi.PayMeth.Type=PayTypes.SingleCard;
        Mi.PayMeth.Token=CardToken;
        int c= Mi.AddNewPayment(Mi.PayMeth);
        Mi.JobBook.PayBy= Mi.PayMeth.Type;
        Mi.JobBook.PayIndex=c;
    }

    /**
     * Returns true only when the whole card validates; otherwise each failing part gets its icon,
     * so all problems show at once.
     */
    private boolean CheckCardData() {
        Card card=CheckCard();
        if(card==null){
            Log.e("Easybook","CheckCardData Fail : CheckCard Null");
            return false;
        }
        if (!card.validateCard()) {
            if (!card.validateNumber()) show(R.id.imgErrCardNumber);
            if (!card.validateCVC()) show(R.id.imgErrCVC);
            if (!card.validateExpiryDate()) show(R.id.imgErrExpDate);
            Log.e("Easybook","CheckCardData Fail : validateCard false");
            return false;
        }
        return true;
    }

    /**
     * Called on the UI thread from Timer. A failed check sets -1, so the next tick shows "Check
     * Card Details". Otherwise the card, the setup-intent secret, the SCA client and the user ID
     * go to Mi.ValidateCard, and the state stays 1 until Update changes it.
     */
    private boolean ValidateCard () {

        if(!CheckCardData()){
            TokenState=-1;
            TokenError="Check Card Details";
            return false;
        }


        // CheckCardData has just refreshed the shared card fields, so this Card matches the one it
        // validated.
        Card card = Card.create(cardNumber, cardExpMonth, cardExpYear, cardCVC);

        Log.e("Easybook","Validate : cardExpMonth:" + cardExpMonth);
        Log.e("Easybook","Validate : cardExpYear:" + cardExpYear);
        Log.e("Easybook","Validate : CARD.cardnumber:" + card.getLast4());
        Log.e("Easybook","Validate : CARD.cardExpMonth:" + card.getExpMonth());
        Log.e("Easybook","Validate : CARD.cardExpYear:" + card.getExpYear());

        Mi.ValidateCard(card,setupIntentClientSecret,stripeSCA,Mi.Server.UserID);

        return true;

    }

    /**
     * No reference to the thread is kept; MakeToken reports only through TokenState and
     * TokenError, which Timer reads on its next tick.
     */
    private void ThreadMakeTok() {
        Thread t = new Thread(new Runnable() {
            public void run()
            {
                Log.e("Easybook","TOK  Thread ");
                MakeToken();
            }
        });
        t.start();


    }

    private void MakeToken() {

        Card card = CheckCard();
        if(card==null)return;
        // An invalid card sets -1 so Timer shows the failure; the error icons are set on the UI
        // thread.
        if (!card.validateCard()) {
            // Views belong to the UI thread; this runs on its own.
            App.runOnUiThread(() -> {
            if (!card.validateNumber()) show(R.id.imgErrCardNumber);
            if (!card.validateCVC()) show(R.id.imgErrCVC);
            if (!card.validateExpiryDate()) show(R.id.imgErrExpDate);
            });
            TokenError="Check Card Details";
            TokenState=-1;
            return;
        }
        TokenState=1;

        App.runOnUiThread(() -> setText(R.id.lblGetToken,"Encrypting Card XXXX "+card.getLast4()));


        Stripe stripe = new Stripe(Mi,Mi.Comp.StripePubKey );

        Log.e("Easybook","TOK  TRY ");


            try {
                // On success the token id goes into PayMeth.Token for ReqCustomerID, and state 2
                // moves Timer on.
                Token token = stripe.createCardTokenSynchronous(card);

                Mi.PayMeth.Token=token.getId();
                TokenState=2;


                Log.e("Easybook","TOK  OK- "+ "xxxxxx");
            } catch (StripeException e) {

                Log.e("Easybook","TOK  SEXC2 "+e.toString());
                TokenState=-1;
            } catch (Exception e) {

                Log.e("Easybook","TOK  EXc");
                TokenError=e.toString();
                TokenState=-1;
            }
        Log.e("Easybook","TOK  Run ");
    }



    public void Update(int StatusCode) {


        // A confirmed setup intent leads on to the customer request in the next tick; a failed
        // one fails with the last error.
        if(StatusCode==ClsServerCtrl.SC_SETUPINTENTCONFIRMED){ TokenState=2; TokenError="Okay";}
        if(StatusCode==ClsServerCtrl.SC_SETUPINTENTCONFIRMFAIL){ TokenState=-1; TokenError=Mi.GetLastError();}
        if(StatusCode==ClsServerCtrl.SC_SETUPINTENTCONFIRMERROR){ TokenState=-1; TokenError=Mi.GetLastError();}

        // The setup intent arrived, and its client secret is kept for the SCA validation.
        if(StatusCode==ClsServerCtrl.SC_SETUPINTENTVALID){
            TokenState=4;
            setupIntentClientSecret=Mi.PayMeth.Token;
            Log.e("Easybook","TOK  SetupIntent Valid ");
        }

        // On acceptance the card is stored as a payment method before the screen reports
        // success.
        if(StatusCode==ClsServerCtrl.SC_PAYACCACCEPT){
            SaveCard(Mi.PayMeth.Token);
            TokenState=4;
            Log.e("Easybook","TOK  PayAccept ");
        }
        // Rejection shows its own message, but while the timer runs the next tick replaces it with
        // "Failed:" and the current TokenError.
        if(StatusCode==ClsServerCtrl.SC_PAYACCWRONG){
            setText(R.id.lblGetToken,"Failed to Register");
            TokenState=-1;
        }

    }

}
