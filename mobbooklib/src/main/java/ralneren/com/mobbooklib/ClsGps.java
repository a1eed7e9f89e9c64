/*
 * Tracks the device position from both the network and GPS providers and keeps it in public
 * display fields plus a static last-accepted fix. Start registers a satellite-status listener and
 * two location listeners, and Stop removes them and resets the static flags. Each incoming fix is
 * judged by isBetterLocation against the static Location, which all instances share. An accepted
 * fix updates coordinates, GeoPoint, provider name and Icon, and then the registered InfGps is
 * notified. Status callbacks only rewrite status strings and set Updated.
 */
package ralneren.com.mobbooklib;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;

public class ClsGps {
	// Load Interface
	public interface InfGps {
		public void LocationChanged();
		
		public void GpsReady();
		
		public void StatusUpdate(String status);
	}
	
	public static enum SigState {NoDevice, Disabled, Unknown, Ready, NoSats, NoLock, Locked}
	
	public boolean Updated;
	/**
	 * These flags are static, so every instance reads and resets the same values. While GPSGood is
	 * true, isBetterLocation stops comparing fixes.
	 */
	public static boolean GOTLocation,GPSGood,NETGood;
	
	final android.location.LocationManager locationManager;
    private InfGps mListener=null;
    
    public int Satellites=-1;
    public int UsedSatellites=-1;
    public String SatStatus; 
    public String StatusNetwork;
    public String StatusGPS;
    public String CurProvider;
    public int Icon;
    public String Latitude;
    public String Longitude;
    /**
     * Static and null until the first fix, so whichever provider reports first is accepted
     * unconditionally. Stop does not clear it, so after a restart new fixes are compared against
     * the old one.
     */
    private static Location Location;
    public float Bearing;
    public float Speed;
    public GeoPoint GPoint;
    
    SigState GPSStatus;
    SigState NETStatus;
   
    
  	/**
  	 * Resetting the static flags here also clears them for any other live instance.
  	 */
  	ClsGps (android.location.LocationManager MLocationManager){
  		locationManager=MLocationManager;
  		
  		Satellites=0;
  		UsedSatellites=0;
  		SatStatus="Offline";
  		StatusGPS="Offline";
  		StatusNetwork="Offline";
  		CurProvider="None";
  		Icon=1;
  		Latitude="";
  		Longitude="";
  		GPSGood=false;
  		NETGood=false;
  		GOTLocation=false;
  		GPSStatus=SigState.Unknown;
  		NETStatus=SigState.Unknown;
  	}
  	
  	public void registerListener(InfGps listener) {
  		mListener=listener;
  	}
  	
	/**
	 * The zero time and distance arguments request every update the provider produces.
	 */
	public void Start(){
		// Start Loading Location data
      SatStatus="Starting";
      locationManager.addGpsStatusListener(gpsStatusListener);
        
		StatusNetwork="Starting";
		locationManager.requestLocationUpdates(
					android.location.LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerN);
		
		StatusGPS="Starting";
		locationManager.requestLocationUpdates(
					android.location.LocationManager.GPS_PROVIDER, 0, 0, locationListenerG);
	}

	
	public void Stop(){
		// Stop Loading Location data
		locationManager.removeUpdates(locationListenerN);
		locationManager.removeUpdates(locationListenerG);
		locationManager.removeGpsStatusListener(gpsStatusListener);
		
		GPSStatus=SigState.Unknown;
		NETStatus=SigState.Unknown;
		
		GPSGood=false;
  		NETGood=false;
  		GOTLocation=false;
	}

