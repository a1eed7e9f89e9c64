/*
 * Runs a booking app inside one map activity that swaps screen objects (InfScreens) rather than
 * activities: the current screen receives button ids and back/Enter codes through Command, timer
 * ticks through Timer, and job status changes through StatusChange. onCreate reads company
 * settings from string resources, loads saved customer details and phone info, and starts GPS and
 * the server link. It then picks the first screen: setup when LoadLocal finds no usable details,
 * unlock when no PIN has been validated, otherwise splash. DefaultScreen later maps the job's
 * status to a screen. One MapView is created lazily and moved between screens, and a screen's
 * repeating timer is requested with SetTimer but started only when SetNewScreen installs the next
 * screen.
 */
package ralneren.com.mobbooklib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class bookme extends MapActivity {

public String DevId;
public String DevVers;
public String RealNumber;
public String AppId;
public int CompID;
public String CompName;
public String CompTown;
public String CompNum;
public String CompAddr;

public ClsJob Job;
public ClsServerCtrl Server;   

/**
 * Back presses, buttons, Enter keys, timer ticks and status changes are all forwarded here, so it
 * must be set before any of them arrive; SetNewScreen is the only place that assigns it.
 */
private InfScreens CurScr; 

public boolean LiveJob; 

final boolean ConstBetaTest = false;

int TestMode = 0;

ClsTList DestList;
ClsTList PuAddrList;
ClsTList CompList;

public String Address;
public String AddrAID;
public String AddrZone;
public String AddrZoneNum;
public String GoogleLoc;
public String XBestGuess;
public String CurScreen;
public String ExtraInfo;

public int MaxPPL;
public int AddMode;

public String CurrentArea;
public String CustNumber;
public String CustName;
public String Availibilty;
public int AvailCol;

private Timer myTimer;
private boolean TimerRun;

private MapView mapView;   
private boolean MapInUse;
/**
 * 1 recentres the map on each own GPS fix (GPSUpdate) and 2 on each car position (UpdateCarPos);
 * any other value leaves the centre unchanged by these methods.
 */
public int MapAutoLock;

public String JobList;
public int JobListCount;
public boolean RxAvailInfo;
public boolean RxJobInfo;

public String OptionList;
public String[] OptTags;
public String[] OptLabel;

public ClsGps2 mgps;

public boolean GoodConnection;
public boolean GoodGps;
public boolean GOTLocation;
/**
 * False when LoadLocal found no usable customer details, which sends onCreate to the setup screen.
 */
private boolean Dataok;
public boolean NoPinRequired;

/**
 * Guards the one-time set-up in onCreate and is set true once lists, job, GPS and server exist.
 */
private boolean SystemRunning;
/**
 * Pending tick interval in seconds from SetTimer; SetNewScreen consumes it and resets it to 0.
 */
private int TimerSetup;

public void onCreate(Bundle savedInstanceState) 
{
    super.onCreate(savedInstanceState);

    Log.e("Easybook","****** Starting UP ********");
    
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    try 
    {
       String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
       // DevVers is "A" plus the versionName, e.g. 1.2 gives A1.2; if the lookup fails it stays
       // null.
       DevVers = "A" + version;

    } catch (Exception e) {}
    
    Dataok = true;
    MapAutoLock = 1;
    
    boolean BetaTesting = CheckBeta();
    
    if(!SystemRunning)
    {  
       Log.e("Easybook","****** Set UP ********");

       PuAddrList = new ClsTList();
       DestList = new ClsTList();
       CompList = new ClsTList();

       Job = new ClsJob();

       Address = "";
       AddrAID = "";
       AddrZone ="";
       AddrZoneNum ="";
       GoogleLoc = "";
       
       CustNumber = "";

       OptionList = "";

       MaxPPL = 8;
       

       GetFixedSettings();

       // getPhoneInfo must run before LoadLocal, which falls back on RealNumber when no number is
       // saved.
       getPhoneInfo();
       CustNumber = RealNumber;

       Dataok = LoadLocal();

       mgps = new ClsGps2((LocationManager) getSystemService(Context.LOCATION_SERVICE));
       mgps.registerListener(GPSListener);

       // Server is created before any SetNewScreen call, because SetNewScreen reports each screen
       // through Server.CurStat.
       Server = new ClsServerCtrl(bookme.this);

       SystemRunning = true; 
    } else { Log.e("Easybook","************** System Is Already Running ***************");  }
    

    AppId = getString(R.string.App_ID);
    // VAL keeps only leading digits, so a resource of 12x gives 12 and a non-numeric one gives 0,
    // which marks the company as invalid below.
    CompID = VAL(getString(R.string.CompID));
    CompName = getString(R.string.CompName);
    CompTown = getString(R.string.CompTown);
    CompNum = getString(R.string.CompNumber);
    CompAddr = getString(R.string.CompAddr);
    Availibilty = "Checking Availability";
    if(CompID==0) { CompName="INVALID COMP ID"; Availibilty = CompName; CompTown = CompName; }
    
    Log.e("Easybook","SETTING UP " + CompID + " as "+ CompName);

    
    if(BetaTesting) {  SetNewScreen(new ScrZBeta(this)); return; }
     
     // Without saved details the setup screen is shown and no server connection is opened here.
     if(!Dataok)
     {
       SetNewScreen(new ScrSetup(this)); return;
     } else {
    	 
    	 Server.Connect();
    	 // CheckPin passes at once when the #NoPin tag is set; otherwise only the stored Val flag
    	 // from UnlockPin leads to the splash screen.
    	 if(!CheckPin()) {SetNewScreen(new ScrUnlock(this)); } else { SetNewScreen(new ScrSplash(this)); }
     }
   
}

private void GetFixedSettings()
{
  NoPinRequired=false;
  String Ss = getString(R.string.Set);
  // A plain substring test, so #NoPin anywhere in the Set resource disables the PIN screen.
  if(Ss.contains("#NoPin")) { NoPinRequired = true; }
}


public void onBackPressed() 
{

	// super is not called, so back never finishes the activity by itself; the screen gets -1 and
	// decides what to do, e.g. through ShutDown.
	CurScr.Command(-1);
}

@Override
public void onResume()
{
 Log.e("Easybook","ON RESUME ******** TimerRun="+ TimerRun );
  super.onResume();
  // GPS runs only while visible: started here and stopped in onPause, and each transition is
  // reported to the server with the current screen name.
  mgps.Start();

  Server.CurStat("Resume:" + CurScreen);
}

@Override
public void onDestroy()
{
  // A screen timer would go on ticking into this activity once the system has destroyed it.
  StopTimer();
  super.onDestroy();
}

@Override
public void onPause()
{
  Log.e("Easybook","ON Pause ********");
  mgps.Stop();
  Server.CurStat("Pause:" + CurScreen);

  super.onPause();
}

//=============================================================================================

public void SetStatus(String Stat)
{
  // Job.SetStatus turns the status string into a JBStat, which the current screen handles in
  // StatusChange.
  JBStat x = Job.SetStatus(Stat);
  CurScr.StatusChange(x);
}

public void DefaultScreen()
{
	 // Each status check is separate, with no else, and a status matching none of them leaves the
	 // current screen unchanged; an attached map is detached first because the next screen may
	 // take it again through GetMap.
	 if(Job.IsStatus(JBStat.PrBk)) { if(MapInUse) {RemoveMap();} SetNewScreen(new ScrJobList(this)); }
	 if(Job.IsStatus(JBStat.AwDi)) { if(MapInUse) {RemoveMap();} SetNewScreen(new ScrBooking(this)); }
	 // The car-visibility flag is set before the screen is constructed, here and for OR, so the
	 // new screen already sees it.
	 if(Job.IsStatus(JBStat.WrongC)) { Job.ShowCarOnMap = false; if(MapInUse) {RemoveMap();} SetNewScreen(new ScrBooking(this)); }
	 if(Job.IsStatus(JBStat.OR)) { if(MapInUse) {RemoveMap();} Job.ShowCarOnMap =true; SetNewScreen(new ScrTrakMap(this)); }
	 if(Job.IsStatus(JBStat.ARIV)) { if(MapInUse) {RemoveMap();}  SetNewScreen(new ScrTrakInfo(this)); }
	 if(Job.IsStatus(JBStat.POB)) { if(MapInUse) {RemoveMap();}  SetNewScreen(new ScrTrakInfo(this)); }
	 if(Job.IsStatus(JBStat.COMP)) { if(MapInUse) {RemoveMap();}  SetNewScreen(new ScrComplete(this)); }
	 if(Job.IsStatus(JBStat.Can)) { if(MapInUse) {RemoveMap();}  SetNewScreen(new ScrComplete(this)); }
	 if(Job.IsStatus(JBStat.NoSh)) { if(MapInUse) {RemoveMap();}  SetNewScreen(new ScrComplete(this)); }
}




public void GPSUpdate()
{

  // Markers are rebuilt on every fix; the map follows the own position only in lock mode 1, at
  // zoom 17.
  SetupMarkers();

  if(MapAutoLock==1)
  { 
    MapLocate(mgps.GPoint,17);
  }    
}

//========================================================================================================

  public void RemoveMap()
  {
     // Requires the map to sit in a LinearLayout; with no parent this line throws, so callers
     // check MapInUse or getParent first.
     LinearLayout hold = (LinearLayout)mapView.getParent();
     hold.removeView(mapView);
     MapInUse=false;
  }


  public MapView GetMap()
  {
    
	Log.e("Easybook","#### Get MAP ####");
    if(mapView==null)  
    {
     // The Maps API key depends on whether the installed app is debuggable, so debug and release
     // builds each use their own key.
     if(isDebuggable(this)) { mapView  = new MapView(this, "YOUR_DEBUG_MAPS_API_KEY"); } else
     {
	  mapView  = new MapView(this, "YOUR_RELEASE_MAPS_API_KEY");
     }
	 mapView.setBuiltInZoomControls(true);
	 mapView.setClickable(true);
    }	
    // A screen left without RemoveMap still holds the map; it is detached before the next screen adds it.
    if(mapView.getParent()!=null) { RemoveMap(); }
    // Set on every call, so DefaultScreen detaches the map from each screen that took it.
    MapInUse = true;	
    return mapView;
  }

  private boolean isDebuggable(Context ctx)
  {
    boolean debuggable = false;

    PackageManager pm = ctx.getPackageManager();
    try
    {
        ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
        // Masks the FLAG_DEBUGGABLE bit; any lookup failure leaves the result false, which selects
        // the release key.
        debuggable = (0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
    }
    catch(Exception e)
    {
        //debuggable variable will remain false
    }

    return debuggable;
  }


  @Override
  protected boolean isRouteDisplayed() 
  {
    return false;
  }
     
    void MapLocate(GeoPoint point,int Zoomlevel)
    {
      try 
      {
       // Fails quietly when no MapView has been created yet, since mapView is then null.
       MapController mapController = mapView.getController();
       mapController.setZoom(Zoomlevel);
       mapController.setCenter(point);       
      }  catch (Exception e) { Log.e("Easybook","Couldn't Map Locate ");   } 
    }

    void SetupMarkers()
    {
      // Any exception, including a null mapView before GetMap, aborts marker set-up without a log
      // entry.
      try 
      {

        Drawable drawable;      
  	    List<Overlay> OverlayList = mapView.getOverlays();
  	    // Overlays are rebuilt from scratch each time, in the order own position, car,
  	    // destination.
  	    OverlayList.clear();
 
  	    // With the passenger on board the own-position pin is left out and the car pin switches to
  	    // pinpob.
  	    if(!Job.IsStatus(JBStat.POB))
  	    {
  	      // No own pin is drawn until the GPS has a fix.
  	      if( mgps.GPoint !=  null)
  	      {  
           drawable = this.getResources().getDrawable(R.drawable.pinman); 
	       ClsMapOverlay mapOverlay = new ClsMapOverlay(mgps.GPoint, drawable,"ME",this);
	       OverlayList.add(mapOverlay);
  	      }
  	    }	
  	    
        
  	    if(Job.ShowCarOnMap)
	    {
  	      
  	      if(Job.IsStatus(JBStat.POB))
  	      { 
           drawable = this.getResources().getDrawable(R.drawable.pinpob);   	    	  
  	      } else  { drawable = this.getResources().getDrawable(R.drawable.pincar); }  	    	  
  	      
	      ClsMapOverlay mapOverlay2 = new ClsMapOverlay(Job.CarLocPoint, drawable,"CAR",this);
	      OverlayList.add(mapOverlay2);
	    }      
  	    	  

        if(Job.ShowDestOnMap)
        {
          drawable  = this.getResources().getDrawable(R.drawable.pinfin);
          ClsMapOverlay mapOverlay3 = new ClsMapOverlay(Job.DestLocPoint, drawable,"Dest",this);
          OverlayList.add(mapOverlay3);
        }  

   
      } catch (Exception e) {}
    }

    public void UpdateCarPos(String Npos,String Epos)
    {
    
     float Nx = 0;
     float Ex = 0;
    
     try
     {
      // VALF reads the leading number and drops a trailing hemisphere letter, and an east-west
      // value containing W is negated, e.g. 0.1278W becomes -0.1278; a null Epos throws at
      // contains and both coordinates fall back to 0.
      Nx = VALF(Npos);
      Ex = VALF(Epos);  
      if(Epos.contains("W")) { Ex = -Ex; }
     } catch (Exception e) { Nx = 0; Ex = 0; }
      
     // A job with car number 0 hides the car pin, though its position is still stored by SetCar.
     if(Job.CarNum==0) {  Job.ShowCarOnMap = false;  }
      Job.SetCar(Nx,Ex);
      
      SetupMarkers();   
    
      // Lock mode 2 keeps the map centred on the car at zoom 17.
      if(MapAutoLock==2)
      {
        MapLocate(Job.CarLocPoint,17);
      }
    
    }
  
//========================================================================================================= 
  
	ClsGps2.InfGps2 GPSListener = new ClsGps2.InfGps2() //---------------------------------------------------------
	{
    public void LocationChanged(boolean IsGPS)
	{
	      GOTLocation = true;
	      Log.i("Easybook","GPSChange");	     
	      // Asks the server for this location only while connected and before a job is booked.
	      if(GoodConnection) { if(!Job.JobBooked) { Server.RequestLocation(); }}           
         GoodGps = true; 
        GPSUpdate(); 	
	}
  }; // -------------------------------------------------------------------------------------------
  

//========================================================================================================= 

public void UnlockBeta() {
	
    // Writes the marker that CheckBeta looks for in the betatest preferences.
    SharedPreferences userDetails = getApplicationContext().getSharedPreferences("betatest", MODE_PRIVATE);
    Editor prefs =  userDetails.edit();
    prefs.putString("beta","Unlocked");
	prefs.commit();
}

public boolean CheckBeta() {
    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("betatest", MODE_PRIVATE);
    try { if(sharedPreferences.getString("beta","").contains("Unlocked")) return false;  } catch (Exception E) {  }     
    return false;
 
}

public void UnlockPin(String PinNo) {
    
    SharedPreferences userDetails = getApplicationContext().getSharedPreferences("PinValid", MODE_PRIVATE);
    Editor prefs =  userDetails.edit();
    prefs.putString("Pin", PinNo);
    // CheckPin reads only this Val flag; the PIN itself is stored but not compared on start-up.
    prefs.putBoolean("Val",true);
    prefs.commit();
}

public boolean CheckPin() {
	
	if(NoPinRequired) { return true; }
	
    boolean IsValid = false;
    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PinValid", MODE_PRIVATE);
    try { IsValid = sharedPreferences.getBoolean("Val", false); } catch (Exception E) {  }
  
     return IsValid;
  
}
//=======================================================================================================

public void SaveLocal() { 
	Log.e("Easybook","SAVEING LOCAL SETTINGS");
  // Writes the keys LoadLocal reads, so once a number and a non-empty name are saved the next
  // start skips the setup screen.
  SharedPreferences userDetails = getApplicationContext().getSharedPreferences("userinfo", MODE_PRIVATE);   
  Editor prefs =  userDetails.edit();
  prefs.putString("Cnum", CustNumber);
  prefs.putString("Cname", CustName);
  prefs.commit();
}

private boolean LoadLocal() {
	boolean res = false;
    SharedPreferences userDetails;

  try {	
	
    Log.w("Easybook","LOADING LOCAL SETTINGS");
    userDetails = getApplicationContext().getSharedPreferences("userinfo", MODE_PRIVATE);       

   } catch (Exception e)  {
	  
	  
	  return res;  
	    
   } 
	   
   // Missing keys read as empty strings.
   try { CustNumber=userDetails.getString("Cnum", ""); } catch (Exception E) { CustNumber =""; } 
   try { CustName=userDetails.getString("Cname", ""); } catch (Exception E) { CustName = ""; } 
	    
   // With no saved number the device number is used; an empty device number returns false, a null
   // one throws at contentEquals and also returns false, and CustNumber then stays empty.
   if(CustNumber.contentEquals("")) 
   {  try { if(RealNumber.contentEquals("")) {return res;} } catch (Exception E) { return res;} CustNumber = RealNumber; }
   
   // Otherwise success means a saved name: number 0123 with an empty name gives false and the
   // setup screen.
   if(!CustName.contentEquals("")) { res=true; } 
    
   
   return res;
    
	}


private String getPhoneInfo() 
{
  try 
   {  	
	  // Reset first so an early failure leaves an empty string; getLine1Number can still return
	  // null when the number is unavailable.
	  RealNumber = ""; 
	 
    Log.w("Easybook","Finding Phone Number");                           
    TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE ); 
    
    Log.w("Easybook","FPN Get Number");      	    
    DevId = mTelephonyMgr.getDeviceId(); 
    RealNumber =  mTelephonyMgr.getLine1Number();
    
    Log.w("Easybook","FPN Number "+ RealNumber);   
   
   } 
   catch (Exception e)  
   { Log.w("Easybook","FPN Err "+ e.getMessage());  } 
  
  return RealNumber;   
} 

public String GetGoogleAddress()
{
 double lat = VALF(mgps.Latitude);
 double lng = VALF(mgps.Longitude);
 
 Geocoder geocoder = new Geocoder(this, Locale.getDefault());
 
 List<Address> addresses;
try 
{
  // Reverse-geocodes to at most one result and keeps its first address line; no result makes
  // get(0) throw and, like a network IOException, leaves an empty address, which is also kept in
  // GoogleLoc.
  addresses = geocoder.getFromLocation(lat, lng, 1);
  GoogleLoc = addresses.get(0).getAddressLine(0);
} 
catch (IOException e) { e.printStackTrace(); GoogleLoc=""; }
catch (Exception e) { GoogleLoc=""; }

return GoogleLoc;

}

//=====================================================================================================

  void SetNewScreen(InfScreens NewScreen)
  {
    // The old screen's timer is cancelled before the new screen becomes current, so its interval
    // no longer schedules ticks.
    if(TimerRun) { StopTimer(); };
    CurScr = NewScreen; 
    // A timer requested through SetTimer before this call, such as while the new screen was being
    // constructed, starts now and the request is cleared, so later screens get no timer unless
    // they ask again.
    if(TimerSetup>0) { StartTimer(TimerSetup); TimerSetup=0; }
    CurScreen = NewScreen.ScrName();
    Server.CurStat("SCR:" + CurScreen);
    Log.e("Easybook", "#### New Screen " + CurScreen + " ####" );
  } 
  
  void UpdateData(int UdType)
  {
  CurScr.Update();	  
  }
//=======================================================================================================
  public void Cmd(View view) 
  { 
     int id;
     id = view.getId(); 
     Log.i("Easybook","Button Pressed " + id);
     // The clicked view's id is the command, which the current screen maps to an action.
     CurScr.Command(id);    
  }  
//=======================================================================================================  
  
  public void KeyListen(TextView t)
  {
    t.setOnKeyListener( new View.OnKeyListener() 
    {
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        // Only key-down of Enter or D-pad centre is consumed, as command -2; other keys and key-up
        // return false so the field still handles them.
        if(event.getAction() == KeyEvent.ACTION_DOWN) 
        { 
         switch(keyCode)
         {
          case KeyEvent.KEYCODE_ENTER:
           case KeyEvent.KEYCODE_DPAD_CENTER:
            CurScr.Command(-2);
            return true;
        }
      }
      return false;
     } 
    });  
  
  }
  
