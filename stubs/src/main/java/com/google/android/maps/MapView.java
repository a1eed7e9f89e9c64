// Stand-in for the Maps v1 add-on class com.google.android.maps.MapView.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    int zoom = 1;
    GeoPoint center = new GeoPoint(0, 0);
    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new AbstractList<Overlay>() {
        private final List<Overlay> list = new ArrayList<>();

        public Overlay get(int i) { return list.get(i); }

        public int size() { return list.size(); }

        public void add(int i, Overlay o) { list.add(i, o); postInvalidate(); }

        public Overlay remove(int i) { postInvalidate(); return list.remove(i); }
    };

    /**
     * The API key is ignored and no map tiles load; only a flat background and the overlays are
     * drawn.
     */
    public MapView(Context context, String apiKey) {
        super(context);
        setBackgroundColor(0xFFE8E4D8);
    }

    /**
     * Empty body: no zoom controls ever appear, unlike the add-on.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    PointF toPixels(GeoPoint p) {
        double s = 256 * Math.pow(2, zoom) / 360e6;
        double c = Math.cos(Math.toRadians(center.latE6 / 1e6));
        return new PointF((float) (getWidth() / 2 + (p.lonE6 - (double) center.lonE6) * s),
                (float) (getHeight() / 2 - (p.latE6 - (double) center.latE6) * s / c));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay o : overlays) o.draw(canvas, this);
    }
}
