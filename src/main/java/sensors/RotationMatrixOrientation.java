/*
 * Computes orientation angles from accelerometer and magnetometer readings, ignoring the rotation
 * vector.
 */
package sensors;

import android.hardware.SensorManager;

import com.f24.ensplus.valviro.mandown.InvalidSensorDataException;

public class RotationMatrixOrientation implements OrientationCalculator {

    @Override
    public float[] calculate(float[] rotationVector, float[] accelerometerValues, float[] magneticFieldValues) {
        // Both readings are needed; missing either one is reported as invalid data.
        if (accelerometerValues == null || magneticFieldValues == null) {
            throw new InvalidSensorDataException();
        }

        float[] rotationMatrix = new float[9];
        float[] inclinationMatrix = new float[9];

        boolean rotationMatrixCalculated =
                SensorManager.getRotationMatrix(
                        rotationMatrix, inclinationMatrix, accelerometerValues, magneticFieldValues);
        // getRotationMatrix returns false when the readings give no usable rotation; that is
        // reported the same way as missing data.
        if (rotationMatrixCalculated) {
            float[] orientationAngles = new float[3];
            // Angles are azimuth, pitch and roll in radians.
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            return orientationAngles;
        }

        throw new InvalidSensorDataException();
    }
}
