/*
 * Carries the shared key columns plus the Eddystone battery voltage and active time from one
 * discovery, for upserts that write only those two columns.
 */
package com.welnovan.sdk.monitoring;

import com.welnovan.sdk.discovery.DiscoveryData;

class WelnovanStatsEddystoneUpdate extends WelnovanStatsCore {

    public Integer batteryMV = null;
    public Long activeTime = null;

    static WelnovanStatsEddystoneUpdate from(DiscoveryData discoveryData) {
        WelnovanStatsEddystoneUpdate welnovanStats = new WelnovanStatsEddystoneUpdate();
        WelnovanStatsCore.from(welnovanStats, discoveryData);
        // getEddystoneData() must not be null here, or this call throws.
        welnovanStats.activeTime = (long) discoveryData.getEddystoneData().getActiveTime();
        welnovanStats.batteryMV = discoveryData.getEddystoneData().getBattery();
        return welnovanStats;
    }
}
