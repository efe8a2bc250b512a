/*
 * Turns one Bluetooth LE discovery event (device, RSSI and raw advertising bytes) into a
 * DiscoveryData record, creating it on first use and updating the same object on later events.
 * parseData stores RSSI, time, device, MAC and name-derived fields. Unless only minimal data is
 * wanted, it then reads the advertised name through parseScanResponse and the advertising bytes
 * through parseScanRecord. parseScanRecord cuts the record to 31 bytes, checks the length bytes of
 * the first two blocks and dispatches to the Welnovan, Eddystone or iBeacon parsers, which read
 * fixed byte offsets. Several parsers fill a value only once per record or keep the larger of old
 * and new readings, so results build up over repeated advertisements. Failures inside the parsers
 * are caught, logged and appended as hex-tagged strings to the record's frame warnings.
 */
package com.welnovan.sdk.discovery;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import com.welnovan.sdk.common.WelnovanSubType;
import com.welnovan.sdk.common.WelnovanType;
import com.welnovan.sdk.common.CommonState;
import com.welnovan.sdk.logging.BlkiLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Holds no per-device state: the hex table is its only field, so everything that builds up across
 * advertisements lives in the DiscoveryData passed in.
 */
class DiscoveryDataParser {

    /**
     * Lookup of uppercase hex digits, indexed by a 4-bit value.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public DiscoveryDataParser() {}

    /**
     * Renders each byte as two uppercase hex digits, high nibble first; e.g. {0x0A, 0xFF} gives
     * "0AFF". Returns null for null input, and an empty array gives an empty string.
     */
    private String dataToHexString(byte[] bytes) {
        if(bytes == null) {
            return null;
        }

        char[] hexChars = new char[bytes.length * 2];
        for(int i=0; i<bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so the shift and the
            // mask both yield indexes in 0..15.
            int v = bytes[i] & 0xFF;
            hexChars[i*2] = hexArray[v >>> 4];
            hexChars[i*2+1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    /**
     * Reads two bytes as an unsigned big-endian 16-bit value in 0..65535; e.g. 0x01, 0x2C gives
     * 256 + 44 = 300. Callers that need a signed value cast the result to short.
     */
    private int doubleByteToInt(byte b1, byte b2) {
        int i1 = (b1 & 0xFF) * 256;
        int i2 = b2 & 0xFF;
        return i1 + i2;
    }

    /**
     * Reads four bytes as an unsigned big-endian 32-bit value in 0..4294967295. It is held in a
     * long because it can exceed Integer.MAX_VALUE; e.g. 0x00, 0x00, 0x8C, 0xA0 gives 36000.
     */
    private long fourBytesToLong(byte b1, byte b2, byte b3, byte b4) {
        long i1 = (b1 & 0xFF) * 16777216L;
        long i2 = (b2 & 0xFF) * 65536L;
        long i3 = (b3 & 0xFF) * 256L;
        long i4 = (b4 & 0xFF);
        return i1 + i2 + i3 + i4;
    }

    /**
     * Maps one URL byte to text. Values 0..13 expand to fixed domain suffixes, and 33..126 are
     * taken as the single printable ASCII character. Anything else returns null after logging,
     * including 14..32 (space among them) and bytes at or above 0x7F, which are negative here;
     * parseEddystoneURL skips nulls.
     */
    private String getEddystoneURLChar(byte b) {
        if(b>=0 && b<=13) {
            switch (b) {
                case 0:  return ".com/";
                case 1:  return ".org/";
                case 2:  return ".edu/";
                case 3:  return ".net/";
                case 4:  return ".info/";
                case 5:  return ".biz/";
                case 6:  return ".gov/";
                case 7:  return ".com";
                case 8:  return ".org";
                case 9:  return ".edu";
                case 10: return ".net";
                case 11: return ".info";
                case 12: return ".biz";
                case 13: return ".gov";
            }
        }

        if(b>32 && b<127) {
            return String.valueOf((char)b);
        }

        BlkiLog.error("getEddystoneURLChar: unknown char: " + b + ": " + (char)b);
        return null;
    }

    /**
     * Maps the URL prefix byte: 0..3 select one of four scheme prefixes, and any other value
     * returns null, so the URL is built without a prefix.
     */
    private String getEddystoneURLScheme(byte servicePayload) {
        switch (servicePayload) {
            case 0:  return "http://www.";
            case 1:  return "https://www.";
            case 2:  return "http://";
            case 3:  return "https://";
        }
        return null;
    }

    /**
     * Adds one to the raw version byte, so a byte of 2 gives product 3, which selects the newer
     * layouts through the "> 2" tests below.
     */
    private int getProductVersion(byte version) {
        return version + 1;
    }

    /**
     * Parses the manufacturer frame reached through the "024f" case of parseScanRecord. Once the
     * length check passes, it always sets the product string. When the settings allow, it also
     * sets firmware, battery and service mode, followed by key or sensor data for the matching
     * type. It returns true for a smart key and for beacon frames whose sensor data or service
     * marker was read. Every other path returns false, even after fields have been written, and an
     * exception is caught and recorded as a warning.
     */
    private boolean parseWelnovan(byte[] scanRecord, DiscoveryData discoveryData, DiscoverySettings discoverySettings) {
        try{
            // The third block's length byte sits at index 7 and must be 23, so the block spans
            // indices 8..30, which covers every fixed offset read below.
            if(scanRecord[7] != 23) {
                BlkiLog.verbose("parseWelnovan: third block has invalid length: " + discoveryData.getDeviceName());
                discoveryData.getFrameWarnings().add(dataToHexString(scanRecord)+": third block invalid");
                return false;
            }

            // Product text is the version plus ".0", formatted in the default locale; e.g. byte 2
            // gives "3.0".
            discoveryData.setProduct(String.format(Locale.getDefault(), "%d.0", getProductVersion(scanRecord[11])));

            String firmware = null;
            // check setting for scanWelnovanData
            if(discoverySettings.isScanWelnovanData()) {
                // Product version 3 and later uses three-digit parts joined by a dot, and the
                // first part doubles as the subtype code; e.g. bytes 1 and 23 give "001.023" and a
                // subtype lookup of "001".
                if(getProductVersion(scanRecord[11]) > 2) {
                    discoveryData.setHardware(scanRecord[18]);
                    BlkiLog.verbose("parseWelnovan.hardware: " + discoveryData.getHardware());
                    firmware = String.format(Locale.getDefault(), "%03d", scanRecord[19] & 0xFF)
                            + "."
                            + String.format(Locale.getDefault(), "%03d", scanRecord[20] & 0xFF);
                    WelnovanSubType firmwareSubType = WelnovanSubType.from(firmware.substring(0, 3));
                    // An UNKNOWN lookup leaves the subtype unchanged, for example the one set by
                    // parseScanResponse earlier in the same parseData call.
                    if(!firmwareSubType.equals(WelnovanSubType.UNKNOWN)) {
                        discoveryData.setSubType(firmwareSubType);
                    }
                    BlkiLog.verbose("parseWelnovan.firmwareSubType: " + firmwareSubType.toString());
                    
                } else {
                    // Older products join two-digit parts without a dot; e.g. 1 and 23 give
                    // "0123", while values of 100 or more take three digits each.
                    firmware = String.format(Locale.getDefault(), "%02d", scanRecord[19] & 0xFF)
                            + String.format(Locale.getDefault(), "%02d", scanRecord[20] & 0xFF);
                }

                discoveryData.setFirmware(firmware);
                BlkiLog.verbose("parseWelnovan.firmware: " + firmware);

                // Bits 0..6 of byte 21 carry the battery and bit 7 the service-mode flag, so 0xE4
                // reads battery 100 with service mode on. Values 101..127 are logged but not
                // stored, which leaves the previous battery in place.
                int battery = scanRecord[21] & 0x7F; // cut most sig bit for serviceMode
                if (battery <= 100) {
                    discoveryData.setBattery(battery);
                }
                BlkiLog.verbose("parseWelnovan.battery: " + battery);

                boolean isServiceMode = (scanRecord[21] & 0x80) == 0x80; // is most sig bit set
                discoveryData.setServiceMode(isServiceMode);
                BlkiLog.verbose("parseWelnovan.isServiceMode: " + isServiceMode);
            } else {
                BlkiLog.verbose("parseWelnovan: welnovan basic scan (default data) is off: " + discoveryData.getDeviceName());
            }

            // Smart keys return true here whether or not key data was read, so the beacon sensor
            // branch below is never reached for them.
            if(discoveryData.getType().equals(WelnovanType.SMART_KEY)) {
                // check setting for scanWelnovanData
                if(discoverySettings.isScanWelnovanData()) {
                    // Reuses the KeyData from earlier advertisements so that the button flag can
                    // accumulate.
                    KeyData keyData = discoveryData.getKeyData();
                    if (keyData == null) {
                        keyData = new KeyData();
                    }
                    keyData.setTimeSync(scanRecord[23] == 1);
                    String keymode = "OFF";
                    // Modes are checked in priority order. A bitwise AND of bytes 25 and 26 equal
                    // to 1 (e.g. both 1) wins, then byte 26 alone, then 25, then 24. If none of
                    // them reads 1, the mode stays "OFF".
                    if ((scanRecord[25] & scanRecord[26]) == 1) {
                        keymode = "SECURE";
                    } else if (scanRecord[26] == 1) {
                        keymode = "SECURE_PREPARED";
                    } else if (scanRecord[25] == 1) {
                        keymode = "PAIRING";
                    } else if (scanRecord[24] == 1) {
                        keymode = "CONVENIENCE";
                    }
                    BlkiLog.verbose("parseWelnovan: keyMode="+keymode);
                    keyData.setMode(keymode);
                    discoveryData.setKeyData(keyData);
                    // The OR with the stored flag latches a button press: once true, it stays true
                    // on later frames that report 0.
                    keyData.setButtonPushed(keyData.isButtonPushed() | scanRecord[27] == 1);
                } else {
                    BlkiLog.verbose("parseWelnovan: welnovan basic scan (key data) is off: " + discoveryData.getDeviceName());
                }
                return true;
            }

            if(discoveryData.getType().equals(WelnovanType.SMART_BEACON) ||
                    discoveryData.getType().equals(WelnovanType.SENSOR_BEACON)) {

                // check setting for scanBeaconSensorData
                if(discoverySettings.isScanBeaconSensorData()) {

                    // get persisted BeaconSensorData model if exists
                    BeaconSensorData beaconSensorData = discoveryData.getBeaconSensorData();
                    if (beaconSensorData == null) {
                        beaconSensorData = new BeaconSensorData();
                    }

                    boolean sensorDataParsed = false;
                    // For version 3 and later, byte 23 selects the frame: 0x10 is environment,
                    // 0x20 acceleration, 0x30 magnetism and 0xFF service frame. Any other value
                    // leaves sensorDataParsed false and adds a warning.
                    if (getProductVersion(scanRecord[11]) > 2) {
                        if ((scanRecord[23] & 0xFF) == 0x10) {
                            sensorDataParsed = parseSensorsEnvironment_V3(scanRecord, beaconSensorData);
                        } else if ((scanRecord[23] & 0xFF) == 0x20) {
                            sensorDataParsed = parseSensorsAcceleration(scanRecord, beaconSensorData);
                        } else if ((scanRecord[23] & 0xFF) == 0x30) {
                            sensorDataParsed = parseSensorsMagnetism(scanRecord, beaconSensorData);
                        } else if ((scanRecord[23] & 0xFF) == 0xFF) {
                            // Service frames set the flag and return true without attaching
                            // beaconSensorData, so a BeaconSensorData newly created above is not
                            // kept.
                            discoveryData.setServiceFrameEnabled(true);
                            return true; // maybe more frames are follow
                        }
                    } else {
                        // Older products carry environment data only, marked by 0xFF in byte 23.
                        if ((scanRecord[23] & 0xFF) == 0xFF) {
                            sensorDataParsed = parseSensorsEnvironment_V2(scanRecord, beaconSensorData);
                        }
                    }

                    // A BeaconSensorData newly created above is attached only when a parse
                    // succeeded. An existing one has already been updated in place either way.
                    if (sensorDataParsed) {
                        discoveryData.setBeaconSensorData(beaconSensorData);
                        return true;
                    } else {
                        BlkiLog.verbose("parseWelnovan: beaconsensor has no data: " + discoveryData.getDeviceName());
                        discoveryData.getFrameWarnings().add(dataToHexString(scanRecord)+": invalid sensor data");
                    }

                } else {
                    BlkiLog.verbose("parseWelnovan: beaconsensor scan is off: " + discoveryData.getDeviceName());
                }
            }

        } catch (Exception e) {
            BlkiLog.error("parseWelnovan.error: " + e.getMessage());
            discoveryData.getFrameWarnings().add(dataToHexString(scanRecord)+": welnovan parse error");
        }
        return false;
    }

    /**
     * Dispatches on the frame-type byte at index 11. The EddystoneData, reused from earlier
     * advertisements when present, is attached only when the frame parsed. EID frames (0x30) and
     * unknown types always end as false with an "invalid eddystone frame" warning.
     */
    private boolean parseEddystone(byte[] scanRecord, DiscoveryData discoveryData) {
        try{
            // get persisted EddystoneData model if exists
            EddystoneData eddystoneData = discoveryData.getEddystoneData();

            if(eddystoneData == null) {
                BlkiLog.verbose("parseEddystone: create new data set");
                eddystoneData = new EddystoneData();
            }

            boolean eddystoneFramePassed = false;
            switch (scanRecord[11]) {
                case 0x00: { // UID
                    eddystoneFramePassed = parseEddystoneUID(scanRecord, eddystoneData);
                    break;
                }
                case 0x10: { // URL
                    eddystoneFramePassed = parseEddystoneURL(scanRecord, eddystoneData);
                    break;
                }
                // No parsing is done for this type, so eddystoneFramePassed stays false.
                case 0x30: { // EID
                    // encrypted
                    BlkiLog.verbose("parseEddystone: frame type is EID");
                    break;
                }
                case 0x20: { // TLM
                    eddystoneFramePassed = parseEddystoneTLM(scanRecord, eddystoneData);
                    break;
                }
                default: {
                    BlkiLog.verbose("parseEddystone: unknown frame type: "+scanRecord[11] +": "+discoveryData.getDeviceName());
                    break;
                }
            }

            if(eddystoneFramePassed) {
                discoveryData.setEddystoneData(eddystoneData);
                return true;
            } else {
                BlkiLog.verbose("parseEddystone: invalid frame: "+scanRecord[11] +": "+discoveryData.getDeviceName());
                discoveryData.getFrameWarnings().add(dataToHexString(scanRecord)+": invalid eddystone frame");
            }

        } catch (Exception e) {
            BlkiLog.error("parseEddystone.error: " + e.getMessage());
            discoveryData.getFrameWarnings().add(dataToHexString(scanRecord)+": eddystone parse error");
        }

        return false;
    }

    /**
     * Accepts the record only when bytes 4..20 (17 bytes, 34 hex digits) equal the fixed string.
     * The uppercase output of dataToHexString is lower-cased to compare against the lowercase
     * literal. On a match it marks the EddystoneData as having a service frame and returns true;
     * otherwise it adds a warning and returns false.
     */
    private boolean parseEddystoneServiceFrame(byte[] scanRecord, DiscoveryData discoveryData) {
        try {
            byte[] serviceBytes = Arrays.copyOfRange(scanRecord, 4, 21);
            if (dataToHexString(serviceBytes).toLowerCase().equals("07d881c91ab99996abba40868780200cee")) {
                EddystoneData eddystoneData = discoveryData.getEddystoneData();

                if(eddystoneData == null) {
                    BlkiLog.verbose("parseEddystoneServiceFrame: create new data set");
                    eddystoneData = new EddystoneData();
                }

                // The flag is set on the EddystoneData, which is then attached to discoveryData,
                // so a newly created instance is kept after this call.
                eddystoneData.setServiceFrameEnabled(true);
                discoveryData.setEddystoneData(eddystoneData);
                BlkiLog.verbose("parseEddystoneServiceFrame: eddystone service frame: " +discoveryData.getDeviceName());
                return true;
            } else {
                BlkiLog.verbose("parseEddystoneServiceFrame: invalid service frame("+dataToHexString(serviceBytes)+"): " +discoveryData.getDeviceName());
                discoveryData.getFrameWarnings().add(dataToHexString(scanRecord)+": invalid eddystone service frame");
            }

        } catch (Exception e) {
            BlkiLog.error("parseEddystoneServiceFrame.error: " + e.getMessage());
            discoveryData.getFrameWarnings().add(dataToHexString(scanRecord)+": eddystone service frame parse error");
        }

        return false;
    }

    /**
     * Parses telemetry only while getBattery() still returns Integer.MIN_VALUE. After one
     * unencrypted TLM frame has stored a battery, later TLM frames return true without updating
     * battery, temperature, packets or active time. Byte 12 is the TLM version: only 0x00 is
     * parsed, and 0x01 or any other value returns false.
     */
    private boolean parseEddystoneTLM(byte[] scanRecord, EddystoneData eddystoneData) {
        try{
            if(eddystoneData.getBattery() != Integer.MIN_VALUE) {
                BlkiLog.verbose("parseEddystoneTLM: TLM has already been parsed");
                return true;
            }
            switch (scanRecord[12]) {
                case 0x00: { // unencrypted
                    return parseEddystoneTLMUnencryted(scanRecord, eddystoneData);
                }
                case 0x01: { // encrypted
                    BlkiLog.verbose("parseEddystoneTLM: Encrypted TLM is not supported");
                    break;
                }
                default: {
                    BlkiLog.verbose("parseEddystoneTLM: invalid TLM version");
                    break;
                }
            }
        } catch (Exception e) {
            BlkiLog.error("parseEddystoneTLM.error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Reads fixed big-endian fields: battery from bytes 13-14, temperature from 15-16, packet
     * count from 17-20 and active time from 21-24.
     */
    private boolean parseEddystoneTLMUnencryted(byte[] scanRecord, EddystoneData eddystoneData) {
        try{
            int battery = doubleByteToInt(scanRecord[13], scanRecord[14]);
            BlkiLog.verbose("parseEddystoneTLMUnencryted.battery: " + battery);
            eddystoneData.setBattery(battery);

            // Temperature is a signed 8.8 fixed-point notation
            // which means the first byte is a signed int8_t,
            // while the second byte is unsigned
            float temperature = (short)doubleByteToInt(scanRecord[15], scanRecord[16]) / 256f;
            BlkiLog.verbose("parseEddystoneTLMUnencryted.temperature: " + temperature);
            // For the temperature above, the short cast makes the high byte signed. So 0x19, 0x80
            // gives 6528 / 256 = 25.5, and 0xFF, 0x00 gives -256 / 256 = -1.0.
            eddystoneData.setTemperature(temperature);

            long packetCount = fourBytesToLong(scanRecord[17], scanRecord[18], scanRecord[19], scanRecord[20]);
            BlkiLog.verbose("parseEddystoneTLMUnencryted.packets: " + packetCount);
            eddystoneData.setPackets(packetCount);

            // Active time counts tenths of a second, so 36000 gives 3600.0 s.
            float activeTime = fourBytesToLong(scanRecord[21], scanRecord[22], scanRecord[23], scanRecord[24]) / 10f; // in s
            BlkiLog.verbose("parseEddystoneTLMUnencryted.activeTime: " + activeTime);
            eddystoneData.setActiveTime(activeTime);

            // The estimated start time (now minus active time) is only logged, never stored.
            long startupTime = (long) (System.currentTimeMillis() - activeTime * 1000); // in ms (activeTime in s)
            BlkiLog.verbose("parseEddystoneTLMUnencryted.startupTime: " + new Date(startupTime).toString());

            return true;
        } catch (Exception e) {
            BlkiLog.error("parseEddystoneTLMUnencryted.error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Reads the UID frame once. While no namespace is stored, it takes TX power from byte 12
     * (signed, so 0xEE is -18), a 10-byte namespace from bytes 13..22 and a 6-byte instance from
     * bytes 23..28. Later UID frames return true without changes.
     */
    private boolean parseEddystoneUID(byte[] scanRecord, EddystoneData eddystoneData) {
        try{
            if(eddystoneData.getUidNamespace() == null) {
                short txPower = (short) scanRecord[12];
                BlkiLog.verbose("parseEddystoneUID.txPower: " + txPower);
                eddystoneData.setTxPower(txPower);

                String namespace = "";
                // "%02X" applied to a Byte prints the unsigned value, so -1 becomes "FF" and each
                // byte adds exactly two digits: 20 for the namespace and 12 for the instance.
                for (int n = 13; n <= 22; n++) {
                    namespace += String.format("%02X", scanRecord[n]);
                }
                BlkiLog.verbose("parseEddystoneUID.namespace: " + namespace);
                eddystoneData.setUidNamespace(namespace);

                String instance = "";
                for (int i = 23; i <= 28; i++) {
                    instance += String.format("%02X", scanRecord[i]);
                }
                BlkiLog.verbose("parseEddystoneUID.instance: " + instance);
                eddystoneData.setUidInstance(instance);
            } else {
                BlkiLog.verbose("parseEddystoneUID: UID has already been parsed");
            }
            return true;
        } catch (Exception e) {
            BlkiLog.error("parseEddystoneUID.error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Builds the URL once per EddystoneData: the prefix comes from byte 13, followed by one
     * decoded piece per byte from index 14 through the end of the block whose length byte is at
     * index 7. A length of 14 means the block spans 8..21, so indices 14..21 are read. A length
     * above 23 would index past the 31-byte array; that exception is caught and false is returned.
     */
    private boolean parseEddystoneURL(byte[] scanRecord, EddystoneData eddystoneData) {
        try {
            if(eddystoneData.getUrl() == null) {
                // UID and URL frames write the same TX power field, so whichever of the two is
                // parsed later overwrites it.
                short txPower = (short) scanRecord[12];
                BlkiLog.verbose("parseEddystoneURL.txPower: " + txPower);
                eddystoneData.setTxPower(txPower);

                String url = "";
                String scheme = getEddystoneURLScheme(scanRecord[13]);
                if(scheme != null) {
                    url += scheme;
                }

                int len = scanRecord[7];
                // Bytes that getEddystoneURLChar cannot map return null and are dropped, rather
                // than ending the URL.
                for (int i = 14; i < len + 8; i++) {
                    String urlChar = getEddystoneURLChar(scanRecord[i]);
                    if(urlChar != null) {
                        url += urlChar;
                    }
                }
                BlkiLog.verbose("parseEddystoneURL.url: " + url);
                eddystoneData.setUrl(url);
            } else {
                BlkiLog.verbose("parseEddystoneURL: URL has already been parsed");
            }

            return true;

        } catch (Exception e) {
            BlkiLog.error("parseEddystoneURL.error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Parses the iBeacon body once per DiscoveryData: a 16-byte UUID from bytes 9..24, major from
     * 25-26, minor from 27-28 (each 0..65535) and a signed measured power from byte 29. When data
     * already exists, later frames return true without updating it.
     */
    private boolean parseIBeacon(byte[] scanRecord, DiscoveryData discoveryData) {
        try{
            if(discoveryData.getiBeaconData() == null) {
                IBeaconData iBeaconData = new IBeaconData();
                // The end index of copyOfRange is exclusive, so 9..25 yields exactly the 16 bytes
                // that getUuidFromByteArray reads.
                UUID uuid = this.getUuidFromByteArray(Arrays.copyOfRange(scanRecord, 9, 25));
                BlkiLog.verbose("parseIBeacon.uuid: " + uuid.toString());
                iBeaconData.setUuid(uuid);

                int major = doubleByteToInt(scanRecord[25], scanRecord[26]);
                BlkiLog.verbose("parseIBeacon.major: " + major);
                iBeaconData.setMajor(major);

                int minor = doubleByteToInt(scanRecord[27], scanRecord[28]);
                BlkiLog.verbose("parseIBeacon.minor: " + minor);
                iBeaconData.setMinor(minor);

                short measuredPower = (short) scanRecord[29];
                BlkiLog.verbose("parseIBeacon.measuredPower: " + measuredPower);
                iBeaconData.setMeasuredPower(measuredPower);

                discoveryData.setiBeaconData(iBeaconData);
            } else {
                BlkiLog.verbose("parseIBeacon: iBeacon has already been parsed");
            }
            return true;
        } catch(Exception e) {
            BlkiLog.error("parseIBeacon.error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Validates and dispatches the raw advertising record. The boolean result reports whether a
     * parser accepted it, though parseData ignores it. Paths switched off by settings return false
     * without adding a warning.
     */
    private boolean parseScanRecord(byte[] fullScanRecord, DiscoveryData discoveryData, DiscoverySettings discoverySettings) {
        try {
            if (fullScanRecord == null) {
                BlkiLog.verbose("scanRecord null: " + discoveryData.getDeviceName());
                discoveryData.getFrameWarnings().add("scanRecord null");
                return false;
            }

            // Records shorter than 31 bytes are rejected rather than padded, because the parsers
            // index up to byte 30.
            if (fullScanRecord.length < 31) {
                BlkiLog.verbose("scanRecord not long enough: " + discoveryData.getDeviceName());
                discoveryData.getFrameWarnings().add(dataToHexString(fullScanRecord)+": scanRecord not long enough");
                return false;
            }

            // Only the first 31 bytes are kept, so bytes after index 30 are ignored, and most
            // warnings from here on show only these 31 bytes.
            byte[] scanRecord = Arrays.copyOf(fullScanRecord, 31); // reduce to 31 bytes

            // The first block must have length 2, so it occupies indices 0..2 and the second
            // block's length byte falls at index 3, which the switch below reads.
            if (scanRecord[0] != 0x02) {
                BlkiLog.verbose("first block has invalid length: " + discoveryData.getDeviceName());
                discoveryData.getFrameWarnings().add(dataToHexString(scanRecord)+": first block invalid");
                return false;
            }

            // The second block's length selects the format. 0x03 leads to a 16-bit identifier read
            // from bytes 9 and 10. 0x11 leads to parseEddystoneServiceFrame. 0x1A or 0x1B leads to
            // a check of bytes 5..8 for the iBeacon prefix.
            switch (scanRecord[3]) {
                case 0x03: { // second block is 0x03
                    // Bytes are joined in reverse order, so index 9 = 0x4F and index 10 = 0x02
                    // give "024f". "%02x" on a byte yields two lowercase digits, matching the
                    // lowercase case labels.
                    String manufacturerIdentifierLittleEndian =
                            String.format("%02x", scanRecord[10])
                                    + String.format("%02x", scanRecord[9]);

                    switch (manufacturerIdentifierLittleEndian) {
                        case "024f": {
                            return parseWelnovan(scanRecord, discoveryData, discoverySettings);
                        }
                        case "feaa": {
                            if (discoverySettings.isScanEddystoneData()) {
                                return parseEddystone(scanRecord, discoveryData);
                            } else {
                                BlkiLog.verbose("parseScanRecord: eddystone scan is off: " + discoveryData.getDeviceName());
                            }
                            break;
                        }
                        default: {
                            BlkiLog.verbose("parseScanRecord: unknown manufacturer: " + manufacturerIdentifierLittleEndian + ": " + discoveryData.getDeviceName());
                            discoveryData.getFrameWarnings().add(dataToHexString(scanRecord)+": unknown manufacturer");
                            break;
                        }
                    }
                    break;
                }
                case 0x11: { // second block is 0x11
                    if (discoverySettings.isScanEddystoneData()) {
                        return parseEddystoneServiceFrame(scanRecord, discoveryData);
                    } else {
                        BlkiLog.verbose("parseScanRecord: eddystone scan is off: " + discoveryData.getDeviceName());
                    }
                    break;
                }
                case 0x1A: // second block is 0x1A
                case 0x1B: { // second block is 0x1B
                    // Bytes 5..8 are joined in stored order and compared with a fixed prefix; only
                    // an exact match leads to parseIBeacon.
                    String manufacturerIdentifierBigEndian =
                            String.format("%02x", scanRecord[5])
                                    +String.format("%02x", scanRecord[6])
                                    +String.format("%02x", scanRecord[7])
                                    +String.format("%02x", scanRecord[8]);
                    if (manufacturerIdentifierBigEndian.equals("4c000215")) {
                        if (discoverySettings.isScanIBeaconData()) {
                            return parseIBeacon(scanRecord, discoveryData);
                        } else {
                            BlkiLog.verbose("parseScanRecord: iBeacon scan is off: " + discoveryData.getDeviceName());
                        }
                    } else {
                        BlkiLog.verbose("parseScanRecord: invalid ibeacon manufacturer: " + manufacturerIdentifierBigEndian +": "+discoveryData.getDeviceName());
                        discoveryData.getFrameWarnings().add(dataToHexString(scanRecord)+": invalid ibeacon manufacturer");
                    }
                    break;
                }
                default: {
                    BlkiLog.verbose("second block has invalid length: " + discoveryData.getDeviceName());
                    // Unlike the other warnings after truncation, this one shows the untruncated
                    // record.
                    discoveryData.getFrameWarnings().add(dataToHexString(fullScanRecord)+": second block invalid");
                    break;
                }
            }
        } catch(Exception e) {
            BlkiLog.error("parseScanRecord.error: " + e.getMessage());
            discoveryData.getFrameWarnings().add(dataToHexString(fullScanRecord)+": scanrecord parse error");
        }
        return false;
    }

    /**
     * Reads the advertised device name. After the checks below, WelnovanCoding decodes subtype and
     * feature flags, which are applied even when the Welnovan data setting is off. Advertising
     * interval, battery and TX power are applied only when that setting is on. Exceptions are
     * logged as warnings, and fields already set stay set.
     */
    private void parseScanResponse(String scanResponse, DiscoveryData discoveryData, DiscoverySettings discoverySettings) {
        if(scanResponse == null) {
            BlkiLog.verbose("scanResponse is null");
            return;
        }
        // The first 6 characters must read "blukii", and WelnovanCoding is given the whole name; 13
        // is the shortest length accepted here.
        if(scanResponse.length() < 13) {
            BlkiLog.verbose("scanResponse has invalid length");
            return;
        }
        if(!scanResponse.substring(0,6).equals("blukii")) {
            BlkiLog.verbose("scanResponse is not welnovan");
            return;
        }
        try {
            WelnovanCoding coding = new WelnovanCoding(scanResponse);
            // parseWelnovan may replace this subtype later in the same parseData call, whenever
            // its firmware-derived subtype is not UNKNOWN.
            discoveryData.setSubType(coding.getSubType());

            // check feature states
            parseScanResponseSubTypeInfo(discoveryData, coding, coding.getFineType());

            // check setting for scanWelnovanData
            if(!discoverySettings.isScanWelnovanData()) {
                BlkiLog.verbose("parseScanResponse: welnovan basic scan (scan response) is off: " + discoveryData.getDeviceName());
                return;
            }

            discoveryData.setAdvInterval(coding.getAdvertisingInterval());

            // battery from scan response is not trustworthy and only used to set battery as fallback
            // and replace percentage data if differece is more than 2 percent to scan data
            if(Integer.MIN_VALUE != coding.getBattery()) {
                // Compares with the battery stored by earlier calls, since parseData parses the
                // record only after the name. The battery is replaced when none is set or when the
                // difference is at least 3; e.g. with 80 stored, a name reading 82 keeps 80, while
                // 83 replaces it.
                if(discoveryData.getBattery() == Integer.MIN_VALUE ||
                    Math.abs(discoveryData.getBattery() - coding.getBattery()) >= 3) {
                    discoveryData.setBattery(coding.getBattery());
                }
            }

            discoveryData.setTxPower(coding.getTxPower());

        } catch(Exception e) {
            BlkiLog.warn("parseScanResponse.error: " + e.getMessage());
        }
    }

    /**
     * Updates three on/off states, each latched. Once a state reads ON, it is no longer re-read
     * from the name; an OFF or unset state is refreshed on every call.
     */
    private void parseScanResponseSubTypeInfo(DiscoveryData discoveryData, WelnovanCoding coding, WelnovanCoding.FineType fineType) {

        // Energysave
        CommonState ESState = CommonState.ON;
        if(!ESState.equals(discoveryData.getEnergySaveState())) {
            ESState = coding.isEnergySaveOn() ? CommonState.ON : CommonState.OFF;
            discoveryData.setEnergySaveState(ESState);
            BlkiLog.verbose("parseScanResponseSubTypeInfo.subtype="+fineType.getCode()+" => SmartBeacon EnergySaveState="+discoveryData.getEnergySaveState()+" "+discoveryData.getMacAddress());
        }

        // SmartBeacon EventFrame
        CommonState EBState = coding.isSmartBeacon() ? CommonState.ON : CommonState.OFF;
        // EBState is ON exactly when the coding is a smart beacon, so the test means "smart beacon
        // and event state not yet ON"; other beacons leave the event state untouched.
        if(coding.isSmartBeacon() && !EBState.equals(discoveryData.getEventBeaconState())) {
            EBState = coding.isEventFrame() ? CommonState.ON : CommonState.OFF;
            discoveryData.setEventBeaconState(EBState);
            BlkiLog.verbose("parseScanResponseSubTypeInfo.subtype="+fineType.getCode()+" => SmartBeacon EventBeaconState="+discoveryData.getEventBeaconState()+" "+discoveryData.getMacAddress());
        }


        // SensorBeacon Reed/Button
        if(coding.isSensorBeacon()) {
            // check switch state
            BeaconSensorData beaconSensorData = discoveryData.getBeaconSensorData();
            // For sensor beacons, a missing BeaconSensorData is created here but attached only
            // inside the branch below, where the trigger state is written.
            if (beaconSensorData == null) {
                beaconSensorData = new BeaconSensorData();
            }
            CommonState triggerState = CommonState.ON;
            if(!triggerState.equals(beaconSensorData.getTriggerSwitched())) {
                triggerState = coding.isButtonTriggered() ? CommonState.ON : CommonState.OFF;
                beaconSensorData.setTriggerSwitched(triggerState);
                discoveryData.setBeaconSensorData(beaconSensorData);
                BlkiLog.verbose("parseScanResponseSubTypeInfo.subtype="+fineType.getCode()+" => Button/Reed switched="+beaconSensorData.getTriggerSwitched()+" "+discoveryData.getMacAddress());
            }
        }

    }

    /**
     * Reads an acceleration frame: byte 24 is the range, and bytes 25-30 hold three signed 16-bit
     * axes. Stored values are replaced only when the absolute product of the new raw axes exceeds
     * that of the stored axes, so the record keeps a peak reading. Returns true unless an
     * exception occurs.
     */
    private boolean parseSensorsAcceleration(byte[] scanRecord, BeaconSensorData beaconSensorData) {
        try {
            byte range = scanRecord[24];
            BlkiLog.verbose("parseSensorsAcceleration.range: " + range);

            AxisData axisData = beaconSensorData.getAcceleration();
            if (axisData == null) {
                axisData = new AxisData();
                axisData.setX(0);
                axisData.setY(0);
                axisData.setZ(0);
            }

            short rawX = (short) doubleByteToInt(scanRecord[25], scanRecord[26]);
            BlkiLog.verbose("parseSensorsAcceleration.rawX: " + rawX);

            short rawY = (short) doubleByteToInt(scanRecord[27], scanRecord[28]);
            BlkiLog.verbose("parseSensorsAcceleration.rawY: " + rawY);

            short rawZ = (short) doubleByteToInt(scanRecord[29], scanRecord[30]);
            BlkiLog.verbose("parseSensorsAcceleration.rawZ: " + rawZ);

            // The products use long so that three 16-bit values cannot overflow, and stored
            // Integer.MIN_VALUE axes count as 0. Raw (10, -2, 3) gives |-60| = 60, which beats
            // stored (0, 0, 0). A raw reading with any axis equal to 0 gives 0 and never replaces.
            long newMax = (long) rawX * rawY * rawZ;
            long lastMax = (long) (axisData.getX() != Integer.MIN_VALUE
                    ? axisData.getX() : 0
            ) * (axisData.getY() != Integer.MIN_VALUE
                    ? axisData.getY() : 0
            ) * (axisData.getZ() != Integer.MIN_VALUE
                    ? axisData.getZ() : 0
            );

            if(Math.abs(newMax) > Math.abs(lastMax)) {
                // The range is halved with integer division, so range 4 scales by 2 and raw 100
                // stores 200; odd ranges round down, e.g. 5 scales by 2.
                int maxX = rawX * (range / 2);
                axisData.setX(maxX);
                BlkiLog.verbose("parseSensorsAcceleration.maxX: " + maxX);

                int maxY = rawY * (range / 2);
                axisData.setY(maxY);
                BlkiLog.verbose("parseSensorsAcceleration.maxY: " + maxY);

                int maxZ = rawZ * (range / 2);
                axisData.setZ(maxZ);
                BlkiLog.verbose("parseSensorsAcceleration.maxZ: " + maxZ);

                beaconSensorData.setAcceleration(axisData);
            }
            return true;
        }
        catch (Exception e) {
            BlkiLog.error("parseSensorsAcceleration.error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Older environment layout: each sensor counts as present unless its marker byte holds the
     * invalid value. The result is true if at least one of the four was read, and missing sensors
     * keep their earlier values.
     */
    private boolean parseSensorsEnvironment_V2(byte[] scanRecord, BeaconSensorData beaconSensorData) {
        try {
            boolean hasData = false;
            // AirPressure
            if ((scanRecord[24] & 0xFF) != 0xFF) { // check if airPressure exists (invalid byte = 0xFF,0xFF)
                hasData = true;
                int airPressure = doubleByteToInt(scanRecord[24], scanRecord[25]);
                beaconSensorData.setAirPressure(airPressure);
                BlkiLog.verbose("parseSensorsEnvironment_V2.airPressure: " + airPressure);
            }
            // Light
            if ((scanRecord[26] & 0xFF) != 0xFF) { // check if light exists (invalid byte = 0xFF,0xFF)
                hasData = true;
                int light = doubleByteToInt(scanRecord[26], scanRecord[27]);
                beaconSensorData.setLight(light);
                BlkiLog.verbose("parseSensorsEnvironment_V2.light: " + light);
            }
            // Humidity
            if ((scanRecord[28] & 0xFF) != 0xFF) { // check if humidity exists (invalid byte = 0xFF)
                hasData = true;
                // Humidity is a single unsigned byte, 0..254 here, since 0xFF means missing.
                int humidity = doubleByteToInt((byte) 0x00, scanRecord[28]);
                beaconSensorData.setHumidity(humidity);
                BlkiLog.verbose("parseSensorsEnvironment_V2.humidity: " + humidity);
            }
            // Temperature
            if ((scanRecord[29] & 0xFF) != 0x80) { // check if temperature exists (invalid byte = 0x80)
                hasData = true;
                // Temperature is signed tenths of a degree: 0x00, 0xFA gives 25.0, and 0xFF, 0x38
                // gives short -200, i.e. -20.0.
                float temperature = (short) doubleByteToInt(scanRecord[29], scanRecord[30])/ 10f;
                beaconSensorData.setTemperature(temperature);
                BlkiLog.verbose("parseSensorsEnvironment_V2.temperature: " + temperature);
            }
            return hasData;
        } catch (Exception e) {
            BlkiLog.error("parseSensorsEnvironment_V2.error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Newer environment layout with the same offsets and return rule as
     * parseSensorsEnvironment_V2. Here pressure is signed tenths rounded to one decimal, and
     * temperature is signed 8.8 fixed point.
     */
    private boolean parseSensorsEnvironment_V3(byte[] scanRecord, BeaconSensorData beaconSensorData) {
        try {
            boolean hasData = false;
            // AirPressure
            if ((scanRecord[24] & 0xFF) != 0xFF) { // check if airPressure exists (invalid byte = 0xFF,0xFF)
                hasData = true;
                // 0x27, 0x8D is 10125, giving 1012.5; the short cast makes raw values from 0x8000
                // upward negative.
                float airPressure = (float) (Math.round((short) doubleByteToInt(scanRecord[24], scanRecord[25])/ 10f * 10.0) / 10.0);
                beaconSensorData.setAirPressure(airPressure);
                BlkiLog.verbose("parseSensorsEnvironment_V3.airPressure: " + airPressure);
            }
            // Light
            if ((scanRecord[26] & 0xFF) != 0xFF) { // check if light exists (invalid byte = 0xFF,0xFF)
                hasData = true;
                int light = doubleByteToInt(scanRecord[26], scanRecord[27]);
                beaconSensorData.setLight(light);
                BlkiLog.verbose("parseSensorsEnvironment_V3.light: " + light);
            }
            // Humidity
            if ((scanRecord[28] & 0xFF) != 0xFF) { // check if humidity exists (invalid byte = 0xFF)
                hasData = true;
                int humidity = doubleByteToInt((byte) 0x00, scanRecord[28]);
                beaconSensorData.setHumidity(humidity);
                BlkiLog.verbose("parseSensorsEnvironment_V3.humidity: " + humidity);
            }
            // Temperature
            if ((scanRecord[29] & 0xFF) != 0xFF || (scanRecord[30] & 0xFF) != 0xFF) { // check if temperature exists (invalid byte = 0xFF,0xFF)
                hasData = true;
                float temperature = (short)doubleByteToInt(scanRecord[29], scanRecord[30])/ 256f;
                beaconSensorData.setTemperature(temperature);
                BlkiLog.verbose("parseSensorsEnvironment_V3.temperature: " + temperature);
            }
            return hasData;
        } catch (Exception e) {
            BlkiLog.error("parseSensorsEnvironment_V3.error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Applies the same peak rule as parseSensorsAcceleration to bytes 25-30, but stores the raw
     * axes without scaling and does not read byte 24.
     */
    private boolean parseSensorsMagnetism(byte[] scanRecord, BeaconSensorData beaconSensorData) {
        try {
            AxisData axisData = beaconSensorData.getMagnetism();
            if (axisData == null) {
                axisData = new AxisData();
                axisData.setX(0);
                axisData.setY(0);
                axisData.setZ(0);
            }

            short rawX = (short) doubleByteToInt(scanRecord[25], scanRecord[26]);
            BlkiLog.verbose("parseSensorsMagnetism.rawX: " + rawX);

            short rawY = (short) doubleByteToInt(scanRecord[27], scanRecord[28]);
            BlkiLog.verbose("parseSensorsMagnetism.rawY: " + rawY);

            short rawZ = (short) doubleByteToInt(scanRecord[29], scanRecord[30]);
            BlkiLog.verbose("parseSensorsMagnetism.rawZ: " + rawZ);

            long newMax = (long) rawX * rawY * rawZ;
            long lastMax = (long) (axisData.getX() != Integer.MIN_VALUE
                    ? axisData.getX() : 0
            ) * (axisData.getY() != Integer.MIN_VALUE
                    ? axisData.getY() : 0
            ) * (axisData.getZ() != Integer.MIN_VALUE
                    ? axisData.getZ() : 0
            );

            if(Math.abs(newMax) > Math.abs(lastMax)) {
                axisData.setX(rawX);
                BlkiLog.verbose("parseSensorsMagnetism.maxX: " + rawX);

                axisData.setY(rawY);
                BlkiLog.verbose("parseSensorsMagnetism.maxY: " + rawY);

                axisData.setZ(rawZ);
                BlkiLog.verbose("parseSensorsMagnetism.maxZ: " + rawZ);

                beaconSensorData.setMagnetism(axisData);
            }
            return true;
        } catch (Exception e) {
            BlkiLog.error("parseSensorsMagnetism.error: " + e.getMessage());
        }
        return false;
    }


    /**
     * Builds a UUID from the first 16 bytes. ByteBuffer reads big-endian by default, so bytes 0..7
     * become the most significant half and bytes 8..15 the least; fewer than 16 bytes throws
     * BufferUnderflowException.
     */
    public UUID getUuidFromByteArray(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        long high = bb.getLong();
        long low = bb.getLong();
        return new UUID(high, low);
    }

    /**
     * Entry point per advertisement: pass the DiscoveryData from earlier advertisements of the
     * same device to keep accumulated values, or null to start a new one. The lint suppression
     * only silences the permission check on getName and getAddress and does not grant any
     * permission those calls need.
     */
    @SuppressLint("MissingPermission")
    public DiscoveryData parseData(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord, DiscoveryData discoveryData, DiscoverySettings discoverySettings) {
        String deviceName = bluetoothDevice.getName();
        BlkiLog.verbose("parseData.deviceName "+deviceName+", scanRecord: "+dataToHexString(scanRecord));
        // Every setter below updates the caller's object in place, and that same object is
        // returned.
        if(discoveryData == null) {
            discoveryData = new DiscoveryData();
        }

        // RSSI
        discoveryData.setRssi(Short.parseShort(""+rssi), discoverySettings.isCalculatingRssiAverage());

        // FoundDate
        discoveryData.setDeviceFoundDate(System.currentTimeMillis());

        // Device
        discoveryData.setDevice(bluetoothDevice);

        // MAC
        String mac = bluetoothDevice.getAddress();
        if(mac != null) {
            // Colons are removed, so the MAC is stored as twelve hex digits without separators.
            mac = mac.replace(":", "");
            discoveryData.setMacAddress(mac);
        }

        // ScanResponse (device name)
        if(deviceName != null) {
            discoveryData.setDeviceName(deviceName);
            discoveryData.setWelnovanId(Util.parseWelnovanTag(deviceName));

            String welnovanMac = Util.extractWelnovanMac(deviceName);

            // When the MAC extracted from the name equals twelve 'X' characters, the beacon is
            // marked ENCRYPTED; any other value leaves the secure state unchanged.
            if("XXXXXXXXXXXX".equals(welnovanMac)) {
                discoveryData.setSecureBeaconState(SecureBeaconState.ENCRYPTED);
            }

            BlkiLog.verbose("parseData.welnovanId "+discoveryData.getWelnovanId()+", secureBeacon: "+discoveryData.getSecureBeaconState());
        }

        // minimal scan
        if (!discoverySettings.isScanMinimalData()) {

            // ScanResponse (subtype, battery)
            parseScanResponse(deviceName, discoveryData, discoverySettings);

            // ScanRecord (everything else)
            parseScanRecord(scanRecord, discoveryData, discoverySettings);

        } else {
            // In minimal mode processing stops after RSSI, time, device, MAC and name fields, so
            // no subtype, battery or frame data is read.
            BlkiLog.verbose("parseData: minimal scan data only: " + discoveryData.getDeviceName());
        }

        // The record is returned even when parsing failed; failures show only in its frame
        // warnings.
        return discoveryData;
    }

}