//=======================================================================================================

  public void SetTimer(int IntTime) 
  {
	  Log.e("Easybook", "#### Set Up Timer #### INT=" + IntTime); 
	  // Takes effect at the next SetNewScreen, not immediately.
	  TimerSetup = IntTime;
  
  }
  
  private void StartTimer(int IntTime) 
  {
      Log.e("Easybook", "#### Start Timer #### INT=" + IntTime); 
      TimerRun = true; 
      myTimer = new Timer();
      // The first tick fires at once, then every IntTime seconds: 5 gives ticks at 0, 5000 and
      // 10000 ms on the timer's own thread.
      myTimer.schedule(new TimerTask() {
          @Override 
          public void run() {
              TimerMethod();
          }
      }, 0, IntTime * 1000); 
  }

  private void StopTimer() 
  {  
    try 
    { 	  
    Log.e("Easybook","#### Stop TICK ####");
    // The catch also covers a null myTimer when no timer was ever started, as in onDestroy or
    // ShutDown without one.
    myTimer.cancel();
    } catch (Exception e) { }
    TimerRun = false; 
  }

  private void TimerMethod() 
  {
      //This method is called directly by the timer
      //and runs in the same thread as the timer.
      //We call the method that will work with the UI
      //through the runOnUiThread method.
      runOnUiThread(Timer_Tick);
  }
  
  
  /**
   * CurScr is read when the tick runs on the UI thread, not when it was scheduled.
   */
  private Runnable Timer_Tick = new Runnable() { public void run() { CurScr.Timer(); } }; 

