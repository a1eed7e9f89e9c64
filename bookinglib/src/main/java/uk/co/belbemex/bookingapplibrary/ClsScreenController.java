/*
 * Shows one Scr at a time in the activity and keeps a back chain through each screen's
 * ParentScreen. PushNewScreen links the new screen to the current one, and PopScreen returns to
 * the parent. SetNewScreen does the switch: it finishes the old screen, stops any timer, sets the
 * layout and action bar, then calls Ready and Refresh. Button, key and timer events go to the
 * current screen. EnableActionBar must come before any screen is set, since the switch methods use
 * ActBar without a null check.
 */
package uk.co.belbemex.bookingapplibrary;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.Timer;
import java.util.TimerTask;

public class ClsScreenController
{
    ActionBar ActBar;      // ** Bar is Inhereted Class not support android.app.ActionBar
	Activity Mi;
	Scr CurScr;         // Current Displayed Screen
	public String CurScreenName;

	public ClsScreenController(Activity  MyApp )
	{ Mi = MyApp; }

    public void EnableActionBar(ActionBar AB)
    {
        ActBar = AB;
    }


    public void NavUP()
    { PopScreen(); }

    /**
     * Unlinks the parent above the current screen, depth times. Example: for chain C→B→A, depth 1
     * gives C→A and depth 2 leaves C with no parent; a depth of 0 or less still removes one.
     */
    public void ClearBackStack(int depth)
    {
        if (CurScr.ParentScreen!=null)
            CurScr.ParentScreen = CurScr.ParentScreen.ParentScreen;

        if (depth>1)
            ClearBackStack(depth-1);
    }

    public void PopScreen()
    {
        // A true result lets the screen handle going back itself and keeps it shown.
        if (CurScr.Returning())
            return;

        // With no parent, the current screen stays and Up is hidden.
        Scr NewScreen = CurScr.ParentScreen;
        if (NewScreen!=null)
        {
            SetNewScreen(NewScreen);
            ActBar.setDisplayHomeAsUpEnabled(true);
        }
        ActBar.setDisplayHomeAsUpEnabled( (NewScreen!=null) && (NewScreen.ParentScreen!=null) );
    }

    public void PushNewScreen(Scr NewScreen)
    {
        // Linked before SetNewScreen, which sets Up from ParentScreen.
        NewScreen.ParentScreen = CurScr;
        SetNewScreen(NewScreen);
        ActBar.setDisplayHomeAsUpEnabled(true);
    }

	/**
	 * Called directly, it replaces the screen without linking, so going back then follows whatever
	 * ParentScreen the new screen already holds.
	 */
	public void SetNewScreen(Scr NewScreen)
	{		
		if (CurScr!=null)
		    CurScr.Finish();

        NewScreen.SetMi(Mi,this);
		// Stops the old screen's timer so its ticks do not reach the new screen.
		if (TimerRun)
			StopTimer();
			
		CurScr = NewScreen;
		CurScreenName = NewScreen.ScrName();
		Mi.setContentView(NewScreen.layout());

        ActBar.setTitle(CurScreenName);
        ActBar.setSubtitle("");
        ActBar.setDisplayHomeAsUpEnabled(NewScreen.ParentScreen!=null);

        CurScr.MenuOveride();               // Force Action Bar If Not Assigned at Scr level

        Log.w("ME", "#### New Screen " + CurScreenName + " ####");
        CurScr.Ready();
		CurScr.Refresh();
	}

    void UpdateData(int UdType)
    {
        CurScr.Update(UdType);
    }

	public void Cmd(View view)
	{
	    int id = view.getId();
		Log.i("Easybook", "Button Pressed " + id);
        CurScr.Command(id);
	}

	public void Command(int Rid)
	{
		CurScr.Command(Rid);
	}
	
    /**
     * Enter or DPAD center sends -2, first as a Command and then as a KeyPress, and consumes the
     * key. Other key-downs go to KeyPress and are not consumed.
     */
    public void KeyListen(final int Rid)
    {
       TextView tv = (TextView)Mi.findViewById(Rid);
    
       tv.setOnKeyListener(new View.OnKeyListener()
       {
         public boolean onKey(View view, int keyCode, KeyEvent event)
          {
            // If the event is a key-down 
        	if (event.getAction() == KeyEvent.ACTION_DOWN)
            {          		
              if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))
                {               		
            		// -2 signals enter to the screen
            		CurScr.Command(-2);
            		CurScr.KeyPress(-2,Rid);
            		return true;            		
                }
              else
            	  CurScr.KeyPress(keyCode,Rid);
            }
            return false;
          }
       });							
	}

    private Timer myTimer;
    private boolean TimerRun;        // True if Timer Active
    private int TimerSetup;


	public void StartTimer(int IntTime)
    { // IntTime: interval and first delay in milliseconds
		// Cancels any earlier timer so only one runs at a time.
		QStopTimer();
		Log.e("Easybook", "#### Start Timer #### INT="+IntTime);
		TimerRun=true;
		myTimer = new Timer();
		// The Timer's own thread calls TimerMethod, which posts the tick to the UI thread.
		myTimer.schedule(new TimerTask()
		{@Override public void run() { TimerMethod(); }},IntTime,IntTime);
	} 

	/**
	 * Acts like StopTimer, but a failed cancel, such as when no timer exists yet, is not logged.
	 */
	private void QStopTimer()
	{
		try
		{
			Log.e("Easybook", "#### QStop TICK ####");
			myTimer.cancel();
		} 
		catch (Exception e) 
		{ }
		TimerRun=false;
		myTimer = null;
	}

	public void StopTimer()
	{
		try
		{
			Log.e("Easybook", "#### Stop TICK ####");			
			myTimer.cancel();
		} 
		catch (Exception e) 
		{ Log.e("Easybook", "####  Failed Stop TICK ####");  }
		TimerRun=false;
		myTimer = null;
	}
	
    private void TimerMethod()
    {
    	// This method is called After each Timer Interval.
        Mi.runOnUiThread(Timer_Tick);
    }

    private Runnable Timer_Tick = new Runnable()
    {
    	public void run()
        {
            // A tick queued before the timer was stopped is dropped.
            if (TimerRun) CurScr.Timer();
        }
    };

}
