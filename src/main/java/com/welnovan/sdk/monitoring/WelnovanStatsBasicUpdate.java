/*
 * Carries the shared key columns plus the battery percentage from one discovery, for upserts that
 * write only the batteryPct column of a stats row.
 */
package com.welnovan.sdk.monitoring;

import com.welnovan.sdk.discovery.DiscoveryData;

class WelnovanStatsBasicUpdate extends WelnovanStatsCore {

    public Integer batteryPct = null;

    static WelnovanStatsBasicUpdate from(DiscoveryData discoveryData) {
        WelnovanStatsBasicUpdate welnovanStats = new WelnovanStatsBasicUpdate();
        WelnovanStatsCore.from(welnovanStats, discoveryData);
        welnovanStats.batteryPct = discoveryData.getBattery();
        return welnovanStats;
    }
}
