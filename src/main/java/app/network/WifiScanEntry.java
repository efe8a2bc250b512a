/*
 * Holds the signal level and BSSID of one Android WiFi scan result as a serializable value with
 * read-only getters.
 */
package app.network;

import android.net.wifi.ScanResult;

import java.io.Serializable;

/**
 * Stores a WiFi scan result point.
 *
 */
public class WifiScanEntry implements Serializable {

    /**
     * Leaves rssi at 0 and bssid null.
     */
    public WifiScanEntry() {
    }

    private int rssi;

    public String getBssid() {
        return bssid;
    }

    private String bssid;

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "WifiInfo{" +
                "rssi=" + rssi +
                ", bssid='" + bssid + '\'' +
                '}';
    }

    /**
     * Copies the scan result's level, in dBm, and its BSSID.
     */
    public WifiScanEntry(ScanResult info) {
        this.rssi = info.level;
        this.bssid = info.BSSID;
    }
}
