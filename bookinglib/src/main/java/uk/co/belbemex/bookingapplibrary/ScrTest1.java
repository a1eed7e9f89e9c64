/*
 * First screen of a demo chain that runs ScrTest1, ScrTest2, ScrTest3, ScrTest4 and then the
 * splash screen, with any command moving one step on. Ready asks the map fragment for its map
 * asynchronously and fills the address fields at once. The marker and camera are set later in
 * onMapReady, once the map exists. Finish removes the map fragment before the base Finish runs, so
 * the fragment under R.id.map is not left in the fragment manager.
 */
package uk.co.belbemex.bookingapplibrary;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ScrTest1 extends Scr implements OnMapReadyCallback {

private GoogleMap mMap;
	
public int layout() {return R.layout.quickscreen;}
	
public void Ready() {
	// The cast and getMapAsync assume the layout holds a SupportMapFragment with id R.id.map; a
	// missing fragment gives a null here and a NullPointerException on the next line.
	SupportMapFragment mapFragment = (SupportMapFragment) Mi.getSupportFragmentManager().findFragmentById(R.id.map);
	mapFragment.getMapAsync( this );
	//Set Text Fields
		Mi.JobBook.PickUp = Mi.Best;
		setText(R.id.tvAddr1,Mi.Comp.Addr );
		setText(R.id.tvAddr2,Mi.Comp.Town);
		setText(R.id.tvETATime, "ETA 2 Mins");
	} //Ready
	
public void Finish() { 
	SupportMapFragment f = (SupportMapFragment) Mi.getSupportFragmentManager().findFragmentById(R.id.map);
	// The null check lets Finish run even when the fragment was never added or was already
	// removed.
	if(f != null)Mi.getSupportFragmentManager().beginTransaction().remove(f).commit();
	super.Finish();
	} //Finish
	
@Override
public void onMapReady(GoogleMap googleMap) {
	mMap = googleMap;
	// Mi.Comp.Lat and Lon are strings; Double.parseDouble throws on null or non-numeric text, so
	// they must hold decimal degrees such as "50.9".
	double Lat = Double.parseDouble( Mi.Comp.Lat );
	double Lon = Double.parseDouble( Mi.Comp.Lon );
	LatLng PixPoint = new LatLng( Lat,Lon );
	mMap.addMarker(new MarkerOptions().position(PixPoint).title("I'm Here").icon(BitmapDescriptorFactory.fromResource(R.drawable.pinman)));
	// Zoom 15 centres the camera on the company point at street scale.
	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PixPoint, 15));  // Set zoom level
	} //onMapReady
	
public void Command( int Cmd ) {
	setScreen(new ScrTest2());
}
public String ScrName() {return "Where are you";}
}
