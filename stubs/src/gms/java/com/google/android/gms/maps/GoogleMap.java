// Stand-in for the Maps SDK class com.google.android.gms.maps.GoogleMap: keeps the markers and the camera of
// its fragment's MapSurface, which redraws on every change.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private final MapSurface surface;

    GoogleMap(MapSurface surface) {
        this.surface = surface;
    }

    public void clear() {
        surface.markers.clear();
        surface.invalidate();
    }

    /**
     * Returns no Marker, unlike the Maps SDK.
     */
    public void addMarker(MarkerOptions options) {
        surface.markers.add(options);
        surface.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        surface.centre = update.target;
        surface.zoom = update.zoom;
        surface.invalidate();
    }
}
