/*
 * Lets the user set booking options, the free-text comment and the passenger count on Mi.JobBook.
 * LoadOpts ticks two fixed check boxes and builds one more check box per entry of the company
 * OptionList, giving them ids from 100 upward in list order. When the screen is left, Returning
 * saves the comment and SaveOpts rebuilds JobBook.Opts from the ticked boxes, walking the same
 * list with the same ids. JobBook.Opts keeps only ticked options, as "*" plus a two-letter code
 * each. The add and subtract commands move NumPPL between 1 and Comp.MaxPPL, and Refresh shows the
 * count.
 */
package uk.co.belbemex.bookingapplibrary;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;

public class ScrBookOptions extends Scr {
    @Override
    public int layout() {
        return R.layout.bookoptions;
    }

    @Override
    public void Ready() {
        LoadOpts();
        setText(R.id.tbComment,Mi.JobBook.Comment);
        setKeyListener(R.id.tbComment);
    }

    private void LoadOpts() {
        // A MaxPPL of zero hides both the passenger label and its row.
        if(Mi.Comp.MaxPPL==0) {
            hide(R.id.LblNumPassenger);
            LinearLayout LL1 = (LinearLayout) Mi.findViewById(R.id.LLNumPassenger);
            LL1.setVisibility(View.GONE);
        }
        // The two fixed boxes use the codes "Wr" and "Lf", checked by the same "*"+code search as
        // the list options.
        SetOption(R.id.cbJOWandR,GetOptFlag("Wr"));
        SetOption(R.id.cbJOLowfloor,GetOptFlag("Lf"));

        try {
            // Each entry is a two-letter option code followed by its display name
            String[] Opts=Mi.Comp.OptionList.split(Character.toString('#'));
            // Ids start at 100 here and in SaveOpts, so both loops must walk the list in the same
            // order for each id to match its code.
            int q=100;
            for( String OptEntry: Opts) {
                String OptName=OptEntry.substring(2);
                AddOption(OptName, q, GetOptFlag(OptEntry.substring(0,2)));
                q++;
            }
        }catch (Exception ignored) {}
    }

    private void SaveOpts() {
        // Only ticked boxes add text, so ticking "Wr" and "AB" gives "*Wr*AB", and nothing ticked
        // gives "".
        String tmpS="";
        tmpS += GetCkBoxOpt(R.id.cbJOWandR, "Wr");
        tmpS += GetCkBoxOpt(R.id.cbJOLowfloor, "Lf");

        try {
            String[] Opts = Mi.Comp.OptionList.split(Character.toString('#'));
            int q = 100;
            for (String OptEntry : Opts) {
                // Looks up the box that AddOption created with id q. If LoadOpts stopped early,
                // that box is missing and the catch ends the loop.
                tmpS += GetCkBoxOpt(q, OptEntry.substring(0, 2));
                q++;
            }
        } catch (Exception ignored) {}

        // Replaces the whole option string, so options that are not on this screen are dropped.
        Mi.JobBook.Opts = tmpS;
    }

    /**
     * Searches anywhere in the string, so "Lf" is found in "*Wr*Lf". A null Opts is caught and
     * reads as false.
     */
    private boolean GetOptFlag(String Opt) {
        String aopt="*"+Opt;
        try {
            if(Mi.JobBook.Opts.contains(aopt))return true;
        }catch(Exception ignored){}

        return false;
    }

    /**
     * Reads the single character at 1-based position idx and returns true only for "1". For
     * example idx 1 reads the first character. An out-of-range idx or a null Opts returns false.
     */
    private boolean GetOptFlag(int idx) {
        try {
            String val=Mi.JobBook.Opts.substring(idx-1,idx);
            if(val.contentEquals("1")) return true;
        }catch(Exception ignored){}
        return false;
    }

    @Override
    public void Refresh() {
        switch (Mi.JobBook.NumPPL) {
            // A count of 4 is shown as the range "1 to 4 People", not "4 People".
            case 4: setText(R.id.tvJOnumppl,"1 to 4 People");break;
            case 1: setText(R.id.tvJOnumppl,"1 Person");break;
            default: setText(R.id.tvJOnumppl,Mi.JobBook.NumPPL +" People");break;
        }
    }

    private String GetCkBoxOpt(int OptId,String Opt) {
        CheckBox cBox=(CheckBox)Mi.findViewById(OptId);
        // Returns the "*"+code fragment that SaveOpts appends, or "" when the box is unticked.
        if(cBox.isChecked()) return "*"+Opt;
        return "";
    }

    private void SetOption(int OptID, boolean Checked) {
        CheckBox cBox=(CheckBox)Mi.findViewById(OptID);
        cBox.setChecked(Checked);
    }

    private void AddOption(String OptName,int OptID,boolean Checked) {
        //*********Add Check Box******
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);
        // New boxes are appended to llJOList in call order. The id given here is what SaveOpts
        // later searches for.
        LinearLayout LL1=(LinearLayout)Mi.findViewById(R.id.llJOList);
        CheckBox n = new CheckBox(Mi);
        n.setTextSize(24);
        n.setText(OptName);
        n.setLayoutParams(params);
        n.setClickable(true);
        n.setChecked(Checked);
        n.setId(OptID);
        n.setTextColor(Mi.getResources().getColor(R.color.General_Text));
        LL1.addView(n);
    }

    @Override
    public boolean Returning() {
        try {
            // The comment is copied before SaveOpts, so both reach JobBook on the same return.
            Mi.JobBook.Comment = "" + getText(R.id.tbComment);
        }catch (Exception ignored) {}
        SaveOpts();
        return false;
    }

    @Override
    public void Command(int Cmd) {
        // Command -2 keeps the comment typed so far and hides the keyboard.
        if(Cmd==-2) {
            try {
                Mi.JobBook.Comment = "" + getText(R.id.tbComment);
            } catch (Exception ignored) {}
            HideKb(R.id.tbComment);
        }
        if(Cmd==R.id.butJOadd) {
            // The count stops at the company maximum, so with MaxPPL 4 a NumPPL of 4 stays 4.
            if(Mi.JobBook.NumPPL<Mi.Comp.MaxPPL)Mi.JobBook.NumPPL++;
            Refresh();
        }
        if(Cmd==R.id.butJOsub) {
            // The count never drops below 1.
            if(Mi.JobBook.NumPPL>1) Mi.JobBook.NumPPL--;
            Refresh();
        }
    }

    @Override
    public void Timer() {}

    @Override
    public String ScrName() {
        return "Options";
    }
}
