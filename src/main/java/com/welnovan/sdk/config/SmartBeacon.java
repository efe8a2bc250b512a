/*
 * Configures a Welnovan beacon over Bluetooth. Public read and write methods validate their input,
 * encode it into small byte payloads and queue them with doRequest, or answer at once with
 * broadcastResponseError or broadcastResponseData. Device replies come back through onValueRead
 * and onValueWrite, which handle the multi-part exchanges and pass the rest to onResponse.
 * getResponse then decodes the bytes into typed values stored on the shared welnovan data items.
 * Event beacon settings travel as an 85-byte block in five numbered 17-byte parts, and iBeacon
 * data travels in two parts whose UUID part must come first, while secure-mode sync chains an RTC
 * write into a secure-mode write under one queue group.
 */
package com.welnovan.sdk.config;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.welnovan.sdk.common.WelnovanType;
import com.welnovan.sdk.config.datatype.EddystoneTxPowerLevels;
import com.welnovan.sdk.config.datatype.EddystoneUID;
import com.welnovan.sdk.config.datatype.EventBeaconSettings;
import com.welnovan.sdk.config.datatype.IBeacon;
import com.welnovan.sdk.config.datatype.SmartBeaconSecureMode;
import com.welnovan.sdk.config.datatype.SmartBeaconSettings;
import com.welnovan.sdk.logging.BlkiLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Overrides the base hooks getResponse, onValueRead, onValueWrite, onConnectionEstablished,
 * getSupportedProfiles and isTypeValid. Each hands anything it does not handle itself to the
 * superclass.
 */
public final class SmartBeacon extends Welnovan {

    /**
     * Advertising type values. Both settings byte 0 and event beacon offset 58 are masked with 3
     * when read, so each value fits in the two low bits.
     */
    public static final int SETTING_BEACON_SELECTED_ADVERTISING_TYPE_CONNECTABLE_SCANRESPONSE = 0;
    public static final int SETTING_BEACON_SELECTED_ADVERTISING_TYPE_NONCONNECTABLE_SCANRESPONSE = 2;
    public static final int SETTING_BEACON_SELECTED_ADVERTISING_TYPE_NONCONNECTABLE_NOSCANRESPONSE = 3;
    /**
     * Frame selection flags are bit masks combined with OR. The Eddystone and InfoBeacon groups
     * reuse bits 1, 2 and 4, so one frames value names different frames under each group. iBeacon
     * 16 and event beacon 32 have bits of their own.
     */
    public static final int SETTING_BEACON_FRAME_NONE = 0;
    public static final int SETTING_BEACON_FRAME_EDDYSTONE_UID = 1;
    public static final int SETTING_BEACON_FRAME_EDDYSTONE_URL = 2;
    public static final int SETTING_BEACON_FRAME_EDDYSTONE_TLM = 4;
    public static final int SETTING_BEACON_FRAME_INFOBEACON_ACCELERATION = 2;
    public static final int SETTING_BEACON_FRAME_INFOBEACON_ENVIRONMENT = 1;
    public static final int SETTING_BEACON_FRAME_INFOBEACON_MAGNETOMETER = 4;
    public static final int SETTING_BEACON_FRAME_IBEACON = 16;
    public static final int SETTING_BEACON_FRAME_EVENTBEACON_SECURE = 32;
    /**
     * Tx power modes 0 to 3. writeEddystoneTxPowerMode sends the mode as one unsigned byte, and
     * the mode is read back from byte 0 of the reply.
     */
    public static final int SETTING_EDDYSTONE_TXPOWER_MODE_LOWEST = 0;
    public static final int SETTING_EDDYSTONE_TXPOWER_MODE_LOW = 1;
    public static final int SETTING_EDDYSTONE_TXPOWER_MODE_MEDIUM = 2;
    public static final int SETTING_EDDYSTONE_TXPOWER_MODE_HIGH = 3;
    /**
     * Trigger flags share the single byte at offset 62 of the event beacon block, so they can be
     * combined: 1 | 4 = 5 selects button plus timer.
     */
    public static final int SETTING_BEACON_EVENT_TRIGGER_OFF = 0;
    public static final int SETTING_BEACON_EVENT_TRIGGER_BUTTON = 1;
    public static final int SETTING_BEACON_EVENT_TRIGGER_REED = 2;
    public static final int SETTING_BEACON_EVENT_TRIGGER_TIMER = 4;
    /**
     * UNUSED is never sent. For newer firmware the writer stores max(mode, 0), so -1 goes out as
     * 0. For firmware up to 2014 the reader reports UNUSED in place of reading a mode byte.
     */
    public static final int SETTING_BEACON_EVENT_ALTERNATION_MODE_UNUSED = -1;
    public static final int SETTING_BEACON_EVENT_ALTERNATION_MODE_OFF = 0;
    public static final int SETTING_BEACON_EVENT_ALTERNATION_MODE_MINOR_CONTINUOUS = 1;
    public static final int SETTING_BEACON_EVENT_ALTERNATION_MODE_MINOR_RESET = 5;
    public static final int SETTING_BEACON_EVENT_ALTERNATION_MODE_MAJOR_RESET = 7;
    public static final int SETTING_BEACON_EVENT_ALTERNATION_MODE_MAJOR_RESET_LED = 15;
    /**
     * Keys passed to doRequest and matched in onValueRead and onValueWrite. The event beacon key
     * and the secure-beacon sync key are also used as queue group names compared with
     * mActiveQueueGroup.
     */
    static final String ACTION_SMARTBEACON_CONFIGURE_EVENT_BEACON = "0000b002-0b";
    static final String ACTION_SMARTBEACON_CONFIGURE_FRAMES = "0000b002-0e";
    static final String ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_RESET = "ee0c2089";
    static final String ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_LOCK_STATE = "ee0c2081";
    static final String ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_LOCK = "ee0c2082";
    static final String ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_UNLOCK = "ee0c2083";
    static final String ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_URL = "ee0c2084";
    static final String ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_TXPOWER_MEASURED_LEVELS = "ee0c2086";
    static final String ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_TXPOWER_MODE = "ee0c2087";
    static final String ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_TXPOWER_PHYSICAL_LEVELS = "ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_TXPOWER_PHYSICAL_LEVELS";
    static final String ACTION_SMARTBEACON_CONFIGURE_SETTINGS = "0000b002-07";
    static final String ACTION_SMARTBEACON_CONFIGURE_SECURE_BEACON = "0000b002-0a";
    static final String ACTION_SMARTBEACON_CONFIGURE_SECURE_BEACON_SYNC = "0000b002-0a-00";
    static final String ACTION_SMARTBEACON_CONFIGURE_IBEACON_ADVERTISING = "0000b002-05";
    static final String ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_UID = "0000b002-06";
    /**
     * Five parts of 17 bytes give the 85-byte block that getEventBeaconSettingsBytes builds and
     * onResponseEventBeaconSettings reassembles. Each wire message adds a leading part number,
     * making 18 bytes.
     */
    private static final int EVENT_SETTINGS_PART_LENGTH = 17;
    private static final int EVENT_SETTINGS_PARTS = 5;
    /**
     * Reassembly buffer for incoming event beacon parts. It is created anew whenever part 1
     * arrives and stays null until then, so a sequence that does not start with part 1 fails the
     * position check.
     */
    private ByteBuffer mBBReceivedEventBeaconSettings = null;
    /**
     * Holds bit 0 of the last successful secure-mode read, or -1 before any read. Since -1 never
     * equals 0 or 1, a successful plain write before any read always differs from it in
     * onWriteSecureMode and is followed by the system reset.
     */
    private int mBeaconSecureMode = -1;
    /**
     * The encoded 85-byte event beacon block being written. The private writeEventBeaconSettings
     * slices each numbered part from it, so it must stay unchanged until part 5 has been sent.
     */
    private byte[] mSendedEventBeaconBytes = null;
    /**
     * UUID taken from iBeacon part 1 and held until getResponseIBeaconAdvertisement decodes part
     * 2. It is null after a failed part 1 parse.
     */
    private UUID mIBeaconUUID = null;

