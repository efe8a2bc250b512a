/*
 * A single instance per process: initiate creates it once, start registers it on the accelerometer
 * and stop unregisters it; start and stop before initiate do nothing. onSensorChanged computes the
 * total acceleration of each reading, remembers the time of the latest free-fall reading, and
 * fires when an impact reading comes within the window after it.
 */
package com.f24.ensplus.valviro;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

import util.ServiceLauncher;

/**
 * Detects a fall from the accelerometer: a free fall (total acceleration under 0.4 g) followed
 * within a second by an impact (over 2.5 g). On a fall it sends "fall_detected_event" to
 * ValviRoService and stops, like the other detectors, until it is started again.
 */
public final class FallDetector implements SensorEventListener {

    private static final String TAG = "FallDetector";
    /**
     * GRAVITY_EARTH is about 9.81 m/s², so FREE_FALL is about 3.92 m/s² and IMPACT about 24.5
     * m/s².
     */
    static final float FREE_FALL = 0.4f * SensorManager.GRAVITY_EARTH;
    static final float IMPACT = 2.5f * SensorManager.GRAVITY_EARTH;
    static final long IMPACT_WINDOW_MILLIS = 1000;

    private static FallDetector instance;

    private final Context context;
    private final SensorManager sensorManager;
    /**
     * -1 means no free fall is pending; otherwise the elapsedRealtime millis of the latest
     * free-fall reading.
     */
    private long freeFallAt = -1;

    private FallDetector(Context context) {
        // The application context is kept, so the static instance holds no activity.
        this.context = context.getApplicationContext();
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static void initiate(Context context) {
        if (instance == null) {
            instance = new FallDetector(context);
        }
    }

    public static void start() {
        if (instance == null) {
            return;
        }
        Sensor accelerometer = instance.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            Log.e(TAG, "Fall detection could not be started, accelerometer is missing");
            return;
        }
        // Clears a free fall left from an earlier run, so the first impact after a restart can't
        // pair with it.
        instance.freeFallAt = -1;
        instance.sensorManager.registerListener(instance, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public static void stop() {
        if (instance != null) {
            instance.sensorManager.unregisterListener(instance);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        // elapsedRealtime counts from boot and isn't moved by wall-clock changes, so the window
        // measure holds across clock adjustments.
        long now = SystemClock.elapsedRealtime();

        if (magnitude < FREE_FALL) {
            // Every reading below the threshold moves this forward, so the window counts from the
            // last one. Example: free fall at 10000 ms, then 30 m/s² at 10800 ms: 800 ≤ 1000, a
            // fall; the same reading at 11200 ms is ignored.
            freeFallAt = now;
        } else if (magnitude > IMPACT && freeFallAt >= 0 && now - freeFallAt <= IMPACT_WINDOW_MILLIS) {
            freeFallAt = -1;
            // Unregistered before the service is started, so no further readings arrive until
            // start is called again.
            stop();
            Intent intent = new Intent(context, ValviRoService.class);
            intent.setAction("fall_detected_event");
            ServiceLauncher.startService(context, intent, true);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
