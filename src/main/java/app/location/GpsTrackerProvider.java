package app.location;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class GpsTrackerProvider {

    public static GpsTracker create(Context context) {
        if (isPlayServicesAvailable(context)) {
            return new PlayServicesGpsTracker(context);
        } else {
            return new LocationManagerGpsTracker(context);
        }
    }

    private static boolean isPlayServicesAvailable(Context context) {
        // Any status other than SUCCESS selects the LocationManager tracker.
        return com.google.android.gms.common.a_2.m().f(context) == ConnectionResult.SUCCESS;
    }
}
