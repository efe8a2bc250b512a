package com.welnovan.sdk.config;

import com.appspot.welnovan_info_app_dev.config.model.WelnovanConfiguration;
import com.welnovan.sdk.cloud.WelnovanCloudUserRole;
import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.config.datatype.ConnectionParameter;
import com.welnovan.sdk.config.datatype.CurrentConnectionParameter;
import com.welnovan.sdk.config.datatype.EddystoneTxPowerLevels;
import com.welnovan.sdk.config.datatype.EddystoneUID;
import com.welnovan.sdk.config.datatype.EnergySaveSettings;
import com.welnovan.sdk.config.datatype.EventBeaconSettings;
import com.welnovan.sdk.config.datatype.IBeacon;
import com.welnovan.sdk.config.datatype.SmartBeaconSecureMode;
import com.welnovan.sdk.config.datatype.SmartBeaconSettings;
import com.welnovan.sdk.config.datatype.StateCounter;
import com.welnovan.sdk.discovery.IBeaconData;
import com.welnovan.sdk.logging.BlkiLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents the (external) data of a Welnovan object. It is used to store device related
 * and cloud related data items. Accessing the data is done through data item objects, which are represented
 * by instances of the {@link WelnovanDataItem} class. This class also handles the cloud related synchronization
 * of its content.
 *
 * Each data item can hold a <i>cloud</i> and a <i>device</i> value. The <i>cloud</i> value
 * contains a value loaded from the welnovan cloud. Syncable meta data items will be synchronized as well.<br>
 * The <i>device</i> value contains a value that has been loaded directly from a Welnovan device.
 *
 * <i>Note:</i> All data items stored in this container have a specific data type. You must make sure,
 * that you use the data item with the correct data type. If you try to read or write a data item
 * with a different kind of data type, undefined behaviour will result out of that.
 *
 * @see WelnovanDataSyncStatus
 * @see WelnovanDataItemIds
 *
 */
public final class WelnovanData {

    //region WelnovanData Fields
    private String id;
    private long lastModified;
    private String description;
    private String orderCode;
    private WelnovanDataSyncStatus syncState = WelnovanDataSyncStatus.NONE;
    private boolean statusLoaded;
    private boolean deviceUpToDate;
    private boolean modified;
    private FirmwareIdentifier availableFirmware;
    private Set<String> tags = new HashSet<>();

    private Map<String, WelnovanDataItem<?>> configDataSet = new HashMap<>();
    private Map<String, WelnovanDataItem<?>> metaDataSet = new HashMap<>();

    /**
     * This starts with the preferences for an unknown (null) firmware. It is transient so it is
     * not serialized with the object and is recomputed from the firmware.
     */
    private transient Map<String, WelnovanDataItemIds.DataItemPreference> allowedDataItems =
            WelnovanDataItemIds.getDataItemPreferences(null);
    private transient Map<String, WelnovanDataItemIds.DataItemPreference> allowedMetaItems =
            WelnovanDataItemIds.getMetaItemPreferences();
    //endregion

    //region Internal Method
    private void clearEmptyDataItems() {

        ArrayList<String> removeKeys;

        // The keys are copied first so that entries can be removed while iterating without a
        // ConcurrentModificationException.
        removeKeys = new ArrayList<>(this.configDataSet.keySet());

        for (String key : removeKeys) {
            WelnovanDataItem<?> dataItem = this.configDataSet.get(key);

            // An item is dropped only when both its device and cloud values are null. Items
            // holding either value survive.
            if (dataItem != null && dataItem.getDeviceValue() == null && dataItem.getCloudValue() == null) {
                this.configDataSet.remove(key);
            }
        }

        removeKeys = new ArrayList<>(this.metaDataSet.keySet());

        for (String key : removeKeys) {
            WelnovanDataItem<?> dataItem = this.metaDataSet.get(key);

            if (dataItem != null && dataItem.getDeviceValue() == null && dataItem.getCloudValue() == null) {
                this.metaDataSet.remove(key);
            }

        }

    }

