/*
 * Edits the pickup time on Mi.JobBook with a time picker. Ready loads the booking's time and date
 * into PTD, moves a time already past today to now, hooks up the change listener and validates.
 * Each picker change snaps the minute to a five-minute step, updates PTD and writes back: a time
 * that is now or past today is stored as an empty time, and today's date is stored as empty. An
 * invalid choice shows a toast and stores nothing. Change Date pushes the date screen, and Refresh
 * re-runs validation.
 */
package uk.co.belbemex.bookingapplibrary;

import android.widget.TimePicker;
import android.widget.Toast;

public class ScrBookTime extends Scr {

    /**
     * The step, in minutes, that the picker's minute is snapped to.
     */
    private static final int TIME_PICKER_INTERVAL=5;

    @Override
    public int layout() {
        return R.layout.booktime;
    }

    @Override
    public void Ready() {
        PTD=new ClsDateTime();
        PTD.SetTime(Mi.JobBook.PickUpTime);
        PTD.SetDate(Mi.JobBook.PickUpDate);
        // DaysDiff and MinutesDiff have to run before IsToday and PastTime are read on the next
        // line.
        PTD.DaysDiff();
        PTD.MinutesDiff();
        // A time already past today is moved to now before the picker shows it.
        if(PTD.IsToday && PTD.PastTime) PTD.SetNow();

        TimePicker tp = (TimePicker)Mi.findViewById(R.id.timePicker1);
        tp.setOnTimeChangedListener(mTimeChangedListener);
        PTD.SetTimeOnPicker(tp);
        CheckValid();
    }

    @Override
    public void Refresh() {
        // Checks again against the current clock, so a time that has since passed is flagged.
        CheckValid();
    }

    @Override
    public void Command(int Cmd) {
        if(Cmd==R.id.CmdChangeDate) PushScreen(new ScrBookDate());
    }

    private ClsDateTime PTD; //pick up date and time being edited
    /**
     * Returns false only for a past time today, and also paints the picker a translucent red;
     * otherwise the background is reset to transparent. The label reads "Pick Up ASAP" when the
     * time is today and about now.
     */
    private boolean CheckValid() {
        PTD.MinutesDiff();  //check if in past
        PTD.DaysDiff();
        TimePicker tp = (TimePicker)Mi.findViewById(R.id.timePicker1);
        boolean Valid=true;
        if(PTD.PastTime  && PTD.IsToday) {
            tp.setBackgroundColor(0xCFFF0000);
            Valid = false;
        }else{
            tp.setBackgroundColor(0x00000000);
        }

        if(PTD.IsToday) {
            if (PTD.IsAboutNow) {
                setText(R.id.tvTimeCurDate, "Pick Up ASAP");
            }else{
                String TS = PTD.TimeDayText();
                setText(R.id.tvTimeCurDate, "Pick Up "+TS);
            }
        }else{
            String TS=PTD.DaysDiffText();
            setText(R.id.tvTimeCurDate, "Pick Up "+TS);
        }
        return Valid;
    }

    private void UpdateValues() {
        //Update Values
        if(CheckValid()) {
            if(PTD.IsToday) {
                if(PTD.IsAboutNow || PTD.PastTime) {
                    // A time that is now or past today is stored as an empty time, while a later
                    // time today stores ShortTime.
                    Mi.JobBook.PickUpTime="";}else {
                    Mi.JobBook.PickUpTime = PTD.ShortTime;
                }
                // Today's date is stored as an empty string; another day stores both ShortTime and
                // ShortDate.
                Mi.JobBook.PickUpDate="";
            }else{
                Mi.JobBook.PickUpTime = PTD.ShortTime;
                Mi.JobBook.PickUpDate = PTD.ShortDate;
            }
        }else{
            // The past-date toast depends only on PTD.PastDate.
            if(PTD.PastTime)Toast.makeText(Mi, "Past Time",Toast.LENGTH_SHORT).show();
            if(PTD.PastDate)Toast.makeText(Mi, "Past Date",Toast.LENGTH_SHORT).show();
        }
    }

    private boolean mIgnoreEvent = false;
    private TimePicker.OnTimeChangedListener mTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // Ignores the change event caused by setCurrentMinute below, so the snapping does not
            // run again on its own result.
            if (mIgnoreEvent)  return;
            // round minute by TIME_PICKER_INTERVAL value to improve experience
            final int minutes = minute % TIME_PICKER_INTERVAL;
            if (minutes != 0) {
                int correctedMinute = minute - minutes;
                minute = correctedMinute + (minute == correctedMinute + 1 ? TIME_PICKER_INTERVAL : 0);
                mIgnoreEvent = true;
                view.setCurrentMinute(minute);
                mIgnoreEvent = false;
            }
            // Reads the picker after snapping, so PTD gets the corrected minute.
            PTD.SetTimeFromPicker(view);
            UpdateValues();
        }
    };

    @Override
    public boolean Returning() {
        return false;
    }

    @Override
    public String ScrName() {
        return "Change Time";
    }
}
