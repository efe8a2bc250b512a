/*
 * Bundles iBeacon identity, Eddystone namespace, instance and URL, and the advertising and event
 * timing values into one settings object. equals compares every field, reading the other
 * instance's private fields directly. validate checks each field against its own range and ORs in
 * the matching Validation flag, reusing the base class limits and its URL encoder. Several checks
 * share one flag, so a result bit does not always point to a single field.
 */
package com.welnovan.sdk.config.datatype;

import java.util.UUID;

public final class EventBeaconSettings extends DataTypeBase {
    private int advertisingInterval;
    private int advertisingType;
    private String eddystoneInstance;
    private String eddystoneNamespace;
    private String eddystoneUrl;
    private int eventDuration;
    /**
     * The only field with a non-zero default. -1 is inside the range validate accepts (-1 to 15),
     * and unlike a positive mode it does not require a non-zero modulo.
     */
    private int iBeaconAlternationMode = -1;
    private int iBeaconAlternationModulo;
    private int iBeaconMajor;
    private short iBeaconMeasuredPower;
    private int iBeaconMinor;
    private UUID iBeaconUuid;
    private boolean primaryAdvertisingDisabled;
    private int selectedFrames;
    private int timerInterval;
    private int trigger;

    /**
     * Fields are compared in a fixed order and the first mismatch returns false; all sixteen
     * fields take part.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (! (obj instanceof EventBeaconSettings)) {
            return false;
        }

        EventBeaconSettings settings = (EventBeaconSettings) obj;

        // UUIDs are compared null-safely: two nulls match, and a single null does not.
        if (this.iBeaconUuid == null) {
            if (settings.iBeaconUuid != null) {
                return false;
            }
        } else if (! this.iBeaconUuid.equals(settings.iBeaconUuid)) {
            return false;
        }
        if (this.iBeaconMajor != settings.iBeaconMajor) {
            return false;
        }
        if (this.iBeaconMinor != settings.iBeaconMinor) {
            return false;
        }
        if (this.iBeaconMeasuredPower != settings.iBeaconMeasuredPower) {
            return false;
        }
        if (this.iBeaconAlternationMode != settings.iBeaconAlternationMode) {
            return false;
        }
        if (this.iBeaconAlternationModulo != settings.iBeaconAlternationModulo) {
            return false;
        }
        if (! isEqualString(this.eddystoneNamespace, settings.eddystoneNamespace, true)) {
            return false;
        }
        if (! isEqualString(this.eddystoneInstance, settings.eddystoneInstance, true)) {
            return false;
        }
        if (! isEqualString(this.eddystoneUrl, settings.eddystoneUrl, false)) {
            return false;
        }
        if (this.advertisingInterval != settings.advertisingInterval) {
            return false;
        }
        if (this.advertisingType != settings.advertisingType) {
            return false;
        }
        if (this.trigger != settings.trigger) {
            return false;
        }
        if (this.eventDuration != settings.eventDuration) {
            return false;
        }
        if (this.timerInterval != settings.timerInterval) {
            return false;
        }
        if (this.primaryAdvertisingDisabled != settings.primaryAdvertisingDisabled) {
            return false;
        }
        if (this.selectedFrames != settings.selectedFrames) {
            return false;
        }

        return true;
    }

    public int getAdvertisingInterval() {
        return advertisingInterval;
    }

    public int getAdvertisingType() {
        return advertisingType;
    }

    public String getEddystoneInstance() {
        return eddystoneInstance;
    }

    public String getEddystoneNamespace() {
        return eddystoneNamespace;
    }

    public String getEddystoneUrl() {
        return eddystoneUrl;
    }

    public int getEventDuration() {
        return eventDuration;
    }

    public int getIBeaconAlternationMode() {
        return iBeaconAlternationMode;
    }

    public int getIBeaconAlternationModulo() {
        return iBeaconAlternationModulo;
    }

    public int getIBeaconMajor() {
        return iBeaconMajor;
    }

    public short getIBeaconMeasuredPower() {
        return iBeaconMeasuredPower;
    }

    public int getIBeaconMinor() {
        return iBeaconMinor;
    }

    public UUID getIBeaconUuid() {
        return iBeaconUuid;
    }

    public int getSelectedFrames() {
        return selectedFrames;
    }

    public int getTimerInterval() {
        return timerInterval;
    }

    public int getTrigger() {
        return trigger;
    }

    public boolean isPrimaryAdvertisingDisabled() {
        return primaryAdvertisingDisabled;
    }

    public void setAdvertisingInterval(int advertisingInterval) {
        this.advertisingInterval = advertisingInterval;
    }

    public void setAdvertisingType(int advertisingType) {
        this.advertisingType = advertisingType;
    }

    public void setEddystoneInstance(String eddystoneInstance) {
        this.eddystoneInstance = eddystoneInstance;
    }

    public void setEddystoneNamespace(String eddystoneNamespace) {
        this.eddystoneNamespace = eddystoneNamespace;
    }

    public void setEddystoneUrl(String eddystoneUrl) {
        this.eddystoneUrl = eddystoneUrl;
    }

    public void setEventDuration(int eventDuration) {
        this.eventDuration = eventDuration;
    }

    public void setIBeaconAlternationMode(int iBeaconAlternationMode) {
        this.iBeaconAlternationMode = iBeaconAlternationMode;
    }

    public void setIBeaconAlternationModulo(int iBeaconAlternationModulo) {
        this.iBeaconAlternationModulo = iBeaconAlternationModulo;
    }

    public void setIBeaconMajor(int iBeaconMajor) {
        this.iBeaconMajor = iBeaconMajor;
    }

    public void setIBeaconMeasuredPower(short iBeaconMeasuredPower) {
        this.iBeaconMeasuredPower = iBeaconMeasuredPower;
    }

    public void setIBeaconMinor(int iBeaconMinor) {
        this.iBeaconMinor = iBeaconMinor;
    }

    public void setIBeaconUuid(UUID iBeaconUuid) {
        this.iBeaconUuid = iBeaconUuid;
    }

    public void setPrimaryAdvertisingDisabled(boolean primaryAdvertisingDisabled) {
        this.primaryAdvertisingDisabled = primaryAdvertisingDisabled;
    }

    public void setSelectedFrames(int selectedFrames) {
        this.selectedFrames = selectedFrames;
    }

    public void setTimerInterval(int timerInterval) {
        this.timerInterval = timerInterval;
    }

    public void setTrigger(int trigger) {
        this.trigger = trigger;
    }

    @Override
    public int validate() {
        int errors = 0;

        // A freshly built instance fails several checks at once: the null UUID, the null Eddystone
        // strings, advertising interval 0, event duration and timer interval 0, and selected
        // frames 0. The zero trigger, type, major, minor and power are accepted, and
        // primaryAdvertisingDisabled has no check.
        if (this.iBeaconUuid == null) {
            errors |= Validation.ERROR_IBEACON_UUID;
        }
        // Major and minor must each fit 0 to 65535, the IBEACON_MAJOR_MINOR_MAX limit.
        if (this.iBeaconMajor < 0 || this.iBeaconMajor > IBEACON_MAJOR_MINOR_MAX) {
            errors |= Validation.ERROR_IBEACON_MAJOR;
        }
        if (this.iBeaconMinor < 0 || this.iBeaconMinor > IBEACON_MAJOR_MINOR_MAX) {
            errors |= Validation.ERROR_IBEACON_MINOR;
        }
        // iBeaconMeasuredPower is a short, and it uses the same -127 to 5 range as the transmit
        // power levels.
        if (this.iBeaconMeasuredPower > TXPOWER_MAX || this.iBeaconMeasuredPower < TXPOWER_MIN) {
            errors |= Validation.ERROR_IBEACON_MEASURED_POWER;
        }
        // Mode and modulo failures share one flag, so the result cannot tell which of them failed.
        if (this.iBeaconAlternationMode < -1 || this.iBeaconAlternationMode > 15) {
            errors |= Validation.ERROR_IBEACON_MINOR_ALTERNATION;
        }
        // Modulo may be 0 only while mode is 0 or -1: mode 3 with modulo 0 is rejected, mode 3
        // with modulo 4 passes, and modulo is capped at 255.
        if (this.iBeaconAlternationModulo < 0 || this.iBeaconAlternationModulo > 255 ||
                (this.iBeaconAlternationMode > 0 && this.iBeaconAlternationModulo == 0)) {
            errors |= Validation.ERROR_IBEACON_MINOR_ALTERNATION;
        }

        // Same hex length rules as the standalone Eddystone UID type: 20 characters for the
        // namespace and 12 for the instance.
        if (! isValidHexString(this.eddystoneNamespace, 20)) {
            errors |= Validation.ERROR_EDDYSTONE_NAMESPACE;
        }
        if (! isValidHexString(this.eddystoneInstance, 12)) {
            errors |= Validation.ERROR_EDDYSTONE_INSTANCE;
        }
        // The URL must encode to at most 18 bytes using only printable ASCII without spaces; a
        // null from the encoder is the failure signal.
        if (this.eddystoneUrl == null ||
                eddystoneURLToBytes(this.eddystoneUrl) == null) {
            errors |= Validation.ERROR_EDDYSTONE_URL;
        }

        // Advertising interval is accepted from 100 to 10000 inclusive; the base class has no
        // constant for it.
        if (this.advertisingInterval < 100 || this.advertisingInterval > 10000) {
            errors |= Validation.ERROR_ADVERTISING_INTERVAL;
        }

        // Type 1 is rejected; only 0, 2 and 3 pass.
        if (this.advertisingType != 0 && this.advertisingType != 2 && this.advertisingType != 3) {
            errors |= Validation.ERROR_ADVERTISING_TYPE;
        }

        if (this.trigger < 0 || this.trigger > 7) {
            errors |= Validation.ERROR_EVENT_TRIGGER;
        }

        // Both durations share the inclusive range 1 to 42940, so 0, the default, fails.
        if (this.eventDuration < 1 || this.eventDuration > 42940) {
            errors |= Validation.ERROR_EVENT_DURATION;
        }
        if (this.timerInterval < 1 || this.timerInterval > 42940) {
            errors |= Validation.ERROR_EVENT_TIMER_INTERVAL;
        }

        // At least one bit of 0x37 (0x01, 0x02, 0x04, 0x10 or 0x20) must be set; 0x08 alone or
        // 0x40 alone still sets the frames flag.
        if ((this.selectedFrames & 0x37) == 0x00) {
            errors |= Validation.ERROR_FRAMES;
        }

        return errors;
    }
}
