package com.welnovan.sdk.config;

import java.util.List;

/**
 * Listener for data update events
 */
public interface DataUpdateListener {

    /**
     * Data updated
     *
     * @param status    complete updated status
     * @param success   list of actions which succeeded
     * @param failed    list of actions which failed
     */
    void onDataUpdateDone(DataUpdateStatus status, List<WelnovanAction> success, List<WelnovanAction> failed);
}
