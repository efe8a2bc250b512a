package com.welnovan.sdk.info;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats scanned codes (welnovan tags, EAN, PZN, UPC-A) and NFC tags into the welnovan tag format.
 */
class TagFormat {

    public enum ScanFormat {
        WELNOVAN, EAN, QR
    }

    private final static int EAN8_LENGTH  = 8;
    private final static int EAN13_LENGTH = 13;
    private final static int PZN7_LENGTH  = 8;
    private final static int PZN8_LENGTH  = 9;
    private final static int UPCA_LENGTH  = 12;
    private final static int UPCA_LIMITER  = 0;

    private final static String REGEX_TAGFORMAT_WELNOVAN  = "welnovan [^\\s]{6} [0-9A-Za-z]{12}";
    private final static String EAN8_PATTERN            = "^[0-9]{8}$";
    private final static String EAN13_PATTERN           = "^[0-9]{13}$";
    private final static String PZN7_PATTERN            = "^-[0-9]{7}$";
    private final static String PZN8_PATTERN            = "^-[0-9]{8}$";
    private final static String UPCA_PATTERN            = "^[0-9]{12}$";
    private final static String NUMBER_PATTERN          = "^(-?)[0-9]+$";

    private final static String EAN8_PREFIX  = "welnovan CHXXX";
    private final static String EAN13_PREFIX = "welnovan CDXXX";
    private final static String PZN7_PREFIX  = "welnovan CEXXX";
    private final static String PZN8_PREFIX  = "welnovan CFXXX";
    private final static String UPCA_PREFIX  = "welnovan CGXXX";
    private final static String PZN_STARTCHAR = "-";

    private final static String PZN7_LIMITER = "XXXXXX";
    private final static String EAN8_LIMITER = "XXXXX";
    private final static String PZN8_LIMITER = "XXXXX";

    private final static String NFC_PREFIX   = "welnovan T";


    /**
     *
     * @param scannedCode ean eingabe
     * @return formatted ean
     */
    private static String parseEanCode(String scannedCode) {

        String welnovanStringFormat;
        try {
            // The PZN checks must come before the EAN8 check, because a PZN7 code such as
            // "-1234567" also has length 8. That code becomes "welnovan CEXXX7 XXXXXX123456".
            if (scannedCode.length() == PZN7_LENGTH && scannedCode.startsWith(PZN_STARTCHAR)) {

                welnovanStringFormat = PZN7_PREFIX +
                        scannedCode.substring(scannedCode.length() - 1) + " " +
                        PZN7_LIMITER +
                        scannedCode.substring(1, scannedCode.length() - 1);

                return welnovanStringFormat;

            } else if (scannedCode.length() == PZN8_LENGTH && scannedCode.startsWith(PZN_STARTCHAR)) {

                // Example: "-12345678" becomes "welnovan CFXXX8 XXXXX1234567".
                welnovanStringFormat = PZN8_PREFIX +
                        scannedCode.substring(scannedCode.length() - 1) + " " +
                        PZN8_LIMITER +
                        scannedCode.substring(1, scannedCode.length() - 1);

                return welnovanStringFormat;

            }else if (scannedCode.length() == UPCA_LENGTH ){

                // UPCA_LIMITER is the int 0, so it is added as the character "0". Example:
                // "123456789012" becomes "welnovan CGXXX2 012345678901".
                welnovanStringFormat = UPCA_PREFIX +
                        scannedCode.substring(scannedCode.length() - 1) + " " +
                        UPCA_LIMITER +
                        scannedCode.substring(0, scannedCode.length() - 1);

                return welnovanStringFormat;

            }else if (scannedCode.length() == EAN8_LENGTH) {

                // the last digit is moved behind the prefix
                welnovanStringFormat = EAN8_PREFIX +
                        scannedCode.substring(scannedCode.length() - 1) + " " +
                        EAN8_LIMITER +
                        scannedCode.substring(0, scannedCode.length() - 1);

                return welnovanStringFormat;

            } else if (scannedCode.length() == EAN13_LENGTH) {

                // the last digit of ean13 is moved behind the prefix

                String codeEan = scannedCode.substring(0, scannedCode.length() - 1);

                // Example: "4006381333931" becomes "welnovan CDXXX1 400638133393".
                welnovanStringFormat = EAN13_PREFIX +
                        scannedCode.substring(scannedCode.length() - 1) + " " +
                        codeEan;

                return welnovanStringFormat;

            }

        } catch (Exception e) {
            return null;
        }

        // Returned for any length that matches none of the supported formats.
        return null;
    }

    /**
     *
     * @param scannedCode nfc eingabe
     * @return validated and formatted nfc
     */
    public static String parseNfcTag(String scannedCode) {

        try {
            // Only 14-character input is accepted. Example: "04a1b2c3d4e5f6" becomes "welnovan
            // TCXX04 A1B2C3D4E5F6".
            if (scannedCode != null && scannedCode.length() == 14) {

                return NFC_PREFIX + "CXX" +
                        scannedCode.substring(0, 2).toUpperCase() + " " +
                        scannedCode.substring(2).toUpperCase();

            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        }
    }

    /**
     *
     * @param scannedCode The String from Scanner
     * @return formatted welnovan tag or null
     */
    public static String parseScannedCode(String scannedCode) {

        String result = null;

        ScanFormat scanFormat = validateScanFormat(scannedCode);
        if (scanFormat == null) {
            return null;
        }

        else if (scanFormat == ScanFormat.WELNOVAN) {
            // A code already in welnovan format is returned unchanged, including any text around the
            // matched part.
            result = scannedCode;
        }

        else if (scanFormat == ScanFormat.EAN) {
            result = parseEanCode(scannedCode);
        }

        return result;
    }

    /**
     *
     * @param inputString String input for rexex validation
     * @param pattern regex pattern of matcher
     * @return true if inputString matches regex pattern
     */
    private static boolean regexMatch(String inputString, String pattern) {

        // find() is used, so an unanchored pattern such as the welnovan one may match anywhere
        // inside the input. The EAN and PZN patterns carry their own ^ and $ anchors.
        Pattern p = Pattern.compile(pattern, Pattern.DOTALL);
        Matcher m = p.matcher(inputString);

        return m.find();
    }

    /**
     *
     * @param scannedCode The String from Scanner
     * @return WELNOVAN, EAN or null
     */
    private static ScanFormat validateScanFormat(String scannedCode) {

        if (scannedCode == null) {
            return null;

        }else if (regexMatch(scannedCode, REGEX_TAGFORMAT_WELNOVAN)) {
            return ScanFormat.WELNOVAN;
        }

        else if (regexMatch(scannedCode, NUMBER_PATTERN) &&
                    (regexMatch(scannedCode, EAN8_PATTERN) ||
                    regexMatch(scannedCode, EAN13_PATTERN)||
                    regexMatch(scannedCode, PZN7_PATTERN) ||
                    regexMatch(scannedCode, PZN8_PATTERN)||
                    regexMatch(scannedCode, UPCA_PATTERN))){

                    return ScanFormat.EAN;
        }

        return null;

    }
}
