package com.welnovan.sdk.discovery;

import android.bluetooth.le.ScanFilter;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores the discovery settings.
 */
@SuppressWarnings("unused")
public final class DiscoverySettings implements Parcelable {
    /**
     * Minimum value for {@link #getRssiThreshold()}.
     * In dBm (decibel-milliwatts).
     */
    public static final int RSSI_MIN = -120;
    /**
     * Default value for {@link #getRssiThreshold()}.
     * In dBm (decibel-milliwatts).
     */
    public static final int RSSI_DEFAULT = -85;
    /**
     * Maximum value for {@link #getRssiThreshold()}.
     * In dBm (decibel-milliwatts).
     */
    public static final int RSSI_MAX = -20;

    /**
     * Default value for {@link #getScanDuration()}.
     * In milliseconds.
     */
    public static final int SCANDURATION_DEFAULT = 2000;
    /**
     * Default value for {@link #getScanWaitDuration()}.
     * In milliseconds.
     */
    public static final int SCANWAITDURATION_DEFAULT = 10000;

    /**
     * Value for {@link #getScanMode()}.
     */
    public static final int SCANMODE_LOWPOWER = 0;
    /**
     * Value for {@link #getScanMode()}.
     */
    public static final int SCANMODE_BALANCED = 1;
    /**
     * Value for {@link #getScanMode()}.
     */
    public static final int SCANMODE_LOWLATENCY = 2;

    /**
     * {@link Parcelable.Creator} implementation for the creation of objects of {@link DiscoverySettings}.
     */
    public static final Creator<DiscoverySettings> CREATOR = new Creator<DiscoverySettings>() {
        @Override
        public DiscoverySettings createFromParcel(Parcel in) {
            return new DiscoverySettings(in);
        }

        @Override
        public DiscoverySettings[] newArray(int size) {
            return new DiscoverySettings[size];
        }
    };

    /**
     * Every field here must also be written in writeToParcel, read back in the Parcel constructor
     * in the same order, and copied in update.
     */
    private int rssiThreshold = RSSI_DEFAULT;
    private int scanMode = SCANMODE_BALANCED;
    private int scanDuration = SCANDURATION_DEFAULT;

    private int scanWaitDuration = SCANWAITDURATION_DEFAULT;

    private int profile = DiscoveryProfile.FOREGROUND;
    private boolean persisted = false;
    private boolean scanNonBlukiis = false;
    private boolean scanWelnovanData = true;
    private boolean scanBeaconSensorData = false;
    private boolean scanEddystoneData = false;
    private boolean scanIBeaconData = false;
    private boolean calculatingRssiAverage = true;
    private boolean listEveryFrame = false;
    private boolean isMonitoringEnabled = false;
    /**
     * Copied in update and parcelled, but absent from the public setters.
     */
    private int jobServiceSdkVersion = 23;
    private List<ScanFilter> scanFilters = new ArrayList<>();

    @SuppressWarnings("unused")
    DiscoverySettings() {
    }
    // ============================
    // Constants
    // ============================
    @SuppressWarnings("unused")
    public static class ScanFilters {
        private static final String WELNOVAN_SERVICE_UUID = "0000b000-0000-1000-8000-00805f9b34fb";
        private static final String EDDYSTONE_SERVICE_UUID = "0000feaa-0000-1000-8000-00805f9b34fb";
        /**
         * Bluetooth SIG company identifier; ibeacon matches on the manufacturer ID with empty
         * data.
         */
        private static final int MANUFACTURER_ID_APPLE = 0x004C;

        /**
         * Provides a {@link List} containing a {@link ScanFilter} for Welnovan devices.
         *
         * @return A {@link List} containing a {@link ScanFilter} for Welnovan devices.
         */
        public static List<ScanFilter> welnovan() {
            return Collections.singletonList(new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString(WELNOVAN_SERVICE_UUID))
                    .build());
        }

