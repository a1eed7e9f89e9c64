// Stand-in for the Maps v1 add-on class com.google.android.maps.Overlay.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    void draw(Canvas canvas, MapView view) {
    }
}