//=======================================================================================================
  
  public void ShutDown()
  {
    Log.e("Easybook","#### CLOSE ME DOWN ####");
    // Timer, server link and GPS are released before finish.
    StopTimer();
    Server.ShutDown();
    mgps.Stop();
    finish();
  }  

//=======================================================================================================

  public void StartGPS()
  {
   mgps.Start();  
  }

  public void StopGPS()
  {
   mgps.Stop();   
  }

//=======================================================================================================

  int VAL (String xstr)
  {
    try
    {
     // Keeps only the leading digits after trimming: 42abc gives 42, while -5 or an empty string
     // leaves nothing to parse and returns 0, as do null and values too large for an int.
     String tmpi = xstr.trim();
     String tmp = "";
    
     for(int n=0; n<tmpi.length();n++)
     {
       char c = tmpi.charAt(n);
       if ((c >= '0') && (c<= '9')) tmp+=c; else break;
     }
    
    return Integer.valueOf(tmp);
    } catch (Exception e) { Log.e("Easybook","VAL " + xstr + " -> EXCP"); return 0; }

  }

  float VALF (String xstr)
  {
    try
    {
     String tmpi = xstr.trim();
     String tmp = "";
    
     for(int n=0; n<tmpi.length();n++)
     {
       char c = tmpi.charAt(n);
       // Minus and dot are accepted anywhere in the leading run: 51.50N gives 51.5, but 1-2 or
       // 1.2.3 fail to parse and return 0.
       if (((c >= '0') && (c<= '9')) || (c=='-') || (c=='.')) tmp+=c; else break;
     }
    
    return Float.valueOf(tmp);
    } catch (Exception e) {  Log.e("Easybook","VAL " + xstr + " -> EXCP"); return 0; }
  }

  
  public void Call() {
	 
	  Dial(CompNum);
	
  }
  
  public void Dial(String pnum){
     
	  String url = "tel:" + pnum;
	  
	  try {
	      // ACTION_CALL places the call directly rather than opening the dialer; if it is refused,
	      // e.g. without call permission, the exception is caught and a toast shows the number
	      // that failed.
	      Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(url));
	      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      startActivity(i);
	      Toast.makeText(this, "Dialing" , Toast.LENGTH_SHORT).show();
	  } catch (Exception ex) {
		  
		      ex.printStackTrace();
		      Toast.makeText(this, "Call Failed "+pnum , Toast.LENGTH_LONG).show();
		      
      }
	 
  }

public int GetStdCol(int c) {
	Resources res = getResources();
	int tc;
	// Codes 1 to 6 pick red, yellow, green, cyan, blue and magenta; any other code gives the
	// general text colour.
	switch (c) {
    case 1:
    	tc = res.getColor(R.color.TextRed);
        break;
    case 2:
    	tc  = res.getColor(R.color.TextYellow);
        break;
    case 3: tc  = res.getColor(R.color.TextGreen); 
    break;   
    case 4: 
    	tc  = res.getColor(R.color.TextCyan);
    break;
    case 5:
    	tc = res.getColor(R.color.TextBlue);
        break;   
    case 6: 
    	tc = res.getColor(R.color.TextMagenta);
    break;
	default:
		tc = res.getColor(R.color.General_Text);
		break;
	}
	
	return tc;
}   


}
