/*
 * Foreground Android service that runs a GPS tracker while location tracking is requested.
 * onCreate builds the tracker. onStartCommand with action "location_tracking" creates the
 * monitoring notifier, goes foreground with notification id 4 and turns tracking on once.
 * onDestroy clears the flag, stops updates and calls showNotification on the notifier if one
 * exists.
 */
package com.f24.ensplus.location.gps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.location.GpsTracker;
import app.location.GpsTrackerProvider;

import app.notification.MonitoringNotifier;

public class GpsTrackingService extends Service {

    private boolean isTracking;
    private MonitoringNotifier notificationHelper;
    private GpsTracker tracker;

    public GpsTrackingService() {
        this.isTracking = false;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        this.tracker = GpsTrackerProvider.create(this);
    }

    public void onDestroy() {
        this.isTracking = false;
        this.tracker.stopUpdates();
        if (this.notificationHelper != null) {
            this.notificationHelper.showNotification();
        }
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "location_tracking".equals(intent.getAction())) {
            this.notificationHelper = new MonitoringNotifier(this);
            startForeground(4, this.notificationHelper.refresh().getNotification());
            // isTracking keeps repeated start commands from turning the tracker on a second time.
            if (!this.isTracking) {
                this.tracker.setTracking(true);
                this.isTracking = true;
            }
        }
        return START_STICKY;
    }
}
