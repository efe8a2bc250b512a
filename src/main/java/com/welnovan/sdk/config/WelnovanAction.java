/*
 * Maps each device configuration action to a read/write flag and a GATT action string, plus an
 * optional data item preference or notify flag set by the chosen constructor. The preference is
 * resolved from WelnovanDataItemIds when the enum class initializes, and later drives the data
 * field, id, type and cloud-support queries. from() turns a write flag and GATT string back into a
 * constant, and getConfigAction() derives a short name from the constant's own name.
 */
package com.welnovan.sdk.config;

import java.util.ArrayList;
import java.util.List;

public enum WelnovanAction {
    // Generic Actions
    // 0: Read / 1: Write
    // UUID 0xb001  (service)
    ReadRssi(false, "0000b001-00"),
    /**
     * Read and write variants share one GATT string and differ only in the write flag, so a lookup
     * needs both values to pick the right constant.
     */
    ReadSecureConnect(false, "0000b002-09", "secure_connect"),
    WriteSecureConnect(true, "0000b002-09", "secure_connect"),
    ReadDelayedDisconnect(false, "0000b001-01"),
    WriteDelayedDisconnect(true, "0000b001-01"),
    ReadCurrentConnectionParameter(false, "0000b001-08"),
    WriteCurrentConnectionParameter(true, "0000b001-08"),
    ReadConnectionParameterDelay(false, "0000b001-07"),
    WriteConnectionParameterDelay(true, "0000b001-07"),
    ReadDelayedConnectionParameter(false, "0000b001-06"),
    WriteDelayedConnectionParameter(true, "0000b001-06"),
    ReadAdvertisingChannels(false, "0000b001-05", "adv_channel"),
    WriteAdvertisingChannels(true, "0000b001-05", "adv_channel"),
    ReadInitialAdvertisingInterval(false, "0000b001-02", "adv_int"),
    WriteInitialAdvertisingInterval(true, "0000b001-02", "adv_int"),
    ReadDelayedAdvertisingInterval(false, "0000b001-03"),
    WriteDelayedAdvertisingInterval(true, "0000b001-03"),
    ReadAdvertisingUpdateDelay(false, "0000b001-04"),
    WriteAdvertisingUpdateDelay(true, "0000b001-04"),
    ReadLimitedAdvertising(false, "0000b001-0b"),
    WriteLimitedAdvertising(true, "0000b001-0b"),
    ReadTxPower(false, "0000b001-0a", "tx_power"),
    WriteTxPower(true, "0000b001-0a", "tx_power"),

    // UUID 0xb002  (service)
    SystemReset(true, "0000b002-01"),
    /**
     * Here the write side of the shared string is a reset rather than a plain write; from(true,
     * "0000b002-02") yields ResetStateCounter.
     */
    ReadStateCounter(false, "0000b002-02"),
    ResetStateCounter(true, "0000b002-02"),

    ReadRTC(false, "0000b002-03"),
    SyncRTC(true, "0000b002-03"),

    WriteLEDMode(true, "0000b002-04"),

    ReadBatteryType(false, "0000b002-0c"),
    WriteBatteryType(true, "0000b002-0c"),

    ReadBatteryLevel(false, "00002a19"),

    ReadEnergySaveSettings(false, "0000b002-0d", "energy_save"),
    WriteEnergySaveSettings(true, "0000b002-0d", "energy_save"),
    WriteSecureKey(true, "0000b002-09-01"),
    /**
     * Uses the notify constructor, so mNotify is true and no data item preference is set.
     */
    InitiatePairing(true, "0000b002-01-02", true),


    // UUID b003
    ReadTemperature(false, "0000b003-03"),
    WriteTemperature(true, "0000b003-03"),

    // SmartBeacon Actions
    SmartBeaconReadSettings(false, "0000b002-07", "smartbeacon_settings"),
    SmartBeaconWriteSettings(true, "0000b002-07", "smartbeacon_settings"),

    /**
     * The four-argument constructor passes the version string along with the data item key when
     * the preference is looked up.
     */
    SmartBeaconReadFrames(false, "0000b002-0e", "eddystone_frames", "006.001"),
    SmartBeaconWriteFrames(true, "0000b002-0e", "eddystone_frames", "006.001"),

    SmartBeaconReadSecureMode(false, "0000b002-0a", "secure_beacon"),
    SmartBeaconWriteSecureMode(true, "0000b002-0a", "secure_beacon"),

    /**
     * Differs from the secure mode string only by its suffix; from() compares whole strings, so
     * the two never match each other.
     */
    SmartBeaconSyncSecureMode(true, "0000b002-0a-00"),

    // EDDYSTONE
    // EDDYSTONE TX POWER
    SmartBeaconReadEddystoneTxPowerPhysicalLevels(false, "ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_TXPOWER_PHYSICAL_LEVELS"), // read
    SmartBeaconReadEddystoneTxPowerMeasuredLevels(false, "ee0c2086"), // read
    SmartBeaconWriteEddystoneTxPowerMeasuredLevels(true, "ee0c2086"), // write
    SmartBeaconReadEddystoneTxPowerMode(false, "ee0c2087", "eddystone_tx_power"),
    SmartBeaconWriteEddystoneTxPowerMode(true, "ee0c2087", "eddystone_tx_power"),

