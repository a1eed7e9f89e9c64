/*
 * Tracks device position from the network and GPS location providers and publishes one current fix
 * through public fields. Start registers two LocationListeners and a GPS status listener, then
 * seeds the fields from the newest last-known location. Each listener keeps its own provider's
 * coordinates and copies them into the shared current fields through SetNetLoc or SetGpsLoc, which
 * then notify the registered InfGps2. Once a GPS fix has been published, later network fixes are
 * still recorded but no longer replace the current fields. Stop unregisters all three listeners.
 */
package ralneren.com.mobbooklib;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.util.Iterator;
import java.util.List;

public class ClsGps2 {

	public float Bearing;
	public float Speed;
	public float Accuracy;
	
	public int Satellites = -1;
	public int UsedSatellites = -1;
	
	public boolean GPSEnabled;
	public boolean NETEnabled;
	
	public String Longitude;
	public String Latitude;
	
	public String NETLatitude;
	public String NETLongitude;
	public String GPSLatitude;
	public String GPSLongitude;
	public float NETBearing;
	public float NETSpeed;
	public float NETAccurate;
	public float GPSBearing;
	public float GPSSpeed;
	public float GPSAccurate;
	public int SatCount;
	public String Provider;
	/**
	 * Source of the published fix: 0 none, 1 network, 2 GPS. Only ClearData, called from the
	 * constructors, sets it back to 0, so Stop and Start keep a GPS preference already set.
	 */
	private int Prov;
	public GeoPoint GPoint;
	private GeoPoint GPSGPoint;
	private GeoPoint NETGPoint;
	
	
  public enum SigState { NoDevice, Disabled, Unknown, Ready, NoSats, NoLock, Locked };		
  /**
   * These start at Unknown and are set to Unknown again by ClearData and Stop; no other shown code
   * assigns them.
   */
  SigState GPSStatus = SigState.Unknown;
  SigState NETStatus = SigState.Unknown;
  /**
   * Null until registerListener is called. Update calls it without a check, so a listener must be
   * registered before Start delivers a fix.
   */
  private InfGps2 mListener = null;
  final LocationManager locationManager;
  
  ClsGps2(Context mContext) {
	  
  	  locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	  ClearData();
	
  }
	
  ClsGps2(LocationManager  mLOCMan) {
	  
  	  locationManager = mLOCMan;
	  ClearData();
	
  }
  
