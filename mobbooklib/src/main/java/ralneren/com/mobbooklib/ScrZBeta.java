/*
 * Beta gate screen that embeds the map and checks a typed pass against a fixed value on the
 * device. On a match it hides the keyboard, unlocks beta, removes the map and opens setup;
 * otherwise a toast reports the pin invalid. Exit or -1 shuts down the host, while Update,
 * StatusChange and Timer do nothing.
 */
package ralneren.com.mobbooklib;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ScrZBeta implements InfScreens{
	
	bookme Mi;

	@Override
	public String ScrName() {return "Beta";}
	
	
	public ScrZBeta(bookme ThisMi) {
		Mi=ThisMi;
		Mi.setContentView(R.layout.betatest);
		// The map added here is removed only on a successful unlock; the shutdown paths leave it
		// attached.
		LinearLayout L=(LinearLayout)Mi.findViewById(R.id.MapHold);
		L.addView(Mi.GetMap());
	}
	
	@Override
	public void Update() {	}

	@Override
	public void Command(int Cmd) {
		if (Cmd == -1 ) {Mi.ShutDown();}
		if (Cmd == R.id.butExit) { Mi.ShutDown();	}
		if (Cmd == R.id.butUnlock ) {
			TextView txbox =(TextView)Mi.findViewById(R.id.TxtBetaPass);
			String pass= "" +  txbox.getText();
			// contentEquals compares the exact characters with no trimming, so a pass with extra
			// spaces is rejected.
			if ( pass.contentEquals("333")){
				Toast.makeText(Mi,"Unlocked", Toast.LENGTH_SHORT).show();
				// RemoveMap runs before SetNewScreen, matching the addView in the constructor.
				HideKb();Mi.UnlockBeta();	Mi.RemoveMap();
				Mi.SetNewScreen (new ScrSetup(Mi));
			}else	 Toast.makeText(Mi,"Pin Invalid", Toast.LENGTH_SHORT).show();
 		}
	}

	@Override
	public void StatusChange(JBStat Status) {
	}
	
	private void HideKb(){
		try{
			InputMethodManager imm = (InputMethodManager)Mi.getSystemService(Context.INPUT_METHOD_SERVICE);
			TextView txbox =(TextView)Mi.findViewById(R.id.TxtBetaPass);
			imm.hideSoftInputFromWindow(txbox.getWindowToken(), 0);
		}catch (Exception e){};
	}

	@Override
	public void Timer() {
		
	}
	
}
