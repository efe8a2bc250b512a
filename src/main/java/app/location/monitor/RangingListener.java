package app.location.monitor;

import beacons.DetectedBeacon;
import app.network.WifiScanEntry;

/**
 * Receives ranging results; either callback may get null when no result was delivered.
 */
public interface RangingListener {
	public void didRangeBeacons(DetectedBeacon[] beacons);
	public void didRangeWifis(WifiScanEntry[] wifis);
}
