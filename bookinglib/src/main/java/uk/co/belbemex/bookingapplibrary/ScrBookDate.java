/*
 * A screen for choosing the booking's pickup date. Ready loads the booked date and time, moves a
 * pickup time that is today but already past to now, and shows that date on the picker. Each
 * change on the picker is read back. A past date is rejected with a red background and a toast;
 * any other date is written to the booking, where today is stored as an empty date.
 */
package uk.co.belbemex.bookingapplibrary;

import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;

public class ScrBookDate extends Scr {
	private ClsDateTime PTD;

	private static final int TIME_PICKER_INTERVAL = 5; 
	private boolean mIgnoreEvent = false;

	public ScrBookDate() {
		super();
	}

	@Override
	public int layout() { return R.layout.bookdate; }
	
	@Override
	public void Ready() {

		// setup date information

		PTD = new ClsDateTime();

		PTD.SetTime(Mi.JobBook.PickUpTime);
		PTD.SetDate(Mi.JobBook.PickUpDate);

		// Called before IsToday and PastTime are tested below.
		PTD.DaysDiff();
		PTD.MinutesDiff();

		if (PTD.IsToday) { 
			if (PTD.PastTime) {
				PTD.SetNow();
			} 
		} 

		DatePicker dp = (DatePicker) Mi.findViewById(R.id.datePicker1);
		Calendar now = Calendar.getInstance();
		// The picker first starts at the current date with the listener attached, and
		// SetDateOnPicker then moves it to the booking's date.
		dp.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH), 
				mDateChangedListener);
		PTD.SetDateOnPicker(dp);
	}

	private DatePicker.OnDateChangedListener mDateChangedListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			if (mIgnoreEvent)
			return;

		DatePicker dp = (DatePicker) Mi.findViewById(R.id.datePicker1);
		
		PTD.SetDateFromPicker(dp);
		CheckValid();

		}
	};
	
	private boolean CheckValid() {
		// Both differences are recomputed because the picker has just changed the date.
		PTD.MinutesDiff();
		PTD.DaysDiff();
		DatePicker dp = (DatePicker) Mi.findViewById(R.id.datePicker1);
		if (PTD.PastDate) {
			dp.setBackgroundColor(0xCFFF0000);
			Toast.makeText(Mi, "Invalid Date",Toast.LENGTH_SHORT).show();
			return false;
		} else {
			dp.setBackgroundColor(0);
			UpdateValues();
			return true;
		}
		
	}

	private void UpdateValues() {
		if (PTD.IsToday) {
			// An empty date stands for today, and the booked time is left as it was.
			Mi.JobBook.PickUpDate = "";
		} else {
			Mi.JobBook.PickUpDate = PTD.ShortDate;
			Mi.JobBook.PickUpTime = PTD.ShortTime;
		}
	}
	
	@Override
	public boolean Returning() {
		return false;
	}

	@Override
	public String ScrName() { 
		return "Change Date";
	}

}
