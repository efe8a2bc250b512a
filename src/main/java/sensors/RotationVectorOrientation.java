/*
 * Computes orientation angles from the game rotation vector alone, ignoring the accelerometer and
 * magnetometer arguments.
 */
package sensors;

import android.hardware.SensorManager;

import com.f24.ensplus.valviro.mandown.InvalidSensorDataException;

public class RotationVectorOrientation implements OrientationCalculator {

    @Override
    public float[] calculate(float[] rotationVector, float[] accelerometerValues, float[] magneticFieldValues) {
        // No rotation reading has arrived yet, so no angles can be produced.
        if (rotationVector == null) {
            throw new InvalidSensorDataException();
        }

        float[] rotationMatrix = new float[9];
        float[] orientationAngles = new float[3];
        // Converts the vector to a 3x3 matrix, then to azimuth, pitch and roll.
        SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        return orientationAngles;
    }
}