    /**
     * This returns null when no preference exists for the id, and nothing is added to the map in
     * that case. Otherwise it always replaces any entry under the same id.
     */
    private <T> WelnovanDataItem<T> createDataItem(WelnovanDataItemIds.DataItemPreference dataPref,
                                                     Map<String, WelnovanDataItem<?>> dataSet) {
        WelnovanDataItem<T> dataItem = null;

        if (dataPref != null) {
            dataItem = new WelnovanDataItem<>(dataPref.getId(),
                    dataPref.getType(), dataPref.isCloudSupported(), dataPref.isEncrypted());
            dataSet.put(dataItem.getId(), dataItem);
        }

        return dataItem;
    }

    private WelnovanDataItem<Boolean> getBeaconEnergySaveEditable() {
        return this.getMetaItem("energy_save_editable");
    }

    private WelnovanDataItem<Boolean> getBeaconEventBeaconEditable() {
        return this.getMetaItem("eventbeacon_editable");
    }

    private WelnovanDataItem<Boolean> getBeaconSecureBeaconEditable() {
        return this.getMetaItem("securebeacon_editable");
    }

    private WelnovanDataItem<String> getBeaconSecureBeaconResult() {
        return this.getMetaItem("secure_beacon_result");
    }

    private WelnovanDataItem<String> getBeaconSecureEventBeaconResult() {
        return this.getMetaItem("secure_eventbeacon_result");
    }

    /**
     * This returns null when the item is absent, not cloud-supported, or fails to convert. Such
     * values are simply left out of the sync map.
     */
    private String getCloudValueFromDataSet(Map<String, WelnovanDataItem<?>> dataSet,
                                            WelnovanDataItemIds.DataItemPreference dataPref) {
        WelnovanDataItem<?> dataItem;
        String valueStr = null;

        dataItem = dataSet.get(dataPref.getId());

        try {
            if (dataItem != null && dataPref.isCloudSupported()) {

                // Some preferences map a cloud key to a single field of a composite value, so only
                // that field is serialized.
                if (dataPref.getField() != null) {
                    valueStr = dataItem.getModifiedValueAsString(dataPref.getField());
                } else {
                    valueStr = dataItem.getModifiedValueAsString();
                }
            }
        } catch (Exception e) {
            BlkiLog.error(e.toString());
        }

        return valueStr;
    }

    private void setCloudValueToDataSet(Map<String, WelnovanDataItem<?>> dataSet,
                                              Map<String, WelnovanDataItemIds.DataItemPreference> dataPreference,
                                              String itemName, String cloudValue) {

        WelnovanDataItem<?> dataItem = null;
        WelnovanDataItemIds.DataItemPreference dataPref;

        if (cloudValue == null) {
            BlkiLog.error("setCloudValueToDataSet: (cloudValue=null)");
            return;
        }

        dataPref = dataPreference.get(itemName);

        if (dataPref == null) {
            BlkiLog.error("setCloudValueToDataSet: (dataPref=null)");
            return;
        }

        dataItem = dataSet.get(dataPref.getId());

        // dataPref is non-null here, so createDataItem always returns a new item and dataItem
        // cannot be null below.
        if (dataItem == null) {
            dataItem = this.createDataItem(dataPref, dataSet);
        }

        // Parse failures are logged and swallowed, so one bad cloud value does not abort loading
        // the rest.
        try {
            String field = dataPref.getField();
            if (field != null) {
                dataItem.setCloudValueFromString(cloudValue, field, dataPref.getFieldType());
            } else {
                dataItem.setCloudValueFromString(cloudValue);
            }
        } catch (Exception e) {
            BlkiLog.error(e.toString());
        }

    }
    //endregion

    //region Package Methods
    void addTag(String tag) {
        this.tags.add(tag);
    }

