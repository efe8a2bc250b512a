/*
 * Drives ManDownDetector and NoMovementMonitor with sensor events sent through Robolectric's
 * ShadowSensorManager, and records the ValviRoEvent values they emit. Each test registers only the
 * sensors it needs. tilt turns an angle into a gravity vector, so tests can state the phone's tilt
 * directly.
 */
package sensors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

import valviro.alert.NoMovementMonitor;
import valviro.alert.ValviRoEvent;

@RunWith(RobolectricTestRunner.class)
public class DetectorsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Sensors are registered here, and events are sent to whatever listeners the detectors have
     * registered.
     */
    private final ShadowSensorManager sensors = shadowOf(context.getSystemService(SensorManager.class));
    private final List<ValviRoEvent> events = new ArrayList<>();

    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    /** Gravity of a phone tilted the given degrees away from upright, with a fixed compass reading. */
    private void tilt(Sensor accelerometer, Sensor magnetic, double degrees) {
        // At 0° all 9.81 lies on y; at 60°, y gets 9.81 × 0.5 ≈ 4.9 and z about 8.5.
        double r = Math.toRadians(degrees);
        send(magnetic, 0f, 20f, -40f);
        send(accelerometer, 0f, (float) (9.81 * Math.cos(r)), (float) (9.81 * Math.sin(r)));
    }

    @Test
    public void manDownFiresOnlyPastTheAngleThresholdAndThenStops() throws Exception {
        Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = add(Sensor.TYPE_MAGNETIC_FIELD);
        ManDownDetector detector = new ManDownDetector(context, events::add);
        // With 45 and 0 passed to start, two readings at 30° raise nothing and two at 60° raise
        // one MAN_DOWN_DETECTED.
        detector.start(45, 0);

        tilt(accelerometer, magnetic, 30);
        tilt(accelerometer, magnetic, 30);
        assertEquals(List.of(), events);

        tilt(accelerometer, magnetic, 60);
        tilt(accelerometer, magnetic, 60);
        assertEquals(List.of(ValviRoEvent.MAN_DOWN_DETECTED), events);
        // After firing, the detector has unregistered, so no listener of any sensor is left.
        assertEquals(0, sensors.getListeners().size());
    }

    @Test
    public void manUpModeKeepsTheAngleAndCancelsWhenThePhoneIsUprightAgain() throws Exception {
        Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = add(Sensor.TYPE_MAGNETIC_FIELD);
        ManDownDetector detector = new ManDownDetector(context, events::add);
        detector.start(45, 60);
        // After start(45, 60) and startWithoutAlert, two readings at 80° raise nothing, and one
        // upright reading at 10° is enough to raise CANCEL_MAN_DOWN.
        detector.startWithoutAlert();

        tilt(accelerometer, magnetic, 80);
        tilt(accelerometer, magnetic, 80);
        assertEquals(List.of(), events);
        tilt(accelerometer, magnetic, 10);
        assertEquals(List.of(ValviRoEvent.CANCEL_MAN_DOWN), events);
    }

    @Test
    public void noMovementWaitsWhileTheFilteredMagnitudeKeepsChanging() throws Exception {
        Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        new NoMovementMonitor(context, events::add).start(0);

        for (int i = 0; i < 5; i++) {
            // Magnitudes alternate between 25 and 2, so the filtered value keeps moving and no
            // event fires.
            send(accelerometer, 0f, 0f, i % 2 == 0 ? 25f : 2f);
        }
        assertEquals(List.of(), events);
        // Sixty identical readings of magnitude 9.81 let the filtered value settle, after which
        // exactly one NO_MOVEMENT_DETECTED is raised.
        for (int i = 0; i < 60; i++) {
            send(accelerometer, 0f, 0f, 9.81f);
        }
        assertEquals(List.of(ValviRoEvent.NO_MOVEMENT_DETECTED), events);
    }
}
