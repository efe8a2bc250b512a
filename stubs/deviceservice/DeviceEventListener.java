// Stand-in for the phone maker's device-service AIDL listener (not available here): only the
// members the app uses. Stub is the local Binder that the app subclasses.
package deviceservice;

import android.os.Binder;
import android.os.RemoteException;

public interface DeviceEventListener {

    void onEvent(int type, int value, int extra) throws RemoteException;

    /** The device is about to shut down, in countDownSeconds. */
    void onShutdown(int countDownSeconds) throws RemoteException;

    abstract class Stub extends Binder implements DeviceEventListener {
    }
}