    /**
     * Checks, if the UUID, major and minor of the given iBeacon data match one of the secure beacon
     * results stored in the cloud. On a match, major and minor of the iBeacon data are replaced by
     * the cloud values of the matching iBeacon or event beacon configuration.
     *
     * @param  iBeaconData the iBeaconData read from the advertisement frame.
     * @return true, if a secure beacon result matches
     * @throws Exception if no secure beacon result is set or matches, or the value update failed
     */
    boolean checkSecureBeaconValues(IBeaconData iBeaconData) throws Exception {

        String hashedMac;

        String secureBeaconResult = this.getBeaconSecureBeaconResult().getCloudValue();
        String secureEventBeaconResult = this.getBeaconSecureEventBeaconResult().getCloudValue();

        // check if we have valid values entered
        if (secureBeaconResult == null && secureEventBeaconResult == null) {
            throw new Exception("checkSecureBeaconValues: secureBeaconResult is null");
        }

        // The setters take a primitive int, so the reflective lookup needs int.class;
        // Integer.class would not find them.
        Class<Integer> parameterType = Integer.TYPE;

        // The key is the UUID as 32 upper-case hex digits without dashes, then "-major-minor". For
        // example, major 100 and minor 7 give "<32 hex digits>-100-7". It is compared
        // case-insensitively against the cloud secure results.
        hashedMac = iBeaconData.getUuid().toString().replace("-", "").toUpperCase() +
                "-" + String.valueOf(iBeaconData.getMajor()) + "-" +
                String.valueOf(iBeaconData.getMinor());

        // check if we have to use normal secure beacon
        if (hashedMac.equalsIgnoreCase(secureBeaconResult)) {
            // On a match, major and minor are replaced by the cloud iBeacon values. This throws if
            // the ibeacon item or its cloud value is absent.
            Util.invokeMethod(iBeaconData, "setMajor", getBeaconIBeacon().getCloudValue().getMajor(), parameterType);
            Util.invokeMethod(iBeaconData, "setMinor", getBeaconIBeacon().getCloudValue().getMinor(), parameterType);
            return true;
        } else {
            // check if we have to use secure event beacon
            if (hashedMac.equalsIgnoreCase(secureEventBeaconResult)) {
                // The event-beacon result is only tried when the normal secure result does not
                // match. The normal result takes precedence.
                Util.invokeMethod(iBeaconData, "setMajor",
                        getBeaconEventBeacon().getCloudValue().getIBeaconMajor(), parameterType);
                Util.invokeMethod(iBeaconData, "setMinor",
                        getBeaconEventBeacon().getCloudValue().getIBeaconMinor(), parameterType);
                return true;
            }
        }

        // No match is signalled by an exception rather than by returning false, so callers only
        // ever see true or an exception.
        throw new Exception("checkSecureBeaconValues: secureBeaconResult not found");
    }
    //endregion

    void clearCloudValues() {
        // Loop through data set values and clear cloud value in each item.
        for (WelnovanDataItem<?> dataItem : this.configDataSet.values()) {
            dataItem.clearCloudValue();
            dataItem.resetModified();
        }

        // Loop through meta data set values and clear cloud value in each item.
        for (WelnovanDataItem<?>  metaItem : this.metaDataSet.values()) {
            metaItem.clearCloudValue();
            metaItem.resetModified();
        }

        // Clearing cloud values falls back to STATUS only if a status-only load has happened
        // before, and otherwise to NONE.
        this.syncState = this.statusLoaded ? WelnovanDataSyncStatus.STATUS : WelnovanDataSyncStatus.NONE;

        this.clearEmptyDataItems();
    }

    void clearDeviceValues(boolean preserveModified) {

        // Loop through data set values and clear device value in each item.
        for (WelnovanDataItem<?> dataItem : this.configDataSet.values()) {
            // With preserveModified, items holding unsaved modifications keep their device value.
            if (!preserveModified || !dataItem.isModified()) {
                dataItem.setDeviceValue(null, false);
                dataItem.resetModified();
            }
        }

        // Loop through meta data set values and clear device value in each item.
        for (WelnovanDataItem<?>  metaItem : this.metaDataSet.values()) {
            if (!preserveModified || !metaItem.isModified()) {
                metaItem.setDeviceValue(null, false);
                metaItem.resetModified();
            }
        }

        // Items left with neither value are removed, so later access recreates them from the
        // current preferences.
        this.clearEmptyDataItems();
    }

    void correctValueTypes() {
        // Loop through data set values and try to correct value type of items.
        for (WelnovanDataItem<?> dataItem : this.configDataSet.values()) {
            dataItem.correctValueTypes();
        }

        // Loop through meta data set values and try to correct value type of items.
        for (WelnovanDataItem<?>  metaItem : this.metaDataSet.values()) {
            metaItem.correctValueTypes();
        }
    }

    public FirmwareIdentifier getAvailableFirmware() {
        return this.availableFirmware;
    }

    public WelnovanDataItem<Boolean> getBeaconEddystoneLockState() {
        return this.getDataItem("eddystone_lock");
    }

