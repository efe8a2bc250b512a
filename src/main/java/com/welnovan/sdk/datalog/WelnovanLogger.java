/*
 * Process-wide logger that turns scan events into LogData records and forwards them to a single
 * listener, dropping them when none is set.
 */
package com.welnovan.sdk.datalog;

final class WelnovanLogger {
    private static WelnovanLogger instance;
    OnWelnovanLoggerListener onWelnovanLoggerListener;

    private WelnovanLogger() {}
    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static WelnovanLogger getInstance() {
        if (instance == null) {
            instance = new WelnovanLogger();
        }
        return instance;
    }

    void log(String type, String deviceName, String deviceAddress, String action, String data,
             int rssi) {
        // The listener is checked before the record is built, so nothing is allocated when no
        // listener is set; the record then goes through the singleton's log(LogData), which checks
        // the listener again.
        if (onWelnovanLoggerListener != null) {
            LogData logData = new LogData();
            logData.setType(type);
            logData.setDeviceName(deviceName);
            logData.setDeviceAddress(deviceAddress);
            logData.setAction(action);
            logData.setData(data);
            logData.setRssi(rssi);
            getInstance().log(logData);
        }
    }

    public void setOnWelnovanLoggerListener(OnWelnovanLoggerListener l) {
        onWelnovanLoggerListener = l;
    }

    void log(LogData data) {
        if (onWelnovanLoggerListener != null) {
           onWelnovanLoggerListener.onLog(data);
        }
    }
}
