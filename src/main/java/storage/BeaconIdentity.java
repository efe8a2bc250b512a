/*
 * An immutable value with no equals or hashCode, so two instances holding the same values are not
 * equal.
 */
package storage;

/**
 * One iBeacon: its UUID, major and minor.
 */
public class BeaconIdentity {
    private final String uuid;
    private final int major;
    private final int minor;

    public BeaconIdentity(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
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
}
