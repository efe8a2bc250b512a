/*
 * Exposes ringer and do-not-disturb controls to JavaScript under the name "Notification". Each
 * method hands its argument, together with the application context, to RingerController or
 * NotificationTrimmer without keeping any state of its own. Only the policy-access query sends a
 * value back, through a promise. The others return nothing to the caller.
 */
package com.f24.ensplus.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import app.notification.NotificationTrimmer;
import app.notification.RingerController;

public class NotificationModule extends ReactContextBaseJavaModule {
    public NotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Notification";
    }

    @ReactMethod
    public void setOverrideDndSetting(Boolean overrideDnd) {
        // The boxed Boolean from the bridge is passed through as is, and RingerController decides
        // how it is applied.
        RingerController.setDndOverridden(getReactApplicationContext(), overrideDnd);
    }

    @ReactMethod
    public void setRingOnMuteSetting(Boolean ringOnMute) {
        RingerController.setRingOnMuteSet(getReactApplicationContext(), ringOnMute);
    }

    @ReactMethod
    public void isNotificationPolicyAccessGranted(Promise promise) {
        NotificationManager notificationManager = (NotificationManager)
        getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        WritableMap result = Arguments.createMap();
        // Policy access is the permission needed to change do-not-disturb; the answer is wrapped
        // in a map, so JavaScript reads it as result.granted.
        result.putBoolean("granted", notificationManager.isNotificationPolicyAccessGranted());
        promise.resolve(result);
    }

    /**
     * The seconds value is forwarded unchanged.
     */
    @ReactMethod
    public void unMuteForSeconds(Integer seconds) {
        RingerController.unmuteRinger(getReactApplicationContext(), seconds);
    }

    @ReactMethod
    public void overrideDND(Integer seconds) {
        // As with unmuting, the duration in seconds is handed over without conversion.
        RingerController.overrideDnd(getReactApplicationContext(), seconds);
    }

    @ReactMethod
    public void resetSoundsToOriginal() {
        RingerController.restoreRinger(getReactApplicationContext());
    }

    @ReactMethod
    public void resetDNDToOriginal() {
        RingerController.restoreDnd(getReactApplicationContext());
    }

    @ReactMethod
    public void removeNotificationsIfMoreThan(Integer threshold){
        // A new trimmer is built on every call, so nothing carries over between calls; the
        // threshold is forwarded as given.
        new NotificationTrimmer(getReactApplicationContext()).trimNotifications(threshold);
    }
}
