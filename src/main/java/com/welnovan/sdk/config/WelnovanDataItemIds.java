/*
 * Resolves string keys for device data items and meta items into DataItemPreference descriptors
 * that record the stored value's class, a cloudSupported flag, an encrypted flag, and optionally a
 * sub-field and a tag. Many keys are views onto a parent item: their descriptor carries the
 * parent's id and class plus a field name and field type, so several lookup keys resolve to the
 * same stored object. getDataItemPreferences builds a map of every data key by calling
 * getDataItemPreference once per key, and getMetaItemPreferences does the same for meta keys
 * through getMetaItemPreference. Firmware version matters for only two keys, and it goes through
 * supportsBeaconFrames. No state is shared: every call builds new maps and new descriptors.
 */
package com.welnovan.sdk.config;

import com.welnovan.sdk.config.datatype.ConnectionParameter;
import com.welnovan.sdk.config.datatype.CurrentConnectionParameter;
import com.welnovan.sdk.config.datatype.EddystoneTxPowerLevels;
import com.welnovan.sdk.config.datatype.EddystoneUID;
import com.welnovan.sdk.config.datatype.EnergySaveSettings;
import com.welnovan.sdk.config.datatype.EventBeaconSettings;
import com.welnovan.sdk.config.datatype.IBeacon;
import com.welnovan.sdk.config.datatype.SmartBeaconSecureMode;
import com.welnovan.sdk.config.datatype.SmartBeaconSettings;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Ids and properties for the different data items and meta items available
 */
class WelnovanDataItemIds {

    /**
     * Data item keys. Each value is also a case label in getDataItemPreference, so two constants
     * with the same string would stop that switch from compiling. A key added here needs both a
     * case there and an entry in getDataItemPreferences, or it resolves to null.
     */
    final static String DATAITEM_WELNOVAN_RSSI = "rssi";
    final static String DATAITEM_WELNOVAN_BATTERY_LEVEL = "battery_level";
    final static String DATAITEM_WELNOVAN_BATTERY_TYPE = "battery_type";
    final static String DATAITEM_WELNOVAN_TXPOWER = "tx_power";
    final static String DATAITEM_WELNOVAN_RTC = "rtc";
    final static String DATAITEM_WELNOVAN_ENERGY_SAVE = "energy_save";
    final static String DATAITEM_WELNOVAN_INITIAL_ADVERTISING_INTERVAL = "adv_int";
    final static String DATAITEM_WELNOVAN_DELAYED_ADVERTISING_INTERVAL = "delayed_advertising_interval";
    final static String DATAITEM_WELNOVAN_ADVERTISING_UPDATE_DELAY = "advertising_update_delay";
    final static String DATAITEM_WELNOVAN_ADVERTISING_CHANNELS = "adv_channel";
    final static String DATAITEM_WELNOVAN_SECURE_CONNECT = "secure_connect";
    final static String DATAITEM_WELNOVAN_DELAYED_DISCONNECT = "delayed_disconnect";
    final static String DATAITEM_WELNOVAN_CURRENT_CONNECTION_PARAMETER = "current_connection_parameter";
    final static String DATAITEM_WELNOVAN_CONNECTION_PARAMETER_DELAY = "connection_parameter_delay";
    final static String DATAITEM_WELNOVAN_DELAYED_CONNECTION_PARAMETER = "delayed_connection_parameter";
    final static String DATAITEM_WELNOVAN_LIMITED_ADVERTISING = "limited_advertising";
    final static String DATAITEM_KEY_MODE = "key_mode";
    final static String DATAITEM_KEY_BUTTON = "key_button";

    /**
     * These four keys have no stored item of their own. getDataItemPreference maps each one to a
     * field of the energy_save item, so each descriptor returns the energy_save id.
     */
    final static String DATAITEM_WELNOVAN_ENERGY_SAVE_STATE = "energy_save_state";
    final static String DATAITEM_WELNOVAN_ENERGY_SAVE_SWITCH = "energy_save_switch";
    final static String DATAITEM_WELNOVAN_ENERGY_SAVE_DURATION = "energy_save_duration";
    final static String DATAITEM_WELNOVAN_ENERGY_SAVE_INTERVAL = "energy_save_interval";

    final static String DATAITEM_STATE_COUNTER = "state_counter";
    final static String DATAITEM_TEMPERATURE = "temperature";

    final static String DATAITEM_BEACON_SETTINGS = "smartbeacon_settings";

    /**
     * The enabled key below resolves to the "enabled" field of the secure_beacon_datatype item,
     * not to an item of its own.
     */
    final static String DATAITEM_BEACON_SECURE_BEACON = "secure_beacon_datatype";
    final static String DATAITEM_BEACON_SECURE_BEACON_ENABLED = "secure_beacon";

    final static String DATAITEM_BEACON_EDDYSTONE_LOCK_STATE = "eddystone_lock";
    /**
     * Namespace and instance are private because only this class refers to them. Both resolve to
     * fields of the eddystone_uid item.
     */
    private final static String DATAITEM_BEACON_EDDYSTONE_INSTANCE = "eddystone_instance";
    private final static String DATAITEM_BEACON_EDDYSTONE_NAMESPACE = "eddystone_namespace";
    final static String DATAITEM_BEACON_EDDYSTONE_UID = "eddystone_uid";

