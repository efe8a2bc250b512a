/*
 * Turns the latest sensor readings, any possibly still null, into orientation angles.
 */
package sensors;

public interface OrientationCalculator {

    float[] calculate(
            float[] rotationVector, float[] accelerometerValues, float[] magneticFieldValues);
}
