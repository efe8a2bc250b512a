/*
 * Holds the columns every stats row type shares. from() either copies them out of a stored entity
 * or fills them from a discovery into an existing object.
 */
package com.welnovan.sdk.monitoring;

import com.welnovan.sdk.discovery.DiscoveryData;

/**
 * Shared columns of one stats row; welnovanId and date together form the table key.
 */
class WelnovanStatsCore {

    public String welnovanId = "";
    public String date = "";
    public long timestamp = Long.MIN_VALUE;
    public boolean pushed = false;

    static WelnovanStatsCore from(WelnovanStatsEntity welnovanStats) {
        WelnovanStatsCore welnovanStatsCore = new WelnovanStatsCore();
        welnovanStatsCore.welnovanId = welnovanStats.welnovanId;
        welnovanStatsCore.date = welnovanStats.date;
        welnovanStatsCore.timestamp = welnovanStats.timestamp;
        welnovanStatsCore.pushed = welnovanStats.pushed;
        return welnovanStatsCore;
    }

    /**
     * Fills the given object in place and returns it, leaving pushed as it was; date is derived
     * from the found time, so finds on the same date share a row.
     */
    static WelnovanStatsCore from(WelnovanStatsCore welnovanStatsCore, DiscoveryData discoveryData) {
        welnovanStatsCore.welnovanId = discoveryData.getWelnovanId();
        welnovanStatsCore.date = Util.toDate(discoveryData.getDeviceFoundDate());
        welnovanStatsCore.timestamp = discoveryData.getDeviceFoundDate();
        return welnovanStatsCore;
    }

}
