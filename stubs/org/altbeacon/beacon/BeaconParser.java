// Stand-in for AltBeacon's BeaconParser: reads beacons out of the manufacturer-specific data of a
// Bluetooth LE advertisement by a layout such as "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"
// (m: matching bytes = hex, i: identifier, suffix l = little endian, p: tx power, d: data field;
// offsets count from the first byte of the manufacturer data, its company id).
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BeaconParser {
    private static final Pattern TERM = Pattern.compile("([mipd]):(\\d+)-(\\d+)(l?)(?:=([0-9a-fA-F]+))?");

    private byte[] matchBytes;
    private int matchOffset = -1;
    private final List<int[]> idFields = new ArrayList<>();
    private int powerOffset = -1;
    private int length;

    public BeaconParser setBeaconLayout(String layout) {
        for (String term : layout.split(",")) {
            Matcher m = TERM.matcher(term.trim());
            if (!m.matches()) {
                throw new IllegalArgumentException("Unsupported beacon layout term: " + term);
            }
            int start = Integer.parseInt(m.group(2));
            int end = Integer.parseInt(m.group(3));
            length = Math.max(length, end + 1);
            switch (m.group(1)) {
                case "m":
                    matchOffset = start;
                    matchBytes = hex(m.group(5), end - start + 1);
                    break;
                case "i":
                    idFields.add(new int[]{start, end + 1, m.group(4).isEmpty() ? 0 : 1});
                    break;
                case "p":
                    powerOffset = start;
                    break;
                // A d: term only widens the needed length here and its bytes are never read,
                // unlike AltBeacon, which keeps them as the beacon's data fields.
                default:
                    break;
            }
        }
        if (matchOffset < 0 || idFields.isEmpty()) {
            throw new IllegalArgumentException("A layout needs an m: and an i: term: " + layout);
        }
        return this;
    }

    private static byte[] hex(String digits, int size) {
        if (digits == null || digits.length() != 2 * size) {
            throw new IllegalArgumentException("Matching value must have " + size + " bytes: " + digits);
        }
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The beacon in a raw advertisement (AD structures), or null if no structure fits the layout. */
    public Beacon fromScanData(byte[] scanRecord, int rssi, String bluetoothAddress) {
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] != 0) {
            int size = scanRecord[i] & 0xFF;
            if ((scanRecord[i + 1] & 0xFF) == 0xFF && i + 1 + size <= scanRecord.length) {
                Beacon beacon = fromManufacturerData(scanRecord, i + 2, size - 1, rssi, bluetoothAddress);
                if (beacon != null) {
                    return beacon;
                }
            }
            i += size + 1;
        }
        return null;
    }

    private Beacon fromManufacturerData(byte[] record, int from, int size, int rssi, String address) {
        if (size < length) {
            return null;
        }
        for (int k = 0; k < matchBytes.length; k++) {
            if (record[from + matchOffset + k] != matchBytes[k]) {
                return null;
            }
        }
        List<Identifier> ids = new ArrayList<>();
        for (int[] f : idFields) {
            ids.add(Identifier.fromBytes(record, from + f[0], from + f[1], f[2] == 1));
        }
        int txPower = powerOffset < 0 ? 0 : record[from + powerOffset];
        return new Beacon(ids, txPower, rssi, address);
    }
}
