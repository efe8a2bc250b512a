/*
 * Receives ranging results from RangingManager; either array argument can be null.
 */
package app.location.monitor;

import beacons.BeaconDiscovery;
import app.network.WifiScanEntry;

public interface RangingListener {
	public void didRangeBeacons(BeaconDiscovery[] beacons);
	public void didRangeWifis(WifiScanEntry[] wifis);
}