    public WelnovanDataItem<EddystoneTxPowerLevels> getBeaconEddystoneTxPowerLevels() {
        return this.getDataItem("eddystone_tx_power_levels");
    }

    public WelnovanDataItem<Integer> getBeaconEddystoneTxPowerMode() {
        return this.getDataItem("eddystone_tx_power");
    }

    public WelnovanDataItem<EddystoneUID> getBeaconEddystoneUID() {
        return this.getDataItem("eddystone_uid");
    }

    public WelnovanDataItem<String> getBeaconEddystoneUrl() {
        return this.getDataItem("eddystone_url");
    }

    public WelnovanDataItem<EventBeaconSettings> getBeaconEventBeacon() {
        return this.getDataItem("eventbeacon");
    }

    public WelnovanDataItem<IBeacon> getBeaconIBeacon() {
        return this.getDataItem("ibeacon");
    }

    public WelnovanDataItem<SmartBeaconSecureMode> getBeaconSecureMode() {
        return this.getDataItem("secure_beacon_datatype");
    }

    public WelnovanDataItem<Integer> getBeaconSmartBeaconFrames() {
        return this.getDataItem("eddystone_frames");
    }

    public WelnovanDataItem<SmartBeaconSettings> getBeaconSmartBeaconSettings() {
        return this.getDataItem("smartbeacon_settings");
    }

    public WelnovanDataItem<Integer> getWelnovanAdvertisingChannels() {
        return this.getDataItem("adv_channel");
    }

    public WelnovanDataItem<Integer> getWelnovanAdvertisingUpdateDelay() {
        return this.getDataItem("advertising_update_delay");
    }

    WelnovanDataItem<Integer> getWelnovanBatteryLevel() {
        return this.getDataItem("battery_level");
    }

    public WelnovanDataItem<Integer> getWelnovanBatteryType() {
        return this.getDataItem("battery_type");
    }

    public WelnovanDataItem<Integer> getWelnovanConnectionParameterDelay() {
        return this.getDataItem("connection_parameter_delay");
    }

    public WelnovanDataItem<CurrentConnectionParameter> getWelnovanCurrentConnectionParameter() {
        return this.getDataItem("current_connection_parameter");
    }

    public WelnovanDataItem<Integer> getWelnovanDelayedAdvertisingInterval() {
        return this.getDataItem("delayed_advertising_interval");
    }

    public WelnovanDataItem<ConnectionParameter> getWelnovanDelayedConnectionParameter() {
        return this.getDataItem("delayed_connection_parameter");
    }

    public WelnovanDataItem<Integer> getWelnovanDelayedDisconnect() {
        return this.getDataItem("delayed_disconnect");
    }

    public WelnovanDataItem<EnergySaveSettings> getWelnovanEnergySave() {
        return this.getDataItem("energy_save");
    }

    public WelnovanDataItem<String> getWelnovanFirmware() {

        final WelnovanDataItem<String> firmwareItem =
                this.getMetaItem("firmware");

        // A new listener is registered on every call and replaces the previous one. Whenever the
        // firmware device value is modified, the allowed data items are recomputed from that
        // device value rather than from the cloud value.
        firmwareItem.setModifiedListener(new WelnovanDataItem.OnModifiedListener() {

            @Override
            public void onModified() {
                // This may be null when the device value was cleared, in which case the
                // preferences for a null firmware are used, as at construction.
                updateAllowedDataItems(firmwareItem.getDeviceValue());
            }
        });

        return firmwareItem;
    }

    WelnovanDataItem<String> getWelnovanHardware() {
        return this.getMetaItem("hardware");
    }

    public WelnovanDataItem<Integer> getWelnovanInitialAdvertisingInterval() {
        return this.getDataItem("adv_int");
    }

    public WelnovanDataItem<Integer> getWelnovanLimitedAdvertising() {
        return this.getDataItem("limited_advertising");
    }

    public WelnovanDataItem<Calendar> getWelnovanRTC() {
        return this.getDataItem("rtc");
    }

    public WelnovanDataItem<Short> getWelnovanRssi() {
        return this.getDataItem("rssi");
    }

    public WelnovanDataItem<Boolean> getWelnovanSecureConnect() {
        return this.getDataItem("secure_connect");
    }

