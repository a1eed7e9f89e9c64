/*
 * A text watcher that forces a slash at index 2 of short-date input and removes slashes elsewhere.
 * While the text is growing, it also appends a slash once two characters are typed.
 */
package uk.co.belbemex.bookingapplibrary;

import android.text.Editable;
import android.text.TextWatcher;

public class ClsTFShortDate implements TextWatcher {
	private static final char space = ' ';
	private static final char slash = '/';
	private int PrevSize;
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Length before the edit, compared after the edit so that backspacing over the slash does
		// not re-append it.
		PrevSize = s.length(); 
	}
	@Override
	public void afterTextChanged(Editable s) {
		int i=0;
		while(i<s.length()) {
			char c = s.charAt(i);
			// Position 2 must be a slash; any slash elsewhere is deleted, so "1205" becomes "12/05".
			if (i==2 ) {
				if  (slash != c) { 
					s.insert(i, "/");
				}
			} else {
				if(slash == c) { s.delete(i, i+1); }
			}
			i++;
		}
		if (PrevSize>s.length()) { return ; }
		
		// The loop only reaches index 2 when a third character exists, so "12" gets its slash here
		// and becomes "12/".
		if (s.length()==2) {
			s.append(slash);
		}
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }
}
