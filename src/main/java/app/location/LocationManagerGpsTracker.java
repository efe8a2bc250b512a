/*
 * Tracks location through the platform LocationManager. Both setTracking and getLastLocation pick
 * the best enabled fine-accuracy, no-cost provider on each call. setTracking registers the one
 * shared listener, which posts GpsDidUpdate events through LocationHelper only while the tracking
 * flag is true; stopUpdates clears the flag and unregisters that listener. getLastLocation answers
 * synchronously from the provider's cached fix and reports problems through onFailure instead of
 * throwing.
 */
package app.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import app.location.monitor.LocationEvent;
import app.location.monitor.LocationHelper;
import platform.PreferencesStore;

public class LocationManagerGpsTracker implements GpsTracker {

    private static final String TAG = "d";
    private Context context;

    private LocationManager manager;
    private LocationListener listener;
    private boolean tracking;

    public LocationManagerGpsTracker(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Fixes are dropped while tracking is false, so updates delivered with the flag
                // off, including after setTracking(false), emit no event.
                if (location != null && tracking) {
                    LocationHelper.sendLocationEvent(context, LocationEvent.GpsDidUpdate, null, new GpsFix(location.getLatitude(), location.getLongitude()));
                }
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {
            }

            @Override
            public void onProviderDisabled(String s) {
            }
        };
    }

    /**
     * Picks the best enabled provider with fine accuracy and no cost
     */

    private String findProvider() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setCostAllowed(false);
        // With enabledOnly set to true this returns null when no enabled provider matches, which
        // both callers treat as no provider.
        return manager.getBestProvider(criteria, true);
    }

    @Override
    public void setTracking(boolean track) {
        try {
            String provider = findProvider();
            // The stored string is parsed as a float distance in metres, so the default "50" gives
            // 50.0 m between updates.
            String minGpsDistance = PreferencesStore.getItemOrDefault(context, "MINIMUM_GPS_TRACKING_DISTANCE", "50");

            // With no provider the flag is left unchanged and nothing is registered.
            if (provider!=null) {
                tracking = track;
                // Updates come at most every 5 * 1000 = 5000 ms and are delivered on the calling
                // thread's Looper.
                manager.requestLocationUpdates(provider, 5 * 1000, Float.parseFloat(minGpsDistance), listener, Looper.myLooper());
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Could not start tracking location changes");
        }
    }

    @Override
    public void getLastLocation(LocationCallback callbackFn) {
        try {
            String provider = findProvider();
            if (provider == null) {
                callbackFn.onFailure();
            } else {
                // Reads the provider's cached fix without waiting; it is null when none is cached,
                // which maps to onFailure.
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    callbackFn.onLocation(new GpsFix(location.getLatitude(), location.getLongitude()));
                } else {
                    callbackFn.onFailure();
                }
            }

        } catch (SecurityException e) {
            // A missing location permission surfaces as SecurityException and is still reported
            // through the callback, so the caller always hears back.
            callbackFn.onFailure();
        }
    }

    @Override
    public void stopUpdates() {
        tracking = false;
        // Clearing the flag first means any fix already queued to the listener is ignored.
        manager.removeUpdates(listener);
    }
}