    WelnovanDataItem<String> getWelnovanSecureKey() {
        return this.getMetaItem("secure_key");
    }

    public WelnovanDataItem<StateCounter> getWelnovanStateCounter() {
        return this.getDataItem("state_counter");
    }

    public WelnovanDataItem<Float> getWelnovanTemperature() {
        return this.getDataItem("temperature");
    }

    public WelnovanDataItem<Short> getWelnovanTxPower() {
        return this.getDataItem("tx_power");
    }

    /**
     * Creates a new {@link WelnovanConfiguration} object containing all information, that can be
     * stored within the cloud.
     *
     * @return {@link WelnovanConfiguration} to be stored within the cloud.
     */
    WelnovanConfiguration getCloudConfiguration() {

        WelnovanConfiguration cloudConfiguration = new WelnovanConfiguration();
        Map<String, String> valuesMap;

        cloudConfiguration.setId(this.id);
        cloudConfiguration.setDescription(this.description);
        // getLastModified also folds in the newest item timestamp before it is sent.
        cloudConfiguration.setConfigDataModified(this.getLastModified());
        cloudConfiguration.setDeviceUpToDate(this.deviceUpToDate);

        // If we do have some data item, we are going to sync.
        if (!this.configDataSet.isEmpty()) {
            valuesMap = new HashMap<>();

            for (Map.Entry<String, WelnovanDataItemIds.DataItemPreference> itemEntry :
                    this.allowedDataItems.entrySet()) {

                WelnovanDataItemIds.DataItemPreference dataItemPref = itemEntry.getValue();
                String dataItemTag = dataItemPref.getTag();

                // Items bound to a tag are only synced when this object carries that tag. Untagged
                // items are always considered.
                if (dataItemTag != null && !this.tags.contains(dataItemTag)) {
                    continue;
                }

                String dataItemName = itemEntry.getKey();
                String dataItemValue = this.getCloudValueFromDataSet(this.configDataSet, dataItemPref);

                if (dataItemValue != null) {
                    valuesMap.put(dataItemName, dataItemValue);
                }
            }

            cloudConfiguration.setConfigData(valuesMap);
        }

        // If we do have some meta data item, we are going to sync.
        if (!this.metaDataSet.isEmpty()) {
            valuesMap = new HashMap<>();
            List<String> itemsToSync =
                    Arrays.asList(WelnovanDataItemIds.METAITEMS_SYNCABLE);

            for (Map.Entry<String, WelnovanDataItemIds.DataItemPreference> itemEntry :
                    this.allowedMetaItems.entrySet()) {

                WelnovanDataItemIds.DataItemPreference dataItemPref = itemEntry.getValue();
                String dataItemTag = dataItemPref.getTag();

                if (dataItemTag != null && !this.tags.contains(dataItemTag)) {
                    continue;
                }

                String dataItemName = itemEntry.getKey();

                // Only meta items listed as syncable are uploaded, even when other meta items hold
                // values.
                if (itemsToSync.contains(dataItemName)) {
                    String dataItemValue = this.getCloudValueFromDataSet(this.metaDataSet, dataItemPref);

                    if (dataItemValue != null) {
                        valuesMap.put(dataItemName, dataItemValue);
                    }
                }
            }

            cloudConfiguration.setMetaData(valuesMap);
        }

        return cloudConfiguration;
    }

    /**
     * Get a data item for the given data item id.
     *
     * @param itemId {@link String} The id of the data item to load.
     * @param <T> The type of the data item to load.
     * @return {@link WelnovanDataItem} The requested data item, or <i>null</i>
     */
    <T> WelnovanDataItem<T> getDataItem(String itemId) {

        WelnovanDataItem<T> dataItem;

        // This is an unchecked cast: the caller's T must match the item's stored type, as the
        // class note requires.
        dataItem = (WelnovanDataItem<T>) this.configDataSet.get(itemId);

        // Items are created lazily on first access, but only for ids allowed by the current
        // firmware preferences. Other ids yield null, and callers that dereference the result will
        // fail.
        if (dataItem == null) {
            dataItem = this.createDataItem(this.allowedDataItems.get(itemId), this.configDataSet);
        }

        return dataItem;
    }

    public String getDescription() {
        return this.description;
    }

