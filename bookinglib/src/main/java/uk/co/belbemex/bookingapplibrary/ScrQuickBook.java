/*
 * Pick-up screen. The best known address becomes the booking's pick-up, and a Google map shows the
 * user and nearby cars next to an ETA label. Ready asks for the map asynchronously and requests
 * availability, and the timer repeats that request. Every Update, whatever its code, redraws the
 * ETA and the map, and drawing waits for onMapReady through safeToDraw. The two commands hand the
 * booking on to the booking screens.
 */
package uk.co.belbemex.bookingapplibrary;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ScrQuickBook extends Scr implements OnMapReadyCallback  {

    /**
     * Stays false until onMapReady stores the map, so Update calls that arrive earlier skip
     * drawing instead of using a null map.
     */
    private boolean safeToDraw;
    private GoogleMap mMap;


    @Override
    public String ScrName() {
        return "Where are you?";
    }

    @Override
    public int layout() {
        return R.layout.quickscreen;
    }

    public ScrQuickBook() {
    }

    @Override
    public void Update(int StatusCode) {
        SetETA();

        UpdateMap();
    }

    @Override
    public void Ready() {
        safeToDraw =false;
        SupportMapFragment mapFragment = (SupportMapFragment) Mi.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // A copy of the best known address becomes the pick-up for the booking.
        Mi.JobBook.PickUp=Mi.Best.Copy();
        setText(R.id.tvAddr1,Mi.JobBook.PickUp.Address);
        setText(R.id.tvAddr2,Mi.JobBook.PickUp.Zone);
        // Zeroing the car count and setting the ETA text makes the screen show no cars and
        // "Checking ETA" until new availability data arrives.
        Mi.CarDataCnt=0;
        Mi.MyETA="Checking ETA";

        Mi.Server.RequestAvailableData2();
        SetETA();
        setTimer(15);
    }

    @Override
    public void Timer() {
        Mi.Server.RequestAvailableData2();
    }



    @Override
    public void Finish(){
        SupportMapFragment mapFragment = (SupportMapFragment) Mi.getSupportFragmentManager().findFragmentById(R.id.map);
        // The map fragment is removed before the base Finish runs; the null check covers a
        // fragment that is not found.
        if ( mapFragment != null )        Mi.getSupportFragmentManager().beginTransaction().remove(mapFragment).commit();
        super.Finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        safeToDraw=true;
        UpdateMap();

    }

    private void UpdateMap() {

        if(!safeToDraw)return;
        // The map is cleared on each redraw so markers from the last update do not pile up. Busy
        // cars get a different pin from free ones, and the camera recentres on the user at zoom 13
        // every time.
        mMap.clear();
        LatLng UserPos = new LatLng(Mi.GPS.LatitudeF, Mi.GPS.LongitudeF);

        mMap.addMarker(new MarkerOptions().position(UserPos).title("I'm Here").icon(BitmapDescriptorFactory.fromResource(R.drawable.pinman)));
        ClsCarData MyC;

        if(Mi.CarDataCnt>0) {
            for (int i = 1; i < Mi.CarDataCnt; i++) {
                MyC = Mi.CarData[i];

                LatLng CP = new LatLng(MyC.Lat, MyC.Lon);

                if(MyC.Busy){
                    mMap.addMarker(new MarkerOptions().position(CP).title("Car").icon(BitmapDescriptorFactory.fromResource(R.drawable.pinbusysm)));
                }else {
                    mMap.addMarker(new MarkerOptions().position(CP).title("Car").icon(BitmapDescriptorFactory.fromResource(R.drawable.pincarsm)));
                }

            }
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(UserPos, 13));
    }

    @Override
    public void Command(int Cmd) {
        if(Cmd==R.id.CmdGotoBook){
            ScrBookSelect MyBook = new ScrBookSelect(true);
            MyBook.ParentScreen=new ScrBookMain();
            setScreen( MyBook);
        }
        if(Cmd==R.id.CmdQuickBook) {


            // When the address needs a house number, that screen comes first, with the main
            // booking screen as its parent.
            if(Mi.AddrNeedHouse){
                ScrBookHouseNum MyAddr = new ScrBookHouseNum(Mi.JobBook.PickUp.Address,Mi.JobBook.PickUp.Zone);
                MyAddr.ParentScreen=new ScrBookMain();
                setScreen(MyAddr);
            }else{
                setScreen(new ScrBookMain());
            }


        }

    }


    public void SetETA(){
        setText(R.id.tvETATime,Mi.MyETA);
    }
}
