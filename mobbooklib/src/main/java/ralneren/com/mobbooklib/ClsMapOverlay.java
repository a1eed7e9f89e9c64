/*
 * A map overlay that shows a list of markers using the default marker drawable, optionally
 * starting with one titled point. The ItemizedOverlay base class reads the items through size and
 * createItem after populate is called.
 */
package ralneren.com.mobbooklib;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class ClsMapOverlay extends ItemizedOverlay {
    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
    Context mContext;

    public ClsMapOverlay(Drawable defaultMarker, Context context) {
      // boundCenterBottom sets the marker's bounds so its bottom centre sits on the point.
      super(boundCenterBottom(defaultMarker));
      mContext = context;
    }

    public ClsMapOverlay(GeoPoint point, Drawable defaultMarker, String Title, Context context) {
        super(boundCenterBottom(defaultMarker));
        mContext = context;

        OverlayItem overlayitem = new OverlayItem(point, Title, "");
        addOverlay(overlayitem);

    }
   
    @Override
    protected boolean onTap(int index) {
       // Consumes every tap with no further action.
       return true;
    }

    public void addOverlay(OverlayItem overlay) {
      try
      {
        mOverlays.add(overlay);
        // populate must follow every add so the base class reads the new item count and creates
        // the items again.
        populate();
      }
      catch(Exception ex)
      { }
    }
    
    @Override
    protected OverlayItem createItem(int i) {
      return mOverlays.get(i);
    }    
    
    @Override
    public int size() {
      return mOverlays.size();
    }    
   
}
