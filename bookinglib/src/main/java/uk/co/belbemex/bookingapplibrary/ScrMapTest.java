/*
 * Shows a map centred on the device position with two markers. Ready asks the layout's map
 * fragment for the map asynchronously. onMapReady then marks the GPS position, adds a car marker
 * 0.002 degrees of longitude east of it, and moves the camera there at zoom 15.
 */
package uk.co.belbemex.bookingapplibrary;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ScrMapTest extends Scr implements OnMapReadyCallback {


    private GoogleMap mMap;

    public int layout() {
        return R.layout.testmap;
    }


    public void Ready() {

        SupportMapFragment mapFragment = (SupportMapFragment) Mi.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady on this object, so mMap is null until then.
        mapFragment.getMapAsync(this);

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Mark the current position, add a car next to it and move the camera

        LatLng UserPos = new LatLng(Mi.GPS.LatitudeF, Mi.GPS.LongitudeF);

        mMap.addMarker(new MarkerOptions().position(UserPos)
                .title("I'm Here").icon(BitmapDescriptorFactory.fromResource(R.drawable.pinman)));

        // Only the longitude is shifted. At latitude 51 degrees, 0.002 degrees is roughly 140 m.
        LatLng DP = new LatLng(Mi.GPS.LatitudeF,Mi.GPS.LongitudeF+0.002f);

        mMap.addMarker(new MarkerOptions().position(DP)
                .title("Car").icon(BitmapDescriptorFactory.fromResource(R.drawable.pincar)));

        float Zoom = 15.0f;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(UserPos, Zoom));

    }


    public String ScrName() {
        return "Map Test";
    }


}
