// Stand-in for the Maps v1 add-on class com.google.android.maps.GeoPoint.
package com.google.android.maps;

public class GeoPoint {
    final int latE6, lonE6;

    public GeoPoint(int latE6, int lonE6) {
        this.latE6 = latE6;
        this.lonE6 = lonE6;
    }
}