    // EDDYSTONE CONFIG
    SmartBeaconReadEddystoneUID(false, "0000b002-06", "eddystone_uid"),
    SmartBeaconWriteEddystoneUID(true, "0000b002-06", "eddystone_uid"),
    SmartBeaconReadEddystoneUrl(false, "ee0c2084", "eddystone_url"),
    SmartBeaconWriteEddystoneUrl(true, "ee0c2084", "eddystone_url"),

    // EDDYSTONE LOCK
    SmartBeaconReadEddystoneLockState(false, "ee0c2081"), // read
    SmartBeaconWriteEddystoneLock(true, "ee0c2082"), // write
    SmartBeaconWriteEddystoneUnlock(true, "ee0c2083"), // write
    SmartBeaconResetEddystone(true, "ee0c2089"),

    // iBEACON ADVERTISMENT
    SmartBeaconReadIBeaconAdvertisement(false, "0000b002-05", "ibeacon"),
    SmartBeaconWriteIBeaconAdvertisement(true, "0000b002-05", "ibeacon"),

    // EVENTBEACON
    SmartBeaconReadEventBeaconSettings(false, "0000b002-0b", "eventbeacon"),
    SmartBeaconWriteEventBeaconSettings(true, "0000b002-0b", "eventbeacon"),

    //
    // SmartKey
    //
    SmartKeyResetMode(true, "0000ef01-01-ff"),
    SmartKeyWriteModeConvenience(true, "0000ef01-01-01"),
    /**
     * Passes false explicitly, which equals the default a constant gets from the constructors
     * without a notify argument.
     */
    SmartKeyReadMode(false, "0000ef01-02", false),
    SmartKeyWriteModePairing(true, "0000ef01-06"),
    SmartKeyWriteModeSecure(true, "0000ef01-05"),
    SmartKeyInitiateAuthentication(false, "0000ef01-04"),
    SmartKeyReadButton(false, "0000ef01-08", true),
    SmartKeyWriteButton(true, "0000ef01-08");


    private boolean mWrite;
    private String mGattAction;
    /**
     * Stays false unless the notify constructor sets it.
     */
    private boolean mNotify;

    /**
     * Null for constants built without a data item key; every getter below checks for null before
     * using it.
     */
    private WelnovanDataItemIds.DataItemPreference mDataItemPreference;


    WelnovanAction(boolean write, String gattAction) {
        mWrite = write;
        mGattAction = gattAction;
    }

    WelnovanAction(boolean write, String gattAction, String dataItem) {
        mWrite = write;
        mGattAction = gattAction;
        // Runs once per constant while the enum initializes, and the result is kept for the
        // constant's lifetime.
        mDataItemPreference = WelnovanDataItemIds.getDataItemPreference(dataItem);
    }


    WelnovanAction(boolean write, String gattAction, String dataItem, String version) {
        mWrite = write;
        mGattAction = gattAction;
        mDataItemPreference = WelnovanDataItemIds.getDataItemPreference(dataItem, version);
    }

    WelnovanAction(boolean write, String gattAction, boolean notify) {
        mWrite = write;
        mGattAction = gattAction;
        mNotify = notify;
    }

    /**
     * Scans constants in declaration order and returns the first one matching both the flag and
     * the exact string, or null when none does. Example: from(false, "0000b002-0a") returns
     * SmartBeaconReadSecureMode.
     */
    static WelnovanAction from(boolean writeAction, String gattAction) {
        for (WelnovanAction action : WelnovanAction.values()) {
            if (action.mWrite == writeAction && action.mGattAction.equals(gattAction)) {
                return action;
            }
        }

        return null;
    }

    /**
     * Builds a new list on each call, in declaration order, holding only the constants whose
     * preference reports cloud support.
     */
    static List<WelnovanAction> getCloudSupportedList() {
        List<WelnovanAction> actionList = new ArrayList<>();
        for (WelnovanAction action : WelnovanAction.values()) {
            if (action.isDataCloudSupported()){
                actionList.add(action);
            }
        }
        return actionList;
    }

    /**
     * Constants without a preference count as not cloud supported.
     */
    private boolean isDataCloudSupported() {
        if (mDataItemPreference != null) {
            return mDataItemPreference.isCloudSupported();
        } else {
            return false;
        }
    }

    /**
     * Null when the constant has no data item preference.
     */
    String getDataField() {
        return mDataItemPreference != null ? mDataItemPreference.getField() : null;
    }

    /**
     * Null when the constant has no data item preference.
     */
    String getDataItemId() {
        return mDataItemPreference != null ? mDataItemPreference.getId() : null;
    }

    String getGattAction() {
        return mGattAction;
    }

    // Action name without the SmartBeacon/SmartKey prefix, first letter lower case
    String getConfigAction() {
        String actionName = name();
        if (actionName.startsWith("SmartBeacon")) {
            actionName = actionName.substring(11);
        }
        if (actionName.startsWith("SmartKey")) {
            actionName = actionName.substring(8);
        }
        return actionName.substring(0, 1).toLowerCase() + actionName.substring(1);
    }

    public boolean isWriteAction() {
        return mWrite;
    }

    public boolean isNotify() {
        return mNotify;
    }

    Class<?> getDataType() {
        // Prefers the field's type when the preference names a field, falls back to the
        // preference's own type otherwise, and returns null without a preference.
        return mDataItemPreference != null ? (mDataItemPreference.getField() != null ? mDataItemPreference.getFieldType() : mDataItemPreference.getType()) : null;
    }

}