        /**
         * Provides a {@link List} containing a {@link ScanFilter} for Eddystone devices.
         *
         * @return A {@link List} containing a {@link ScanFilter} for Eddystone devices.
         */
        public static List<ScanFilter> eddystone() {
            return Collections.singletonList(new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString(EDDYSTONE_SERVICE_UUID))
                    .build());
        }

        /**
         * Provides a {@link List} containing a {@link ScanFilter} for iBeacon devices.
         *
         * @return A {@link List} containing a {@link ScanFilter} for iBeacon devices.
         */
        public static List<ScanFilter> ibeacon() {
            return Collections.singletonList(new ScanFilter.Builder()
                    .setManufacturerData(MANUFACTURER_ID_APPLE, new byte[]{})
                    .build());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Indicates the Android SDK version used for the job service.
     *
     * @return The Android SDK version used for the job service.
     */
    @SuppressWarnings("WeakerAccess")
    int getJobServiceSdkVersion() {
        return jobServiceSdkVersion;
    }

    /**
     * The pre set scan profile. Defaults to {@link DiscoveryProfile#FOREGROUND}.
     *
     * @return The scan profile.
     */
    public int getProfile() {
        return profile;
    }

    /**
     * The RSSI threshold. Defaults to {@link #RSSI_DEFAULT}.
     *
     * @return The RSSI threshold.
     */
    public int getRssiThreshold() {
        return rssiThreshold;
    }

    /**
     * The scan duration. Defaults to {@link #SCANDURATION_DEFAULT}.
     *
     * @return The scan duration.
     */
    public int getScanDuration() {
        return scanDuration;
    }

    /**
     * Indicates the {@link List} of {@link ScanFilter} to use.
     *
     * @return The {@link List} of {@link ScanFilter} to use.
     */
    List<ScanFilter> getScanFilters() {
        return scanFilters;
    }

    /**
     * The scan mode. Defaults to {@link #SCANMODE_BALANCED}.
     *
     * @return The scan mode.
     */
    public int getScanMode() {
        return scanMode;
    }

    /**
     * The scan wait duration. Defaults to {@link #SCANWAITDURATION_DEFAULT}.
     *
     * @return The scan wait duration.
     */
    public int getScanWaitDuration() {
        return scanWaitDuration;
    }

    /**
     * Indicates whether the RSSI is averaged.
     *
     * @return Whether or not the RSSI is averaged.
     */
    public boolean isCalculatingRssiAverage() {
        return calculatingRssiAverage;
    }

    /**
     * Indicates whether every frame is listed.
     *
     * @return Whether or not every frame is listed.
     */
    public boolean isEveryFrameListed() {
        return listEveryFrame;
    }

    /**
     * Indicates whether or not monitoring is enabled.
     *
     * @return Whether or not monitoring is enabled.
     */
    public boolean isMonitoringEnabled() {
        return isMonitoringEnabled;
    }

    /**
     * Whether or not the settings are persisted.
     *
     * @return Whether or not the settings are persisted.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isPersisted() {
        return persisted;
    }

    /**
     * Indicates whether or not the scan should include BeaconSensor data.
     *
     * @return Whether or not the scan should include BeaconSensor data.
     */
    public boolean isScanBeaconSensorData() {
        return scanBeaconSensorData;
    }

    /**
     * Indicates whether or not the scan should include Welnovan data.
     *
     * @return Whether or not the scan should include Welnovan data.
     */
    public boolean isScanWelnovanData() {
        return scanWelnovanData;
    }

    /**
     * Indicates whether or not the scan should include Eddystone data.
     *
     * @return Whether or not the scan should include Eddystone data.
     */
    public boolean isScanEddystoneData() {
        return scanEddystoneData;
    }

    /**
     * Indicates whether or not the scan should include iBeacon data.
     *
     * @return Whether or not the scan should include iBeacon data.
     */
    public boolean isScanIBeaconData() {
        return scanIBeaconData;
    }

    /**
     * Indicates whether none of the Welnovan, BeaconSensor, Eddystone and iBeacon data is scanned.
     *
     * @return <code>true</code> if only minimal data is scanned.
     */
    boolean isScanMinimalData() {
        // True when all four data flags are off.
        return !scanWelnovanData && !scanBeaconSensorData && !scanEddystoneData && !scanIBeaconData;
    }

    /**
     * Indicates whether or not non-Welnovan devices should be listed.
     *
     * @return Whether or not non-Welnovan devices should be listed.
     */
    public boolean isScanNonBlukiis() {
        return scanNonBlukiis;
    }

    /**
     * Sets the preference for RSSI average calculation.
     *
     * @param enabled <code>true</code> if the RSSI should be averaged.
     */
    @SuppressWarnings("SameParameterValue")
    public void setCalculatingRssiAverage(boolean enabled) {
        calculatingRssiAverage = enabled;
    }

    /**
     * The Android SDK version used for the job service.
     *
     * @param jobServiceSdkVersion The SDK version.
     */
    @SuppressWarnings("WeakerAccess")
    void setJobServiceSdkVersion(int jobServiceSdkVersion) {
        this.jobServiceSdkVersion = jobServiceSdkVersion;
    }

    /**
     * Sets whether every frame is listed.
     *
     * @param listEveryFrame <code>true</code> if every frame should be listed.
     */
    @SuppressWarnings("unused")
    public void setListEveryFrame(boolean listEveryFrame) {
        this.listEveryFrame = listEveryFrame;
    }

    /**
     * Sets whether or not monitoring is enabled.
     *
     * @param isMonitoringEnabled Whether or not monitoring is enabled.
     */
    public void setMonitoringEnabled(boolean isMonitoringEnabled) {
        this.isMonitoringEnabled = isMonitoringEnabled;
    }

    /**
     * Sets whether or not the settings are persisted.
     *
     * @param persisted <code>true</code> if the settings should be persisted.
     */
    @SuppressWarnings("unused")
    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    /**
     * Sets the pre set scan profile. Defaults to {@link DiscoveryProfile#FOREGROUND}.
     *
     * @param profile The desired profile.
     */
    @SuppressWarnings("unused")
    public void setProfile(int profile) {
        this.profile = profile;
    }

    /**
     * Sets the RSSI threshold. Defaults to {@link #RSSI_DEFAULT}.
     *
     * @param rssiThreshold The new RSSI threshold.
     */
    @SuppressWarnings("unused")
    public void setRssiThreshold(int rssiThreshold) {
        // Clamps to RSSI_MIN..RSSI_MAX: -130 becomes -120, and -10 becomes -20.
        if (rssiThreshold < RSSI_MIN) {
            this.rssiThreshold = RSSI_MIN;
        } else if (rssiThreshold > RSSI_MAX) {
            this.rssiThreshold = RSSI_MAX;
        } else {
            this.rssiThreshold = rssiThreshold;
        }
    }

    /**
     * Sets whether or not the scan should include BeaconSensor data.
     *
     * @param enabled Whether or not the scan includes BeaconSensor data.
     */
    @SuppressWarnings("unused")
    public void setScanBeaconSensorData(boolean enabled) {
        scanBeaconSensorData = enabled;
    }

    /**
     * Sets whether or not the scan should include Welnovan data.
     *
     * @param scanWelnovanData Whether or not the scan should include Welnovan data.
     */
    @SuppressWarnings("unused")
    public void setScanWelnovanData(boolean scanWelnovanData) {
        this.scanWelnovanData = scanWelnovanData;
    }

    /**
     * Sets the scan duration. Defaults to {@link #SCANDURATION_DEFAULT}.
     *
     * @param scanDuration The new scan duration.
     */
    @SuppressWarnings("unused")
    public void setScanDuration(int scanDuration) {
        this.scanDuration = scanDuration;
    }

    /**
     * Sets whether or not the scan should include Eddystone data.
     *
     * @param scanEddystoneData Whether or not the scan should include Eddystone data.
     */
    @SuppressWarnings("unused")
    public void setScanEddystoneData(boolean scanEddystoneData) {
        this.scanEddystoneData = scanEddystoneData;
    }

    /**
     * Sets the {@link List} of {@link ScanFilter} to use.
     *
     * @param filters The desired {@link List} of {@link ScanFilter}.
     */
    @SuppressWarnings("unused")
    public void setScanFilters(List<ScanFilter> filters) {
        // A null list is rejected so getScanFilters never returns null; the list is stored by
        // reference.
        if (filters == null) {
            throw new IllegalArgumentException("Argument 'filters' must not be null. Use an empty list instead.");
        }

        this.scanFilters = filters;
    }

    /**
     * Sets whether or not the scan should include iBeacon data.
     *
     * @param scanIBeaconData Whether or not the scan should include iBeacon data.
     */
    @SuppressWarnings("unused")
    public void setScanIBeaconData(boolean scanIBeaconData) {
        this.scanIBeaconData = scanIBeaconData;
    }

    /**
     * Sets the scan mode. Defaults to {@link #SCANMODE_BALANCED}.
     *
     * @param scanMode The new scan mode.
     */
    @SuppressWarnings("unused")
    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    /**
     * Sets whether or not non-Welnovan devices should be listed.
     *
     * @param scanNonBlukiis Whether or not non-Welnovan devices should be listed.
     */
    @SuppressWarnings("unused")
    public void setScanNonBlukiis(boolean scanNonBlukiis) {
        this.scanNonBlukiis = scanNonBlukiis;
    }

    /**
     * Sets the scan wait duration. Defaults to {@link #SCANWAITDURATION_DEFAULT}.
     *
     * @param scanWaitDuration The new scan wait duration.
     */
    @SuppressWarnings("unused")
    public void setScanWaitDuration(int scanWaitDuration) {
        this.scanWaitDuration = scanWaitDuration;
    }

    /**
     * Reads the serialized {@link DiscoverySettings} from saved state.
     *
     * @param data The data to parse.
     * @return The {@link DiscoverySettings}.
     */
    static DiscoverySettings fromDataString(String data) {
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Util.stringToHexData(data);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end, so it is reset to 0 before reading.
            parcel.setDataPosition(0); // IMPORTANT
            // readValue expects the class tag written by writeValue in toDataString.
            return (DiscoverySettings) parcel.readValue(DiscoverySettings.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Serializes {@link DiscoverySettings} for saved state.
     *
     * @return The serialized {@link DiscoverySettings}.
     */
    String toDataString() {
        Parcel parcel = Parcel.obtain();
        try {
            // writeValue stores a type tag and the class name ahead of the fields, which
            // fromDataString relies on.
            parcel.writeValue(this);
            return Util.dataToHexString(parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Updates the settings by the given settings.
     *
     * @param discoverySettings The settings to merge into this.
     */
    @SuppressWarnings("WeakerAccess")
    void update(DiscoverySettings discoverySettings) {
        // Copies every field except isMonitoringEnabled, which is also not parcelled. The filter
        // list is shared, not copied.
        rssiThreshold = discoverySettings.getRssiThreshold();
        scanMode = discoverySettings.getScanMode();
        scanDuration = discoverySettings.getScanDuration();
        scanWaitDuration = discoverySettings.getScanWaitDuration();
        profile = discoverySettings.getProfile();
        persisted = discoverySettings.isPersisted();
        scanWelnovanData = discoverySettings.isScanWelnovanData();
        scanNonBlukiis = discoverySettings.isScanNonBlukiis();
        scanBeaconSensorData = discoverySettings.isScanBeaconSensorData();
        scanEddystoneData = discoverySettings.isScanEddystoneData();
        scanIBeaconData = discoverySettings.isScanIBeaconData();
        calculatingRssiAverage = discoverySettings.isCalculatingRssiAverage();
        listEveryFrame = discoverySettings.isEveryFrameListed();
        jobServiceSdkVersion = discoverySettings.getJobServiceSdkVersion();
        scanFilters = discoverySettings.getScanFilters();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly; booleans go as 1 or 0.
        dest.writeInt(rssiThreshold);
        dest.writeInt(scanMode);
        dest.writeInt(scanDuration);
        dest.writeInt(scanWaitDuration);
        dest.writeInt(profile);
        dest.writeInt(persisted ? 1 : 0);
        dest.writeInt(scanWelnovanData ? 1 : 0);
        dest.writeInt(scanNonBlukiis ? 1 : 0);
        dest.writeInt(scanBeaconSensorData ? 1 : 0);
        dest.writeInt(scanEddystoneData ? 1 : 0);
        dest.writeInt(scanIBeaconData ? 1 : 0);
        dest.writeInt(calculatingRssiAverage ? 1 : 0);
        dest.writeInt(listEveryFrame ? 1 : 0);
        dest.writeInt(jobServiceSdkVersion);
        dest.writeList(scanFilters);
    }

    @SuppressWarnings("WeakerAccess")
    protected DiscoverySettings(Parcel in) {
        rssiThreshold = in.readInt();
        scanMode = in.readInt();
        scanDuration = in.readInt();
        scanWaitDuration = in.readInt();
        profile = in.readInt();
        persisted = in.readInt() != 0;
        scanWelnovanData = in.readInt() != 0;
        scanNonBlukiis = in.readInt() != 0;
        scanBeaconSensorData = in.readInt() != 0;
        scanEddystoneData = in.readInt() != 0;
        scanIBeaconData = in.readInt() != 0;
        calculatingRssiAverage = in.readInt() != 0;
        listEveryFrame = in.readInt() != 0;
        jobServiceSdkVersion = in.readInt();
        // Appends to the list from the field initializer, which starts empty.
        in.readList(scanFilters, DiscoverySettings.ScanFilters.class.getClassLoader());
    }
}