  /**
   * Empty strings are the baseline that the listeners' contentEquals checks compare against, so
   * the first real fix always counts as new.
   */
  private void ClearData() 
  {
	  Longitude = "";
	  Latitude = "";
	  GPSStatus = SigState.Unknown;
	  NETStatus = SigState.Unknown;
	  NETLongitude = "";
	  NETLatitude  = "";
	  GPSLongitude = "";
	  GPSLatitude = "";
	  Provider="Non";
	  Prov = 0;
	  Accuracy = 0;
	  SatCount = 0;
  }
  public void registerListener(InfGps2 Listener) {
	  
	  mListener = Listener;
	  
  }
  /**
   * Each provider is registered only if enabled at this moment. Network updates come at most every
   * 5000 ms and GPS updates as often as delivered, both with a 0 m minimum distance.
   */
  public void Start()
  {
		 Log.i("ClsGPS", "STARTING GPS2");
		 
	     if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
	    	 NETEnabled=true;
	    	 
	    	 locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, locationListenerN );
	     }
	     else
	     {
	    	 NETEnabled=false;
	    	 Log.e("ClsGPS", "No NET Location");
	     }
		 
	     
	     if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	    	 GPSEnabled=true;
	    	 
	    	 locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerG );
	    	     locationManager.addGpsStatusListener(gpsStatusListener);
	     }
	     else
	     {
	    	 GPSEnabled=false;
	    	 Log.e("ClsGPS", "No GPS");
	     }

	     // Check last known locations 
	     getLastKnownLoaction(false);

  }
  /**
   * Passing false to getProviders lists every provider, disabled ones too, and the loop keeps the
   * location with the greatest time. A cached fix replaces the current fields only when its
   * 4-decimal text differs from the stored network coordinates, and it never writes NETLatitude or
   * NETLongitude. Prov is left unchanged.
   */
  private void getLastKnownLoaction(boolean enabledProvidersOnly)
  {
      long besttime=0;
      String tLatitude;
      String tLongitude;
      
      List<String> providers = locationManager.getProviders(enabledProvidersOnly);
      Log.e("ClsGPS","Check Last Known");
      for (String provider : providers) {
              Log.e("ClsGPS","Prov=" + provider);
              Location location = locationManager.getLastKnownLocation(provider);
              if (location == null) {
                  continue;
              }
              Log.e("ClsGPS","Prov="+provider +" T=" + location.getTime());
              // besttime starts at 0, so the first non-null location is always taken. After that
              // only a strictly newer time wins.
              if(location.getTime() > besttime || besttime == 0)
              {
                besttime=location.getTime();
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                
                tLatitude=String.format("%.4f", lat);
            	tLongitude=String.format("%.4f", lng);
            	
            	// GeoPoint takes integer microdegrees: 51.50735 becomes 51507350.
            	NETGPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
                
            	// Also runs while NETLatitude is still empty, so any cached location gets
            	// published.
            	if(!tLatitude.contentEquals(NETLatitude) || !tLongitude.contentEquals(NETLongitude))
            	{	
            	    Log.e("ClsGPS","Better Last Prov=" + provider + " Lat=" + tLatitude);
            		Latitude = tLatitude;
            		Longitude = tLongitude;
            		NETAccurate = location.getAccuracy();
                	
                	GPoint = NETGPoint;
            		Bearing = 0;
            		Speed = 0;
            		Accuracy = location.getAccuracy();
            		SatCount = 0;
            		// Marks the fields as coming from a cached location. Bearing, speed and
            		// satellite count are zeroed because they are not copied from it.
            		Provider="Last";
            	}
              }
      }
	 
  }
  
  /**
   * Listeners are removed even if Start never registered them. Published coordinates stay as they
   * were.
   */
  public void Stop()
  {
	  
	  Log.i("ClsGPS", "STOPPING GPS2");

	  locationManager.removeUpdates(locationListenerN);
	  locationManager.removeUpdates(locationListenerG);
	  locationManager.removeGpsStatusListener(gpsStatusListener);

	  GPSStatus = SigState.Unknown;
	  NETStatus = SigState.Unknown;
  }
  
  /**
   * Tells the listener whether the current fields came from GPS (Prov 2) or not.
   */
  private void Update()
  {
	  Log.i("ClsGPS", "Location Update" );
	  
	  if( Prov == 2)
	  {
		  mListener.LocationChanged(true);
	  }
	  else
	  {
		  mListener.LocationChanged(false);
		  
	  }
	  
	  
  }
  
  private void SetNetLoc()
  {
		GPoint = NETGPoint;
		Latitude = NETLatitude;
		Longitude = NETLongitude;
		Bearing = NETBearing;
		Speed = NETSpeed;
		Accuracy = NETAccurate;
		SatCount = 0;
		Provider="NET";
		Prov=1;
		Update();
  }
  
  /**
   * SatCount takes UsedSatellites, which is -1 until the first satellite status event.
   */
  private void SetGpsLoc()
  {
	GPoint = GPSGPoint;
	Latitude = GPSLatitude;
	Longitude = GPSLongitude;
	Bearing = GPSBearing;
	Speed = GPSSpeed;
	Accuracy = GPSAccurate;
	SatCount = UsedSatellites;
	Provider="GPS";
	Prov=2;
	Update();
  }

  /**
   * Maps a LocationProvider status constant to a label. Any other value gives "BAD STATE".
   */
  private String GetStatus(int Status)
  {
	  String Output;
	  
	  switch (Status)
	  {
	   case LocationProvider.AVAILABLE:Output="Available"; break;
	   case LocationProvider.OUT_OF_SERVICE:Output="Out Of Service"; break;
	   case LocationProvider.TEMPORARILY_UNAVAILABLE:Output="Unavailable"; break;
	   default: Output="BAD STATE";
	  }

	  return Output;
  }
  public interface InfGps2 {
	  void LocationChanged(boolean isGPS);
	  }
  
  /**
   * Network listener: it records a fix only when its coordinates, rounded to 4 decimals, differ
   * from the last stored network fix. It publishes that fix only while GPS has not taken over.
   */
  LocationListener locationListenerN = new LocationListener() {
	  
	    public void onLocationChanged(Location location) {
	    	
	    	String tLatitude;
	    	String tLongitude;
	    	
	        double lat = location.getLatitude();
	        double lng = location.getLongitude();
	        
	        // Rounding makes moves smaller than about 0.00005 degrees look unchanged: 51.50731 and
	        // 51.50734 both give "51.5073".
	        tLatitude=String.format("%.4f", lat);
        	tLongitude=String.format("%.4f", lng);

	    	// The point is rebuilt on every fix, even one that is rejected as unchanged. A later
	    	// SetNetLoc therefore uses the newest point.
	    	NETGPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));

	        if(!tLatitude.contentEquals(NETLatitude) || !tLongitude.contentEquals(NETLongitude))
	        {	
		        NETLatitude = tLatitude;
		        NETLongitude = tLongitude;

		        NETBearing = location.getBearing();
		        NETSpeed = location.getSpeed();
		        NETAccurate = location.getAccuracy();

		        Log.i("ClsGPS", "NET New Location " + NETLatitude + "," + NETLongitude + " + " + NETAccurate );
		        
		        // After the first GPS fix sets Prov to 2, network fixes only update the NET
		        // fields.
		        if(Prov != 2)
		    	{
		        	SetNetLoc();
		    	}
	        }
	        else
	        Log.i("ClsGPS", "NET Location " + NETLatitude + "," + NETLongitude + " + " + NETAccurate );
	    }

	    public void onProviderDisabled(String provider) {
   	    	
   	    	NETEnabled=false;	        	

   	    	Log.i("ClsGPS", "NET DISABLED !! " + provider );
	       
	    }

	    public void onProviderEnabled(String provider) {
	        
	    	NETEnabled=true;
	    	
	    	Log.i("ClsGPS", "NET ENABLED " + provider );
	    }

	    public void onStatusChanged(String provider, int status, Bundle extras) {

		    	switch(status)
		    	{	
		    	case LocationProvider.OUT_OF_SERVICE: 
	
		    		Log.i("ClsGPS", "NET Out Of Service");
	
		    	case LocationProvider.TEMPORARILY_UNAVAILABLE:
		    	
		    		Log.i("ClsGPS", "NET Unavailable " + provider );
		    		
		    	case LocationProvider.AVAILABLE:
		    		
		    		Log.i("ClsGPS", "NET Available " + provider );
		    	}

	    }
	  };

	  /**
	   * GPS listener: it uses the same 4-decimal change test as the network listener, but always
	   * publishes because GPS takes priority.
	   */
	  LocationListener locationListenerG = new LocationListener() {
		  
		    public void onLocationChanged(Location location) {
		    	
		    	if (location.getExtras() != null) location.getExtras().getInt("satellites");
		    	
		    	String tLatitude;
		    	String tLongitude;

		        double lat = location.getLatitude();
		        double lng = location.getLongitude();
	
		        tLatitude=String.format("%.4f", lat);
	        	tLongitude=String.format("%.4f", lng);
	        	
	    		GPSGPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));

	    		if(!tLatitude.contentEquals(GPSLatitude) || !tLongitude.contentEquals(GPSLongitude))
		        {	
			        GPSLatitude = tLatitude;
			        GPSLongitude = tLongitude;

		    		GPSBearing = location.getBearing();
			        GPSSpeed = location.getSpeed();
			        GPSAccurate = location.getAccuracy();

			        
		    		Log.i("ClsGPS", "GPS New Location " + GPSLatitude + "," + GPSLongitude + " + " + GPSAccurate);
		    		
		    		// Sets Prov to 2 and calls the listener with true.
		    		SetGpsLoc();		        	
		    	}
	    		else
			    	Log.i("ClsGPS", "GPS Location " + GPSLatitude + "," + GPSLongitude + " + " + GPSAccurate);
		    }

		    public void onProviderDisabled(String provider) {
    	    	
		    	GPSEnabled=false;	        	

    	    	Log.e("ClsGPS", "GPS DISABLED !! " + provider);
		       
		    }

		    public void onProviderEnabled(String provider) {
		        
		    	GPSEnabled=true;
		    	
		    	Log.i("ClsGPS", "GPS ENABLED " + provider );
		    }

		    public void onStatusChanged(String provider, int status, Bundle extras) {

			    	switch(status)
			    	{	
			    	case LocationProvider.OUT_OF_SERVICE: 
		
			    		Log.i("ClsGPS", "GPS Out Of Service");
		
			    	case LocationProvider.TEMPORARILY_UNAVAILABLE:
			    	
			    		Log.i("ClsGPS", "GPS Unavailable " + provider );
			    		
			    	case LocationProvider.AVAILABLE:
			    		
			    		Log.i("ClsGPS", "GPS Available " + provider );
			    	}

		    }
	};
	
	/**
	 * Counts visible satellites and those used in the fix, and stores the totals only when either
	 * changes.
	 */
	GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener()  {
		 
		
		public void onGpsStatusChanged(int event) {
			int tSatellites = 0;
			int tUsedSatellites = 0;
			
			// Satellite data is available after these two events.
			if((event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) || (event == GpsStatus.GPS_EVENT_FIRST_FIX))
			{
				// Passing null makes getGpsStatus create a new GpsStatus instead of filling an
				// existing one.
				GpsStatus status = locationManager.getGpsStatus(null);
				
	        	Iterable<GpsSatellite> sats = status.getSatellites();
	        	Iterator<GpsSatellite> i = sats.iterator();
				
	        	while (i.hasNext()) {
	        	  GpsSatellite satellite = i.next();

                    if(satellite.usedInFix())
	                tUsedSatellites++;

                    tSatellites++;

	        	} 
	            
	        	// Both fields start at -1, so the first counted event always stores values, even
	        	// zero satellites.
	        	if(Satellites != tSatellites || UsedSatellites != tUsedSatellites)
	        	{
				  Satellites= tSatellites;
				  UsedSatellites = tUsedSatellites;
				  
		            
				  Log.i("ClsGPS", "Listen "+ UsedSatellites +"/" + Satellites +" Satellites");
	        	}
	                  
			}
			 
		}
	};

}
