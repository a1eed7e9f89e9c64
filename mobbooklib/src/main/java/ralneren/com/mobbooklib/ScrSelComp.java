/*
 * Lets the user pick one company from the server-supplied company list before booking. The
 * constructor draws whatever list is already held and asks the server for a fresh one. Each Update
 * call re-inflates the layout and redraws every row. A click stores the row's view id in
 * SelectedComp and redraws, so the chosen row shows highlighted. The Done command turns that id
 * back into a list index, sets the company id, optionally saves locally and moves on to the locate
 * screen.
 */
package ralneren.com.mobbooklib;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ScrSelComp implements InfScreens {

    bookme Mi;
    /**
     * Starts false by field default. It is set only by the cbRemember command and copied back into
     * the checkbox on every redraw.
     */
    boolean RememberSelect;
    /**
     * Holds the view id of the chosen row, which is the list index plus one; 0 means nothing is
     * chosen yet.
     */
    int SelectedComp;

    @Override
    public String ScrName() {
        return "SelComp";
    }

    public ScrSelComp(bookme ThisMi) {
        // creates the company select screen and lists the companies
        // also creates a OnClickListener to mark the selected company

        SelectedComp=0;

        Mi = ThisMi;
        Mi.setContentView(R.layout.selcomp);

        OnClickListener CL = GetSelectListener();
        ShowSuggestions(CL);
        // The reply arrives later; Update then redraws the rows with the new list.
        Mi.Server.RequestCompList();
    }

    @Override
    public void Update() {
        Log.i("Easybook", "Update");
        Mi.setContentView(R.layout.selcomp);
        OnClickListener CL = GetSelectListener();
        ShowSuggestions(CL);
    }


    private OnClickListener GetSelectListener() {
        OnClickListener CL = new OnClickListener() {
            public void onClick(View v) {

                int x = v.getId();
                Log.i("Easybook", "Clicked " + x);
                // The redraw that follows compares this id with each row's id to choose the
                // highlighted row.
                SelectedComp = x;
                Update();
                return;
            }
        };
        return CL;
    }

    private void ShowSuggestions(OnClickListener CL) {
        // Lists available companies

        CheckBox cb = (CheckBox) Mi.findViewById(R.id.cbRemember);
        cb.setChecked(RememberSelect);

        TableRow.LayoutParams lp = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        TableRow.LayoutParams pms = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout ll = (LinearLayout) Mi.findViewById(R.id.LLSelComp);
        LinearLayout.LayoutParams LLpms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        Log.i("Easybook", "Child count comp list " + Mi.CompList.Size);
        // Index 0 is never shown; rows start at 1.
        for (int n = 1; n < Mi.CompList.Size; ++n) {
            String tmp = "" + Mi.CompList.GetPart(n, 0);
            Log.i("Easybook", "found " + tmp);

            LinearLayout ll2 = new LinearLayout(Mi);
            ll2.setOrientation(LinearLayout.VERTICAL);

            ll2.setClickable(true);
            ll2.setOnClickListener(CL);
            // Example: list row n=1 gets id 2, so it turns green when SelectedComp is 2.
            ll2.setId(n + 1);
            if (SelectedComp == n + 1) {
                ll2.setBackgroundColor(Color.rgb(0, 100, 0));
            }

            TextView tx = new TextView(Mi);


            tx.setPadding(0, 20, 0, 0);
            tx.setTextSize(20);
            tx.setText(Mi.CompList.GetPart(n, 0)); // first part is the company name
            tx.setLayoutParams(lp);
            ll2.addView(tx);

            TextView tx2 = new TextView(Mi);
            tx2.setText(Mi.CompList.GetPart(n, 1));
            tx2.setLayoutParams(lp);
            ll2.addView(tx2);

            LinearLayout ll3 = new LinearLayout(Mi);
            ll3.setOrientation(LinearLayout.HORIZONTAL);
            ll3.setLayoutParams(LLpms);

            TextView tx3 = new TextView(Mi);
            tx3.setText(Mi.CompList.GetPart(n, 2));
            // The weights 1 and 1.5 split the bottom line between the two fields, giving the
            // right-hand one the larger share.
            tx3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1f));
            tx3.setTextSize(20);
            tx3.setPadding(0, 0, 0, 20);

            TextView tx4 = new TextView(Mi);
            tx4.setText(Mi.CompList.GetPart(n, 3));
            tx4.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.5f));
            tx4.setGravity(Gravity.RIGHT);
            tx4.setTextSize(20);

            ll3.addView(tx3);
            ll3.addView(tx4);
            ll2.addView(ll3);

            ll.addView(ll2);
        }
    }

    @Override
    public void Timer() {
        // not used
    }

    public void Command(final int Cmd) {

        if (Cmd == R.id.butSADone) {
            // 0 means no row has been clicked, so Done does nothing.
            if (SelectedComp<1) return; // need to make a selection

            // Subtracting one undoes the +1 given to row ids. Example: row n=3 has id 4, so Tag(3)
            // is read, and VAL turns it into the numeric company id.
            Mi.CompID = Mi.VAL(Mi.CompList.Tag(SelectedComp-1));

            // store the selection locally when requested
            if (RememberSelect) {
                Mi.SaveLocal();
            }

            // The previous job is cleared before the locate screen starts, and only then is a
            // location requested.
            Mi.Job.ClearJob();
            Mi.SetNewScreen(new ScrLocateMe(Mi));
            Mi.Server.RequestLocation();
        }

        if (Cmd == R.id.cbRemember) {
            CheckBox cb = (CheckBox) Mi.findViewById(R.id.cbRemember);

            if (cb.isChecked()) {
                RememberSelect = true;
            } else {
                RememberSelect = false;
            }
        }
    }

    @Override
    public void StatusChange(JBStat Status) {

    }
}