    /**
     * The constructor is package-private, so instances are created only from inside this package.
     */
    SmartBeacon(Context context, BluetoothDevice device) {
        super(context, device);
    }

    /**
     * Decodes the 85-byte block that onResponseEventBeaconSettings reassembles, reading at the
     * same offsets getEventBeaconSettingsBytes writes. It logs and returns null when
     * settings.validate() is nonzero or any step throws, for example on an index beyond the array.
     */
    private EventBeaconSettings getBytesEventBeaconSettings(byte[] value) {
        try {
            EventBeaconSettings settings = new EventBeaconSettings();
            // Bytes 0 to 15 hold the UUID. They are turned into hex text and then into UUID form
            // before parsing.
            settings.setIBeaconUuid(UUID.fromString(Util.hexStringToUUIDString(Util.dataToHexString(Arrays.copyOfRange(value, 0, 16)))));
            // Major is in bytes 16 and 17 and minor in 18 and 19, both written high byte first by
            // getEventBeaconSettingsBytes. Here the later index is passed as the first argument.
            settings.setIBeaconMajor(Util.unsignedBytesToInt(value[17], value[16]));
            settings.setIBeaconMinor(Util.unsignedBytesToInt(value[19], value[18]));
            // Offset 20 is requested in the signed 8-bit format, so a stored 0xC5 gives -59 rather
            // than 197.
            settings.setIBeaconMeasuredPower((short) Util.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, value, 20));
            // The namespace spans bytes 21 to 30 and the instance bytes 31 to 36; both are kept as
            // hex strings.
            settings.setEddystoneNamespace(Util.dataToHexString(Arrays.copyOfRange(value, 21, 31)));
            settings.setEddystoneInstance(Util.dataToHexString(Arrays.copyOfRange(value, 31, 37)));
            // The URL area runs 18 bytes, from 37 to 54, with zero padding after the encoded URL.
            // Byte 55 gives the used length and is masked to 0..255 so it is never negative.
            settings.setEddystoneUrl(Util.bytesToEddystoneURL(Arrays.copyOfRange(value, 37, 55), value[55] & 255));
            // Offsets 56 and 57 hold the interval, 58 the advertising type in its low two bits,
            // and bit 0 of 60 the primary-advertising flag. Offset 62 holds the trigger, and 64 to
            // 67 the event duration and timer interval. The zero bytes at 59, 61 and 63 are
            // skipped.
            settings.setAdvertisingInterval(Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, value, 56));
            settings.setAdvertisingType(value[58] & 3);
            settings.setPrimaryAdvertisingDisabled((value[60] & 1) == 1);
            settings.setTrigger(value[62]);
            settings.setEventDuration(Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, value, 64));
            settings.setTimerInterval(Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, value, 66));
            // Firmware up to 2014 stores only an on/off flag in byte 68, so the mode is reported
            // as UNUSED and a modulo is kept only when that flag is set. For example, bytes 68 = 1
            // and 69 = 4 give modulo 4, while 68 = 0 gives modulo 0 whatever byte 69 holds.
            if (FIRMWARE.INT <= 2014) {
                settings.setIBeaconAlternationMode(SETTING_BEACON_EVENT_ALTERNATION_MODE_UNUSED);
                if ((value[68] & 1) == 1) {
                    settings.setIBeaconAlternationModulo(value[69] & 255);
                } else {
                    settings.setIBeaconAlternationModulo(0);
                }
            } else {
                settings.setIBeaconAlternationMode(value[68] & 255);
                settings.setIBeaconAlternationModulo(value[69] & 255);
            }
            // Byte 70 holds the frame flags. Bytes 71 to 84 are padding and are not read.
            settings.setSelectedFrames(value[70] & 255);
            int validationError = settings.validate();
            if (validationError == 0) {
                return settings;
            }
            BlkiLog.error("getBytesEventBeaconSettings: validation failed: error=" + validationError);
            return null;
        } catch (Exception e) {
            BlkiLog.error("getBytesEventBeaconSettings.error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Encodes validated settings into the fixed 85-byte layout that getBytesEventBeaconSettings
     * reads, and logs and returns null when validate() fails. ByteBuffer.allocate uses big-endian
     * order, so the UUID halves and the two-byte major and minor go out high byte first.
     */
    private byte[] getEventBeaconSettingsBytes(EventBeaconSettings eventBeaconSettings) {
        int validationError = eventBeaconSettings.validate();
        if (validationError != 0) {
            BlkiLog.error("getEventBeaconSettingsBytes: validation failed: error=" + validationError);
            return null;
        } else {
            ByteBuffer bb = ByteBuffer.allocate(85);
            bb.putLong(eventBeaconSettings.getIBeaconUuid().getMostSignificantBits());
            bb.putLong(eventBeaconSettings.getIBeaconUuid().getLeastSignificantBits());
            bb.put((byte) (eventBeaconSettings.getIBeaconMajor() >> 8 & 255));
            bb.put((byte) (eventBeaconSettings.getIBeaconMajor() & 255));
            bb.put((byte) (eventBeaconSettings.getIBeaconMinor() >> 8 & 255));
            bb.put((byte) (eventBeaconSettings.getIBeaconMinor() & 255));
            bb.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_SINT8, eventBeaconSettings.getIBeaconMeasuredPower()));
            // Namespace and instance are taken as hex text. The offsets of every field after them
            // assume these decode to 10 and 6 bytes.
            bb.put(Util.stringToHexData(eventBeaconSettings.getEddystoneNamespace()));
            bb.put(Util.stringToHexData(eventBeaconSettings.getEddystoneInstance()));
            byte[] eddystoneUrl = Util.eddystoneURLToBytes(eventBeaconSettings.getEddystoneUrl());
            bb.put(eddystoneUrl);
            // Pads the URL area to a fixed 18 bytes. For a 10-byte encoding, 8 zero bytes follow,
            // and the length 10 is stored after the padding at offset 55.
            byte[] addBytes = new byte[(18 - eddystoneUrl.length)];
            bb.put(addBytes);
            bb.put((byte) eddystoneUrl.length);
            bb.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, eventBeaconSettings.getAdvertisingInterval()));
            bb.put((byte) eventBeaconSettings.getAdvertisingType());
            // The zero bytes at 59, 61 and 63 keep the single-byte fields at the even offsets the
            // reader expects.
            bb.put((byte) 0);
            bb.put((byte) (eventBeaconSettings.isPrimaryAdvertisingDisabled() ? 1 : 0));
            bb.put((byte) 0);
            bb.put((byte) eventBeaconSettings.getTrigger());
            bb.put((byte) 0);
            bb.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, eventBeaconSettings.getEventDuration()));
            bb.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, eventBeaconSettings.getTimerInterval()));
            // Older firmware gets only a flag: 1 when the modulo is positive, else 0. Newer
            // firmware gets the mode, clamped so UNUSED (-1) is sent as 0.
            if (FIRMWARE.INT <= 2014) {
                bb.put((byte) (eventBeaconSettings.getIBeaconAlternationModulo() > 0 ? 1 : 0));
            } else {
                bb.put((byte) Math.max(eventBeaconSettings.getIBeaconAlternationMode(), 0));
            }
            bb.put((byte) eventBeaconSettings.getIBeaconAlternationModulo());
            bb.put((byte) eventBeaconSettings.getSelectedFrames());
            // Fourteen zero bytes fill offsets 71 to 84, so the block is exactly 85 bytes. That is
            // the length the private writeEventBeaconSettings requires before it slices parts.
            addBytes = new byte[14];
            bb.put(addBytes);
            return bb.array();
        }
    }

    /**
     * Handles iBeacon part 1, where byte 0 is the part number and bytes 1 to 16 are the UUID, read
     * as two big-endian longs. Nothing is reported on success; the result comes when part 2
     * reaches getResponseIBeaconAdvertisement. The field is cleared first, so a failed parse
     * leaves null rather than an earlier UUID, and the failure goes to onResponseError.
     */
    private void getIBeaconAdvertisementFirstPart(WelnovanAction action, byte[] value) {
        BlkiLog.debug("getResponseIBeaconAdvertisement: data=" + Util.dataToHexString(value));
        try {
            mIBeaconUUID = null;
            ByteBuffer bb = ByteBuffer.wrap(Arrays.copyOfRange(value, 1, 17));
            mIBeaconUUID = new UUID(bb.getLong(), bb.getLong());
        } catch (Exception e) {
            onResponseError(action, WelnovanProfileProtocol.BPPResultCodes.BPPInvalidDataFormatOrRange.getResultcode());
        }
    }

    /**
     * Any nonzero first byte yields true. An empty array throws, which is turned into
     * InvalidDataFormatOrRange.
     */
    private WelnovanDataItem<?> getResponseEddystoneLockState(boolean isWrite, byte[] value) throws ResponseException {
        BlkiLog.debug("getResponseEddystoneLockState: data=" + Util.dataToHexString(value));
        try {
            boolean eddystoneLockState = false;
            if ((value[0] & 255) != 0) {
                eddystoneLockState = true;
            }
            WelnovanDataItem<Boolean> welnovanDataItem = getWelnovanData().getBeaconEddystoneLockState();
            welnovanDataItem.setDeviceValue(eddystoneLockState, isWrite);
            return welnovanDataItem;
        } catch (Exception e) {
            throw new ResponseException(ResponseStatus.InvalidDataFormatOrRange);
        }
    }

    /**
     * Each of the four bytes is a signed level, widened to short with its sign, so 0xFF becomes
     * -1. There is no try block here, so an array shorter than four bytes lets the index exception
     * leave getResponse directly.
     */
    private WelnovanDataItem<?> getResponseEddystoneTxPowerLevels(boolean isWrite, byte[] value) {
        EddystoneTxPowerLevels eddystoneTxPowerLevels = new EddystoneTxPowerLevels();
        eddystoneTxPowerLevels.setLowest((short) value[0]);
        eddystoneTxPowerLevels.setLow((short) value[1]);
        eddystoneTxPowerLevels.setMedium((short) value[2]);
        eddystoneTxPowerLevels.setHigh((short) value[3]);
        BlkiLog.debug("getResponseEddystoneTxPowerLevels: data=" + Util.dataToHexString(value));
        WelnovanDataItem<EddystoneTxPowerLevels> welnovanDataItem = getWelnovanData().getBeaconEddystoneTxPowerLevels();
        welnovanDataItem.setDeviceValue(eddystoneTxPowerLevels, isWrite);
        return welnovanDataItem;
    }

    /**
     * Byte 0 is taken as a signed byte, so mode values 0 to 3 come through unchanged.
     */
    private WelnovanDataItem<?> getResponseEddystoneTxPowerMode(boolean isWrite, byte[] value) {
        int eddystoneTxPowerMode = value[0];
        BlkiLog.debug("onResponseEddystoneTxPowerMode: data=" + Util.dataToHexString(value));
        WelnovanDataItem<Integer> welnovanDataItem = getWelnovanData().getBeaconEddystoneTxPowerMode();
        welnovanDataItem.setDeviceValue(Integer.valueOf(eddystoneTxPowerMode), isWrite);
        return welnovanDataItem;
    }

    /**
     * Bytes 0 to 9 become the namespace and 10 to 15 the instance, both as hex text.
     * Arrays.copyOfRange pads with zeros when the data is shorter, and throws only when a start
     * index exceeds the length.
     */
    private WelnovanDataItem<?> getResponseEddystoneUID(boolean isWrite, byte[] data) throws ResponseException {
        BlkiLog.debug("getResponseEddystoneUID: data=" + Util.dataToHexString(data));

        try {
            EddystoneUID eddystoneUID = new EddystoneUID();
            eddystoneUID.setNamespace(Util.dataToHexString(Arrays.copyOfRange(data, 0, 10)));
            eddystoneUID.setInstance(Util.dataToHexString(Arrays.copyOfRange(data, 10, 16)));
            WelnovanDataItem<EddystoneUID> welnovanDataItem = getWelnovanData().getBeaconEddystoneUID();
            welnovanDataItem.setDeviceValue(eddystoneUID, isWrite);
            return welnovanDataItem;
        } catch (Exception e) {
            throw new ResponseException(ResponseStatus.InvalidDataFormatOrRange);
        }
    }

    /**
     * Decodes the whole array as an encoded Eddystone URL. Unlike the event beacon block, no
     * separate length byte is passed.
     */
    private WelnovanDataItem<?> getResponseEddystoneUrl(boolean isWrite, byte[] value) throws ResponseException {
        BlkiLog.debug("getResponseEddystoneUrl: data=" + Util.dataToHexString(value));
        try {
            String eddystoneUrl = Util.bytesToEddystoneURL(value);
            WelnovanDataItem<String> welnovanDataItem = getWelnovanData().getBeaconEddystoneUrl();
            welnovanDataItem.setDeviceValue(eddystoneUrl, isWrite);
            return welnovanDataItem;
        } catch (Exception e) {
            throw new ResponseException(ResponseStatus.InvalidDataFormatOrRange);
        }
    }

    /**
     * Decodes the reassembled 85-byte block. getBytesEventBeaconSettings returns null on failure
     * instead of throwing, so in that case the data item receives null as its device value.
     */
    private WelnovanDataItem<?> getResponseEventBeaconSettings(boolean isWrite, byte[] value) throws ResponseException {
        BlkiLog.debug("getResponseEventBeaconSettings: data=" + Util.dataToHexString(value));
        try {
            EventBeaconSettings eventBeaconSettings = getBytesEventBeaconSettings(value);
            WelnovanDataItem<EventBeaconSettings> welnovanDataItem = getWelnovanData().getBeaconEventBeacon();
            welnovanDataItem.setDeviceValue(eventBeaconSettings, isWrite);
            return welnovanDataItem;
        } catch (Exception e) {
            throw new ResponseException(ResponseStatus.InvalidDataFormatOrRange);
        }
    }

    /**
     * Tags the data as eddystone_frames, then stores byte 0 as the frame flags value.
     */
    private WelnovanDataItem<?> getResponseFrames(boolean isWrite, byte[] value) {
        BlkiLog.debug("getResponseFrames: data=" + Util.dataToHexString(value));
        getWelnovanData().addTag("eddystone_frames");
        int selectedFrames = value[0];
        WelnovanDataItem<Integer> welnovanDataItem = getWelnovanData().getBeaconSmartBeaconFrames();
        welnovanDataItem.setDeviceValue(Integer.valueOf(selectedFrames), isWrite);
        return welnovanDataItem;
    }

    /**
     * Completes the two-part iBeacon exchange. Byte 0 is the part number, major is in bytes 1 and
     * 2, minor in 3 and 4, and measured power is the signed byte 5. The UUID comes from
     * mIBeaconUUID, so part 1 must have been handled first.
     */
    private WelnovanDataItem<?> getResponseIBeaconAdvertisement(boolean isWrite, byte[] value) throws ResponseException {
        BlkiLog.debug("getResponseIBeaconAdvertisement: data=" + Util.dataToHexString(value));
        try {
            IBeacon iBeacon = new IBeacon();
            iBeacon.setUuid(mIBeaconUUID);
            iBeacon.setMajor(Util.unsignedBytesToInt(value[2], value[1]));
            iBeacon.setMinor(Util.unsignedBytesToInt(value[4], value[3]));
            iBeacon.setMeasuredPower((short) Util.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, value, 5));
            WelnovanDataItem<IBeacon> welnovanDataItem = getWelnovanData().getBeaconIBeacon();
            welnovanDataItem.setDeviceValue(iBeacon, isWrite);
            return welnovanDataItem;
        } catch (Exception e) {
            throw new ResponseException(ResponseStatus.InvalidDataFormatOrRange);
        }
    }

    /**
     * Bit 0 means enabled, and synced needs both bits 0 and 1. So 1 gives enabled only, 3 gives
     * enabled and synced, and 2 gives neither.
     */
    private WelnovanDataItem<?> getResponseSecureMode(boolean isWrite, byte[] value) throws ResponseException {
        try {
            SmartBeaconSecureMode smartBeaconSecureMode = new SmartBeaconSecureMode();
            smartBeaconSecureMode.setEnabled((value[0] & 1) == 1);
            smartBeaconSecureMode.setSynced((value[0] & 3) == 3);
            WelnovanDataItem<SmartBeaconSecureMode> welnovanDataItem = getWelnovanData().getBeaconSecureMode();
            welnovanDataItem.setDeviceValue(smartBeaconSecureMode, isWrite);
            return welnovanDataItem;
        } catch (Exception e) {
            throw new ResponseException(ResponseStatus.InvalidDataFormatOrRange);
        }
    }

    /**
     * The low two bits of byte 0 are the advertising type, byte 2 holds the frame flags, and bytes
     * 4 and 5 the day start and stop. Bytes 1 and 3 are ignored, matching the zeros writeSettings
     * puts there. The tag depends on isSmartBeacon().
     */
    private WelnovanDataItem<?> getResponseSettings(boolean isWrite, byte[] value) throws ResponseException {
        BlkiLog.debug("getResponseSettings: data=" + Util.dataToHexString(value));
        try {
            getWelnovanData().addTag(isSmartBeacon() ? "eddystone_frames" : "info_beacon_frames");
            SmartBeaconSettings smartBeaconSettings = new SmartBeaconSettings();
            smartBeaconSettings.setSelectedFrames(value[2] & 255);
            smartBeaconSettings.setSelectedAdvertisingType(value[0] & 3);

            // day times are stored as hour * 10 + minute / 10
            try {
                Util.setField(smartBeaconSettings, "dayTimeStartHour", (value[4] & 255) / 10);
                Util.setField(smartBeaconSettings, "dayTimeStartMinute", (value[4] & 255) % 10 * 10);
                Util.setField(smartBeaconSettings, "dayTimeStopHour", (value[5] & 255) / 10);
                Util.setField(smartBeaconSettings, "dayTimeStopMinute", (value[5] & 255) % 10 * 10);
            } catch (Exception e) {
                BlkiLog.error("getResponseSettings.dayTime.error");
            }

            WelnovanDataItem welnovanDataItem = getWelnovanData().getBeaconSmartBeaconSettings();
            welnovanDataItem.setDeviceValue(smartBeaconSettings, isWrite);
            // When check(SmartBeaconWriteFrames) is true, the settings item is still updated, but
            // the caller gets a new Integer item, built with a null first argument, that holds
            // only the frame flags.
            if (check(WelnovanAction.SmartBeaconWriteFrames)) {
                welnovanDataItem = new WelnovanDataItem<>(null, Integer.class);
                welnovanDataItem.setDeviceValue(Integer.valueOf(smartBeaconSettings.getSelectedFrames()), isWrite);
            }

            return welnovanDataItem;
        } catch (Exception e) {
            throw new ResponseException(ResponseStatus.InvalidDataFormatOrRange);
        }
    }

    /**
     * With no welnovan data loaded, the feature counts as locked.
     */
    private boolean isEnergySaveUnlocked() {
        // All three lock checks follow this pattern: a feature counts as unlocked only when
        // isLocked returns false for the id of its data item.
        if (getWelnovanData() != null) {
            return !getWelnovanData().isLocked(getWelnovanData().getWelnovanEnergySave().getId());
        }
        return false;
    }

    private boolean isEventBeaconUnlocked() {
        if (getWelnovanData() != null) {
            return !getWelnovanData().isLocked(getWelnovanData().getBeaconEventBeacon().getId());
        }
        return false;
    }

    private boolean isSecureBeaconUnlocked() {
        if (getWelnovanData() != null) {
            return !getWelnovanData().isLocked(getWelnovanData().getBeaconSecureMode().getId());
        }
        return false;
    }

    /**
     * onResponse runs before the field update, so anything it triggers still sees the previous
     * mode. The field takes bit 0 only after a successful read that returned data.
     */
    private void onReadSecureMode(byte[] value, byte resultCode) {
        BlkiLog.debug("onReadSecureMode: status=" + resultCode);
        onResponse(WelnovanAction.SmartBeaconReadSecureMode, value, resultCode);
        if (resultCode == 0 && value != null) {
            mBeaconSecureMode = value[0] & 1;
        }

    }

    /**
     * Gathers numbered 18-byte parts into mBBReceivedEventBeaconSettings. A part must be numbered
     * 1 to 5 and land exactly at (part - 1) * 17, so part 3 needs position 34. Any other number,
     * position or length turns the result into InvalidDataFormatOrRange. Parts 1 to 4 return
     * early, and in a write they first send the next part; only part 5 or an error reaches
     * onResponse.
     */
    private void onResponseEventBeaconSettings(WelnovanAction action, byte[] value, byte resultCode) {
        BlkiLog.debug("onResponseEventBeaconSettings: status=" + resultCode + ", data=" + (value == null ? "null" : Util.dataToHexString(value)));
        if (resultCode == 0) {
            if (value != null && value.length == 18) {
                BlkiLog.debug("onResponseEventBeaconSettings: data=" + Util.dataToHexString(value));
                byte part = value[0];
                // Part 1 always starts a new buffer, discarding any partial one.
                if (part == 1) {
                    mBBReceivedEventBeaconSettings = ByteBuffer.allocate(85);
                }

                String position = mBBReceivedEventBeaconSettings == null ? "null" : String.valueOf(mBBReceivedEventBeaconSettings.position());
                BlkiLog.debug("onResponseEventBeaconSettings: position=" + position);
                if (part < 1 || part > 5 || mBBReceivedEventBeaconSettings == null || mBBReceivedEventBeaconSettings.position() != (part - 1) * 17) {
                    BlkiLog.error("onResponseEventBeaconSettings.error: step " + part + " error, " + "receivedEventBeaconSettingsPosition=" + position + " data=" + Util.dataToHexString(value));
                    resultCode = WelnovanProfileProtocol.BPPResultCodes.BPPInvalidDataFormatOrRange.getResultcode();
                } else {
                    BlkiLog.debug("onResponseEventBeaconSettings: step " + part + " ok, data=" + Util.dataToHexString(value));
                    // Copies the 17 data bytes after the part number, which moves the position on
                    // by 17.
                    mBBReceivedEventBeaconSettings.put(Arrays.copyOfRange(value, 1, 18));
                    if (part != 5) {
                        if (action.isWriteAction()) {
                            BlkiLog.debug("onWriteEventBeaconSettings: step " + part + " ok => do next step");
                            writeEventBeaconSettings(part + 1, null);
                        }

                        return;
                    }
                }
            } else {
                BlkiLog.error("onResponseEventBeaconSettings.error: status=" + resultCode + ", data=null or invalid length");
                resultCode = WelnovanProfileProtocol.BPPResultCodes.BPPInvalidDataFormatOrRange.getResultcode();
            }
        }

        BlkiLog.debug("onResponseEventBeaconSettings.exit: status=" + resultCode);
        // On error this hands over whatever has been gathered, which may be null or a partly
        // filled 85-byte array, together with the error code.
        onResponse(action, mBBReceivedEventBeaconSettings != null ? mBBReceivedEventBeaconSettings.array() : null, resultCode);
    }

    /**
     * A nonzero code goes to onResponseError. A reply whose byte 0 is 1 is kept only as the UUID
     * and produces no response. Any other part number goes to onResponse, which leads to
     * getResponseIBeaconAdvertisement.
     */
    private void onResponseIBeaconAdvertisement(WelnovanAction action, byte[] value, byte resultCode) {
        BlkiLog.debug("onResponseIBeaconAdvertisement: status=" + resultCode);
        if (resultCode != 0) {
            onResponseError(action, resultCode);
        } else {
            BlkiLog.debug("onResponseIBeaconAdvertisement: data=" + Util.dataToHexString(value));
            if (value[0] == 1) {
                getIBeaconAdvertisementFirstPart(action, value);
            } else {
                onResponse(action, value, resultCode);
            }
        }
    }

    /**
     * RTC writes serve two flows. Under the secure-beacon sync group, a success goes on to write
     * secure mode 3, setting both the enabled and synced bits in the same group, and a failure
     * ends the sync with an error. Otherwise the result is reported as a plain SyncRTC.
     */
    private void onWriteRTC(byte[] value, byte resultCode) {
        BlkiLog.debug("onWriteRTC: status=" + resultCode);
        if (mActiveQueueGroup != null && mActiveQueueGroup.equals(ACTION_SMARTBEACON_CONFIGURE_SECURE_BEACON_SYNC)) {
            if (resultCode == 0) {
                writeSecureMode(3, ACTION_SMARTBEACON_CONFIGURE_SECURE_BEACON_SYNC, null);
            } else {
                onResponseError(WelnovanAction.SmartBeaconSyncSecureMode, resultCode);
            }
        } else {
            onResponse(WelnovanAction.SyncRTC, value, resultCode);
        }

    }

    /**
     * Inside the sync group the result is reported as SmartBeaconSyncSecureMode, ending the chain
     * started by syncSecureMode. For a plain write, a successful result whose bit 0 differs from
     * the last read mode is followed by writeSystemReset("01").
     */
    private void onWriteSecureMode(byte[] value, byte resultCode) {
        BlkiLog.debug("onWriteSecureMode: data=%1$s, status=%2$s", value, resultCode);
        if (mActiveQueueGroup != null && mActiveQueueGroup.equals(ACTION_SMARTBEACON_CONFIGURE_SECURE_BEACON_SYNC)) {
            onResponse(WelnovanAction.SmartBeaconSyncSecureMode, value, resultCode);
        } else {
            onResponse(WelnovanAction.SmartBeaconWriteSecureMode, value, resultCode);
            if (resultCode == 0 && value != null && mBeaconSecureMode != (value[0] & 1)) {
                writeSystemReset("01", null);
            }
        }

    }

    /**
     * Maps each action to its decoder, so the read and write of one setting share a decoder.
     * Reset, lock and unlock return null, and any other action goes to the superclass.
     */
    protected WelnovanDataItem<?> getResponse(WelnovanAction action, byte[] data) throws ResponseException {
        boolean isWrite = action.isWriteAction();
        switch (action) {
            case SmartBeaconReadEddystoneTxPowerPhysicalLevels:
            case SmartBeaconReadEddystoneTxPowerMeasuredLevels:
            case SmartBeaconWriteEddystoneTxPowerMeasuredLevels:
                return getResponseEddystoneTxPowerLevels(isWrite, data);

            case SmartBeaconReadEddystoneTxPowerMode:
            case SmartBeaconWriteEddystoneTxPowerMode:
                return getResponseEddystoneTxPowerMode(isWrite, data);

            case SmartBeaconReadEddystoneUrl:
            case SmartBeaconWriteEddystoneUrl:
                return getResponseEddystoneUrl(isWrite, data);

            case SmartBeaconReadEddystoneUID:
            case SmartBeaconWriteEddystoneUID:
                return getResponseEddystoneUID(isWrite, data);

            case SmartBeaconReadEddystoneLockState:
                return getResponseEddystoneLockState(isWrite, data);

            case SmartBeaconResetEddystone:
            case SmartBeaconWriteEddystoneLock:
            case SmartBeaconWriteEddystoneUnlock:
                return null;

            case SmartBeaconReadSettings:
            case SmartBeaconWriteSettings:
                return getResponseSettings(isWrite, data);

            case SmartBeaconSyncSecureMode:
            case SmartBeaconReadSecureMode:
            case SmartBeaconWriteSecureMode:
                return getResponseSecureMode(isWrite, data);

            case SmartBeaconReadFrames:
            case SmartBeaconWriteFrames:
                return getResponseFrames(isWrite, data);

            case SmartBeaconReadIBeaconAdvertisement:
            case SmartBeaconWriteIBeaconAdvertisement:
                return getResponseIBeaconAdvertisement(isWrite, data);

            case SmartBeaconReadEventBeaconSettings:
            case SmartBeaconWriteEventBeaconSettings:
                return getResponseEventBeaconSettings(isWrite, data);

            default:
                return super.getResponse(action, data);
        }
    }

    /**
     * Adds an EddystoneProfile to the base list, so the list returned by super must support add.
     */
    protected List<AbstractProfile> getSupportedProfiles() {
        List<AbstractProfile> result = super.getSupportedProfiles();
        result.add(new EddystoneProfile());
        return result;
    }

    /**
     * Accepts both SENSOR_BEACON and SMART_BEACON devices.
     */
    protected boolean isTypeValid() {
        WelnovanType type = getType();
        return type.equals(WelnovanType.SENSOR_BEACON) || type.equals(WelnovanType.SMART_BEACON);
    }

    /**
     * Adds each unlocked feature's command-set value to mFeatureCommandSet by multiplying it by 1
     * or 0, before the base connection logic runs. With event and energy save unlocked and secure
     * locked, HAS_EVENT_FEATURE.value plus HAS_ENERGYSAVE_FEATURE.value are added.
     */
    void onConnectionEstablished() {
        BlkiLog.debug("onConnectionEstablished");
        mFeatureCommandSet = (long) CommandSet.HAS_EVENT_FEATURE.value * (long) (isEventBeaconUnlocked() ? 1 : 0) + mFeatureCommandSet + (long) CommandSet.HAS_SECURE_FEATURE.value * (long) (isSecureBeaconUnlocked() ? 1 : 0) + (long) CommandSet.HAS_ENERGYSAVE_FEATURE.value * (long) (isEnergySaveUnlocked() ? 1 : 0);
        super.onConnectionEstablished();
    }

    /**
     * Keys that need multi-part or state handling are intercepted here, and all others go to the
     * base read handling. The action is built with false for a read; onValueWrite passes true.
     */
    protected void onValueRead(String characteristic, byte[] value, byte resultCode) {
        BlkiLog.debug("SmartBeacon.onValueRead: " + characteristic);
        WelnovanAction action = WelnovanAction.from(false, characteristic);
        switch (characteristic) {
            case ACTION_SMARTBEACON_CONFIGURE_IBEACON_ADVERTISING:
                onResponseIBeaconAdvertisement(action, value, resultCode);
                break;

            case ACTION_SMARTBEACON_CONFIGURE_SECURE_BEACON:
                onReadSecureMode(value, resultCode);
                break;

            case ACTION_SMARTBEACON_CONFIGURE_EVENT_BEACON:
                onResponseEventBeaconSettings(action, value, resultCode);
                break;

            default:
                super.onValueRead(characteristic, value, resultCode);
        }
    }

    protected void onValueWrite(String characteristic, byte[] value, byte resultCode) {
        BlkiLog.debug("SmartBeacon.onValueWrite: " + characteristic + ", data=" + (value == null ? "null" : Util.dataToHexString(value)));
        WelnovanAction action = WelnovanAction.from(true, characteristic);
        switch (characteristic) {
            // The RTC write key, which onWriteRTC routes by the active queue group.
            case "0000b002-03":
                onWriteRTC(value, resultCode);
                break;

            case ACTION_SMARTBEACON_CONFIGURE_IBEACON_ADVERTISING:
                onResponseIBeaconAdvertisement(action, value, resultCode);
                break;

            case ACTION_SMARTBEACON_CONFIGURE_SECURE_BEACON:
                onWriteSecureMode(value, resultCode);
                break;

            case ACTION_SMARTBEACON_CONFIGURE_EVENT_BEACON:
                onResponseEventBeaconSettings(action, value, resultCode);
                break;

            default:
                super.onValueWrite(characteristic, value, resultCode);
        }
    }

    /**
     * Each read queues a doRequest with no payload. Decoding happens in getResponse for the
     * matching action.
     */
    public void readEddystoneLockState(ResponseListener listener) {
        BlkiLog.debug("readEddystoneLockState");
        doRequest(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_LOCK_STATE, null, RequestQueueItem.RQIType.READ_CHARACTERISTIC, listener);
    }

    public void readEddystoneTxPowerMeasuredLevels(ResponseListener listener) {
        BlkiLog.debug("readEddystoneTxPowerMeasuredLevels");
        doRequest(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_TXPOWER_MEASURED_LEVELS, null, RequestQueueItem.RQIType.READ_CHARACTERISTIC, listener);
    }

    public void readEddystoneTxPowerMode(ResponseListener listener) {
        BlkiLog.debug("readEddystoneTxPowerMode");
        doRequest(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_TXPOWER_MODE, null, RequestQueueItem.RQIType.READ_CHARACTERISTIC, listener);
    }

    /**
     * Answers locally without a device request. A firmware type other than SMART_BEACON gets
     * BPPReadNotAvailable. Otherwise one of two fixed four-byte tables is returned, picked by
     * FIRMWARE.BASE >= 6, and getResponse maps it to the same decoder as the measured levels.
     */
    public void readEddystoneTxPowerPhysicalLevels(ResponseListener listener) {
        BlkiLog.debug("readEddystoneTxPowerPhysicalLevels");
        if (!FIRMWARE.TYPE.equals(WelnovanType.SMART_BEACON)) {
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_TXPOWER_PHYSICAL_LEVELS, WelnovanProfileProtocol.BPPResultCodes.BPPReadNotAvailable, RequestQueueItem.RQIType.READ_BPP, listener);
        } else {
            broadcastResponseData(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_TXPOWER_PHYSICAL_LEVELS, FIRMWARE.BASE >= 6 ? new byte[]{-20, -10, 0, 5} : new byte[]{-21, -9, 0, 5}, RequestQueueItem.RQIType.READ_BPP, listener);
        }

    }

    public void readEddystoneUID(ResponseListener listener) {
        BlkiLog.debug("readEddystoneUID");
        doRequest(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_UID, null, RequestQueueItem.RQIType.READ_BPP, listener);
    }

    public void readEddystoneUrl(ResponseListener listener) {
        BlkiLog.debug("readEddystoneUrl");
        doRequest(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_URL, null, RequestQueueItem.RQIType.READ_CHARACTERISTIC, listener);
    }

    /**
     * When the event beacon feature is locked, the error is sent without a request. Otherwise
     * onValueRead passes the replies to onResponseEventBeaconSettings, which gathers the five
     * parts.
     */
    public void readEventBeaconSettings(ResponseListener listener) {
        BlkiLog.debug("readEventBeaconSettings");
        if (!isEventBeaconUnlocked()) {
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_EVENT_BEACON, WelnovanProfileProtocol.BPPResultCodes.BPPReadNotAvailable, RequestQueueItem.RQIType.READ_BPP, listener);
            BlkiLog.error("readEventBeaconSettings: event beacon is locked");
        } else {
            doRequest(ACTION_SMARTBEACON_CONFIGURE_EVENT_BEACON, null, RequestQueueItem.RQIType.READ_BPP, listener);
        }

    }

    public void readFrames(ResponseListener listener) {
        BlkiLog.debug("readFrames");
        doRequest(ACTION_SMARTBEACON_CONFIGURE_FRAMES, null, RequestQueueItem.RQIType.READ_BPP, listener);
    }

    /**
     * Replies for this key go through onResponseIBeaconAdvertisement, which expects the UUID part
     * before the rest.
     */
    public void readIBeaconAdvertisement(ResponseListener listener) {
        BlkiLog.debug("readIBeaconAdvertisement");
        doRequest(ACTION_SMARTBEACON_CONFIGURE_IBEACON_ADVERTISING, null, RequestQueueItem.RQIType.READ_BPP, listener);
    }

    public void readSecureMode(ResponseListener listener) {
        BlkiLog.debug("readSecureMode");
        doRequest(ACTION_SMARTBEACON_CONFIGURE_SECURE_BEACON, null, RequestQueueItem.RQIType.READ_BPP, listener);
    }

    public void readSettings(ResponseListener listener) {
        BlkiLog.debug("readSettings");
        doRequest(ACTION_SMARTBEACON_CONFIGURE_SETTINGS, null, RequestQueueItem.RQIType.READ_BPP, listener);
    }

    /**
     * The reset payload is the single unsigned byte 1.
     */
    public void resetEddystone(ResponseListener listener) {
        BlkiLog.debug("resetEddystone");
        doRequest(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_RESET, Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT8, 1), RequestQueueItem.RQIType.WRITE_CHARACTERISTIC, listener);
    }

    /**
     * Starts the sync chain with an RTC write under the sync queue group. onWriteRTC then writes
     * secure mode 3, and onWriteSecureMode reports the result.
     */
    public void syncSecureMode(ResponseListener listener) {
        BlkiLog.debug("syncSecureMode");
        syncRTC(ACTION_SMARTBEACON_CONFIGURE_SECURE_BEACON_SYNC, listener);
    }

    /**
     * The 16 bytes of the key UUID form the payload. A null key is refused with
     * BPPInvalidDataFormatOrRange before any request.
     */
    public void writeEddystoneLock(UUID key, ResponseListener listener) {
        BlkiLog.debug("writeEddystoneLock: key=" + key);
        if (key == null) {
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_LOCK, WelnovanProfileProtocol.BPPResultCodes.BPPInvalidDataFormatOrRange, RequestQueueItem.RQIType.WRITE_CHARACTERISTIC, listener);
        } else {
            doRequest(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_LOCK, Util.uuidToHexByteArray(key), RequestQueueItem.RQIType.WRITE_CHARACTERISTIC, listener);
        }

    }

    /**
     * Each level is narrowed to one byte, so a level of -20 is sent as 0xEC. A null or invalid
     * object is refused before encoding.
     */
    public void writeEddystoneTxPowerMeasuredLevels(EddystoneTxPowerLevels eddystoneTxPowerLevels, ResponseListener listener) {
        if (eddystoneTxPowerLevels != null && eddystoneTxPowerLevels.validate() == 0) {
            BlkiLog.debug("writeEddystoneTxPowerMeasuredLevels: lowest=" + eddystoneTxPowerLevels.getLowest() + ", low=" + eddystoneTxPowerLevels.getLow() + ", medium=" + eddystoneTxPowerLevels.getMedium() + ", high=" + eddystoneTxPowerLevels.getHigh());
            ByteBuffer bb = ByteBuffer.wrap(new byte[4]);
            bb.put((byte) eddystoneTxPowerLevels.getLowest());
            bb.put((byte) eddystoneTxPowerLevels.getLow());
            bb.put((byte) eddystoneTxPowerLevels.getMedium());
            bb.put((byte) eddystoneTxPowerLevels.getHigh());
            doRequest(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_TXPOWER_MEASURED_LEVELS, bb.array(), RequestQueueItem.RQIType.WRITE_CHARACTERISTIC, listener);
        } else {
            BlkiLog.error("writeEddystoneTxPowerMeasuredLevels: eddystoneTxPowerLevels is invalid");
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_TXPOWER_MEASURED_LEVELS, WelnovanProfileProtocol.BPPResultCodes.BPPInvalidDataFormatOrRange, RequestQueueItem.RQIType.WRITE_BPP, listener);
        }

    }

    /**
     * Sent as a single unsigned byte, the same byte getResponseEddystoneTxPowerMode reads back.
     */
    public void writeEddystoneTxPowerMode(int txPowerMode, ResponseListener listener) {
        BlkiLog.debug("writeEddystoneTxPowerMode: mode=" + txPowerMode);
        doRequest(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_TXPOWER_MODE, Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT8, txPowerMode), RequestQueueItem.RQIType.WRITE_CHARACTERISTIC, listener);
    }

    /**
     * Namespace then instance are packed into 16 bytes. ByteBuffer.put throws
     * BufferOverflowException if they decode to more than 16, and shorter input leaves trailing
     * zeros.
     */
    public void writeEddystoneUID(EddystoneUID eddystoneUID, ResponseListener listener) {
        if (eddystoneUID != null && eddystoneUID.validate() == 0) {
            BlkiLog.debug("writeEddystoneUID: namespace=" + eddystoneUID.getNamespace() + ", instance=" + eddystoneUID.getInstance());
            ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
            bb.put(Util.stringToHexData(eddystoneUID.getNamespace()));
            bb.put(Util.stringToHexData(eddystoneUID.getInstance()));
            doRequest(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_UID, bb.array(), RequestQueueItem.RQIType.WRITE_BPP, listener);
        } else {
            BlkiLog.error("writeEddystoneUID: eddystoneUID is invalid");
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_UID, WelnovanProfileProtocol.BPPResultCodes.BPPInvalidDataFormatOrRange, RequestQueueItem.RQIType.WRITE_BPP, listener);
        }

    }

    /**
     * Mirrors writeEddystoneLock with the unlock key: the UUID bytes are the payload and a null
     * key is refused.
     */
    public void writeEddystoneUnlock(UUID key, ResponseListener listener) {
        BlkiLog.debug("writeEddystoneUnlock: key=" + key);
        if (key == null) {
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_UNLOCK, WelnovanProfileProtocol.BPPResultCodes.BPPInvalidDataFormatOrRange, RequestQueueItem.RQIType.WRITE_CHARACTERISTIC, listener);
        } else {
            doRequest(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_UNLOCK, Util.uuidToHexByteArray(key), RequestQueueItem.RQIType.WRITE_CHARACTERISTIC, listener);
        }

    }

    /**
     * A null or empty URL is refused. Otherwise the encoded bytes are the whole payload, without
     * the padding and length byte used in the event beacon block.
     */
    public void writeEddystoneUrl(String url, ResponseListener listener) {
        BlkiLog.debug("writeEddystoneUrl: url=" + url);
        if (url != null && !url.isEmpty()) {
            doRequest(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_URL, Util.eddystoneURLToBytes(url), RequestQueueItem.RQIType.WRITE_CHARACTERISTIC, listener);
        } else {
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_EDDYSTONE_URL, WelnovanProfileProtocol.BPPResultCodes.BPPInvalidDataFormatOrRange, RequestQueueItem.RQIType.WRITE_CHARACTERISTIC, listener);
        }

    }

    /**
     * Three gates come before encoding. The feature must be unlocked, the active queue group must
     * not already equal the event beacon key, and the settings must validate. Then the block goes
     * into mSendedEventBeaconBytes and part 1 is sent with the listener. Later parts follow from
     * onResponseEventBeaconSettings with a null listener.
     */
    public void writeEventBeaconSettings(EventBeaconSettings writeEventBeaconSettings, ResponseListener listener) {
        BlkiLog.debug("writeEventBeaconSettings: writeEventBeaconSettings=" + (writeEventBeaconSettings == null ? "null" : writeEventBeaconSettings.toString()));
        if (!isEventBeaconUnlocked()) {
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_EVENT_BEACON, WelnovanProfileProtocol.BPPResultCodes.BPPWriteNotAvailable, RequestQueueItem.RQIType.WRITE_BPP, listener);
            BlkiLog.error("writeEventBeaconSettings: event beacon is locked");
        } else if (mActiveQueueGroup != null && mActiveQueueGroup.equals(ACTION_SMARTBEACON_CONFIGURE_EVENT_BEACON)) {
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_EVENT_BEACON, WelnovanProfileProtocol.BPPResultCodes.BPPWriteNotAvailable, RequestQueueItem.RQIType.WRITE_BPP, listener);
            BlkiLog.error("writeEventBeaconSettings: writeEventBeaconSettings still running");
        } else if (writeEventBeaconSettings != null && writeEventBeaconSettings.validate() == 0) {
            mSendedEventBeaconBytes = getEventBeaconSettingsBytes(writeEventBeaconSettings);
            BlkiLog.debug("writeEventBeaconSettings: bytes=" + Util.dataToHexString(mSendedEventBeaconBytes));
            writeEventBeaconSettings(1, listener);
        } else {
            BlkiLog.error("writeEventBeaconSettings: event beacon is invalid error=" + (writeEventBeaconSettings == null ? "null" : String.valueOf(writeEventBeaconSettings.validate())));
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_EVENT_BEACON, WelnovanProfileProtocol.BPPResultCodes.BPPInvalidDataFormatOrRange, RequestQueueItem.RQIType.WRITE_BPP, listener);
        }

    }

    public void writeFrames(int selectedFrames, ResponseListener listener) {
        BlkiLog.debug("writeSettings: selectedFrames=" + selectedFrames);
        // 23 is 1 | 2 | 4 | 16, the Eddystone UID, URL and TLM bits plus iBeacon. At least one of
        // them must be set. A value with only other bits, such as EVENTBEACON_SECURE alone, is
        // rejected. The error is reported under the frames action.
        if ((selectedFrames & 23) == 0) {
            BlkiLog.error("writeFrames: selectedFrames is invalid");
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_FRAMES, WelnovanProfileProtocol.BPPResultCodes.BPPInvalidDataFormatOrRange, RequestQueueItem.RQIType.WRITE_BPP, listener);
        } else {
            doRequest(ACTION_SMARTBEACON_CONFIGURE_FRAMES, Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT8, selectedFrames), RequestQueueItem.RQIType.WRITE_BPP, listener);
        }

    }

    /**
     * Queues two 17-byte parts in order. Part 1 holds the number 1 and the UUID. Part 2 holds the
     * number 2, major and minor high byte first, the measured power, then zero padding. A reply
     * whose byte 0 is 1 only stores the UUID, so the order of the two requests matters.
     */
    public void writeIBeaconAdvertisement(IBeacon iBeacon, ResponseListener listener) {
        if (iBeacon != null && iBeacon.validate() == 0) {
            BlkiLog.debug("writeIBeaconAdvertisement: uuid=" + iBeacon.getUuid().toString() + ", major=" + iBeacon.getMajor() + ", minor=" + iBeacon.getMinor() + ", measuredPower=" + iBeacon.getMeasuredPower());
            ByteBuffer bb = ByteBuffer.wrap(new byte[17]);
            bb.put((byte) 1);
            bb.putLong(iBeacon.getUuid().getMostSignificantBits());
            bb.putLong(iBeacon.getUuid().getLeastSignificantBits());
            doRequest(ACTION_SMARTBEACON_CONFIGURE_IBEACON_ADVERTISING, bb.array(), RequestQueueItem.RQIType.WRITE_BPP, listener);
            bb = ByteBuffer.wrap(new byte[17]);
            bb.put((byte) 2);
            bb.put((byte) (iBeacon.getMajor() >> 8 & 255));
            bb.put((byte) (iBeacon.getMajor() & 255));
            bb.put((byte) (iBeacon.getMinor() >> 8 & 255));
            bb.put((byte) (iBeacon.getMinor() & 255));
            bb.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_SINT8, iBeacon.getMeasuredPower()));
            doRequest(ACTION_SMARTBEACON_CONFIGURE_IBEACON_ADVERTISING, bb.array(), RequestQueueItem.RQIType.WRITE_BPP);
        } else {
            BlkiLog.error("writeIBeaconAdvertisement: iBeacon is invalid");
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_IBEACON_ADVERTISING, WelnovanProfileProtocol.BPPResultCodes.BPPInvalidDataFormatOrRange, RequestQueueItem.RQIType.WRITE_BPP, listener);
        }

    }

    /**
     * Secure mode goes out as 1 or 0 with no queue group. When the feature is locked, the write is
     * refused with BPPWriteNotAvailable.
     */
    public void writeSecureMode(boolean secureMode, ResponseListener listener) {
        BlkiLog.debug("writeSecureMode: mode=" + secureMode);
        if (!isSecureBeaconUnlocked()) {
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_SECURE_BEACON, WelnovanProfileProtocol.BPPResultCodes.BPPWriteNotAvailable, RequestQueueItem.RQIType.WRITE_BPP, listener);
            BlkiLog.error("writeSecureMode: secure beacon is locked");
        } else {
            writeSecureMode(secureMode ? 1 : 0, null, listener);
        }

    }

    /**
     * Reads the four day-time fields by reflection, leaving any it cannot read at 0, and packs six
     * bytes: type, zero, frames, zero, start, stop. A start of 7:30 gives 7 * 10 + 30 / 10 = 73. A
     * minute of 45 is sent as 4 and reads back as 40.
     */
    public void writeSettings(SmartBeaconSettings smartBeaconSettings, ResponseListener listener) {
        if (smartBeaconSettings != null && smartBeaconSettings.validate() == 0) {
            int dayTimeStartHour = 0;
            int dayTimeStartMinute = 0;
            int dayTimeStopHour = 0;
            int dayTimeStopMinute = 0;

            try {
                dayTimeStartHour = (Integer) Util.getField(smartBeaconSettings, "dayTimeStartHour");
                dayTimeStartMinute = (Integer) Util.getField(smartBeaconSettings, "dayTimeStartMinute");
                dayTimeStopHour = (Integer) Util.getField(smartBeaconSettings, "dayTimeStopHour");
                dayTimeStopMinute = (Integer) Util.getField(smartBeaconSettings, "dayTimeStopMinute");
            } catch (Exception e) {
                BlkiLog.error("writeSettings.dayTime.error");
            }

            BlkiLog.debug("writeSettings: selectedFrames=" + smartBeaconSettings.getSelectedFrames() + ", selectedAdvertisingType=" + smartBeaconSettings.getSelectedAdvertisingType() + ", " + "dayTimeStartHour=" + dayTimeStartHour + ", dayTimeStartMinute=" + dayTimeStartMinute + ", dayTimeStopHour=" + dayTimeStopHour + ", dayTimeStopMinute=" + dayTimeStopMinute);
            ByteBuffer bb = ByteBuffer.wrap(new byte[6]);
            bb.put((byte) smartBeaconSettings.getSelectedAdvertisingType());
            bb.put((byte) 0);
            bb.put((byte) smartBeaconSettings.getSelectedFrames());
            bb.put((byte) 0);
            // The value 235 for 23:50 shows that a day fits in one byte. Values above 127 become
            // negative bytes, which is why the reader masks with 255.
            bb.put((byte) (dayTimeStartHour * 10 + dayTimeStartMinute / 10));
            bb.put((byte) (dayTimeStopHour * 10 + dayTimeStopMinute / 10));
            doRequest(ACTION_SMARTBEACON_CONFIGURE_SETTINGS, bb.array(), RequestQueueItem.RQIType.WRITE_BPP, listener);
        } else {
            BlkiLog.error("writeSettings: smartBeaconSettings is invalid");
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_SETTINGS, WelnovanProfileProtocol.BPPResultCodes.BPPInvalidDataFormatOrRange, RequestQueueItem.RQIType.WRITE_BPP, listener);
        }

    }

    /**
     * The queue group is null for a plain write and the sync key inside the sync chain.
     * onWriteSecureMode uses it to choose which action to report.
     */
    private void writeSecureMode(int mode, String queueGroup, ResponseListener listener) {
        BlkiLog.debug("writeSecureMode: value=" + mode + ", groupId=" + queueGroup);
        doRequest(ACTION_SMARTBEACON_CONFIGURE_SECURE_BEACON, Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT8, mode), RequestQueueItem.RQIType.WRITE_BPP, queueGroup, listener);
    }

    // sends one 17-byte part of the event beacon settings, prefixed with its step number
    private void writeEventBeaconSettings(int step, ResponseListener listener) {
        // Step 1 covers block bytes 0 to 16 and step 5 bytes 68 to 84. Every part is queued under
        // the event beacon group, the name the public overload checks before starting a new write.
        // Without an 85-byte block, the write ends with BPPInvalidDataFormatOrRange.
        BlkiLog.debug("writeEventBeaconSettings: step=" + step);
        if (mSendedEventBeaconBytes != null && mSendedEventBeaconBytes.length == 85) {
            ByteBuffer bb = ByteBuffer.allocate(18);
            bb.put((byte) step);
            bb.put(Arrays.copyOfRange(mSendedEventBeaconBytes, (step - 1) * 17, step * 17));
            doRequest(ACTION_SMARTBEACON_CONFIGURE_EVENT_BEACON, bb.array(), RequestQueueItem.RQIType.WRITE_BPP, ACTION_SMARTBEACON_CONFIGURE_EVENT_BEACON, listener);
        } else {
            BlkiLog.error("writeEventBeaconSettings: eventBeaconSettings not valid");
            broadcastResponseError(ACTION_SMARTBEACON_CONFIGURE_EVENT_BEACON, WelnovanProfileProtocol.BPPResultCodes.BPPInvalidDataFormatOrRange, RequestQueueItem.RQIType.WRITE_BPP, listener);
        }

    }
}
