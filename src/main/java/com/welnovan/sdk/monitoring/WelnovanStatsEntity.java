package com.welnovan.sdk.monitoring;

import androidx.room.Entity;

/**
 * One row per welnovan and date: later discoveries on the same date update the row instead of adding
 * one.
 */
@Entity(primaryKeys = { "welnovanId", "date" } )
class WelnovanStatsEntity extends WelnovanStatsCore {

    public Integer batteryPct = null;
    public Integer batteryMV = null;
    public Long activeTime = null;

}
