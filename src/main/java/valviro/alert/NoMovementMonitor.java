/*
 * Watches the accelerometer and calls the listener with NO_MOVEMENT_DETECTED once the low-pass
 * filtered acceleration magnitude has stayed nearly constant for the timeout; it then unregisters
 * itself. start sets the timeout and clears the still state before registering, and stop
 * unregisters. After a detection, start must be called again to resume watching.
 */
package valviro.alert;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.f24.ensplus.valviro.MissingSensorException;

import java.util.Date;

import platform.LowPassFilter;

public class NoMovementMonitor implements SensorEventListener
{

    private ManDownEventListener callback;
    private SensorManager sensorManager;
    /**
     * Default timeout in seconds; start keeps it when passed -1.
     */
    private int timeoutSeconds = 3;

    public NoMovementMonitor(Context context, ManDownEventListener listener)
    {

        this.callback = listener;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    }

    /**
     * True while consecutive samples differ in magnitude by less than 0.1; stillSinceMillis marks
     * when that run began.
     */
    private boolean stillFlag;
    private long stillSinceMillis;
    /**
     * Filtered x, y, z values carried between samples; null until the filter has produced a value.
     */
    private float[] filteredValues;
    /**
     * Starts at standard gravity, the magnitude a resting device reads.
     */
    private float lastMagnitude = SensorManager.GRAVITY_EARTH;

    private void registerSensor() throws MissingSensorException
    {
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if (accelerometerSensor == null)
        {
            throw new MissingSensorException("No movement could not be started, required sensors are missing");
        }


        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void start(int timeoutSeconds) throws MissingSensorException
    {
        if (timeoutSeconds != -1)
        {
            this.timeoutSeconds = timeoutSeconds;
        }
        stillSinceMillis = new Date().getTime();
        stillFlag = false;
        registerSensor();
    }

    public void stop()
    {
        if (sensorManager != null)
        {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {

        switch (sensorEvent.sensor.getType())
        {
            case Sensor.TYPE_ACCELEROMETER:
                filteredValues = LowPassFilter.lowPassFilter(sensorEvent.values.clone(), filteredValues);
                break;

        }

        if (filteredValues != null)
        {
            float x = filteredValues[0];
            float y = filteredValues[1];
            float z = filteredValues[2];

            float magnitude = (float) Math.sqrt(x * x + y * y + z * z);

            // Each sample is compared only with the previous one. For example, 9.81 then 9.86
            // differ by 0.05 and keep the still run going, while 9.81 then 10.0 differ by 0.19 and
            // end it. Slow drift under 0.1 per sample still counts as still.
            if (Math.abs(magnitude - lastMagnitude) < 0.1d)
            {
                if (!stillFlag)
                {
                    stillFlag = true;
                    stillSinceMillis = new Date().getTime();
                }

            }
            else
            {
                stillFlag = false;
            }

            // With the default 3-second timeout, detection fires on the first sample at least 3000
            // ms after the still run began. The listener is called before stop() unregisters.
            if (stillFlag && new Date().getTime() - stillSinceMillis >= (1000 * timeoutSeconds))
            {
                stillSinceMillis = new Date().getTime();
                callback.onEvent(ValviRoEvent.NO_MOVEMENT_DETECTED);
                stop();
            }

            // Updated on every sample, whether or not it counted as still.
            lastMagnitude = magnitude;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {

    }
}
