/*
 * Copies a discovered beacon's uuid, major, minor and rssi into a React Native map under keys of
 * the same names.
 */
package beacons;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * Turns a discovered beacon into the map that JS receives.
 */
public final class BeaconDiscoveryMapper {

    public static WritableMap toWritableMap(BeaconDiscovery beacon) {
        WritableMap map = Arguments.createMap();
        map.putString("uuid", beacon.getUuid());
        map.putInt("major", beacon.getMajor());
        map.putInt("minor", beacon.getMinor());
        // The Short rssi is unboxed to int here; the constructor takes a primitive short, so it is
        // never null.
        map.putInt("rssi", beacon.getRssi());
        return map;
    }
}
