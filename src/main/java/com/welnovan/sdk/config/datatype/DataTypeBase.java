/*
 * Shared base for the configuration data types. It defines the inclusive numeric limits their
 * validate methods test, and static helpers for case-aware string equality, fixed-length hex
 * checking and Eddystone URL encoding. toString builds JSON with Gson from each subclass's fields.
 * Subclasses override validate to OR together Validation flags, and the base returns 0, meaning no
 * errors. The helpers are package-private, so only types in this package can reach them.
 */
package com.welnovan.sdk.config.datatype;

import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

abstract class DataTypeBase {
    /**
     * Each MIN/MAX pair is used inclusively by the subclasses: a value fails only when it is below
     * MIN or above MAX, so the connection interval accepts 10 through 4000.
     */
    static final int CONNECTION_INTERVAL_MIN    = 10;
    static final int CONNECTION_INTERVAL_MAX    = 4000;
    static final int CONNECTION_LATENCY_MIN     = 0;
    static final int CONNECTION_LATENCY_MAX     = 499;
    static final int CONNECTION_TIMEOUT_MIN     = 100;
    static final int CONNECTION_TIMEOUT_MAX     = 32000;
    static final int DAYTIME_HOURS_MAX          = 23;
    static final int DAYTIME_MINUTES_MAX        = 59;
    static final int ENERGY_SAVE_INTERVAL       = 255;
    static final int ENERGY_SAVE_DURATION       = 255;
    static final int IBEACON_MAJOR_MINOR_MAX    = 65535;
    static final int TXPOWER_MAX                = 5;
    static final int TXPOWER_MIN                = -127;

    /**
     * Maximum number of encoded bytes eddystoneURLToBytes will produce; input that needs more
     * returns null.
     */
    private static final int EDDYSTONE_URL_MAX_LEN      = 18;
    private static final String REGEX_HEXSTRING         = "^[0-9a-fA-F]{%d}$";

    /**
     * Converts the eddystone url to raw bytes.
     * @param url Eddystone url in text form, like "https://google.com?some_param=8".
     * @return Raw url bytes as specified in Eddystone protocol
     */
    static byte[] eddystoneURLToBytes(final String url) {
        if (url == null) {
            return null;
        }

        String remaining;
        ByteBuffer bytes = ByteBuffer.wrap(new byte[EDDYSTONE_URL_MAX_LEN]);
        int pos = 0;
        int skip;

        remaining = url;
        // Each pass either returns null or writes exactly one byte and advances pos by one, so pos
        // is both the count of bytes written and the index of the next one.
        while (! remaining.isEmpty()) {
            if (pos >= EDDYSTONE_URL_MAX_LEN) {
                return null;
            }

            skip = 0;

            // Only the first byte is a scheme code. When no known scheme prefix matches, 0x02 is
            // written and skip stays 0, so the first character is encoded literally on the next
            // pass.
            if (pos == 0) {
                if (remaining.toLowerCase().startsWith("http://www.")) {
                    bytes.put((byte) 0x00);
                    skip = 11;
                } else if (remaining.toLowerCase().startsWith("https://www.")) {
                    bytes.put((byte) 0x01);
                    skip = 12;
                } else if (remaining.toLowerCase().startsWith("http://")) {
                    bytes.put((byte) 0x02);
                    skip = 7;
                } else if (remaining.toLowerCase().startsWith("https://")) {
                    bytes.put((byte) 0x03);
                    skip = 8;
                } else {
                    bytes.put((byte) 0x02);
                }
            } else {
                // The slash-terminated forms are tested before the bare ones, so ".com/" becomes
                // the single byte 0x00 rather than 0x07 followed by a literal slash. Matching
                // ignores case, but literal characters are copied with their original case.
                if (remaining.toLowerCase().startsWith(".com/")) {
                    bytes.put((byte) 0x00);
                    skip = 5;
                } else if (remaining.toLowerCase().startsWith(".org/")) {
                    bytes.put((byte) 0x01);
                    skip = 5;
                } else if (remaining.toLowerCase().startsWith(".edu/")) {
                    bytes.put((byte) 0x02);
                    skip = 5;
                } else if (remaining.toLowerCase().startsWith(".net/")) {
                    bytes.put((byte) 0x03);
                    skip = 5;
                } else if (remaining.toLowerCase().startsWith(".info/")) {
                    bytes.put((byte) 0x04);
                    skip = 6;
                } else if (remaining.toLowerCase().startsWith(".biz/")) {
                    bytes.put((byte) 0x05);
                    skip = 5;
                } else if (remaining.toLowerCase().startsWith(".gov/")) {
                    bytes.put((byte) 0x06);
                    skip = 5;
                } else if (remaining.toLowerCase().startsWith(".com")) {
                    bytes.put((byte) 0x07);
                    skip = 4;
                } else if (remaining.toLowerCase().startsWith(".org")) {
                    bytes.put((byte) 0x08);
                    skip = 4;
                } else if (remaining.toLowerCase().startsWith(".edu")) {
                    bytes.put((byte) 0x09);
                    skip = 4;
                } else if (remaining.toLowerCase().startsWith(".net")) {
                    bytes.put((byte) 0x0A);
                    skip = 4;
                } else if (remaining.toLowerCase().startsWith(".info")) {
                    bytes.put((byte) 0x0B);
                    skip = 5;
                } else if (remaining.toLowerCase().startsWith(".biz")) {
                    bytes.put((byte) 0x0C);
                    skip = 4;
                } else if (remaining.toLowerCase().startsWith(".gov")) {
                    bytes.put((byte) 0x0D);
                    skip = 4;
                } else {
                    if (remaining.charAt(0) > ' ' && remaining.charAt(0) < 127) { // validate char
                        bytes.put((byte) remaining.charAt(0));
                        skip = 1;
                    } else { // character not allowed
                        return null;
                    }
                }
            }

            remaining = remaining.substring(skip);
            pos += 1;
        }

        if (pos == 0) {
            // nothing was found
            return null;
        }

        return Arrays.copyOf(bytes.array(), pos);
    }

    /**
     * Two nulls are equal, and null never equals a non-null string; when the first argument is
     * non-null, the String methods return false for a null second one.
     */
    static boolean isEqualString(final String str1, final String str2, boolean ignoreCase) {
        if (str1 == null) {
            return str2 == null;
        } else {
            if (ignoreCase) {
                return str1.equalsIgnoreCase(str2);
            } else {
                return str1.equals(str2);
            }
        }
    }

    /**
     * byteCount is used as the number of hex characters, so 20 requires exactly 20 hex digits.
     * Locale.ROOT keeps the count formatted with ASCII digits.
     */
    static boolean isValidHexString(final String str, int byteCount) {
        if (str == null) {
            return false;
        }
        return str.matches(String.format(Locale.ROOT, REGEX_HEXSTRING, byteCount));
    }

    /**
     * Gson serializes the subclass's fields to JSON; if that throws, the default Object
     * representation is returned instead.
     */
    @Override
    public String toString() {
        try {
            return new Gson().toJson(this);
        } catch (Exception e) {
            return super.toString();
        }
    }

    /**
     * Default for types without checks: 0 means no Validation flag is set.
     */
    public int validate() {
        return 0;
    }
}
