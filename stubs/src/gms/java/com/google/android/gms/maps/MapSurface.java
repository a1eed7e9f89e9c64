// Part of the Maps SDK stand-in: the view of SupportMapFragment, a plain surface with no tiles that draws each
// marker's icon, its bottom centre where the marker's position falls around the camera's centre at its zoom.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

final class MapSurface extends View {
    final List<MarkerOptions> markers = new ArrayList<>();
    LatLng centre = new LatLng(0, 0);
    float zoom = 2;

    MapSurface(Context context) {
        super(context);
        setBackgroundColor(0xFFE8E4D8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Pixels per degree of longitude: the world is 256 dp wide at zoom 0 and doubles with each level.
        double s = 256 * Math.pow(2, zoom) / 360 * getResources().getDisplayMetrics().density;
        double c = Math.cos(Math.toRadians(centre.latitude));
        for (MarkerOptions m : markers) {
            if (m.position == null || m.icon == null) continue;
            Drawable d = getContext().getDrawable(m.icon.resId);
            int x = (int) Math.round(getWidth() / 2.0 + (m.position.longitude - centre.longitude) * s);
            int y = (int) Math.round(getHeight() / 2.0 - (m.position.latitude - centre.latitude) * s / c);
            d.setBounds(x - d.getIntrinsicWidth() / 2, y - d.getIntrinsicHeight(), x + d.getIntrinsicWidth() / 2, y);
            d.draw(canvas);
        }
    }
}
