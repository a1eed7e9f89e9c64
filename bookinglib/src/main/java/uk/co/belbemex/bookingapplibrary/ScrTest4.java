/*
 * Demo tracking map for a car that has picked the customer up. Ready asks for the map
 * asynchronously and sets the car and banner text straight away; onMapReady stores the map and
 * draws it through UpdateMap. Finish removes the map fragment inside a try, so a failure during
 * removal is only logged and the base Finish still runs. Any command ends the demo chain on the
 * splash screen.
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

public class ScrTest4 extends Scr implements OnMapReadyCallback {

	private GoogleMap mMap;
public int layout() { return R.layout.trakmap; }
public void Ready() {
	//Start Map
	SupportMapFragment mapFragment = (SupportMapFragment) Mi.getSupportFragmentManager().findFragmentById(R.id.map);
	// getMapAsync returns at once; the map is drawn only when onMapReady is called back.
	mapFragment.getMapAsync( this );
	//Car Details
	setText(R.id.tvCarDet,"Black BMW Series 6");
	ImageView imageView = (ImageView) Mi.findViewById(R.id.bannericon);
	// The banner text and the picked-up icon are set together so the two always match.
	setText(R.id.tvbannertext,"Picked Up Customer"); imageView.setImageResource(R.drawable.iconpob);
		
	} //Ready 
@Override
public void Finish() {
	// Errors from the fragment manager are caught here so that super.Finish below always runs.
	try {
		SupportMapFragment f = (SupportMapFragment) Mi.getSupportFragmentManager().findFragmentById(R.id.map);
		if(f != null)Mi.getSupportFragmentManager().beginTransaction().remove(f).commit();
		} catch(  Exception e ) { Log.e("Easybook", "Error Removing Map"); }
	super.Finish();
	}
public void Command( int Cmd ) {
	// This is the last screen in the chain, so every command returns to the splash screen.
	setScreen(new ScrSplash());
	}
	
@Override
public void onMapReady(GoogleMap googleMap) {
	mMap = googleMap;
	UpdateMap();
	} //onMapReady
	
/**
 * Requires mMap to be set, which onMapReady does before calling it.
 */
private void UpdateMap(){
	// Clearing first means a repeated call replaces the car marker instead of adding a second one.
	mMap.clear();
	// The car pin is placed at the company coordinates, parsed from strings; non-numeric text
	// throws NumberFormatException.
	double Lat = Double.parseDouble( Mi.Comp.Lat );
	double Lon = Double.parseDouble( Mi.Comp.Lon );
	LatLng PixPoint = new LatLng( Lat,Lon  );
	
	int DrawIcon = R.drawable.pincar; 
	mMap.addMarker(new MarkerOptions().position(PixPoint).title("Car").icon(BitmapDescriptorFactory.fromResource(DrawIcon)));
		
	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PixPoint, 15));  // Set zoom level for this Map
	
	} //UpdateMap

@Override
public String ScrName() { return "Tracking Map";}
}
