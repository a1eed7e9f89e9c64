package uk.co.belbemex.bookingapplibrary;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Tracks a network fix and a GPS fix side by side and copies one of them into the public Latitude,
 * Longitude and Accuracy fields. A GPS fix, once received, takes priority over network fixes.
 */
public class ClsGps2 {

	public float Accuracy;

	/**
	 * Satellites used in the last GPS fix, from the fix's "satellites" extra; -1 until one comes.
	 */
	public int UsedSatellites = -1;

	public String Longitude;
	public String Latitude;
	public float LatitudeF;
	public float LongitudeF;

	private String NETLatitude;
	private String NETLongitude;
	private String GPSLatitude;
	private String GPSLongitude;
	private float NETAccurate;
	private float GPSAccurate;
	public String Provider;
	/**
	 * Source of the public fields: 0 is none or last-known, 1 is network, 2 is GPS. Once set to 2
	 * it stays 2, so network fixes stop replacing the public fields.
	 */
	private int Prov;

	public enum SigState { NoDevice, Disabled, Unknown, Ready, NoSats, NoLock, Locked };
	public SigState GPSStatus = SigState.Unknown;
	private InfGps2 mListener = null;
	final LocationManager locationManager;

	ClsGps2(Context mContext) {
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		ClearData();
	}

	/**
	 * The per-provider strings start empty so the first formatted fix always differs from them and
	 * is accepted.
	 */
	private void ClearData()
	{
		Longitude = "";
		Latitude = "";
		NETLongitude = "";
		NETLatitude = "";
		GPSLongitude = "";
		GPSLatitude = "";
		Provider = "Non";
		Prov = 0;
		Accuracy = 0;
	}

	/**
	 * Must be called before any fix arrives; Update calls the listener without a null check.
	 */
	public void registerListener(InfGps2 Listener) {
		mListener = Listener;
	}

	public String SigText(SigState State) {
		return State.name();
	}

	/**
	 * Needs the location permission. The network provider is polled at most every 5000 ms and GPS
	 * as often as it reports, both with no minimum distance.
	 */
	public void Start()
	{
		Log.i("ClsGPS", "STARTING GPS2");

		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, locationListenerN);
		else
			Log.e("ClsGPS", "No NET Location");

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			GPSStatus = SigState.Ready;
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerG);
		} else {
			GPSStatus = SigState.Disabled;
			Log.e("ClsGPS", "No GPS");
		}

		// Check last known locations
		getLastKnownLoaction(false);
	}

	/**
	 * With false, disabled providers are included, so cached fixes from every provider are
	 * considered; the newest wins.
	 */
	private void getLastKnownLoaction(boolean enabledProvidersOnly)
	{
		long besttime = 0;
		List<String> providers = locationManager.getProviders(enabledProvidersOnly);
		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location == null) {
				continue;
			}
			if (location.getTime() > besttime)
			{
				besttime = location.getTime();
				// Only taken while no live fix has been published.
				if (Prov == 0)
				{
					Log.e("ClsGPS", "Better Last Prov=" + provider);
					Publish(Text(location.getLatitude()), Text(location.getLongitude()), location.getAccuracy(), "Last", 0);
				}
			}
		}
	}

	public void Stop()
	{
		Log.i("ClsGPS", "STOPPING GPS2");
		locationManager.removeUpdates(locationListenerN);
		locationManager.removeUpdates(locationListenerG);
		GPSStatus = SigState.Unknown;
	}

	/**
	 * Four decimal places is roughly 11 m of latitude; fixes that round to the same text count as
	 * no movement. Locale.US keeps the '.' whatever the phone's language.
	 */
	private String Text(double Deg) {
		return String.format(Locale.US, "%.4f", Deg);
	}

	private void Publish(String Lat, String Lon, float Acc, String Prv, int Pv)
	{
		Latitude = Lat;
		Longitude = Lon;
		LatitudeF = Func.VALF(Lat);
		LongitudeF = Func.VALF(Lon);
		Accuracy = Acc;
		Provider = Prv;
		Prov = Pv;
	}

	/**
	 * Tells the listener whether the public fields now hold a GPS fix.
	 */
	private void Update()
	{
		Log.i("ClsGPS", "Location Update");
		mListener.LocationChanged(Prov == 2);
	}

	public interface InfGps2 {
		void LocationChanged(boolean isGPS);
	}

	LocationListener locationListenerN = new LocationListener() {

		public void onLocationChanged(Location location) {
			String tLatitude = Text(location.getLatitude());
			String tLongitude = Text(location.getLongitude());

			if (!tLatitude.contentEquals(NETLatitude) || !tLongitude.contentEquals(NETLongitude))
			{
				NETLatitude = tLatitude;
				NETLongitude = tLongitude;
				NETAccurate = location.getAccuracy();
				Log.i("ClsGPS", "NET New Location " + NETLatitude + "," + NETLongitude + " + " + NETAccurate);

				// GPS priority: a network fix is stored but not published once GPS has supplied one.
				if (Prov != 2)
				{
					Publish(NETLatitude, NETLongitude, NETAccurate, "NET", 1);
					Update();
				}
			}
		}

		public void onProviderDisabled(String provider) { }

		public void onProviderEnabled(String provider) { }

		public void onStatusChanged(String provider, int status, Bundle extras) { }
	};

	LocationListener locationListenerG = new LocationListener() {

		public void onLocationChanged(Location location) {
			// A fix without extras keeps the last count.
			Bundle Extras = location.getExtras();
			if (Extras != null) UsedSatellites = Extras.getInt("satellites", UsedSatellites);
			GPSStatus = SigState.Locked;

			String tLatitude = Text(location.getLatitude());
			String tLongitude = Text(location.getLongitude());

			if (!tLatitude.contentEquals(GPSLatitude) || !tLongitude.contentEquals(GPSLongitude))
			{
				GPSLatitude = tLatitude;
				GPSLongitude = tLongitude;
				GPSAccurate = location.getAccuracy();
				Log.i("ClsGPS", "GPS New Location " + GPSLatitude + "," + GPSLongitude + " + " + GPSAccurate);
				Publish(GPSLatitude, GPSLongitude, GPSAccurate, "GPS", 2);
				Update();
			}
		}

		public void onProviderDisabled(String provider) { GPSStatus = SigState.Disabled; }

		public void onProviderEnabled(String provider) { }

		public void onStatusChanged(String provider, int status, Bundle extras) { }
	};
}
