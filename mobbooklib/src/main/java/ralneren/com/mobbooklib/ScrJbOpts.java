/*
 * Runs the job options screen, where the user sets a passenger count, ticks option checkboxes and
 * types a comment for the job in Mi.Job. The constructor builds the checkboxes from Mi.Job.Opts
 * and Mi.OptionList. SaveOpts reads those checkboxes back, in the same order, to rebuild
 * Mi.Job.Opts as a run of "*" plus a two-letter code. The OK button saves both the comment and the
 * options before going to the confirm screen, while code -1 leaves without saving.
 */
package ralneren.com.mobbooklib;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ScrJbOpts implements InfScreens
{
	bookme Mi;

	public String ScrName()
	{
		return "JbOpts";
	}

	public ScrJbOpts(bookme ThisMi)
	{
		Mi = ThisMi;
		Mi.setContentView(R.layout.joboptions);

		LoadOpts();
		TextView t = (TextView)Mi.findViewById(R.id.tbComment);
		t.setText(Mi.Job.Comment);
		Mi.KeyListen(t);
		
		Update();
	}

	private void LoadOpts()
	{
		// A MaxPPL of zero hides the passenger-count label, its row and its image.
		if (Mi.MaxPPL==0)
		{
			TextView t = (TextView) Mi.findViewById(R.id.LblNumPassenger);
			t.setVisibility(View.GONE);
			LinearLayout ll = (LinearLayout) Mi.findViewById(R.id.LLNumPassenger);
			ll.setVisibility(View.GONE);
			ImageView iv = (ImageView) Mi.findViewById(R.id.lbrkNumPassenger);
			iv.setVisibility(View.GONE);
		}

		SetOption(R.id.cbJOWandR, GetOptFlag("Wr"));
		SetOption(R.id.cbJOLowfloor, GetOptFlag("Lf"));
		
		try
		{
			// Each '#'-separated entry is a two-letter code followed by its label. For example,
			// "PtPets#BkBike" adds "Pets" with id 100 and "Bike" with id 101, each checked when
			// Opts holds "*Pt" or "*Bk". An entry shorter than two characters, or an empty list,
			// throws and ends the loop, so no later entry gets a checkbox.
			String[] parts = Mi.OptionList.split(Character.toString('#'));
			for (int x=0;x<parts.length;x++)
			{
				String OptP=parts[x];
				AddOption(OptP.substring(2), 100+x, GetOptFlag(OptP.substring(0,2)));
			}
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Rebuilds Opts from scratch, so with Wr and box 101 ticked it becomes "*Wr*Bk". The ids 100+x
	 * must match those LoadOpts gave, so OptionList must not change while the screen is open.
	 */
	private void SaveOpts()
	{
		String Tmp="";
		Tmp+=GetCkBoxOpt(R.id.cbJOWandR,"Wr");
		Tmp+=GetCkBoxOpt(R.id.cbJOLowfloor,"Lf");
		
		try
		{
			String[] parts = Mi.OptionList.split(Character.toString('#'));
			for (int x=0;x<parts.length;x++)
			{
				String OptP=parts[x];
				Tmp+=GetCkBoxOpt(100+x,OptP.substring(0,2));
			}
		}
		catch (Exception e)
		{
		}
		Mi.Job.Opts=Tmp;
	}
	
	/**
	 * Uses contains, so the order of codes in Opts doesn't matter, and a null Opts reads as
	 * unchecked.
	 */
	private boolean GetOptFlag(String Opt)
	{
		String s="*"+Opt;
		
		try
		{
			if (Mi.Job.Opts.contains(s))
				return true;
		}
		catch (Exception e)
		{	}
		
		return false;
	}
	
	private boolean GetOptFlag(int idx)
	{
		try
		{
			if (Mi.Job.Opts.substring(idx-1,idx).contentEquals("1"))
				return true;
		}
		catch (Exception e)
		{	}
		
		return false;
	}
	
	public void Timer()
	{}

	public void Update()
	{
		TextView t = (TextView) Mi.findViewById(R.id.tvJOnumppl);
		// A count of 1 reads as singular, 4 as "1 to 4 People", and any other value, such as 3, as
		// "3 People".
		switch (Mi.Job.NumPPL)
		{
		case 1:
			t.setText("1 Person");
			break;
		case 4:
			t.setText("1 to 4 People");			
			break;
		default:
			t.setText(Mi.Job.NumPPL+" People");
			break;
		}
	}

	private void XGetCompanySelection()
	{
	}

	private void XSetCompanySelection()
	{
	}

	private String GetCkBoxOpt(int OptId,String Opt)
	{
		CheckBox Cb=(CheckBox)Mi.findViewById(OptId);
		if (Cb.isChecked()) return "*"+Opt; else return"";
	}
	
	private void SetOption(int OptID, boolean Checked)
	{
		CheckBox Cb=(CheckBox)Mi.findViewById(OptID);
		Cb.setChecked(Checked);
	}
	
	/**
	 * The id given here is what SaveOpts later uses to find the checkbox.
	 */
	private void AddOption(String OptName, int OptID, boolean Checked)
	{
		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT);
		LinearLayout ll = (LinearLayout) Mi.findViewById(R.id.llJOList);
		
		
		CheckBox Cb = new CheckBox(Mi);
		Cb.setTextSize(24);
		Cb.setText(OptName);
		Cb.setLayoutParams(lp);
		Cb.setClickable(true);
		Cb.setChecked(Checked);
		Cb.setId(OptID);
		Cb.setTextColor(Mi.getResources().getColor(R.color.General_Text));
		
		ll.addView(Cb);
	}

	public void StatusChange(JBStat Status)
	{}

	public void Command(int Cmd)
	{
		// Returns to the confirm screen without storing the comment or the options.
		if (Cmd==-1) Mi.SetNewScreen(new ScrConfirm(Mi));
		// Stores the comment and hides the keyboard, but stays on this screen.
		if (Cmd==-2)
		{
			try
			{
				TextView t = (TextView) Mi.findViewById(R.id.tbComment);
				Mi.Job.Comment=t.getText().toString()+"";
			}
			catch (Exception e)
			{
			}
			HideKb(R.id.tbComment);				
		}
		if (Cmd==R.id.butJOOK)
		{
			try
			{
				TextView t = (TextView) Mi.findViewById(R.id.tbComment);
				Mi.Job.Comment=t.getText().toString();
			}
			catch (Exception e)
			{
			}
			SaveOpts();
			
			Mi.SetNewScreen(new ScrConfirm(Mi));
		}
		
		if (Cmd==R.id.butJOadd)
		{
			// The add and subtract buttons keep the count between 1 and MaxPPL.
			if (Mi.Job.NumPPL<Mi.MaxPPL) 
				Mi.Job.NumPPL++;
			Update();
		}
		
		if (Cmd==R.id.butJOsub)
		{
			if (Mi.Job.NumPPL>1) 
				Mi.Job.NumPPL--;
			Update();
		}
	}

	private void HideKb(int mID)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager)Mi.getSystemService(Context.INPUT_METHOD_SERVICE);
			TextView t = (TextView) Mi.findViewById(mID);
			imm.hideSoftInputFromWindow(t.getWindowToken(), 0);
		}
		catch (Exception e)
		{
			Log.e("Easybook","*** NO HIDE KB ****");
		}
	}	
}
