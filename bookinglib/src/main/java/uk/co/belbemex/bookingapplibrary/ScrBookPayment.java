/*
 * Lists the stored payment methods as rows, each with a label and an image button, and records the
 * user's choice on Mi.JobBook. Ready creates the shared click listener first, then AddOption
 * builds one row per method index, giving the button the id 1000 plus that index. Every click goes
 * through Command, which turns an id back into an index, or handles the fixed cash, chip-and-pin
 * and add buttons. Choosing a method stores PayBy and PayIndex and pops this screen. Refresh hides
 * rows for features the company has not enabled.
 */
package uk.co.belbemex.bookingapplibrary;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScrBookPayment extends Scr {

    @Override
    public int layout() {
        return R.layout.bookpayment;
    }

    @Override
    public void Ready() {
        // CL has to exist before the loop because each new button is given it; built later, the
        // buttons would get null.
        CL=GetSelectListener();
        for(int i=0;i<Mi.PayMethodsTotal;i++) {
            AddOption(i);
        }
    }

    View.OnClickListener CL;
    private View.OnClickListener GetSelectListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends dynamic buttons and layout buttons through the same Command path, keyed by
                // view id.
                Command(v.getId());
            }
        };
    }

    /**
     * Chooses the icon from the first character of Data2: '4' gives the Visa icon, '5' the
     * Mastercard icon, and anything else gives the generic card. An empty or null Data2 is caught
     * and also gives the generic card.
     */
    private int GetCardIcon(String Data2) {
        try {
            char c = Data2.charAt(0);
            if (c == '4') return R.drawable.ic_cardvisa;
            if (c == '5') return R.drawable.ic_cardmastercard;
        }catch (Exception ignored){}
        return R.drawable.ic_card;
    }

    @SuppressWarnings("ConstantConditions")
    private void AddOption(int OptID) {
        // Index 3 gets id 1003, which Command turns back into index 3.
        int btid = 1000 + OptID;
        ClsPayMethod Pmethod = Mi.GetPaymentMethod(OptID);

        // Deleted or unset methods get no row, but the remaining rows keep their original indices
        // in their ids.
        if(Pmethod.Type==PayTypes.Deleted) return;
        if(Pmethod.Type==PayTypes.NotSet) return;

        int ButtonICO = R.drawable.ic_cardvisa; //add card types
        String TxtViewName;

        if (Pmethod.Type == PayTypes.Account) {
            ButtonICO=R.drawable.ic_accounticon;
            TxtViewName=Pmethod.ViewName;
        }else{
            ButtonICO = GetCardIcon(Pmethod.Data2);
            TxtViewName =Pmethod.ViewName;
        }

        LinearLayout LL1=(LinearLayout)Mi.findViewById(R.id.LLPayOpts);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout nLL = new LinearLayout(Mi);
        nLL.setLayoutParams(params);
        // dp() scales the 10 dp bottom gap and the 50 dp minimum height to the screen density.
        nLL.setPadding(0, 0, 0, dp(10));
        nLL.setMinimumHeight(dp(50));

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the label take the spare width, which pushes the button to the right edge.
        params2.weight = 1;

        TextView n = new TextView(Mi);
        n.setText(TxtViewName);
        // setTextSize takes scaled points, so only the layout sizes go through dp().
        n.setTextSize(10);
        n.setTextColor(Mi.getResources().getColor(R.color.General_Text));
        n.setPadding(0,0,0,0);
        n.setLayoutParams(params2);
        n.setHeight(dp(50));
        n.setGravity(android.view.Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageButton b = new ImageButton(Mi);
        b.setLayoutParams(params3);
        b.setBackgroundResource(R.drawable.button);
        b.setImageResource(ButtonICO);
        b.setMinimumHeight(dp(50));
        b.setMinimumWidth(dp(50));
        b.setId(btid);
        b.setClickable(true);
        b.setOnClickListener(CL);

        nLL.addView(n);
        nLL.addView(b);
        LL1.addView(nLL);
    }

    @Override
    public void Refresh() {
        //HIDE CHIP AND PIN OPTION
        if (!Mi.Comp.EnableChipPin) hide(R.id.LLPayChipPin);
        //HIDE ADD OPTION
        if (!Mi.Comp.EnableStripePay && !Mi.Comp.EnableAccounts) hide(R.id.LLPayAddPay);
    }

    @Override
    public void Command(int Cmd) {
        // Only ids 1000 to 1099 are treated as method buttons, which covers indices 0 to 99.
        if(Cmd>999 && Cmd<1100) {
            // For example id 1005 selects PayIndex 5.
            Mi.JobBook.PayIndex = Cmd - 1000;

            ClsPayMethod Pmethod = Mi.GetPaymentMethod(Mi.JobBook.PayIndex);
            Log.e("Easybook", "Pay" + Pmethod.Type);

            Mi.JobBook.PayBy = Pmethod.Type;
            Mi.main.PopScreen();
        }

        if(Cmd==R.id.CmdPCash) {
            // Cash and chip-and-pin are not stored methods, so PayIndex is reset to 0.
            Mi.JobBook.PayBy=PayTypes.Cash;
            Mi.JobBook.PayIndex=0;
            Mi.main.PopScreen();
        }
        if(Cmd==R.id.CmdPChipPin) {
            Mi.JobBook.PayBy=PayTypes.ChipPin;
            Mi.JobBook.PayIndex=0;
            Mi.main.PopScreen();
        }

        if(Cmd==R.id.CmdPAdd) {
            // Opens the add-payment screen on top of this one without leaving it.
            PushScreen(new ScrPayAdd());
        }
    }

    @Override
    public String ScrName() {
        return "Payment";
    }
}