    public FirmwareVersionStatus getFirmwareVersionStatus() {

        FirmwareVersionStatus result = FirmwareVersionStatus.UNKNOWN;
        WelnovanDataItem<?> firmwareDataItem = this.getWelnovanFirmware();
        String welnovanFirmwareId;

        // The device value takes precedence over the cloud value. UNKNOWN results when no firmware
        // id or no available firmware is known.
        if (firmwareDataItem.getDeviceValue() != null) {
            welnovanFirmwareId = (String) firmwareDataItem.getDeviceValue();
        } else {
            welnovanFirmwareId = (String) firmwareDataItem.getCloudValue();
        }

        if (this.availableFirmware != null && welnovanFirmwareId != null) {
            // Any differing id counts as an update, including an older available id, because ids
            // are compared for equality, not ordered.
            if (welnovanFirmwareId.equals(this.availableFirmware.getFirmwareId())) {
                result = FirmwareVersionStatus.IS_LATEST;
            } else {
                result = FirmwareVersionStatus.UPDATE_AVAILABLE;
            }
        }

        return result;
    }

    public String getId() {
        return this.id;
    }

    public WelnovanDataItem<Integer> getKeyButton() {
        return this.getDataItem("key_button");
    }

    public WelnovanDataItem<Integer> getKeyMode() {
        return this.getDataItem("key_mode");
    }

    /**
     * lastModified only ever grows. The field itself is raised to the newest item timestamp on
     * each call, so it never goes below a value loaded from the cloud.
     */
    public long getLastModified() {

        for (WelnovanDataItem<?> dataItem : this.configDataSet.values()) {
            this.lastModified = Math.max(this.lastModified, dataItem.getLastModified());
        }

        for (WelnovanDataItem<?> metaItem : this.metaDataSet.values()) {
            this.lastModified = Math.max(this.lastModified, metaItem.getLastModified());
        }

        return this.lastModified;
    }

