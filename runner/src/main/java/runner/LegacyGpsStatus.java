package runner;

import android.location.GpsStatus;
import android.location.LocationManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's LocationManager as a phone has it: Android refuses the GpsStatus calls only to apps that
 * target an SDK above 30, while Robolectric refuses them to every app on SDK 31 and up.
 */
@Implements(LocationManager.class)
public class LegacyGpsStatus extends ShadowLocationManager {
    @Override
    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // Read on each call, so the targetSdkVersion set on the test's application takes effect.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
        // The listener is not kept and never gets a callback.
        return true;
    }

    /**
     * Empty because add keeps nothing; super would refuse on SDK 31 and up.
     */
    @Override
    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) { }
}