    /**
     * Resolves to the selectedAdvertisingType field of smartbeacon_settings. The two frame keys
     * after it may resolve to that same parent, depending on firmware.
     */
    private final static String DATAITEM_BEACON_SETTINGS_ADVERTISING_TYPE = "advertising_type";
    final static String DATAITEM_BEACON_SETTINGS_EDDYSTONE_FRAMES = "eddystone_frames";
    final static String DATAITEM_BEACON_SETTINGS_INFOBEACON_FRAMES = "info_beacon_frames";

    /**
     * The ibeacon item holds the whole iBeacon object. The private ibeacon_* keys below are views
     * onto its uuid, major, minor and measuredPower fields.
     */
    final static String DATAITEM_BEACON_IBEACON = "ibeacon";
    final static String DATAITEM_BEACON_EVENTBEACON = "eventbeacon";
     final static String DATAITEM_BEACON_EDDYSTONE_URL = "eddystone_url";
    private final static String DATAITEM_BEACON_IBEACON_UUID = "ibeacon_uuid";
    private final static String DATAITEM_BEACON_IBEACON_MAJOR = "ibeacon_major";
    private final static String DATAITEM_BEACON_IBEACON_MINOR = "ibeacon_minor";
    private final static String DATAITEM_BEACON_IBEACON_MEASURED_POWER = "ibeacon_power";

    /**
     * Each of these event beacon keys resolves to a field of the eventbeacon item. None is stored
     * on its own.
     */
    private final static String DATAITEM_BEACON_EVENTBEACON_IBEACON_UUID = "eventbeacon_ibeacon_uuid";
    private final static String DATAITEM_BEACON_EVENTBEACON_IBEACON_MAJOR = "eventbeacon_ibeacon_major";
    private final static String DATAITEM_BEACON_EVENTBEACON_IBEACON_MINOR = "eventbeacon_ibeacon_minor";
    private final static String DATAITEM_BEACON_EVENTBEACON_IBEACON_ALTERNATION_MODE = "eventbeacon_function";
    private final static String DATAITEM_BEACON_EVENTBEACON_IBEACON_ALTERNATION_COUNT = "eventbeacon_ibeacon_minor_alternation";
    private final static String DATAITEM_BEACON_EVENTBEACON_IBEACON_MEASURED_POWER = "eventbeacon_ibeacon_power";
    private final static String DATAITEM_BEACON_EVENTBEACON_EDDYSTONE_NAMESPACE = "eventbeacon_eddystone_namespace";
    private final static String DATAITEM_BEACON_EVENTBEACON_EDDYSTONE_INSTANCE = "eventbeacon_eddystone_instance";
    private final static String DATAITEM_BEACON_EVENTBEACON_EDDYSTONE_URL = "eventbeacon_eddystone_url";
    private final static String DATAITEM_BEACON_EVENTBEACON_ADVERTISING_INTERVAL = "eventbeacon_adv_int";
    private final static String DATAITEM_BEACON_EVENTBEACON_ADVERTISING_TYPE = "eventbeacon_advertising_type";
    private final static String DATAITEM_BEACON_EVENTBEACON_TRIGGER = "eventbeacon_trigger";
    private final static String DATAITEM_BEACON_EVENTBEACON_PRIMARY_OFF = "eventbeacon_primary_off";
    private final static String DATAITEM_BEACON_EVENTBEACON_DURATION = "eventbeacon_duration";
    private final static String DATAITEM_BEACON_EVENTBEACON_TIMER_INTERVAL = "eventbeacon_timer_interval";
    private final static String DATAITEM_BEACON_EVENTBEACON_FRAMES = "eventbeacon_frames";

     /**
      * The levels key resolves to an EddystoneTxPowerLevels object. The plain tx power key
      * resolves to a standalone Integer.
      */
     final static String DATAITEM_BEACON_BLUETOOTH_TXPOWER_LEVELS_EDDYSTONE = "eddystone_tx_power_levels";
     final static String DATAITEM_BEACON_BLUETOOTH_TXPOWER_EDDYSTONE = "eddystone_tx_power";

    /**
     * Meta item keys. getMetaItemPreference handles these, and getDataItemPreference returns null
     * for all of them.
     */
    final static String METAITEM_BEACON_SECURE_BEACON_RESULT ="secure_beacon_result";
    final static String METAITEM_BEACON_SECURE_EVENTBEACON_RESULT ="secure_eventbeacon_result";
    final static String METAITEM_BEACON_EVENTBEACON_EDITABLE = "eventbeacon_editable";
    final static String METAITEM_BEACON_ENERGYSAVE_EDITABLE = "energy_save_editable";
    final static String METAITEM_BEACON_SECUREBEACON_EDITABLE = "securebeacon_editable";
    final static String METAITEM_WELNOVAN_SECURE_KEY = "secure_key";
    final static String METAITEM_WELNOVAN_FIRMWARE = "firmware";
    final static String METAITEM_WELNOVAN_HARDWARE = "hardware";

    /**
     * Holds three of the eight meta keys. getMetaItemPreference gives all three cloudSupported
     * true, and it also marks the secure key as encrypted.
     */
    final static String[] METAITEMS_SYNCABLE = new String[] {
            METAITEM_WELNOVAN_SECURE_KEY,
            METAITEM_WELNOVAN_FIRMWARE,
            METAITEM_WELNOVAN_HARDWARE
    };

    /**
     * Returns the data item preference for the given key, without a firmware version.
     *
     * @param key The id of the data item
     * @return The data item preference
     */
    static DataItemPreference getDataItemPreference(final String key) {
        // A null firmware version makes supportsBeaconFrames return false, because substring on
        // null throws and the exception is swallowed. Every key therefore gets its
        // pre-frame-support descriptor: eddystone frames becomes a field of smartbeacon_settings,
        // and the event beacon advertising type gets cloudSupported true.
        return getDataItemPreference(key, null);
    }