    <T> WelnovanDataItem<T> getMetaItem(String itemId) {

        WelnovanDataItem<T> metaItem;

        // This is the same lazy creation as getDataItem, but against the meta presets and the meta
        // set.
        metaItem = (WelnovanDataItem<T>) this.metaDataSet.get(itemId);

        if (metaItem == null) {
            metaItem = this.createDataItem(this.allowedMetaItems.get(itemId), this.metaDataSet);
        }

        return metaItem;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public WelnovanDataSyncStatus getSyncState() {
        return this.syncState;
    }

    boolean hasDataItems() {
        return !this.configDataSet.isEmpty();
    }

    public boolean isCloudDataMissing() {
        boolean isMissing = false;

        // If cloud data has been loaded, check if we have cloud values.
        if (this.syncState.equals(WelnovanDataSyncStatus.DATA)) {
            isMissing = true;

            // Do we have data items?
            if (!this.configDataSet.isEmpty()) {

                // Loop all data items and check, if we have cloud values.
                for (WelnovanDataItem<?> dataItem : this.configDataSet.values()) {
                    if (dataItem.getCloudValue() != null) {
                        isMissing = false;
                        break;
                    }
                }
            }
        }

        return isMissing;
    }

    public boolean isDeviceUpToDate() {
        return deviceUpToDate;
    }

    boolean isLocked(String dataItemName) {

        // If current user is admin
        if (WelnovanCloudUserRole.ADMIN.equals(WelnovanController.getInstance().getCloud().getUserRole())) {

            // Do not lock anything for administrators.
            return false;
        }

        // Initialize
        WelnovanDataItem<Boolean> isEditable = null;

        // Only these three items can be locked. Any other name is never locked.
        switch (dataItemName) {
            case "energy_save":
                isEditable = getBeaconEnergySaveEditable();
                break;
            case "eventbeacon":
                isEditable = getBeaconEventBeaconEditable();
                break;
            case "secure_beacon_datatype":
                isEditable = getBeaconSecureBeaconEditable();
                break;
        }

        // If there's no matching item, do not lock anything.
        if (isEditable == null) {
            return false;
        }

        // Actually check if editable cloud value is false.
        Boolean editable = isEditable.getCloudValue();
        BlkiLog.debug("isLocked: dataItem=%s; editable=%b", dataItemName, editable);

        // A missing editable cloud value locks the item, so editing needs an explicit true from
        // the cloud.
        return (editable == null || !editable);
    }

    public boolean isModified() {

        for (WelnovanDataItem<?> dataItem : this.configDataSet.values()) {
            if (dataItem.isModified()) {
                return true;
            }
        }

        for (WelnovanDataItem<?> metaItem : this.metaDataSet.values()) {
            if (metaItem.isModified()) {
                return true;
            }
        }

        // This also covers changes not held in items, such as deviceUpToDate.
        return this.modified;
    }

    public void resetModified() {
        // Resetting discards all device values, including modified ones, not just the modified
        // flags.
        this.clearDeviceValues(false);
        this.modified = false;
    }

    void setCloudConfiguration(WelnovanConfiguration cloudConfiguration, boolean statusOnly) {

        this.id = cloudConfiguration.getId();
        this.description = cloudConfiguration.getDescription();
        this.orderCode = cloudConfiguration.getOrderCode();

        // If we do have a configDataModified value, we are going to update it.
        if (cloudConfiguration.getConfigDataModified() != null) {
            this.lastModified = cloudConfiguration.getConfigDataModified();
        }

        // Loaded status
        this.syncState = (!statusOnly || this.syncState.equals(WelnovanDataSyncStatus.DATA)) ? WelnovanDataSyncStatus.DATA : WelnovanDataSyncStatus.STATUS;
        // statusLoaded is sticky. Once any status-only load has happened it stays true, so
        // clearCloudValues falls back to STATUS instead of NONE.
        this.statusLoaded |= statusOnly;

        this.deviceUpToDate = cloudConfiguration.getDeviceUpToDate();
        this.availableFirmware = FirmwareIdentifier.from(cloudConfiguration.getAvailableFirmware());

        // Meta data
        Map<String, String> valuesMap = null;

        // Initialize meta item preset
        this.allowedMetaItems = WelnovanDataItemIds.getMetaItemPreferences();

        // Load meta data into meta data set first, as we need it to update the allowed data items.
        if (cloudConfiguration.getMetaData() != null && !cloudConfiguration.getMetaData().entrySet().isEmpty()) {
            valuesMap = cloudConfiguration.getMetaData();

            for (Map.Entry<String, String> valueEntry : valuesMap.entrySet()) {
                this.setCloudValueToDataSet(this.metaDataSet, this.allowedMetaItems, valueEntry.getKey(), valueEntry.getValue());
            }
        }

        // Update allowed data items using firmware version.
        this.updateAllowedDataItems(this.getWelnovanFirmware().getCloudValue());

        // Data item values
        if (cloudConfiguration.getConfigData() != null && !cloudConfiguration.getConfigData().entrySet().isEmpty()) {
            valuesMap = cloudConfiguration.getConfigData();

            for (Map.Entry<String, String> valueEntry : valuesMap.entrySet()) {
                this.setCloudValueToDataSet(this.configDataSet, this.allowedDataItems, valueEntry.getKey(), valueEntry.getValue());
            }
        }
        // Loading from the cloud counts as unmodified, including any deviceUpToDate change it
        // carried.
        this.modified = false;
    }

    void setDeviceUpToDate(boolean deviceUpToDate) {

        // The object only becomes modified when the value actually changes, so setting the same
        // value twice leaves it unmodified.
        if (this.deviceUpToDate != deviceUpToDate) {
            this.modified = true;
        }

        this.deviceUpToDate = deviceUpToDate;
    }

    void syncModifiedValues() {

        // Loop through data set items and sync all modified values.
        for (WelnovanDataItem<?> dataItem : this.configDataSet.values()) {
            dataItem.syncModifiedValue();
        }

        // Loop through meta data set items and sync all modified values.
        for (WelnovanDataItem<?>  metaItem : this.metaDataSet.values()) {
            metaItem.syncModifiedValue();
        }

        // After syncing, the object-level flag is cleared as well. Item flags are handled by each
        // item's syncModifiedValue.
        this.modified = false;
    }

    void updateAllowedDataItems(String firmwareVersion) {
        this.allowedDataItems = WelnovanDataItemIds.getDataItemPreferences(firmwareVersion);
    }

    //region Constructor
    private WelnovanData() {}

    /**
     * The other fields keep their defaults until a cloud configuration is applied.
     */
    WelnovanData(String id) {
        this.id = id;
    }
    //endregion
}
