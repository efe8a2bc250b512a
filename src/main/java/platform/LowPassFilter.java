package platform;

public class LowPassFilter {

    /**
     * Presents a low pass filter for smoothing the input data
     * @param input current sensor reading vector
     * @param output vector which may contain a previous state
     * @return the updated output vector, or input if output is null
     */
    public static float[] lowPassFilter(float[] input, float[] output ) {
        final float alpha = 0.1f;
        if ( output == null ) return input;
        for ( int i=0; i<input.length; i++ ) {
            // Each component moves 10% toward input: output 0 and input 10 give 1. Output is
            // changed in place.
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }
        return output;
    }
}
