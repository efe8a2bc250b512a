package beacons;

import java.io.Serializable;

/**
 * One iBeacon seen in a scan. Serializable, so that an array of them travels in an intent extra.
 */
public class BeaconDiscovery implements Serializable {

    private final String uuid;
    private final int major;
    private final int minor;
    private final Short rssi;

    public BeaconDiscovery(String uuid, int major, int minor, short rssi) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public Short getRssi() {
        return rssi;
    }
}
