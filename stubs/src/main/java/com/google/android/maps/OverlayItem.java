// Stand-in for the Maps v1 add-on class com.google.android.maps.OverlayItem.
package com.google.android.maps;

public class OverlayItem {
    final GeoPoint point;

    /**
     * Title and snippet are dropped, unlike the add-on, which keeps them for getTitle and
     * getSnippet.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
    }
}
