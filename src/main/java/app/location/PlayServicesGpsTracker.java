/*
 * Tracks location through the Play Services fused location client. setTracking builds a
 * high-accuracy request from the stored minimum distance and registers the shared fused callback,
 * which posts GpsDidUpdate events through LocationHelper only while the tracking flag is true;
 * stopUpdates clears the flag and removes that callback. getLastLocation is asynchronous: its
 * result arrives later on the task's success or failure listener, and each path ends in one
 * LocationCallback call.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.location.monitor.LocationEvent;
import app.location.monitor.LocationHelper;
import platform.PreferencesStore;

public class PlayServicesGpsTracker implements GpsTracker {

    private static final String TAG = "b";
    private FusedLocationProviderClient client;
    private com.google.android.gms.location.LocationCallback callback; // gets received location updates
    /**
     * Read by the fused callback; it is set before the request is registered so the first result
     * is not dropped.
     */
    private boolean tracking;
    private Context context;

    public PlayServicesGpsTracker(Context context) {
        this.context = context;
        client = LocationServices.getFusedLocationProviderClient(context);
        callback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the most recent location of a possibly batched result is forwarded; earlier
                // locations in the batch are skipped.
                if (locationResult != null && locationResult.getLastLocation() != null && tracking) {
                    LocationHelper.sendLocationEvent(context, LocationEvent.GpsDidUpdate, null,
                            new GpsFix(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude()));
                }
            }
        };
    }

    private LocationRequest buildRequest() {
        // Re-read on every setTracking call, so a changed preference takes effect at the next
        // registration; the default "50" becomes 50.0 metres.
        String minGpsDistance = PreferencesStore.getItemOrDefault(context, "MINIMUM_GPS_TRACKING_DISTANCE", "50");
        // Base interval 10 * 1000 = 10000 ms; updates may be delayed up to 5000 ms and come no faster
        // than every 2000 ms.
        return new LocationRequest.Builder(10 * 1000)
                .setMaxUpdateDelayMillis(5 * 1000)
                .setMinUpdateDistanceMeters(Float.parseFloat(minGpsDistance))
                .setMinUpdateIntervalMillis(2000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .build();
    }

    @Override
    public void setTracking(boolean track) {
        try {
            // Unlike the LocationManager tracker, the flag is set with no provider check, since
            // the fused client picks its own sources.
            tracking = track;
            // Registering the same callback again replaces its earlier request in the fused
            // client, so repeated calls do not duplicate updates.
            client.requestLocationUpdates(buildRequest(), callback, Looper.myLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "Could not start tracking location changes");
        }
    }

    @Override
    public void getLastLocation(final LocationCallback callbackFn) {
        try {
            // Listeners added without an executor run on the main thread, so callbackFn is invoked
            // there.
            LocationServices.getFusedLocationProviderClient(context)
                    .getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // The task can succeed with a null location when no fix is cached;
                            // that case is treated as a failure.
                            if (location != null) {
                                callbackFn.onLocation(new GpsFix(location.getLatitude(), location.getLongitude()));
                            } else {
                                Log.e(TAG, "Failed to get location");
                                callbackFn.onFailure();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    callbackFn.onFailure();
                }
            });
        } catch (SecurityException e) {
            // A missing permission throws synchronously when the task is requested and is mapped
            // to onFailure.
            callbackFn.onFailure();
        }
    }

    @Override
    public void stopUpdates() {
        tracking = false;
        // Removing the callback ends the request registered in setTracking.
        client.removeLocationUpdates(callback);
    }
}
