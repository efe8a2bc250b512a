// Stand-in for AltBeacon's Identifier (android-beacon-library is not served here): one beacon
// identifier as bytes; a 16-byte one prints as a lower-case UUID, up to 2 bytes as a decimal, other
// lengths as 0x-hex.
package org.altbeacon.beacon;

import java.util.Arrays;
import java.util.regex.Pattern;

public class Identifier {
    private static final Pattern UUID = Pattern.compile(
            "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    private static final Pattern HEX = Pattern.compile("0x([0-9a-fA-F]{2})+");
    private static final Pattern DECIMAL = Pattern.compile("[0-9]{1,5}");

    private final byte[] value;

    private Identifier(byte[] value) {
        this.value = value;
    }

    /** A UUID (8-4-4-4-12 hex), 0x-hex of whole bytes, or a decimal 0..65535. */
    public static Identifier parse(String text) {
        if (text == null) {
            throw new NullPointerException("Identifier text is null");
        }
        if (UUID.matcher(text).matches()) {
            return new Identifier(hex(text.replace("-", "")));
        }
        if (HEX.matcher(text).matches()) {
            return new Identifier(hex(text.substring(2)));
        }
        if (DECIMAL.matcher(text).matches() && Integer.parseInt(text) <= 0xFFFF) {
            int v = Integer.parseInt(text);
            return new Identifier(new byte[]{(byte) (v >> 8), (byte) v});
        }
        throw new IllegalArgumentException("Not a beacon identifier: " + text);
    }

    /** The bytes start..end-1 of data, most significant first unless littleEndian. */
    public static Identifier fromBytes(byte[] data, int start, int end, boolean littleEndian) {
        byte[] bytes = Arrays.copyOfRange(data, start, end);
        if (littleEndian) {
            for (int i = 0; i < bytes.length / 2; i++) {
                byte b = bytes[i];
                bytes[i] = bytes[bytes.length - 1 - i];
                bytes[bytes.length - 1 - i] = b;
            }
        }
        return new Identifier(bytes);
    }

    private static byte[] hex(String digits) {
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Any length is folded into one int here, so bytes past the last four are shifted out, unlike
     * AltBeacon, which throws UnsupportedOperationException for an identifier longer than 2 bytes.
     */
    public int toInt() {
        int v = 0;
        for (byte b : value) {
            v = (v << 8) | (b & 0xFF);
        }
        return v;
    }

    @Override
    public String toString() {
        // A 1-byte identifier prints as a decimal here, unlike AltBeacon, which prints decimal
        // only for exactly 2 bytes and 0x-hex for 1.
        if (value.length <= 2) {
            return Integer.toString(toInt());
        }
        StringBuilder s = new StringBuilder(value.length == 16 ? "" : "0x");
        for (int i = 0; i < value.length; i++) {
            if (value.length == 16 && (i == 4 || i == 6 || i == 8 || i == 10)) {
                s.append('-');
            }
            s.append(String.format("%02x", value[i] & 0xFF));
        }
        return s.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && Arrays.equals(value, ((Identifier) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}
