/*
 * Mutable holder for one log record: type, action, payload text, device name and address, and
 * signal strength. WelnovanLogger.log fills every field through the setters and hands the object
 * to the registered listener. Until set, rssi reads as 0 and the strings read as null.
 */
package com.welnovan.sdk.datalog;

class LogData {
    private String action;
    private String data;
    private String deviceAddress;
    private String deviceName;
    private int rssi;
    private String type;

    String getAction() {
        return action;
    }

    String getData() {
        return data;
    }

    String getDeviceAddress() {
        return deviceAddress;
    }

    String getDeviceName() {
        return deviceName;
    }

    int getRssi() {
        return rssi;
    }

    String getType() {
        return type;
    }

    void setAction(String action) {
        this.action = action;
    }

    void setData(String data) {
        this.data = data;
    }

    void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    void setRssi(int rssi) {
        this.rssi = rssi;
    }

    void setType(String type) {
        this.type = type;
    }
}
