/*
 * Screen for entering a PIN that the server checks. On creation and on each Update, while
 * connected, it asks the server to issue a PIN and labels the screen green when ReqIdPin returns
 * true. The unlock button reads the entered text, shows a checking message, passes the text to
 * ChkIdPin and hides the keyboard. The outcome is not handled here, as StatusChange and Timer are
 * empty.
 */
package ralneren.com.mobbooklib;

import android.content.Context;
import android.graphics.Color;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class ScrUnlock implements InfScreens{
	
	bookme Mi;

	@Override
	public String ScrName() {return "Unlock";}
	
	public ScrUnlock(bookme ThisMi) {
		Mi=ThisMi;
		Mi.setContentView(R.layout.unlock);
		Update();
	}
	
	@Override
	public void Update() {
		// GoodConnection is tested first, so ReqIdPin is not called while offline.
		if ( Mi.GoodConnection && Mi.Server.ReqIdPin() ) {
			TextView txbox=(TextView)Mi.findViewById(R.id.tvPinReq);
			txbox.setText("Requesting Pin");
			txbox.setTextColor(Color.GREEN);
		}
	}

	@Override
	public void Command(int Cmd) {
		if (Cmd == -1 ) {Mi.ShutDown();}
		if (Cmd == R.id.butExit) { Mi.ShutDown();	}
		if (Cmd == R.id.butUnlock ) {
			TextView txbox =(TextView)Mi.findViewById(R.id.TxtBetaPass);
			// Concatenating with "" turns the CharSequence from getText into a String.
			String pin= "" +  txbox.getText();
			txbox=(TextView)Mi.findViewById(R.id.tvCkPin);
			txbox.setText("Checking Pin");
			Mi.Server.ChkIdPin(pin);
			HideKb();
		}
		
	}

	@Override
	public void StatusChange(JBStat Status) {
		
	}
	
	private void HideKb(){
		try{
			InputMethodManager imm = (InputMethodManager)Mi.getSystemService(Context.INPUT_METHOD_SERVICE);
			TextView txbox =(TextView)Mi.findViewById(R.id.TxtBetaPass);
			// Any failure to hide the keyboard is ignored, so the PIN check already sent is
			// unaffected.
			imm.hideSoftInputFromWindow(txbox.getWindowToken(), 0);
		}catch (Exception e){};
	}

	@Override
	public void Timer() {
		
	}

	
	
}
