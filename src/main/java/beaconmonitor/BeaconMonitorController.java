package beaconmonitor;

import android.content.Context;

import storage.BeaconMonitorState;

/**
 * Stops beacon monitoring for a while and starts it again, through BeaconMonitorState.
 */
public class BeaconMonitorController {
    public static BeaconMonitorState captureState(Context context, boolean stopMonitoring) {
        return BeaconMonitorState.capture(context, stopMonitoring);
    }

    public static void restoreState(BeaconMonitorState state, Context context) {
        state.restore(context);
    }
}
