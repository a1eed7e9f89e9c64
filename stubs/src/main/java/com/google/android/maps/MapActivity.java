// Stand-in for the Maps v1 add-on class com.google.android.maps.MapActivity.
package com.google.android.maps;

public abstract class MapActivity extends android.app.Activity {
    protected abstract boolean isRouteDisplayed();
}
