package uk.co.belbemex.bookingapplibrary;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Base of every screen. ClsScreenController calls SetMi, then Ready and Refresh after the layout
 * is shown; Update brings server codes, Timer the ticks, Command clicks (-2 for Enter).
 */
public abstract class Scr {
	public BookMe Mi;
	public Activity App;
	public Scr ParentScreen;

	/**
	 * Ctrl is accepted but not stored. MyApp must be a BookMe, or the cast throws.
	 */
	public void SetMi(Activity MyApp, ClsScreenController Ctrl) {
		App = MyApp;
		Mi = (BookMe) MyApp;
	}

	public abstract String ScrName();

	public abstract int layout();

	/**
	 * The default hooks do nothing, so a subclass overrides only the ones it uses.
	 */
	public void Ready() { }

	public void Refresh() { }

	public void Update(int StatusCode) { }

	public void Timer() { }

	public void Command(int Cmd) { }

	public void KeyPress(int KeyCode, int Id) { }

	/**
	 * True keeps this screen: it handled Up itself.
	 */
	public boolean Returning() { return false; }

	public void Finish() { }

	public void MenuOveride() { }

	/**
	 * These helpers find views on the current activity, so they work only once this screen's
	 * layout is shown. An unknown id gives null and then a NullPointerException.
	 */
	public void setText(int Id, String Text) {
		((TextView) Mi.findViewById(Id)).setText(Text);
	}

	public String getText(int Id) {
		return ((TextView) Mi.findViewById(Id)).getText().toString();
	}

	public String getEditText(int Id) {
		return ((EditText) Mi.findViewById(Id)).getText().toString();
	}

	public void show(int Id) { Mi.findViewById(Id).setVisibility(View.VISIBLE); }

	public void hide(int Id) { Mi.findViewById(Id).setVisibility(View.GONE); }

	public void setFocus(int Id) { Mi.findViewById(Id).requestFocus(); }

	public void setKeyListener(int Id) { Mi.main.KeyListen(Id); }

	/**
	 * Any failure, such as an unknown id, is logged and ignored.
	 */
	public void HideKb(int Id) {
		try {
			InputMethodManager imm = (InputMethodManager) Mi.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(Mi.findViewById(Id).getWindowToken(), 0);
		} catch (Exception e) {
			Log.e("Easybook", "*** NO HIDE KB ****");
		}
	}

	public void setIcon(int Id, int Drawable) {
		((ImageView) Mi.findViewById(Id)).setImageResource(Drawable);
	}

	/**
	 * Leaves ParentScreen as the caller set it.
	 */
	public void setScreen(Scr NewScreen) { Mi.main.SetNewScreen(NewScreen); }

	public void PushScreen(Scr NewScreen) { Mi.main.PushNewScreen(NewScreen); }

	/**
	 * Seconds are converted to milliseconds, so 5 starts a 5000 ms timer.
	 */
	public void setTimer(int Seconds) { Mi.main.StartTimer(Seconds * 1000); }

	public void setmSTimer(int MilliSeconds) { Mi.main.StartTimer(MilliSeconds); }

	/**
	 * Scales by screen density and rounds. For example, 10 dp at density 2.75 gives 27.5, which
	 * rounds to 28 px.
	 */
	public int dp(int Dp) {
		return Math.round(Dp * Mi.getResources().getDisplayMetrics().density);
	}

	/**
	 * Replaces the whole input type, so flags set earlier, such as all caps, are dropped.
	 */
	public void makeEditText(int Id) {
		((EditText) Mi.findViewById(Id)).setInputType(InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * Adds to the input type and filters already set.
	 */
	public void makeEditTextAllCaps(int Id) {
		EditText E = (EditText) Mi.findViewById(Id);
		E.setInputType(E.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		InputFilter[] F = Arrays.copyOf(E.getFilters(), E.getFilters().length + 1);
		F[F.length - 1] = new InputFilter.AllCaps();
		E.setFilters(F);
	}

	public void makeEditNumbersOnly(int Id) {
		((EditText) Mi.findViewById(Id)).setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	/**
	 * Replaces the filters, so of two calls the last length wins.
	 */
	public void makeEditLimitedDigits(int Id, int Digits) {
		((EditText) Mi.findViewById(Id)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(Digits) });
	}
}
