/*
 * Live tracking map. Ready asks for the map asynchronously, requests the car location from the
 * server, and starts a timer that repeats the request every 15 timer units. Replies arrive through
 * Update, which redraws the map once it is ready and refreshes the car and status text. UpdateMap
 * always marks the user's GPS position and, when Mi.JobLive.ShowCarOnMap is set, also marks the
 * car and centres on it; otherwise it centres on the user. Finish removes the map fragment inside
 * a try and logs any failure before the base Finish runs.
 */
package uk.co.belbemex.bookingapplibrary;

import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ScrTrakMap extends Scr implements OnMapReadyCallback {

	private GoogleMap mMap;
	
public int layout() {return R.layout.trakmap;}
	
public void Ready() {
	SupportMapFragment mapFragment = (SupportMapFragment) Mi.getSupportFragmentManager().findFragmentById(R.id.map);
	mapFragment.getMapAsync( this );
	// The first location request goes out at once rather than waiting for the first timer tick.
	Mi.Server.RequestCarLoc();
	setTimer(15);
	} //Ready
 
public void Finish() {
	try {
	SupportMapFragment f = (SupportMapFragment) Mi.getSupportFragmentManager().findFragmentById(R.id.map);
	if(f != null)Mi.getSupportFragmentManager().beginTransaction().remove(f).commit();
	} catch(  Exception e ) { Log.e("Easybook", "Error Removing Map"); }
	super.Finish();
	} //Finish
	
@Override
public void onMapReady(GoogleMap googleMap) {
	mMap = googleMap;
	UpdateMap();
	} //onMapReady
	
private void UpdateMap(){
	ClsGps2 GPS = Mi.GPS;
	// Clearing first stops the user and car markers from piling up on each update.
	mMap.clear();
	// Uses the numeric LatitudeF and LongitudeF fields, so no string parsing is needed here.
	LatLng PixPoint = new LatLng( GPS.LatitudeF, GPS.LongitudeF );
	//Create a Marker for the User Position
	mMap.addMarker(new MarkerOptions().position(PixPoint).title("I'm Here").icon(BitmapDescriptorFactory.fromResource(R.drawable.pinman)));
	// When the car is shown, the camera follows the car, not the user; both markers are still
	// drawn.
	if( Mi.JobLive.ShowCarOnMap ){
		//Create a Marker for the Car Position
		mMap.addMarker(new MarkerOptions().position(Mi.JobLive.CarLocPoint ).title("Car").icon(BitmapDescriptorFactory.fromResource(R.drawable.pincar)));  //Show Car Marker
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom( Mi.JobLive.CarLocPoint, 15));  // Set zoom level on Map
	}else{ mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PixPoint, 15)); }
	}

public void Command( int Cmd ) {
// Only the show-info command is handled; any other command leaves this screen open.
if( Cmd == R.id.CmdTrakShowInfo ) {setScreen(new ScrTrakInfo());}
	} //Command
	
public void Update( int StatusCode ){
	// Update can run before onMapReady has set mMap; the map is drawn only once it is ready.
	if( mMap != null ) UpdateMap();
	// Refresh runs even when the map is not ready, so the text stays current either way.
	Refresh();
	}

/**
 * Each tick only sends the request; the map changes when the reply reaches Update.
 */
public void Timer() { Mi.Server.RequestCarLoc(); }
	
public void Refresh() {
	setText( R.id.tvCarDet,Mi.JobLive.Car );
	ImageView imgView = (ImageView) Mi.findViewById(R.id.bannericon);
	setText(R.id.tvbannertext, Mi.JobLive.StatText() );
	// The separate ifs set the banner icon for ARIV, OR or POB; any other status leaves the
	// previous icon in place.
	if( Mi.JobLive.IsStatus( JBStat.ARIV ) ){ imgView.setImageResource(R.drawable.iconarrive); }

	if( Mi.JobLive.IsStatus( JBStat.OR ) ){ imgView.setImageResource(R.drawable.iconor); }
	if( Mi.JobLive.IsStatus( JBStat.POB ) ){ imgView.setImageResource(R.drawable.iconpob);}
	} //Refresh

@Override
public String ScrName() {return "Tracking Map";}
}
