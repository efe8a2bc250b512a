/*
 * Watches device pitch through Android motion sensors and tells a listener when the device stays
 * tilted past an angle for a set time. Starting registers either the accelerometer plus
 * magnetometer or, failing those, the game rotation vector, and installs the matching
 * OrientationCalculator. Each sensor callback keeps the newest reading of its type, computes
 * angles and passes them to checkOrientation, which tracks tilt state and timing and unregisters
 * once an event fires.
 */
package sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.f24.ensplus.valviro.MissingSensorException;
import com.f24.ensplus.valviro.mandown.InvalidSensorDataException;

import java.util.Date;

import valviro.alert.ValviRoEvent;
import valviro.alert.ManDownEventListener;

public class ManDownDetector implements SensorEventListener {

    private static final String TAG = "c";
    /**
     * True after start, false after startWithoutAlert; decides whether a sustained tilt raises an
     * alert or a lowered pitch sends a cancel.
     */
    private boolean monitoring;
    private boolean tilted;
    /**
     * Degrees; stays 0 until start receives a value other than -1.
     */
    private int angleThreshold;
    private int timeoutSeconds;
    private long lastChangeTime;
    private float[] rotationVector;
    private float[] accelerometerValues;
    private float[] magneticValues;
    private SensorManager sensorManager;
    private ManDownEventListener listener;
    private OrientationCalculator orientationStrategy;

    public ManDownDetector(Context context, ManDownEventListener listener) {
        this.listener = listener;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (orientationStrategy == null) {
            Log.e(TAG, "Cannot calculate orientation, no strategy available.");
            return;
        }

        if (Sensor.TYPE_GAME_ROTATION_VECTOR == event.sensor.getType()) {
            rotationVector = event.values;
        }

        if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
            accelerometerValues = event.values;
        }

        if (Sensor.TYPE_MAGNETIC_FIELD == event.sensor.getType()) {
            magneticValues = event.values;
        }

        // Calculators throw until every reading they need has arrived, e.g. only an accelerometer
        // value so far; the next event retries.
        try {
            float[] orientation = orientationStrategy.calculate(rotationVector, accelerometerValues, magneticValues);
            checkOrientation(orientation);
        } catch (InvalidSensorDataException e) {
            Log.e(TAG, "Failed to calculate orientation");
        }
    }

    private void checkOrientation(float[] orientationAngles) {
        // Pitch in radians is index 1. With angleThreshold 45 the bound is -π/2 + π/4 ≈ -0.785, so
        // pitch above that counts as tilted.
        if (-Math.PI / 2 + (angleThreshold * Math.PI / 180) < orientationAngles[1]) {
            // With timeoutSeconds 30, at least 30000 ms must pass since the tilt began; the first
            // tilted reading only starts that timer.
            if (tilted
                    && monitoring
                    && (new Date()).getTime() - lastChangeTime >= timeoutSeconds * 1000) {
                lastChangeTime = (new Date()).getTime();
                listener.onEvent(ValviRoEvent.MAN_DOWN_DETECTED);
                stop();
            } else if (!tilted) {
                lastChangeTime = (new Date()).getTime();
                tilted = true;
            }
        } else {
            tilted = false;
            // Only in startWithoutAlert mode does leaving the tilt send a cancel and end
            // detection.
            if (!monitoring) {
                listener.onEvent(ValviRoEvent.CANCEL_MAN_DOWN);
                stop();
            }
        }
    }

    /**
     * The assigned calculator must match the registered sensors, since each reads only its own
     * inputs; when the pair is incomplete and the rotation vector is missing too, it throws before
     * registering anything.
     */
    private void registerSensors() throws MissingSensorException {
        Sensor magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor rotationVectorSensor =
                sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);

        // Compass or accelerometer missing from the phone, try using the game rotation vector
        if (magneticFieldSensor == null || accelerometerSensor == null) {
            if (rotationVectorSensor != null) {
                sensorManager.registerListener(
                        this, rotationVectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
                orientationStrategy = new RotationVectorOrientation();
            } else {
                throw new MissingSensorException(
                        "Man down detection could not be started, required sensors" + " are missing");
            }

        } else {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_NORMAL);
            orientationStrategy = new RotationMatrixOrientation();
        }
    }

    /**
     * Passing -1 for either argument keeps the stored value; tilt state and timer reset so each
     * run starts untilted.
     */
    public void start(int angleThreshold, int timeoutSeconds) throws MissingSensorException {
        if (angleThreshold != -1) {
            this.angleThreshold = angleThreshold;
        }
        if (timeoutSeconds != -1) {
            this.timeoutSeconds = timeoutSeconds;
        }
        this.monitoring = true;
        this.tilted = false;
        this.lastChangeTime = (new Date()).getTime();

        registerSensors();
    }

    /**
     * Keeps the thresholds and the tilted flag as they are.
     */
    public void startWithoutAlert() throws MissingSensorException {
        this.monitoring = false;
        this.lastChangeTime = (new Date()).getTime();

        registerSensors();
    }

    public void stop() {
        if (sensorManager != null) {
            Log.e(TAG, "stopping man down detection");
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}
