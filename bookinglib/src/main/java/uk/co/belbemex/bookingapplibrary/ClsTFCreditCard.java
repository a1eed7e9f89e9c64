/*
 * A text watcher that groups card-number input into blocks of four by keeping a space at every
 * fifth character and deleting spaces anywhere else.
 */
package uk.co.belbemex.bookingapplibrary;

import android.text.Editable;
import android.text.TextWatcher;

public class ClsTFCreditCard implements TextWatcher {
	private static final char space = ' ';
	@Override
	public void afterTextChanged(Editable s) {
		int i=0;
		while(i<s.length()) {
			char c = s.charAt(i);
			i++;
			// i is already advanced here, so this hits indexes 4, 9, 14; e.g. "12345" gets a space
			// inserted to become "1234 5".
			if (i%5==0 && i > 0) {
				if(space != c) { 
					s.insert(i-1, " ");
				}
			} else {
				if(space == c) { s.delete(i-1, i); }
			}
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {}
}
