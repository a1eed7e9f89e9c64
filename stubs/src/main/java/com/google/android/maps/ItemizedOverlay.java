// Stand-in for the Maps v1 add-on class com.google.android.maps.ItemizedOverlay.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable marker;
    private final List<Item> items = new ArrayList<>();

    public ItemizedOverlay(Drawable defaultMarker) {
        marker = defaultMarker;
    }

    protected static Drawable boundCenterBottom(Drawable d) {
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        d.setBounds(-w / 2, -h, w / 2, 0);
        return d;
    }

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) items.add(createItem(i));
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Nothing in this stub ever calls onTap, unlike the Maps add-on, which calls it when an item
     * is tapped.
     */
    protected boolean onTap(int index) {
        return false;
    }

    @Override
    void draw(Canvas canvas, MapView view) {
        for (Item item : items) {
            if (item.point == null) continue;
            PointF p = view.toPixels(item.point);
            canvas.save();
            canvas.translate(p.x, p.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }
}
