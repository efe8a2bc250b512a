// Stand-in for the phone maker's device service (not available here): keeps the registered
// listeners and, while enabled, tells them of a device shutdown, which a test or the start script
// raises through shutdown().
package deviceservice;

import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DeviceService {

    private final List<DeviceEventListener> listeners = new ArrayList<>();
    private boolean enabled;

    public synchronized void registerListener(DeviceEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(DeviceEventListener listener) {
        listeners.remove(listener);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Raises a device shutdown; returns how many listeners were told. */
    public int shutdown(int countDownSeconds) {
        int told = 0;
        for (DeviceEventListener listener : snapshot()) {
            try {
                listener.onShutdown(countDownSeconds);
                told++;
            } catch (RemoteException e) {
                Log.e("DeviceService", "listener failed", e);
            }
        }
        return told;
    }

    private synchronized List<DeviceEventListener> snapshot() {
        return enabled ? new ArrayList<>(listeners) : new ArrayList<>();
    }
}
