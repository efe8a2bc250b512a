package com.welnovan.sdk.datalog;

/**
 * Receives each LogData passed to WelnovanLogger.log.
 */
interface OnWelnovanLoggerListener {
    void onLog(LogData data);
}
