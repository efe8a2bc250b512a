/*
 * Chooses a GpsTracker when one is created: the fused Play Services tracker when Play Services
 * reports SUCCESS, otherwise the platform LocationManager tracker.
 */
package app.location;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class GpsTrackerProvider {

    public static GpsTracker create(Context context) {
        if (isPlayServicesAvailable(context)) {
            return new PlayServicesGpsTracker(context);
        } else {
            return new LocationManagerGpsTracker(context);
        }
    }

    private static boolean isPlayServicesAvailable(Context context) {
        // Any status other than SUCCESS counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
