/*
 * Lets the user enter a loyalty code and shows the server's verdict while it is typed. Ready
 * shapes the input from the Mi.LoyaltyCard flags, restores the booking's current code, checks it
 * at once, and attaches a watcher that checks again after each edit once the text is long enough.
 * Update shows the result rows. Leaving by Returning, home or command -2 copies the text back into
 * Mi.JobBook, and the last two also save it to storage.
 */
package uk.co.belbemex.bookingapplibrary;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class ScrLoyaltyCode extends Scr {



    public int layout() {
        return R.layout.bookloyaltycode;
    }

    public void Ready() {

        // String codes allow any text in capitals. Otherwise the field takes digits only, capped
        // at 4 or 6 when the card flags say so.
        if (Mi.LoyaltyCard._string) {
            makeEditText(R.id.tbLoyaltyCode);
            makeEditTextAllCaps(R.id.tbLoyaltyCode);
        }else{
            makeEditNumbersOnly(R.id.tbLoyaltyCode);
            if (Mi.LoyaltyCard._d4) {
                makeEditLimitedDigits(R.id.tbLoyaltyCode,4);
            }
            if (Mi.LoyaltyCard._d6) {
                makeEditLimitedDigits(R.id.tbLoyaltyCode,6);
            }
        }

        setText(R.id.tbLoyaltyCode,Mi.JobBook.LoyaltyCode);

        setKeyListener(R.id.tbLoyaltyCode);
        setText(R.id.tvComment,"Enter Code");
        // GetLoyalty runs after the setText above, so the prefill does not fire the watcher; this
        // call does the first check, so the result rows appear without any edit.
        Mi.Server.CheckLoyalty(Mi.JobBook.LoyaltyCode);
        GetLoyalty();


    }

    public void Update(int StatusCode)  {

        // An accepted code shows its expiry and usage rows only when they have values. Any other
        // code shows the reason.
        if (StatusCode == ClsServerCtrl.SC_LOYALTYCODEVALID) {
            setText(R.id.tvComment2, Mi.LoyaltyCard._type);
            setText(R.id.tvComment3, Mi.LoyaltyCard._expiry);
            setText(R.id.tvComment4, Mi.LoyaltyCard._usage);
            show(R.id.llJOList0);
            if (TextUtils.isEmpty(Mi.LoyaltyCard._expiry)) {
                hide(R.id.llJOList1);
            }else{
                show(R.id.llJOList1);
            }
            if (TextUtils.isEmpty(Mi.LoyaltyCard._usage)) {
                hide(R.id.llJOList2);
            }else{
                show(R.id.llJOList2);
            }
        }else{
            setText(R.id.tvComment2, Mi.LoyaltyCard._reason);
            setText(R.id.tvComment3, "");
            setText(R.id.tvComment4, "");
            show(R.id.llJOList0);
            hide(R.id.llJOList1);
            hide(R.id.llJOList2);
        }

    }


    /**
     * Copies the text into the booking without saving it, then returns false. If the read fails,
     * the old code is kept.
     */
    public boolean Returning() {
        try {
            Mi.JobBook.LoyaltyCode = "" + getText(R.id.tbLoyaltyCode);
        } catch (Exception ex) {
        }

        return false;
    }

    public void Command(int Cmd) {

        // Home and command -2 run the same steps: copy the text, save it under "LoyaltyCode", then
        // hide the keyboard.
        if (Cmd == android.R.id.home) {
            try {
                Mi.JobBook.LoyaltyCode = "" + getText(R.id.tbLoyaltyCode);
            } catch (Exception ex) {
            }
            Mi.Storage.SaveValue("LoyaltyCode", Mi.JobBook.LoyaltyCode);
            HideKb(R.id.tbLoyaltyCode);
        }


        if (Cmd == -2) {
            try {
                Mi.JobBook.LoyaltyCode = "" + getText(R.id.tbLoyaltyCode);
            } catch (Exception ex) {
            }
            Mi.Storage.SaveValue("LoyaltyCode", Mi.JobBook.LoyaltyCode);
            HideKb(R.id.tbLoyaltyCode);
        }

    }



    private void GetLoyalty() {

        TextWatcher TW;

        TW =  new TextWatcher() {
            public void afterTextChanged(
                    android.text.Editable s) {
                String Val = getEditText(R.id.tbLoyaltyCode);

                // Minimum length before a server check is 1 for text codes. Otherwise it is 4 if
                // _d4 is set, else 6 if _d6 is set, else 1. For a 6-digit card, "123" shows "Type
                // More" and sends nothing, while "123456" is checked.
                int MinLen=1;
                if (!Mi.LoyaltyCard._string) {
                    if (Mi.LoyaltyCard._d4) MinLen=4;
                    else if (Mi.LoyaltyCard._d6) MinLen=6;
                }

                if (Val.length()<MinLen) {
                    setText(R.id.tvComment,"Type More");
                }else{
                    setText(R.id.tvComment,"Enter Code");
                    Mi.Server.CheckLoyalty(Val);
                }
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }
        };

        EditText ET =  (EditText) Mi.findViewById(R.id.tbLoyaltyCode);
        ET.addTextChangedListener(TW);


    }


    public String ScrName() {
        return "Set Loyalty Code";
    }

    public void Refresh() {

    }


    public void Timer() {

    }


}
