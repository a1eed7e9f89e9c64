package uk.co.belbemex.bookingapplibrary;

import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A pickup date and time. ShortTime is "HH:MM" and ShortDate "DD/MM/YYYY", the texts a booking
 * stores and sends; an empty text read by SetTime or SetDate means now or today.
 */
public class ClsDateTime {
	public boolean IsToday;
	public boolean IsAboutNow;
	public boolean PastTime;
	public boolean PastDate;
	public String ShortDate;
	public String ShortTime;
	private Calendar Cal;
	private int Days;

	public ClsDateTime() { SetNow(); }

	public void SetNow() {
		Cal = Calendar.getInstance();
		MakeText();
	}

	public void SetTime(String Time) {
		Calendar Now = Calendar.getInstance();
		int h = Now.get(Calendar.HOUR_OF_DAY);
		int m = Now.get(Calendar.MINUTE);
		if (!Time.contentEquals("")) {
			h = Func.VAL(Time);
			m = Func.VAL(Time.substring(Time.indexOf(':') + 1));
		}
		Cal.set(Calendar.HOUR_OF_DAY, h);
		Cal.set(Calendar.MINUTE, m);
		MakeText();
	}

	public void SetDate(String Date) {
		Calendar Now = Calendar.getInstance();
		Cal.set(Now.get(Calendar.YEAR), Now.get(Calendar.MONTH), Now.get(Calendar.DAY_OF_MONTH));
		// "" and anything not "DD/MM/YYYY" stay today.
		try {
			String F[] = Date.split("/");
			Cal.set(Func.VAL(F[2]), Func.VAL(F[1]) - 1, Func.VAL(F[0]));
		} catch (Exception e) { }
		MakeText();
	}

	/**
	 * Within 5 minutes of now (the pickers move in 5 minute steps) is about now; earlier is past.
	 */
	public void MinutesDiff() {
		Cal.set(Calendar.SECOND, 0);
		Cal.set(Calendar.MILLISECOND, 0);
		long x = (Cal.getTimeInMillis() - System.currentTimeMillis()) / 60000;
		PastTime = x < -5;
		IsAboutNow = !PastTime && x <= 5;
	}

	public void DaysDiff() {
		// Both days are taken at noon, so a clock change cannot move the count.
		Calendar Today = Calendar.getInstance();
		Calendar Day = (Calendar) Cal.clone();
		Today.set(Calendar.HOUR_OF_DAY, 12);
		Day.set(Calendar.HOUR_OF_DAY, 12);
		Days = Math.round((Day.getTimeInMillis() - Today.getTimeInMillis()) / 86400000f);
		IsToday = Days == 0;
		PastDate = Days < 0;
	}

	public String TimeDayText() { return "Today"; }

	public String DaysDiffText() {
		if (Days == 0) return "Today";
		if (Days == 1) return "Tomorrow";
		return "On " + ShortDate;
	}

	public void SetDateOnPicker(DatePicker dp) {
		dp.updateDate(Cal.get(Calendar.YEAR), Cal.get(Calendar.MONTH), Cal.get(Calendar.DAY_OF_MONTH));
	}

	public void SetDateFromPicker(DatePicker dp) {
		Cal.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
		MakeText();
	}

	public void SetTimeOnPicker(TimePicker tp) {
		// Both are read first: setting the hour fires the picker's listener, which reads the picker back.
		int h = Cal.get(Calendar.HOUR_OF_DAY);
		int m = Cal.get(Calendar.MINUTE);
		tp.setCurrentHour(h);
		tp.setCurrentMinute(m);
	}

	public void SetTimeFromPicker(TimePicker tp) {
		Cal.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
		Cal.set(Calendar.MINUTE, tp.getCurrentMinute());
		MakeText();
	}

	private void MakeText() {
		ShortTime = String.format(Locale.US, "%02d:%02d", Cal.get(Calendar.HOUR_OF_DAY), Cal.get(Calendar.MINUTE));
		ShortDate = String.format(Locale.US, "%02d/%02d/%04d", Cal.get(Calendar.DAY_OF_MONTH), Cal.get(Calendar.MONTH) + 1, Cal.get(Calendar.YEAR));
	}
}