    /**
     * Builds a new HashMap with one entry for each DATAITEM_ key constant, keyed by that constant.
     * Every key has a matching case, so no value is null. The map key and the descriptor's getId
     * can differ: a key such as ibeacon_major maps to a descriptor whose id is ibeacon. Only the
     * two frame-related entries receive firmwareVersion. All other entries use the single-argument
     * overload.
     */
    static Map<String, DataItemPreference> getDataItemPreferences(String firmwareVersion) {
        Map<String, DataItemPreference> dataItemPreferences = new HashMap<>();

        // Connection and advertising settings, each a standalone item whose id equals its key.
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_RSSI,
                getDataItemPreference(DATAITEM_WELNOVAN_RSSI));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_SECURE_CONNECT,
                getDataItemPreference(DATAITEM_WELNOVAN_SECURE_CONNECT));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_DELAYED_DISCONNECT,
                getDataItemPreference(DATAITEM_WELNOVAN_DELAYED_DISCONNECT));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_CURRENT_CONNECTION_PARAMETER,
                getDataItemPreference(DATAITEM_WELNOVAN_CURRENT_CONNECTION_PARAMETER));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_CONNECTION_PARAMETER_DELAY,
                getDataItemPreference(DATAITEM_WELNOVAN_CONNECTION_PARAMETER_DELAY));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_DELAYED_CONNECTION_PARAMETER,
                getDataItemPreference(DATAITEM_WELNOVAN_DELAYED_CONNECTION_PARAMETER));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_ADVERTISING_CHANNELS,
                getDataItemPreference(DATAITEM_WELNOVAN_ADVERTISING_CHANNELS));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_INITIAL_ADVERTISING_INTERVAL,
                getDataItemPreference(DATAITEM_WELNOVAN_INITIAL_ADVERTISING_INTERVAL));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_DELAYED_ADVERTISING_INTERVAL,
                getDataItemPreference(DATAITEM_WELNOVAN_DELAYED_ADVERTISING_INTERVAL));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_ADVERTISING_UPDATE_DELAY,
                getDataItemPreference(DATAITEM_WELNOVAN_ADVERTISING_UPDATE_DELAY));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_LIMITED_ADVERTISING,
                getDataItemPreference(DATAITEM_WELNOVAN_LIMITED_ADVERTISING));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_TXPOWER,
                getDataItemPreference(DATAITEM_WELNOVAN_TXPOWER));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_RTC,
                getDataItemPreference(DATAITEM_WELNOVAN_RTC));
        dataItemPreferences.put(
                DATAITEM_STATE_COUNTER,
                getDataItemPreference(DATAITEM_STATE_COUNTER));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_BATTERY_TYPE,
                getDataItemPreference(DATAITEM_WELNOVAN_BATTERY_TYPE));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_BATTERY_LEVEL,
                getDataItemPreference(DATAITEM_WELNOVAN_BATTERY_LEVEL));
        // The energy_save parent item followed by its four field views. All five descriptors
        // report the id energy_save.
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_ENERGY_SAVE,
                getDataItemPreference(DATAITEM_WELNOVAN_ENERGY_SAVE));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_ENERGY_SAVE_STATE,
                getDataItemPreference(DATAITEM_WELNOVAN_ENERGY_SAVE_STATE));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_ENERGY_SAVE_SWITCH,
                getDataItemPreference(DATAITEM_WELNOVAN_ENERGY_SAVE_SWITCH));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_ENERGY_SAVE_INTERVAL,
                getDataItemPreference(DATAITEM_WELNOVAN_ENERGY_SAVE_INTERVAL));
        dataItemPreferences.put(
                DATAITEM_WELNOVAN_ENERGY_SAVE_DURATION,
                getDataItemPreference(DATAITEM_WELNOVAN_ENERGY_SAVE_DURATION));
        dataItemPreferences.put(
                DATAITEM_TEMPERATURE,
                getDataItemPreference(DATAITEM_TEMPERATURE));

        // Smart beacon settings group. Only the eddystone frames entry depends on firmware.
        dataItemPreferences.put(
                DATAITEM_BEACON_SETTINGS,
                getDataItemPreference(DATAITEM_BEACON_SETTINGS));
        // The firmware version decides whether this key becomes a standalone Integer item or the
        // selectedFrames field of smartbeacon_settings.
        dataItemPreferences.put(
                DATAITEM_BEACON_SETTINGS_EDDYSTONE_FRAMES,
                getDataItemPreference(DATAITEM_BEACON_SETTINGS_EDDYSTONE_FRAMES, firmwareVersion));
        // Info beacon frames is passed no firmware version, so it always resolves to the
        // selectedFrames field of smartbeacon_settings, tagged info_beacon_frames.
        dataItemPreferences.put(
                DATAITEM_BEACON_SETTINGS_INFOBEACON_FRAMES,
                getDataItemPreference(DATAITEM_BEACON_SETTINGS_INFOBEACON_FRAMES));
        dataItemPreferences.put(
                DATAITEM_BEACON_SETTINGS_ADVERTISING_TYPE,
                getDataItemPreference(DATAITEM_BEACON_SETTINGS_ADVERTISING_TYPE));
        dataItemPreferences.put(
                DATAITEM_BEACON_SECURE_BEACON,
                getDataItemPreference(DATAITEM_BEACON_SECURE_BEACON));
        dataItemPreferences.put(
                DATAITEM_BEACON_SECURE_BEACON_ENABLED,
                getDataItemPreference(DATAITEM_BEACON_SECURE_BEACON_ENABLED));

        // The Eddystone tx power levels object is not cloud supported, while the single Eddystone
        // tx power value is.
        dataItemPreferences.put(
                DATAITEM_BEACON_BLUETOOTH_TXPOWER_LEVELS_EDDYSTONE,
                getDataItemPreference(DATAITEM_BEACON_BLUETOOTH_TXPOWER_LEVELS_EDDYSTONE));
        dataItemPreferences.put(
                DATAITEM_BEACON_BLUETOOTH_TXPOWER_EDDYSTONE,
                getDataItemPreference(DATAITEM_BEACON_BLUETOOTH_TXPOWER_EDDYSTONE));

        // The eddystone_uid parent and its namespace and instance views, plus the standalone URL
        // and lock state items.
        dataItemPreferences.put(
                DATAITEM_BEACON_EDDYSTONE_UID,
                getDataItemPreference(DATAITEM_BEACON_EDDYSTONE_UID));
        dataItemPreferences.put(
                DATAITEM_BEACON_EDDYSTONE_NAMESPACE,
                getDataItemPreference(DATAITEM_BEACON_EDDYSTONE_NAMESPACE));
        dataItemPreferences.put(
                DATAITEM_BEACON_EDDYSTONE_INSTANCE,
                getDataItemPreference(DATAITEM_BEACON_EDDYSTONE_INSTANCE));
        dataItemPreferences.put(
                DATAITEM_BEACON_EDDYSTONE_URL,
                getDataItemPreference(DATAITEM_BEACON_EDDYSTONE_URL));
        dataItemPreferences.put(
                DATAITEM_BEACON_EDDYSTONE_LOCK_STATE,
                getDataItemPreference(DATAITEM_BEACON_EDDYSTONE_LOCK_STATE));

        // The ibeacon parent and its four field views, all sharing the ibeacon id.
        dataItemPreferences.put(
                DATAITEM_BEACON_IBEACON,
                getDataItemPreference(DATAITEM_BEACON_IBEACON));
        dataItemPreferences.put(
                DATAITEM_BEACON_IBEACON_UUID,
                getDataItemPreference(DATAITEM_BEACON_IBEACON_UUID));
        dataItemPreferences.put(
                DATAITEM_BEACON_IBEACON_MAJOR,
                getDataItemPreference(DATAITEM_BEACON_IBEACON_MAJOR));
        dataItemPreferences.put(
                DATAITEM_BEACON_IBEACON_MINOR,
                getDataItemPreference(DATAITEM_BEACON_IBEACON_MINOR));
        dataItemPreferences.put(
                DATAITEM_BEACON_IBEACON_MEASURED_POWER,
                getDataItemPreference(DATAITEM_BEACON_IBEACON_MEASURED_POWER));

        // The eventbeacon parent and its sixteen field views. Every view uses the eventbeacon id
        // and the EventBeaconSettings type.
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_IBEACON_UUID,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_IBEACON_UUID));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_IBEACON_MAJOR,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_IBEACON_MAJOR));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_IBEACON_MINOR,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_IBEACON_MINOR));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_IBEACON_ALTERNATION_MODE,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_IBEACON_ALTERNATION_MODE));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_IBEACON_ALTERNATION_COUNT,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_IBEACON_ALTERNATION_COUNT));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_IBEACON_MEASURED_POWER,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_IBEACON_MEASURED_POWER));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_EDDYSTONE_NAMESPACE,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_EDDYSTONE_NAMESPACE));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_EDDYSTONE_INSTANCE,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_EDDYSTONE_INSTANCE));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_EDDYSTONE_URL,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_EDDYSTONE_URL));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_ADVERTISING_INTERVAL,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_ADVERTISING_INTERVAL));
        // Firmware changes only the cloudSupported flag of this entry, not its field or type.
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_ADVERTISING_TYPE,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_ADVERTISING_TYPE, firmwareVersion));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_TRIGGER,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_TRIGGER));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_PRIMARY_OFF,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_PRIMARY_OFF));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_DURATION,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_DURATION));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_TIMER_INTERVAL,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_TIMER_INTERVAL));
        dataItemPreferences.put(
                DATAITEM_BEACON_EVENTBEACON_FRAMES,
                getDataItemPreference(DATAITEM_BEACON_EVENTBEACON_FRAMES));

        // Key mode and key button are standalone Integer items, neither cloud supported.
        dataItemPreferences.put(
                DATAITEM_KEY_MODE,
                getDataItemPreference(DATAITEM_KEY_MODE));
        dataItemPreferences.put(
                DATAITEM_KEY_BUTTON,
                getDataItemPreference(DATAITEM_KEY_BUTTON));

        // The map is built on every call, so a caller can change it without affecting other
        // callers.
        return dataItemPreferences;
    }

    /**
     * Returns null for a null key before the switch, because a switch on a null String throws
     * NullPointerException. Unknown keys, including every data item key, fall through to the
     * default case and also return null.
     */
    static DataItemPreference getMetaItemPreference(final String key) {
        if (key == null) {
            return null;
        }
        switch (key) {
            // The four-argument constructor taking a boolean sets encrypted. The secure key is
            // both cloud supported and encrypted.
            case METAITEM_WELNOVAN_SECURE_KEY: {
                return new DataItemPreference<>(METAITEM_WELNOVAN_SECURE_KEY, String.class, true, true);
            }
            // The three-argument constructor leaves encrypted false, so firmware and hardware are
            // cloud supported but not encrypted.
            case METAITEM_WELNOVAN_FIRMWARE: {
                return new DataItemPreference<>(METAITEM_WELNOVAN_FIRMWARE, String.class, true);
            }
            case METAITEM_WELNOVAN_HARDWARE: {
                return new DataItemPreference<>(METAITEM_WELNOVAN_HARDWARE, String.class, true);
            }
            // Both secure result strings are cloud supported and encrypted, the same as the secure
            // key.
            case METAITEM_BEACON_SECURE_BEACON_RESULT: {
                return new DataItemPreference<>(METAITEM_BEACON_SECURE_BEACON_RESULT, String.class, true, true);
            }
            case METAITEM_BEACON_SECURE_EVENTBEACON_RESULT: {
                return new DataItemPreference<>(METAITEM_BEACON_SECURE_EVENTBEACON_RESULT, String.class, true, true);
            }
            // The three editable flags are Boolean meta items, cloud supported and not encrypted.
            case METAITEM_BEACON_SECUREBEACON_EDITABLE: {
                return new DataItemPreference<>(METAITEM_BEACON_SECUREBEACON_EDITABLE, Boolean.class, true);
            }
            case METAITEM_BEACON_EVENTBEACON_EDITABLE: {
                return new DataItemPreference<>(METAITEM_BEACON_EVENTBEACON_EDITABLE, Boolean.class, true);
            }
            case METAITEM_BEACON_ENERGYSAVE_EDITABLE: {
                return new DataItemPreference<>(METAITEM_BEACON_ENERGYSAVE_EDITABLE, Boolean.class, true);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Eight entries, one per meta key constant. Each key has a case in getMetaItemPreference, so
     * no value is null.
     */
    static Map<String, DataItemPreference> getMetaItemPreferences() {
        Map<String, DataItemPreference> metaItemPreferences = new HashMap<>();
        metaItemPreferences.put(METAITEM_WELNOVAN_SECURE_KEY, getMetaItemPreference(METAITEM_WELNOVAN_SECURE_KEY));
        metaItemPreferences.put(METAITEM_WELNOVAN_HARDWARE, getMetaItemPreference(METAITEM_WELNOVAN_HARDWARE));
        metaItemPreferences.put(METAITEM_WELNOVAN_FIRMWARE, getMetaItemPreference(METAITEM_WELNOVAN_FIRMWARE));
        metaItemPreferences.put(METAITEM_BEACON_SECURE_BEACON_RESULT, getMetaItemPreference(METAITEM_BEACON_SECURE_BEACON_RESULT));
        metaItemPreferences.put(METAITEM_BEACON_SECURE_EVENTBEACON_RESULT, getMetaItemPreference(METAITEM_BEACON_SECURE_EVENTBEACON_RESULT));
        metaItemPreferences.put(METAITEM_BEACON_SECUREBEACON_EDITABLE, getMetaItemPreference(METAITEM_BEACON_SECUREBEACON_EDITABLE));
        metaItemPreferences.put(METAITEM_BEACON_EVENTBEACON_EDITABLE, getMetaItemPreference(METAITEM_BEACON_EVENTBEACON_EDITABLE));
        metaItemPreferences.put(METAITEM_BEACON_ENERGYSAVE_EDITABLE, getMetaItemPreference(METAITEM_BEACON_ENERGYSAVE_EDITABLE));
        return metaItemPreferences;
    }

    /**
     * Reads the first three characters of the firmware string as an integer and reports support
     * when that number is 6 or more. For example, "006" parses to 6 and returns true, while "005"
     * parses to 5 and returns false. A null string, one shorter than three characters, or a prefix
     * that Integer.valueOf cannot parse throws inside the try block, and the catch turns that into
     * false.
     */
    private static boolean supportsBeaconFrames(String firmwareVersion) {
        boolean support = false;
        try {
            // The Integer returned by valueOf is unboxed into an int. Only the three-character
            // prefix is parsed, so anything after it does not affect the result.
            int deviceVersion = Integer.valueOf(firmwareVersion.substring(0, 3));
            support = (deviceVersion >= 6);
        } catch (Exception ignored) {
        }
        // Stays false unless the parse succeeded and the number was at least 6.
        return support;
    }

    /**
     * Maps a key to a new descriptor using one of three shapes. A whole item uses its own id and
     * class. A field view uses the parent's id and class plus a field name and field type. A
     * tagged item adds a tag string. A null key returns null before the switch, which would
     * otherwise throw. Meta keys and unknown keys reach the default case and return null.
     */
    static DataItemPreference getDataItemPreference(final String key, final String firmwareVersion) {
        if (key == null) {
            return null;
        }
        switch (key) {
            // RSSI is a Short, and battery level and type are Integers. None of the three is cloud
            // supported.
            case DATAITEM_WELNOVAN_RSSI: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_RSSI, Short.class, false);
            }
            case DATAITEM_WELNOVAN_BATTERY_LEVEL: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_BATTERY_LEVEL, Integer.class, false);
            }
            case DATAITEM_WELNOVAN_BATTERY_TYPE: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_BATTERY_TYPE, Integer.class, false);
            }
            case DATAITEM_WELNOVAN_ENERGY_SAVE: {
                // The whole energy save object. It is cloud supported, and so are its four field
                // views below.
                return new DataItemPreference<>(DATAITEM_WELNOVAN_ENERGY_SAVE, EnergySaveSettings.class, true);
            }
            case DATAITEM_WELNOVAN_ENERGY_SAVE_STATE: {
                // The id passed here is energy_save, not energy_save_state, so a caller sees the
                // parent id and must use getField ("state") to reach the Boolean.
                return new DataItemPreference<>(DATAITEM_WELNOVAN_ENERGY_SAVE, EnergySaveSettings.class, true, "state", Boolean.class);
            }
            case DATAITEM_WELNOVAN_ENERGY_SAVE_SWITCH: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_ENERGY_SAVE, EnergySaveSettings.class, true, "buttonSwitch", Boolean.class);
            }
            case DATAITEM_WELNOVAN_ENERGY_SAVE_DURATION: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_ENERGY_SAVE, EnergySaveSettings.class, true, "duration", Integer.class);
            }
            case DATAITEM_WELNOVAN_ENERGY_SAVE_INTERVAL: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_ENERGY_SAVE, EnergySaveSettings.class, true, "interval", Integer.class);
            }
            case DATAITEM_STATE_COUNTER: {
                return new DataItemPreference<>(DATAITEM_STATE_COUNTER, Integer.class, false);
            }
            case DATAITEM_TEMPERATURE: {
                return new DataItemPreference<>(DATAITEM_TEMPERATURE, Float.class, false);
            }
            // The device tx power is a Short and cloud supported. The real-time clock below is a
            // Calendar and is not.
            case DATAITEM_WELNOVAN_TXPOWER: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_TXPOWER, Short.class, true);
            }
            case DATAITEM_WELNOVAN_RTC: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_RTC, Calendar.class, false);
            }
            case DATAITEM_KEY_MODE: {
                return new DataItemPreference<>(DATAITEM_KEY_MODE, Integer.class, false);
            }
            case DATAITEM_KEY_BUTTON: {
                return new DataItemPreference<>(DATAITEM_KEY_BUTTON, Integer.class, false);
            }
            // The initial advertising interval is cloud supported, while the delayed interval and
            // the update delay that follow are not.
            case DATAITEM_WELNOVAN_INITIAL_ADVERTISING_INTERVAL: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_INITIAL_ADVERTISING_INTERVAL, Integer.class, true);
            }
            case DATAITEM_WELNOVAN_DELAYED_ADVERTISING_INTERVAL: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_DELAYED_ADVERTISING_INTERVAL, Integer.class, false);
            }
            case DATAITEM_WELNOVAN_ADVERTISING_UPDATE_DELAY: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_ADVERTISING_UPDATE_DELAY, Integer.class, false);
            }
            case DATAITEM_WELNOVAN_ADVERTISING_CHANNELS: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_ADVERTISING_CHANNELS, Integer.class, true);
            }
            case DATAITEM_WELNOVAN_CONNECTION_PARAMETER_DELAY: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_CONNECTION_PARAMETER_DELAY, Integer.class, false);
            }
            // The current connection parameters resolve to a CurrentConnectionParameter and the
            // delayed ones to a ConnectionParameter. Neither is cloud supported.
            case DATAITEM_WELNOVAN_CURRENT_CONNECTION_PARAMETER: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_CURRENT_CONNECTION_PARAMETER, CurrentConnectionParameter.class, false);
            }
            case DATAITEM_WELNOVAN_DELAYED_CONNECTION_PARAMETER: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_DELAYED_CONNECTION_PARAMETER, ConnectionParameter.class, false);
            }
            case DATAITEM_WELNOVAN_SECURE_CONNECT: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_SECURE_CONNECT, Boolean.class, true);
            }
            case DATAITEM_WELNOVAN_DELAYED_DISCONNECT: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_DELAYED_DISCONNECT, Integer.class, false);
            }
            case DATAITEM_WELNOVAN_LIMITED_ADVERTISING: {
                return new DataItemPreference<>(DATAITEM_WELNOVAN_LIMITED_ADVERTISING, Integer.class, false);
            }
            // The whole smart beacon settings object. The advertising type key, the info beacon
            // frames key, and the eddystone frames key on firmware below 6 all resolve to fields
            // of it.
            case DATAITEM_BEACON_SETTINGS: {
                return new DataItemPreference<>(DATAITEM_BEACON_SETTINGS, SmartBeaconSettings.class, true);
            }
            case DATAITEM_BEACON_BLUETOOTH_TXPOWER_LEVELS_EDDYSTONE: {
                return new DataItemPreference<>(DATAITEM_BEACON_BLUETOOTH_TXPOWER_LEVELS_EDDYSTONE, EddystoneTxPowerLevels.class, false);
            }
            case DATAITEM_BEACON_BLUETOOTH_TXPOWER_EDDYSTONE: {
                return new DataItemPreference<>(DATAITEM_BEACON_BLUETOOTH_TXPOWER_EDDYSTONE, Integer.class, true);
            }
            // A field view of smartbeacon_settings through selectedAdvertisingType, held as an
            // Integer.
            case DATAITEM_BEACON_SETTINGS_ADVERTISING_TYPE: {
                return new DataItemPreference<>(DATAITEM_BEACON_SETTINGS, SmartBeaconSettings.class, true, "selectedAdvertisingType", Integer.class);
            }
            // The firmware check picks between two different shapes for the same key. For example,
            // with firmware "006" it takes the standalone branch; with "005" or null it takes the
            // field-view branch.
            case DATAITEM_BEACON_SETTINGS_EDDYSTONE_FRAMES: {
                if (supportsBeaconFrames(firmwareVersion)) {
                    // Uses the four-argument constructor that takes a String, so the tag is set,
                    // and field and fieldType stay null. The item stands alone with its own id.
                    return new DataItemPreference<>(DATAITEM_BEACON_SETTINGS_EDDYSTONE_FRAMES, Integer.class, true, "eddystone_frames");
                } else {
                    // Uses the six-argument constructor: the parent is smartbeacon_settings and
                    // the field is selectedFrames. The tag eddystone_frames is what separates it
                    // from the info beacon frames view, which uses the same parent and field.
                    return new DataItemPreference<>(DATAITEM_BEACON_SETTINGS, SmartBeaconSettings.class, true, "selectedFrames", Integer.class, "eddystone_frames");
                }
            }
            // Always a view of selectedFrames in smartbeacon_settings, whatever the firmware. Only
            // the tag info_beacon_frames tells it apart from the pre-6 eddystone frames
            // descriptor.
            case DATAITEM_BEACON_SETTINGS_INFOBEACON_FRAMES: {
                return new DataItemPreference<>(DATAITEM_BEACON_SETTINGS, SmartBeaconSettings.class, true, "selectedFrames", Integer.class, "info_beacon_frames");
            }
            case DATAITEM_BEACON_SECURE_BEACON: {
                return new DataItemPreference<>(DATAITEM_BEACON_SECURE_BEACON, SmartBeaconSecureMode.class, true);
            }
            // A Boolean view of the "enabled" field of the secure_beacon_datatype item.
            case DATAITEM_BEACON_SECURE_BEACON_ENABLED: {
                return new DataItemPreference<>(DATAITEM_BEACON_SECURE_BEACON, SmartBeaconSecureMode.class, true, "enabled", Boolean.class);
            }
            // The whole Eddystone UID object, followed by its namespace and instance String views.
            case DATAITEM_BEACON_EDDYSTONE_UID: {
                return new DataItemPreference<>(DATAITEM_BEACON_EDDYSTONE_UID, EddystoneUID.class, true);
            }
            case DATAITEM_BEACON_EDDYSTONE_NAMESPACE: {
                return new DataItemPreference<>(DATAITEM_BEACON_EDDYSTONE_UID, EddystoneUID.class, true, "namespace", String.class);
            }
            case DATAITEM_BEACON_EDDYSTONE_INSTANCE: {
                return new DataItemPreference<>(DATAITEM_BEACON_EDDYSTONE_UID, EddystoneUID.class, true, "instance", String.class);
            }
            // The Eddystone URL is a standalone cloud-supported String. The lock state that
            // follows is a Boolean that is not cloud supported.
            case DATAITEM_BEACON_EDDYSTONE_URL: {
                return new DataItemPreference<>(DATAITEM_BEACON_EDDYSTONE_URL, String.class, true);
            }
            case DATAITEM_BEACON_EDDYSTONE_LOCK_STATE: {
                return new DataItemPreference<>(DATAITEM_BEACON_EDDYSTONE_LOCK_STATE, Boolean.class, false);
            }
            case DATAITEM_BEACON_IBEACON: {
                return new DataItemPreference<>(DATAITEM_BEACON_IBEACON, IBeacon.class, true);
            }
            // The iBeacon views use these field types: UUID for uuid, Integer for major and minor,
            // and Short for measuredPower.
            case DATAITEM_BEACON_IBEACON_UUID: {
                return new DataItemPreference<>(DATAITEM_BEACON_IBEACON, IBeacon.class, true, "uuid", UUID.class);
            }
            case DATAITEM_BEACON_IBEACON_MAJOR: {
                return new DataItemPreference<>(DATAITEM_BEACON_IBEACON, IBeacon.class, true, "major", Integer.class);
            }
            case DATAITEM_BEACON_IBEACON_MINOR: {
                return new DataItemPreference<>(DATAITEM_BEACON_IBEACON, IBeacon.class, true, "minor", Integer.class);
            }
            case DATAITEM_BEACON_IBEACON_MEASURED_POWER: {
                return new DataItemPreference<>(DATAITEM_BEACON_IBEACON, IBeacon.class, true, "measuredPower", Short.class);
            }
            // The whole event beacon settings object. Each eventbeacon_* case below is a field
            // view of it.
            case DATAITEM_BEACON_EVENTBEACON: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true);
            }
            case DATAITEM_BEACON_EVENTBEACON_IBEACON_UUID: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "iBeaconUuid", UUID.class);
            }
            case DATAITEM_BEACON_EVENTBEACON_IBEACON_MAJOR: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "iBeaconMajor", Integer.class);
            }
            case DATAITEM_BEACON_EVENTBEACON_IBEACON_MINOR: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "iBeaconMinor", Integer.class);
            }
            // The key string eventbeacon_function maps to the iBeaconAlternationMode field. The
            // following key, eventbeacon_ibeacon_minor_alternation, maps to
            // iBeaconAlternationModulo.
            case DATAITEM_BEACON_EVENTBEACON_IBEACON_ALTERNATION_MODE: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "iBeaconAlternationMode", Integer.class);
            }
            case DATAITEM_BEACON_EVENTBEACON_IBEACON_ALTERNATION_COUNT: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "iBeaconAlternationModulo", Integer.class);
            }
            case DATAITEM_BEACON_EVENTBEACON_IBEACON_MEASURED_POWER: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "iBeaconMeasuredPower", Short.class);
            }
            case DATAITEM_BEACON_EVENTBEACON_EDDYSTONE_NAMESPACE: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "eddystoneNamespace", String.class);
            }
            case DATAITEM_BEACON_EVENTBEACON_EDDYSTONE_INSTANCE: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "eddystoneInstance", String.class);
            }
            case DATAITEM_BEACON_EVENTBEACON_EDDYSTONE_URL: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "eddystoneUrl", String.class);
            }
            case DATAITEM_BEACON_EVENTBEACON_ADVERTISING_INTERVAL: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "advertisingInterval", Integer.class);
            }
            case DATAITEM_BEACON_EVENTBEACON_ADVERTISING_TYPE: {
                // Firmware decides only the cloudSupported flag. It is false when
                // supportsBeaconFrames returns true, for example with "006", and true otherwise,
                // including when the version is null or unparseable.
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, !supportsBeaconFrames(firmwareVersion), "advertisingType", Integer.class);
            }
            case DATAITEM_BEACON_EVENTBEACON_TRIGGER: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "trigger", Integer.class);
            }
            case DATAITEM_BEACON_EVENTBEACON_DURATION: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "eventDuration", Integer.class);
            }
            case DATAITEM_BEACON_EVENTBEACON_PRIMARY_OFF: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "primaryAdvertisingDisabled", Boolean.class);
            }
            case DATAITEM_BEACON_EVENTBEACON_TIMER_INTERVAL: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "timerInterval", Integer.class);
            }
            // Event beacon frames always use the selectedFrames field of eventbeacon, with no tag
            // and no dependence on firmware.
            case DATAITEM_BEACON_EVENTBEACON_FRAMES: {
                return new DataItemPreference<>(DATAITEM_BEACON_EVENTBEACON, EventBeaconSettings.class, true, "selectedFrames", Integer.class);
            }
            // Meta item keys and unknown keys end here.
            default: {
                return null;
            }
        }
    }

    /**
     * Immutable descriptor for one key. T is the class of the stored item and FT is the class of
     * the sub-field when the descriptor is a field view. Both maps above use the raw type because
     * their values mix different T and FT.
     */
    static class DataItemPreference<T, FT> {

        /**
         * The id of the stored item. For a field view this is the parent's key, not the key used
         * in the lookup.
         */
        private String id;
        /**
         * The class of the stored item. For a field view this is the parent's class, such as
         * IBeacon.
         */
        private Class<T> type;
        /**
         * Null unless the field constructors were used.
         */
        private Class<FT> fieldType;
        private boolean cloudSupported;
        /**
         * Defaults to false. Only the four-argument constructor with a boolean sets it.
         */
        private boolean encrypted;
        /**
         * Null unless a constructor taking a tag was used. It separates descriptors that share the
         * same id and field.
         */
        private String tag;
        /**
         * The name of the parent's field this descriptor reads. It is null for a whole item.
         */
        private String field;

        /**
         * A whole item with no field, no tag, and encrypted false.
         */
        DataItemPreference(String id,
                           Class<T> type,
                           boolean cloudSupported) {
            this.id = id;
            this.type = type;
            this.cloudSupported = cloudSupported;
        }

        /**
         * Java picks this overload over the tag overload because the fourth argument is a boolean.
         */
        DataItemPreference(String id,
                           Class<T> type,
                           boolean cloudSupported,
                           boolean encrypted) {
            this.id = id;
            this.type = type;
            this.cloudSupported = cloudSupported;
            this.encrypted = encrypted;
        }

        /**
         * A standalone item with a tag. Field and fieldType stay null, so getField returns null.
         */
        DataItemPreference(String id,
                           Class<T> type,
                           boolean cloudSupported,
                           String tag) {
            this.id = id;
            this.type = type;
            this.cloudSupported = cloudSupported;
            this.tag = tag;
        }

        /**
         * A field view. Tag stays null and encrypted stays false.
         */
        DataItemPreference(String id,
                           Class<T> type,
                           boolean cloudSupported,
                           String field,
                           Class<FT> fieldType) {
            this.id = id;
            this.type = type;
            this.cloudSupported = cloudSupported;
            this.field = field;
            this.fieldType = fieldType;
        }

        /**
         * A field view with a tag. Only the eddystone and info beacon frame descriptors use it,
         * and they differ only in the tag.
         */
        DataItemPreference(String id,
                           Class<T> type,
                           boolean cloudSupported,
                           String field,
                           Class<FT> fieldType,
                           String tag) {
            this.id = id;
            this.type = type;
            this.cloudSupported = cloudSupported;
            this.field = field;
            this.fieldType = fieldType;
            this.tag = tag;
        }

        /**
         * Null means the value is the whole item. Otherwise it names the field inside the item
         * identified by getId.
         */
        String getField() {
            return field;
        }

        Class<FT> getFieldType() {
            return fieldType;
        }

        /**
         * For field views this returns the parent id, so two keys such as ibeacon_uuid and
         * ibeacon_major both return ibeacon.
         */
        String getId() {
            return id;
        }

        /**
         * Public, unlike the other accessors. Returns null for descriptors built without a tag.
         */
        public String getTag() {
            return tag;
        }

        /**
         * For field views this is the parent's class. The field's own class comes from
         * getFieldType.
         */
        Class<T> getType() {
            return type;
        }

        boolean isCloudSupported() {
            return cloudSupported;
        }

        /**
         * True only for descriptors built through the boolean-encrypted constructor, which here
         * means the secure key and the two secure result meta items.
         */
        boolean isEncrypted() {
            return encrypted;
        }
    }
}
