// Stand-in for the Maps v1 add-on class com.google.android.maps.MapController.
package com.google.android.maps;

public class MapController {
    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    /**
     * Unlike the add-on, the level is not clamped to the supported zoom range.
     */
    public int setZoom(int zoom) {
        view.zoom = zoom;
        view.postInvalidate();
        return zoom;
    }

    public void setCenter(GeoPoint point) {
        if (point != null) view.center = point;
        view.postInvalidate();
    }
}
