package com.welnovan.sdk.config;

import com.welnovan.sdk.logging.BlkiLog;

import java.util.Arrays;
import java.util.Locale;

/**
 * Parses the image header and the security segment from the start of the raw file. The fields stay
 * at their defaults until validateImage succeeds.
 */
class OadImageHeader {

    private static final byte[] IMAGE_INFORMATION_ID_WELNOVAN = {'b', 'l', 'u', 'k', 'i', 'i', '4', '0'};
    private static final byte[] IMAGE_SECURITY_SIGNERINFO_WELNOVAN = Util.stringToHexData("0F70FD9E00593A81");

    byte[] rawData;
    byte[] TIOADEoadImageIdentificationValue;  // : 8 bytes, Placing a magic word through HEX2BIN + range allows the firmware program to be uniquely identified
    long TIOADEoadImageCRC32;                  // : 4 bytes, Result of CRC32 when TIOADEoadImageCRC32 filled with 0x00000000
    byte TIOADEoadBIMVersion;                  // : 1 byte, Used for backwards incompatible to older BIMs
    byte TIOADEoadImageHeaderVersion;          // : 1 byte, Header version would normally be part of image ID, but having other types of headers,
    //   which shouldn't enter image ID
    int TIOADEoadImageWirelessTechnology;       // : 2 bytes, OAD_IMG_WIRELESS_TECH_TYPE     : Allows for unique assignment of new wireless technologies
    byte[] TIOADEoadImageInformation;          // : 4 bytes, Bit field based on OAD_IMG_INFO_TYPE_BITFIELD
    long TIOADEoadImageValidation;             // : 4 bytes, Additional validation of image
    long TIOADEoadImageLength;                 // : 4 bytes, Length of image (OAD_IMAGE_MAX_LENGTH valid)
    long TIOADEoadProgramEntryAddress;         // : 4 bytes, For best security define first (lowest) vector
    // offset starting from 0x”boundary”
    byte[] TIOADEoadImageSoftwareVersion;      // : 4 bytes, Typically ASCII, e.g. 1.23
    long TIOADEoadImageEndAddress;             // : 4 bytes, Highest address (not including this) of image
    int TIOADEoadImageHeaderLength;             // : 2 bytes, Header length (Image Length if no security segment)
    int TIOADEoadReserved;                      // : 2 bytes, Reserved for potential future use
    int TIOADSecuritySegmentType;               // : 1 byte, Security Segment Type
    int TIOADSecuritySegmentWirelessTechnology; // : 2 bytes, OAD_IMG_WIRELESS_TECH_TYPE     : Allows for unique assignment of new wireless technologies
    int TIOADSecuritySegmentVerificationStatus; // : 1 byte, Verification Status
    int TIOADSecuritySegmentLength;             // : 4 bytes, Security Segment Length
    byte TIOADSecuritySegmentVersion;          // : 1 byte, Security Segment Version
    int TIOADSecuritySegmentTimestamp;          // : 4 bytes, UNIX Timestamp of epoch
    byte[] TIOADSecuritySegmentSignerInfo;     // : 8 bytes, Unique signer information
    byte[] TIOADSecuritySegmentPublicKey;      // : 64 bytes, Public Key

    /**
     * The fixed-size arrays are created here because validateImage and validateImageInformationId
     * copy into them and read them without null checks.
     */
    OadImageHeader(byte[] rawData) {
        this.rawData = rawData;
        TIOADEoadImageIdentificationValue = new byte[8];
        TIOADEoadImageInformation = new byte[4];
        TIOADEoadImageSoftwareVersion = new byte[4];
    }

