// Stand-in for the phone maker's device-service connection (not available here): hands out the
// one device service of this process.
package deviceconnection;

import deviceservice.DeviceService;

public final class DeviceServiceProvider {

    private static final DeviceService SERVICE = new DeviceService();

    public static DeviceService getService() {
        return SERVICE;
    }
}