	// Got Satellite List
	GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			// Satellites are counted from a fresh GpsStatus snapshot. Passing null lets the
			// location manager allocate the object.
			if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS ||	 event == GpsStatus.GPS_EVENT_FIRST_FIX) {
				GpsStatus status = locationManager.getGpsStatus(null);
				Iterable<GpsSatellite> satellites = status.getSatellites();
				int tSatellites = 0;
				int tUsedSatellites = 0;
			
				for(GpsSatellite StSat: satellites) {
					if(StSat.usedInFix()){
						tUsedSatellites++;
					}
					tSatellites++;
				}
				// The log prints the old counts because it runs before the assignments; a change
				// from 3/7 to 4/8 logs "Listen 3/7".
				if((Satellites!=tSatellites)||(UsedSatellites!=tUsedSatellites)){
					Log("Listen "+UsedSatellites+"/"+Satellites+ " Satellites");
					Satellites=tSatellites;
					UsedSatellites=tUsedSatellites;
				}
				SatStatus=UsedSatellites+"/"+Satellites+ " Satellites";
				
			} else if (event == GpsStatus.GPS_EVENT_STARTED) {
				Log("In onGpsStatusChanged event: Starting");
				SatStatus="Online";
			}
			// This is a separate if rather than an else branch, so it runs after the checks above
			// for a stop event.
			if (event == GpsStatus.GPS_EVENT_STOPPED) {
				Satellites=0;
				UsedSatellites=0;
				SatStatus="Offline";
				Log("In onGpsStatusChanged event: Stopping");
			}
		}
	};
	
 // Define a listener that responds to location updates
    LocationListener locationListenerG = new LocationListener() {
        public void onLocationChanged(Location location) {
        	// The previous value is kept so that GpsReady fires only on the false-to-true
        	// transition.
        	boolean tGPSGood=GPSGood;
        	boolean tNewLoc=false;
        	try{
        		// A fix without an extras bundle counts as one with no satellites.
        		int tSatellites=location.getExtras()==null ? 0 : location.getExtras().getInt("satellites");
        		
        		// GPSGood is latched here once a fix reports three or more satellites. Only Stop
        		// or onProviderDisabled clears it.
        		if(tSatellites>2)GPSGood=true;
        		if(tSatellites>0){
        			GPSStatus=SigState.Locked;
        		}else{
        			GPSStatus=SigState.NoSats;
        		}
        		
	            Log("Location changed! Speed = "+location.getSpeed()+" & Satellites = "+tSatellites);
	            
	            boolean isBetter = isBetterLocation(location, Location,true);
	            if(isBetter){
		            double lat= location.getLatitude();
		            double lng= location.getLongitude();
		            // Degrees are scaled to integer microdegrees and the cast truncates toward
		            // zero; for example, 59.1234567 becomes 59123456.
		            GPoint =new GeoPoint((int)(lat*1e6),(int)(lng*1e6));
		            Bearing=location.getBearing();
		            Speed=location.getSpeed();
		            String tLatitude=String.format("%.4f",lat);
		            String tLongitude=String.format("%.4f",lng);
		            // Coordinates are compared after rounding to four decimals. A move that leaves
		            // both strings unchanged still updates Location and GPoint but does not call
		            // LocationChanged.
		            if((!tLatitude.contentEquals(Latitude))||(!tLongitude.contentEquals(Longitude))){
		            	Latitude=tLatitude;
		            	Longitude=tLongitude;
		            	tNewLoc=true;
		            }
		            Log("Set to new location");
		            Location=location;
		            CurProvider="GPS";
		            Icon=5;
	            }
	            
	    		// This runs whether or not the fix was accepted, so a rejected fix still marks the
	    		// provider OK and sets GOTLocation.
	    		StatusGPS="OK "+tSatellites+" Sats";
	    		Updated=true;

	    		GOTLocation=true;
	            if((mListener!=null)&&(tGPSGood!=true)&&(GPSGood==true)) {
	            	mListener.GpsReady();
                }
	            if((mListener!=null)&&(tNewLoc)) {
	            	mListener.LocationChanged();
                }
        	}catch(Exception exc){
        		// Any exception, including one thrown by the listener callbacks, is caught so the
        		// provider callback returns normally.
        		Log(exc.getMessage());
        	}
        }
        
        public void onStatusChanged(String provider, int status, Bundle extras) {
        	StatusGPS=GetStatus(status);
        	Log("GPS Status "+StatusGPS);
            Updated=true;
        }
        
        public void onProviderEnabled(String provider) {
        	Log("GPS Enabled Prov");
        	StatusGPS="Enabled";
            Updated=true;
            GPSStatus=SigState.Ready;
        }
        
        public void onProviderDisabled(String provider) {
        	Log("GPS Disabled Prov");
        	StatusGPS="Disabled";
            Icon=0;
            Updated=true;
            GPSGood=false;
            GPSStatus=SigState.Disabled;
        }
    };
    
 // Define a listener that responds to location updates
    LocationListener locationListenerN = new LocationListener() {
        public void onLocationChanged(Location location) {
        	boolean tNewLoc=false;
        	// A snapshot is taken so that GpsReady fires only on the first network fix after
        	// NETGood was false.
        	boolean tNETGood=NETGood;
        	try{
	            // The satellites extra is read only for the log line.
	            Log("Location changed! Speed = "+location.getSpeed()+" & Satellites = "+(location.getExtras()==null ? 0 : location.getExtras().getInt("satellites")));
	            // Passing false means network fixes skip the two-minute time checks. Once GPSGood
	            // is true, they are always rejected.
	            boolean isBetter = isBetterLocation(location, Location,false);
	            if(isBetter){
		            double lat= location.getLatitude();
		            double lng= location.getLongitude();
		            Bearing=location.getBearing();
		            Speed=location.getSpeed();
		            GPoint =new GeoPoint((int)(lat*1e6),(int)(lng*1e6));
		            // Unlike the GPS path, the strings are overwritten without comparison, and any
		            // accepted network fix counts as a new location.
		            Latitude=String.format("%.4f",lat);
		            Longitude=String.format("%.4f",lng);
		            NETStatus=SigState.Locked;
		            Log("Set to new location");
		            Location=location;
		            CurProvider="Network";
		            Icon=4;
		            tNewLoc=true;
		            Log("Setting Location From Network "+Latitude+" "+Longitude);
	            }
	            
	    		StatusNetwork="OK";
	            Updated=true;
	    		// This is set even when the fix was rejected, and GPSGood is left unchanged.
	    		NETGood=true;
	    		GOTLocation=true;
	    		
	            if((mListener!=null)&&(tNETGood!=true)) {
	            	mListener.GpsReady();
                }
	            if((mListener!=null)&&(tNewLoc)) {
	            	mListener.LocationChanged();
                }
        	}catch(Exception exc){
        		Log(exc.getMessage());
        	}
        }
        
        public void onStatusChanged(String provider, int status, Bundle extras) {
        	StatusNetwork=GetStatus(status);
        	Log("NET Status "+StatusNetwork);
            Updated=true;
        }
        
        public void onProviderEnabled(String provider) {
        	Log("NET Enabled Prov");
        	StatusNetwork="Enabled";
            Updated=true;
            NETStatus=SigState.Ready;
        }
        
        public void onProviderDisabled(String provider) {
        	Log("NET Disabled Prov");
        	StatusNetwork="Disabled";
            Icon=0;
            Updated=true;
            NETStatus=SigState.Disabled;
        }
    };

    /**
     * Maps the provider status codes to text; any other value gives "BAD STATE".
     */
    private String GetStatus(int status){
    	String ret;
    	switch(status){
    		case LocationProvider.OUT_OF_SERVICE:
    	  		ret="Out Of Service";
    	  		break;
        	case LocationProvider.TEMPORARILY_UNAVAILABLE:
	    	    ret="Unavailable";
	    	    break;
	    	case LocationProvider.AVAILABLE:
	    	    ret="Available";
	    	    break;
	    	default:
	    	    ret="BAD STATE";
    	}
    	return ret;
    }
    
    /**
     * The IsGPS parameter is reused as the result. With no previous fix it returns true. While
     * GPSGood is true it returns the argument unchanged: true for GPS fixes and false for network
     * fixes. Otherwise the fixes are compared by timeliness and accuracy.
     */
    protected static boolean isBetterLocation(Location location, Location currentBestLocation,boolean IsGPS) {
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        IsGPS=true;
    	}
	    else{
		    if(!GPSGood){
			    // Check whether the new location fix is newer or older
			    long timeDelta = location.getTime() - currentBestLocation.getTime();
			    // With TWO_MINUTES at 120000 ms, a GPS fix 150000 ms newer is accepted at once,
			    // and one 150000 ms older is rejected before accuracy is checked.
			    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			    boolean isNewer = timeDelta > 0;
			    
			    if(IsGPS){
			    	// GPS tests only 
				    if (isSignificantlyNewer) {
				    	return true;
				    // If the new location is more than two minutes older, it must be worse
				    }else if (isSignificantlyOlder) {
				    	return false;
				    }
			    }
			
			    // Check whether the new location fix is more or less accurate
			    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				// Suppose the new fix is newer with 300 m accuracy and the old one has 50 m. The
				// delta of 250 exceeds 200, so the fix is rejected even from the same provider.
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;
			
				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(),
				        currentBestLocation.getProvider());
			
				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate) {
				    IsGPS=true;
				} else if (isNewer && !isLessAccurate) {
				    IsGPS=true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
				    IsGPS=true;
				}else{
					IsGPS=false;
				}
			}
			// Once GPS is good, GPS fixes always win and network fixes never do
		}
	    return IsGPS;
	}
    
    // Checks whether two providers are the same
    private static boolean isSameProvider(String provider1, String provider2) {
	    // Two null providers count as the same, and a null never matches a non-null one.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
    
	/**
	 * This is in milliseconds, the unit of Location.getTime.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	
	// Logging is disabled in this build
	private static void Log(String message){
		if(message!=null){
			message.length();
		}
	}
}