    /**
     * Expects validateImage to have filled the fixed arrays first. The signer info and public key
     * are masked in the log.
     */
    void printHeader() {
        BlkiLog.debug("Enhanced OAD Header");
        BlkiLog.debug("Image Information : " +
                String.format(Locale.getDefault(), "%c,%c,%c,%c,%c,%c,%c,%c", TIOADEoadImageIdentificationValue[0],
                        TIOADEoadImageIdentificationValue[1], TIOADEoadImageIdentificationValue[2], TIOADEoadImageIdentificationValue[3],
                        TIOADEoadImageIdentificationValue[4], TIOADEoadImageIdentificationValue[5], TIOADEoadImageIdentificationValue[6],
                        TIOADEoadImageIdentificationValue[7]));
        BlkiLog.debug("Image CRC32 : " + String.format("0x%08X", TIOADEoadImageCRC32));
        BlkiLog.debug("Image BIM version : " + (int) TIOADEoadBIMVersion);
        BlkiLog.debug("Image Image Header Version : " + (int) TIOADEoadImageHeaderVersion);
        BlkiLog.debug("Image Wireless Standard : " + TIOADEoadImageWirelessTechnology);
        BlkiLog.debug("Image Information : " +
                String.format(Locale.getDefault(), "%d(0x%02x),%d(0x%02x),%d(0x%02x),%d(0x%02x)",
                        TIOADEoadImageInformation[0], TIOADEoadImageInformation[0],
                        TIOADEoadImageInformation[1], TIOADEoadImageInformation[1],
                        TIOADEoadImageInformation[2], TIOADEoadImageInformation[2],
                        TIOADEoadImageInformation[3], TIOADEoadImageInformation[3]));
        BlkiLog.debug("Image Validation : " + String.format(Locale.getDefault(), "%d(0x%08X)", TIOADEoadImageValidation, TIOADEoadImageValidation));
        BlkiLog.debug("Image Length : " + String.format(Locale.getDefault(), "%d(0x%08X) Bytes", TIOADEoadImageLength, TIOADEoadImageLength));
        BlkiLog.debug("Program Entry Address : " + String.format("0x%08X", TIOADEoadProgramEntryAddress));
        BlkiLog.debug("Image Software Version : " +
                String.format("%c(0x%02X),%c(0x%02X),%c(0x%02X),%c(0x%02X)", TIOADEoadImageSoftwareVersion[0], TIOADEoadImageSoftwareVersion[0],
                        TIOADEoadImageSoftwareVersion[1], TIOADEoadImageSoftwareVersion[1],
                        TIOADEoadImageSoftwareVersion[2], TIOADEoadImageSoftwareVersion[2],
                        TIOADEoadImageSoftwareVersion[3], TIOADEoadImageSoftwareVersion[3]));
        BlkiLog.debug("Image End Address : " + String.format("0x%08X", TIOADEoadImageEndAddress));
        BlkiLog.debug("Image Header Length : " + String.format(Locale.getDefault(), "%d(0x%08X) Bytes", TIOADEoadImageHeaderLength, TIOADEoadImageHeaderLength));
        BlkiLog.debug("Image Reserved : " + String.format(Locale.getDefault(), "%d(0x%04X)", TIOADEoadReserved, TIOADEoadReserved));
        BlkiLog.debug("Security Segment Length : " + String.format(Locale.getDefault(), "%d(0x%04X)", TIOADSecuritySegmentLength, TIOADSecuritySegmentLength));
        BlkiLog.debug("Security Segment Version : " + (int) TIOADSecuritySegmentVersion);
        BlkiLog.debug("Security Segment Timestamp : " + TIOADSecuritySegmentTimestamp);
        BlkiLog.debug("Security Segment Signer Info : %s", "***");
        BlkiLog.debug("Security Segment Public Key : %s", "***");
    }

