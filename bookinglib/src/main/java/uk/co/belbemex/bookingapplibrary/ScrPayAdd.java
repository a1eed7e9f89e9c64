package uk.co.belbemex.bookingapplibrary;

/**
 * Chooser pushed by ScrBookPayment: add an account or a card, as the company allows.
 */
public class ScrPayAdd extends Scr {

    @Override
    public int layout() {
        return R.layout.payadd;
    }

    @Override
    public void Refresh() {
        // Each button is hidden when the company disables that payment type; with both off there
        // is nothing to choose.
        if (!Mi.Comp.EnableAccounts) hide(R.id.CmdPAddAccount);
        if (!Mi.Comp.EnableStripePay) hide(R.id.CmdPAddCard);
    }

    @Override
    public void Command(int Cmd) {
        // Pushed, so that screen's ClearBackStack(2) and PopScreen land on the booking summary.
        if (Cmd == R.id.CmdPAddAccount) PushScreen(new ScrPayAccount());
        if (Cmd == R.id.CmdPAddCard) PushScreen(new ScrPayCard());
    }

    @Override
    public String ScrName() {
        return "Add Payment";
    }
}
