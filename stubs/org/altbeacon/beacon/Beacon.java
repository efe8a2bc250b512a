// Stand-in for AltBeacon's Beacon: one advertisement parsed by a BeaconParser layout.
package org.altbeacon.beacon;

import java.util.Collections;
import java.util.List;

/**
 * Without an equals or hashCode of its own, a beacon here equals only itself, unlike AltBeacon,
 * where beacons with the same identifiers are equal.
 */
public class Beacon {
    private final List<Identifier> identifiers;
    private final int txPower;
    private final int rssi;
    private final String bluetoothAddress;

    Beacon(List<Identifier> identifiers, int txPower, int rssi, String bluetoothAddress) {
        this.identifiers = identifiers;
        this.txPower = txPower;
        this.rssi = rssi;
        this.bluetoothAddress = bluetoothAddress;
    }

    public List<Identifier> getIdentifiers() {
        return Collections.unmodifiableList(identifiers);
    }

    public int getTxPower() {
        return txPower;
    }

    public int getRssi() {
        return rssi;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < identifiers.size(); i++) {
            s.append(i == 0 ? "" : " ").append("id").append(i + 1).append(": ").append(identifiers.get(i));
        }
        return s.append(" rssi: ").append(rssi).toString();
    }
}