    /**
     * Fields are filled in file order, and the method stops at the first check that fails, so on
     * false the fields may be only partly set. Multi-byte values go through the Util converters at
     * fixed offsets.
     */
    boolean validateImage() {
        BlkiLog.debug("validateImage");

        // 129 bytes covers the header and the security segment through the public key at offsets 65 to 128.
        if (rawData == null || rawData.length < 129) {
            BlkiLog.error("validateImage: invalid rawData");
            return false;
        }

        // The ID has to be copied in before validateImageInformationId, which reads this array.
        System.arraycopy(rawData, 0, TIOADEoadImageIdentificationValue, 0, TIOADEoadImageIdentificationValue.length);
        if (!validateImageInformationId()) {
            BlkiLog.error("validateImage: invalid rawData");
            return false;
        }

        TIOADEoadImageCRC32 = Util.unsignedBytesToLong(rawData[8], rawData[9], rawData[10], rawData[11]);
        TIOADEoadBIMVersion = rawData[12];
        TIOADEoadImageHeaderVersion = rawData[13];
        TIOADEoadImageWirelessTechnology = Util.unsignedBytesToInt(rawData[14], rawData[15]);
        System.arraycopy(rawData, 16, TIOADEoadImageInformation, 0, TIOADEoadImageInformation.length);
        TIOADEoadImageValidation = Util.unsignedBytesToLong(rawData[20], rawData[21], rawData[22], rawData[23]);
        TIOADEoadImageLength = Util.unsignedBytesToLong(rawData[24], rawData[25], rawData[26], rawData[27]);
        TIOADEoadProgramEntryAddress = Util.unsignedBytesToLong(rawData[28], rawData[29], rawData[30], rawData[31]);
        System.arraycopy(rawData, 32, TIOADEoadImageSoftwareVersion, 0, TIOADEoadImageSoftwareVersion.length);
        TIOADEoadImageEndAddress = Util.unsignedBytesToLong(rawData[36], rawData[37], rawData[38], rawData[39]);
        TIOADEoadImageHeaderLength = Util.unsignedBytesToInt(rawData[40], rawData[41]);
        TIOADEoadReserved = Util.unsignedBytesToInt(rawData[42], rawData[43]);

        // Only security segment type 3 is accepted; any other value rejects the image.
        TIOADSecuritySegmentType = rawData[44];
        if (TIOADSecuritySegmentType != 0x3) {
            BlkiLog.error("validateImage: security segment missing");
            return false;
        }

        TIOADSecuritySegmentWirelessTechnology = Util.unsignedBytesToInt(rawData[45], rawData[46]);
        TIOADSecuritySegmentVerificationStatus = rawData[47];

        TIOADSecuritySegmentLength = Util.unsignedBytesToInt(rawData[48], rawData[49], rawData[50], rawData[51]);
        TIOADSecuritySegmentVersion = rawData[52];

        TIOADSecuritySegmentTimestamp = Util.unsignedBytesToInt(rawData[53], rawData[54], rawData[55], rawData[56]);
        // Offsets 57 to 64 hold the signer info, and it must be set before
        // validateSecuritySignerInfo reads it.
        TIOADSecuritySegmentSignerInfo = Arrays.copyOfRange(rawData, 57, 65);

        if (!validateSecuritySignerInfo()) {
            BlkiLog.error("validateImage: invalid signer info");
            return false;
        }

        // Offsets 65 to 128 hold the 64-byte public key.
        TIOADSecuritySegmentPublicKey = Arrays.copyOfRange(rawData, 65, 129);

        printHeader();

        return true;
    }

    /**
     * Compares only the first 6 bytes of the ID against IMAGE_INFORMATION_ID_WELNOVAN.
     */
    boolean validateImageInformationId() {
        byte[] idRaw = TIOADEoadImageIdentificationValue;
        byte[] idWelnoVan = IMAGE_INFORMATION_ID_WELNOVAN;

        boolean match = true;
        for (int i = 0; i < 6; i++) {
            if (idRaw[i] != idWelnoVan[i]) {
                match = false;
                break;
            }
        }

        return match;
    }

    /**
     * Compares only the first 6 bytes of the signer info against IMAGE_SECURITY_SIGNERINFO_WELNOVAN.
     */
    boolean validateSecuritySignerInfo() {
        byte[] idRaw = TIOADSecuritySegmentSignerInfo;
        byte[] idWelnoVan = IMAGE_SECURITY_SIGNERINFO_WELNOVAN;

        boolean match = true;
        for (int i = 0; i < 6; i++) {
            if (idRaw[i] != idWelnoVan[i]) {
                match = false;
                break;
            }
        }

        return match;
    }
}
