/*
 * Static helpers for a Bluetooth LE SDK: little-endian conversion between integers and byte arrays
 * keyed by GATT format codes, hex and UUID string conversion, hashing, parsing of advertised
 * device names, reflective access to fields, methods and constructors, and a compact byte encoding
 * for Eddystone-style URLs. The class holds no mutable state, only constant patterns. The integer
 * readers and writers share getTypeLen, which takes a format code's low nibble as the byte count,
 * so that nibble sizes every buffer and bounds check. Every encoder for URLs has a matching
 * decoder that uses the same code tables.
 */
package com.welnovan.sdk.config;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Util {

    /**
     * Firmware version as three digits, a dot, then three digits.
     */
    static final String REGEX_FIRMWARE_3_0_SHORT = "^(\\d{3}[.]\\d{3})$";
    /**
     * The short firmware form followed by an underscore and twelve more digits.
     */
    static final String REGEX_FIRMWARE_3_0_LONG = "^(\\d{3}[.]\\d{3}[_]\\d{12})$";
    /**
     * Also used as a regex in parseWelnovanId; it has no metacharacters, so it matches only this
     * exact text.
     */
    static final String SECUREBEACON_SCANRESPONSE = "blukii BXXXXX XXXXXXXXXXXX";
    /**
     * The name prefix, whitespace, one type letter B, K or S, any five characters, whitespace,
     * then a capture group of twelve hex digits or X placeholders.
     */
    private static final String PATTERN_WELNOVAN = "^blukii\\s[BKS].{5}\\s([A-FXa-fx0-9]{12}?)$";
    /**
     * Six colon-separated pairs of hex digits, in either case.
     */
    private static final String PATTERN_MAC = "^[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}$";
    /**
     * Hardware revision as four digits, a hyphen, then three digits.
     */
    static final String REGEX_HARDWARE = "^(\\d{4}[-]\\d{3})$";
    private static final String PREFIX_WELNOVAN = "welnovan [BKS]XXXXX ";
    /**
     * Template whose %d is filled with the required number of hex characters.
     */
    private static final String REGEX_HEXSTRING = "^[0-9a-fA-F]{%d}$";

    /**
     * Its low nibble, 6, gives a six-byte length through getTypeLen; as the decimal 22 it is
     * distinct from the platform's 0x22 signed 16-bit code.
     */
    static final int FORMAT_UINT48 = 22;

    /**
     * Cap on encoded URL bytes, counting the leading scheme byte.
     */
    private static final int EDDYSTONE_URL_MAX_LEN = 18;

    /**
     * Two null strings count as equal; a null and a non-null string never do.
     */
    static boolean isEqualString(final String leftString, final String rightString, final boolean ignoreCase) {

        if (leftString == null) {
            return rightString == null;
        } else {
            return ignoreCase ? leftString.equalsIgnoreCase(rightString) : leftString.equals(rightString);
        }
    }

    /**
     * A null array gives false, but an empty array gives true because the loop finds no non-zero
     * byte.
     */
    static boolean isZeroByteArray(final byte[] data) {
        if (data == null) return false;

        for (byte b : data) {
            if (b != 0) return false;
        }

        return true;
    }

    static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    /**
     * Any failure, including a null msg throwing inside update, is caught and gives null.
     */
    public static byte[] SHA1(final byte[] msg) {

        byte[] result;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            md.update(msg, 0, msg.length);
            result = md.digest();

        } catch (Exception e) {

            result = null;
        }
        return result;
    }

    /**
     * Returns the digest as 32 uppercase hex characters, or null if the platform has no MD5
     * provider.
     */
    public static String MD5(String md5) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // Digests all of the platform-encoded bytes of the input.
            md.update(md5.getBytes());
            String value = Util.dataToHexString(md.digest());
            return value.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The mask turns each signed byte into 0..255, so every byte yields exactly two uppercase
     * digits, e.g. {0x0A, -1} gives "0AFF".
     */
    static String dataToHexString(byte[] data) {

        if (data == null) return null;

        StringBuilder sb = new StringBuilder(data.length * 2);

        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }

        return sb.toString();
    }
    /**
     * Splits 32 characters into groups of 8-4-4-4-12 joined by hyphens; \w accepts any word
     * character, so the content is not checked as hex.
     */
    static String hexStringToUUIDString(final String uuid) {

        if (uuid == null || uuid.length() != 32) {

            throw new IllegalArgumentException("Invalid hex string: " + uuid);
        }

        return uuid.replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
    }

    /**
     * Reads pairs of characters as high and low nibble, e.g. "1F" gives 0x1F; the string must have
     * an even length, or the second read of the last pair runs past its end.
     */
    static byte[] stringToHexData(String toConvert) {
        byte[] outPut = new byte[toConvert.length() / 2];
        for (int i = 0; i < toConvert.length(); i += 2) {
            outPut[i / 2] = (byte) ((
                    Character.digit(toConvert.charAt(i), 16) << 4)
                    + (Character.digit(toConvert.charAt(i + 1), 16))
            );
        }
        return outPut;
    }

    /**
     * The inverse of hexStringToUUIDString: the canonical form without hyphens, upper-cased to 32
     * characters.
     */
    static String UUIDtoHexString(final UUID uuid) {

        if (uuid == null) {

            throw new IllegalArgumentException("Invalid uuid");
        }

        return uuid.toString().toUpperCase().replace("-", "");
    }

    /**
     * byteSize is placed into the regex as a count of characters, so a 16-byte value needs
     * byteSize 32; Locale.ROOT keeps that number in ASCII digits.
     */
    static boolean isValidHexString(final String hexString, final int byteSize) {

        return hexString != null &&
                hexString.matches(String.format(Locale.ROOT, REGEX_HEXSTRING, byteSize));
    }
    static boolean isValidUrl(final String url) {

        if (url == null  || url.isEmpty()) return false;

        URL validatedUrl;
        try {
            validatedUrl = new URL(url);

        } catch (MalformedURLException e) {
            return false;
        }

        return validatedUrl != null;
    }
    /**
     * Reads from the start of the array.
     */
    static int getIntValue(final int dataFormat, final byte[] data) {

        return getIntValue(dataFormat, data, 0);
    }
    // Format codes: low nibble is the byte length, 0x1_ unsigned, 0x2_ signed
    static int getIntValue(final int dataFormat, final byte[] data, int offset) {

        int length = getTypeLen(dataFormat);

        // For example, a 16-bit read at offset 3 of a 4-byte array needs bytes 3 and 4, so 3 + 2 >
        // 4 throws.
        if ((offset + length) > data.length) {

            throw new IllegalArgumentException();
        }

        switch (dataFormat) {

            case BluetoothGattCharacteristic.FORMAT_SINT8:
                return unsignedToSigned(unsignedByteToInt(data[offset]), 8);

            case BluetoothGattCharacteristic.FORMAT_SINT16:
                return unsignedToSigned(unsignedBytesToInt(data[offset], data[offset + 1]), 16);

            case BluetoothGattCharacteristic.FORMAT_SINT32:
                return unsignedToSigned(unsignedBytesToInt(
                        data[offset],
                        data[offset + 1],
                        data[offset + 2],
                        data[offset + 3]), 32);

            case BluetoothGattCharacteristic.FORMAT_UINT32:
                // The four bytes are summed into an int, so values from 2^31 upward come back
                // negative.
                return unsignedBytesToInt(
                        data[offset],
                        data[offset + 1],
                        data[offset + 2],
                        data[offset + 3]);

            case BluetoothGattCharacteristic.FORMAT_UINT16:
                return  unsignedBytesToInt(data[offset], data[offset+1]);

            case BluetoothGattCharacteristic.FORMAT_UINT8:
                return      unsignedByteToInt(data[offset]);

            default:
                throw new IllegalArgumentException();
        }
    }
    /**
     * When the top bit of a size-bit value is set, it subtracts the lower bits from 2^(size-1) and
     * negates, e.g. 0xFF with size 8 gives -(128 - 127) = -1.
     */
    private static int unsignedToSigned(int unsigned, int size) {

        if ((unsigned & (1 << size-1)) != 0) {
            unsigned = -1 * ((1 << size-1) - (unsigned & ((1 << size-1) - 1)));
        }

        return unsigned;
    }
    /**
     * Only trailing zeros are dropped; interior zeros stay and an all-zero array becomes empty.
     */
    static byte[] removeZeroBytes(byte[] src) {

        int end = src.length;

        while (end > 0 && src[end - 1] == 0) {
            end--;
        }

        return Arrays.copyOfRange(src, 0, end);
    }
    /**
     * Writes little-endian bytes into an array sized by the code's low nibble; an unknown code
     * still returns that many zero bytes.
     */
    static byte[] intToHexByteArray(final int dataFormat, final int value) {

        byte[] data = new byte[getTypeLen(dataFormat)];

        switch (dataFormat) {

            case BluetoothGattCharacteristic.FORMAT_SINT8:

                data[0] = (byte) (intToSignedBits(value, 8) & 0xFF);
                break;

            case BluetoothGattCharacteristic.FORMAT_SINT16:

                data[0] = (byte) (intToSignedBits(value, 16) & 0xFF);
                data[1] = (byte) (intToSignedBits(value, 16) >> 8 & 0xFF);
                break;

            case BluetoothGattCharacteristic.FORMAT_UINT32:

                data[0] = (byte) (value & 0xFF);
                data[1] = (byte) (value >> 8 & 0xFF);
                data[2] = (byte) (value >> 16 & 0xFF);
                data[3] = (byte) (value >> 24 & 0xFF);
                break;

            case BluetoothGattCharacteristic.FORMAT_SINT32:

                data[0] = (byte) (intToSignedBits(value, 32) & 0xFF);
                data[1] = (byte) (intToSignedBits(value, 32) >> 8 & 0xFF);
                data[2] = (byte) (intToSignedBits(value, 32) >> 16 & 0xFF);
                data[3] = (byte) (intToSignedBits(value, 32) >> 24 & 0xFF);
                break;
            case BluetoothGattCharacteristic.FORMAT_UINT8:
                data[0] = (byte) (value & 0xFF);
                break;

            case BluetoothGattCharacteristic.FORMAT_UINT16:
                data[0] = (byte) (value & 0xFF);
                data[1] = (byte) (value >> 8 & 0xFF);
                break;
            default:
                break;
        }

        return data;
    }

    /**
     * Maps a negative value to its size-bit two's-complement pattern, e.g. -1 with size 8 gives
     * 128 + 127 = 255, written as 0xFF; non-negative values pass through.
     */
    private static int intToSignedBits(int i, int size) {

        if (i < 0) {
            i = (1 << size-1) + (i & ((1 << size-1) - 1));
        }

        return i;
    }
    /**
     * Big-endian, most significant half first, unlike the little-endian integer helpers.
     */
    static byte[] uuidToHexByteArray(UUID uuid) {

        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);

        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());

        return bb.array();
    }
    /**
     * The long overload allows the six-byte format, whose values exceed the int range.
     */
    private static byte[] intToHexByteArray(final int dataFormat, final long value) {

        byte[] data = new byte[getTypeLen(dataFormat)];

        switch (dataFormat) {

            case FORMAT_UINT48:

                data[0] = (byte) (value & 0xFF);
                data[1] = (byte) (value >> 8 & 0xFF);
                data[2] = (byte) (value >> 16 & 0xFF);
                data[3] = (byte) (value >> 24 & 0xFF);
                data[4] = (byte) (value >> 32 & 0xFF);
                data[5] = (byte) (value >> 40 & 0xFF);
                break;

            case BluetoothGattCharacteristic.FORMAT_UINT32:

                data[0] = (byte) (value & 0xFF);
                data[1] = (byte) (value >> 8 & 0xFF);
                data[2] = (byte) (value >> 16 & 0xFF);
                data[3] = (byte) (value >> 24 & 0xFF);
                break;

            default:
                break;
        }

        return data;
    }

    /**
     * Returns the twelve-character group that follows the name prefix and five masked characters,
     * or null when the name does not match.
     */
    static String extractWelnovanMac(final String scanRecord) {

        if (scanRecord == null) return null;

        Pattern pattern = Pattern.compile(PATTERN_WELNOVAN);
        Matcher   matcher = pattern.matcher(scanRecord);

        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Accepts either a name matching PATTERN_WELNOVAN or the exact scan-response string, and
     * returns it with its five per-device characters replaced by X.
     */
    public static String parseWelnovanId(final String scanRecord) {

        if (scanRecord == null ||
                (!scanRecord.matches(PATTERN_WELNOVAN) && !scanRecord.matches(SECUREBEACON_SCANRESPONSE)) ) {
            return null;
        }

        StringBuilder builder = new StringBuilder(scanRecord);

        // mask the five characters following the type letter
        for (int i = 8; i <= 12; i++) {

            builder.setCharAt(i, 'X');
        }

        return builder.toString();

    }
    /**
     * A non-null initArgs selects the constructor whose one declared parameter type is exactly
     * argClass; otherwise the no-argument constructor is used. Any failure gives null.
     */
    static Object createInstance(final String className, final Object initArgs, final Class<?> argClass) {

        try {

            Constructor<?> constructor;
            if (initArgs != null) {

                constructor = Class.forName(className).getDeclaredConstructor(argClass);
                constructor.setAccessible(true);
                return constructor.newInstance(initArgs);

            } else {

                constructor = Class.forName(className).getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            }

        } catch (Exception e) {

            return null;
        }
    }
    /**
     * getMethod finds only public methods, including inherited ones; when target is a Class, the
     * Class object itself is passed as the receiver.
     */
    static Object invokePublicMethod(final Object target, final String methodName, final Object[] arguments, final Class<?>[] argumentClasses) throws Exception {

        Class<?> targetClass = target instanceof Class ? (Class<?>) target : target.getClass();

        Method method = targetClass.getMethod(methodName, argumentClasses);
        method.setAccessible(true);

        return method.invoke(target, arguments);
    }
    /**
     * getDeclaredField looks only at the runtime class itself, so fields inherited from a
     * superclass are not found.
     */
    static void setField(final Object target, final String fieldName, final Object value) throws Exception {

        Field field = target.getClass().getDeclaredField(fieldName);

        field.setAccessible(true);
        field.set(target, value);
    }
    /**
     * Both arrays must be non-null; array2 follows array1 in the result.
     */
    static byte[] concatByteArrays(final byte[] array1, final byte[] array2) {

        byte[] newArray = new byte[array1.length + array2.length];

        System.arraycopy(array1, 0, newArray, 0, array1.length);
        System.arraycopy(array2, 0, newArray, array1.length, array2.length);

        return newArray;
    }
    /**
     * Little-endian: b0 is the low byte, e.g. (0x34, 0x12) gives 0x1234.
     */
    static int unsignedBytesToInt(byte b0, byte b1) {

        return (unsignedByteToInt(b0))
                + (unsignedByteToInt(b1) << 8);
    }
    /**
     * Each higher byte is widened to long before shifting, so the full 48-bit range stays
     * non-negative.
     */
    static long unsignedBytesToLong(byte b0, byte b1, byte b2, byte b3, byte b4, byte b5) {

        return (unsignedByteToInt(b0))
                + ((long) unsignedByteToInt(b1) << 8)
                + ((long) unsignedByteToInt(b2) << 16)
                + ((long) unsignedByteToInt(b3) << 24)
                + ((long) unsignedByteToInt(b4) << 32)
                + ((long) unsignedByteToInt(b5) << 40);
    }
    /**
     * The top byte shifted by 24 lands in the int sign bit, so results from 2^31 upward are
     * negative.
     */
    static int unsignedBytesToInt(byte b0, byte b1, byte b2, byte b3) {

        return (unsignedByteToInt(b0))
                + (unsignedByteToInt(b1) << 8)
                + (unsignedByteToInt(b2) << 16)
                + (unsignedByteToInt(b3) << 24);
    }
    /**
     * Only the top byte needs the long cast; the three lower shifts stay below 2^24 and cannot
     * overflow an int.
     */
    static long unsignedBytesToLong(byte b0, byte b1, byte b2, byte b3) {

        return (unsignedByteToInt(b0))
                + (unsignedByteToInt(b1) << 8)
                + (unsignedByteToInt(b2) << 16)
                + ((long) unsignedByteToInt(b3) << 24);
    }
    static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }
    /**
     * Reads from offset 0 and gives null, not an exception, for a short array or for any code
     * other than the 48-bit and unsigned 32-bit ones.
     */
    static Long getLongValue(int dataFormat, byte[] data) {

        if (getTypeLen(dataFormat) + 0 > data.length) {
            return null;
        }

        switch (dataFormat) {

            case FORMAT_UINT48:
                return unsignedBytesToLong(data[0], data[1], data[2], data[3], data[4], data[5]);

            case BluetoothGattCharacteristic.FORMAT_UINT32:
                return unsignedBytesToLong(data[0], data[1], data[2], data[3]);

            default:
                return null;
        }
    }
    /**
     * Like setField, this finds only fields declared on the target's own runtime class.
     */
    static Object getField(final Object target, final String fieldName) throws Exception {

        Field field = target.getClass().getDeclaredField(fieldName);

        field.setAccessible(true);

        return field.get(target);
    }
    /**
     * Needs no accessibility change, because it reads only the field's declared type and not its
     * value.
     */
    static Class<?> getFieldType(final Object target, final String fieldName) throws Exception {

        return target.getClass().getDeclaredField(fieldName).getType();
    }
    /**
     * A null argClass delegates to the no-argument overload; otherwise a Class target is treated
     * as a static call with a null receiver.
     */
    static Object invokeMethod(final Object target, final String methodName, final Object methodArg, final Class<?> argClass) throws Exception {

        if (argClass == null) {
            return invokeMethod(target, methodName);

        } else {
            Object targetObject;
            Class<?> targetClass;
            if (target instanceof Class) {

                targetClass = (Class) target;
                targetObject = null;

            } else {

                targetObject = target;
                targetClass = target.getClass();
            }

            // getDeclaredMethod finds private members but only on this exact class, not inherited
            // ones.
            Method method = targetClass.getDeclaredMethod(methodName, argClass);
            method.setAccessible(true);

            return method.invoke(targetObject, methodArg);
        }
    }
    /**
     * When target is a Class, it is passed as the receiver, which the JVM ignores for static
     * methods.
     */
    static Object invokeMethod(final Object target, final String methodName) throws Exception {

        Class<?> targetClass = target instanceof Class ? (Class<?>) target : target.getClass();

        Method method = targetClass.getDeclaredMethod(methodName);
        method.setAccessible(true);

        return method.invoke(target);
    }
    /**
     * argumentClasses must match the declared parameter types exactly, in order.
     */
    static Object invokeMethod(final Object target, final String methodName, final Object[] arguments, final Class<?>[] argumentClasses) throws Exception {

        Class<?> targetClass = target instanceof Class ? (Class<?>) target : target.getClass();

        Method method = targetClass.getDeclaredMethod(methodName, argumentClasses);
        method.setAccessible(true);

        return method.invoke(target, arguments);
    }
    /**
     * Zero or a negative count gives null rather than an empty array.
     */
    static byte[] getRandomBytes(final int bytes) {

        byte[] array;

        if (bytes > 0) {

            array = new byte[bytes];

            new SecureRandom().nextBytes(array);

        } else {

            array = null;
        }

        return array;
    }
    static String bytesToEddystoneURL(byte[] bytes) {

        return bytesToEddystoneURL(bytes, 0);
    }
    /**
     * Emits one scheme byte, then one byte per domain code or literal character, and gives null
     * for an empty result, a non-printable character or more than 18 bytes.
     */
    protected static byte[] eddystoneURLToBytes(final String url) {

        if (url == null) return null;

        int index = 0;
        String rem = url;

        ByteBuffer buffer = ByteBuffer.wrap(new byte[EDDYSTONE_URL_MAX_LEN]);

        while (!rem.isEmpty()) {

            if (index < EDDYSTONE_URL_MAX_LEN) {

                if (index == 0) {

                    int length;
                    if (rem.toLowerCase().startsWith("http://www.")) {

                        buffer.put((byte) 0);
                        length = "http://www.".length();

                    } else if (rem.toLowerCase().startsWith("https://www.")) {

                        buffer.put((byte) 1);
                        length = "https://www.".length();

                    } else if (rem.toLowerCase().startsWith("http://")) {

                        buffer.put((byte) 2);
                        length = "http://".length();

                    } else if (rem.toLowerCase().startsWith("https://")) {

                        buffer.put((byte) 3);
                        length = "https://".length();

                    } else {

                        buffer.put((byte) 2);
                        length = 0;
                    }

                    rem = rem.substring(length);

                } else {

                    // The ".com/" forms come before ".com" so that a trailing slash folds into a
                    // single code byte.
                    if (rem.toLowerCase().startsWith(".com/")) {

                        buffer.put((byte) 0);
                        rem = rem.substring(".com/".length());

                    } else if (rem.toLowerCase().startsWith(".org/")) {

                        buffer.put((byte) 1);
                        rem = rem.substring(".org/".length());

                    } else if (rem.toLowerCase().startsWith(".edu/")) {

                        buffer.put((byte) 2);
                        rem = rem.substring(".edu/".length());

                    } else if (rem.toLowerCase().startsWith(".net/")) {

                        buffer.put((byte) 3);
                        rem = rem.substring(".net/".length());

                    } else if (rem.toLowerCase().startsWith(".info/")) {

                        buffer.put((byte) 4);
                        rem = rem.substring(".info/".length());

                    } else if (rem.toLowerCase().startsWith(".biz/")) {

                        buffer.put((byte) 5);
                        rem = rem.substring(".biz/".length());

                    } else if (rem.toLowerCase().startsWith(".gov/")) {

                        buffer.put((byte) 6);
                        rem = rem.substring(".gov/".length());

                    } else if (rem.toLowerCase().startsWith(".com")) {

                        buffer.put((byte) 7);
                        rem = rem.substring(".com".length());

                    } else if (rem.toLowerCase().startsWith(".org")) {

                        buffer.put((byte) 8);
                        rem = rem.substring(".org".length());

                    } else if (rem.toLowerCase().startsWith(".edu")) {

                        buffer.put((byte) 9);
                        rem = rem.substring(".edu".length());

                    } else if (rem.toLowerCase().startsWith(".net")) {

                        buffer.put((byte) 10);
                        rem = rem.substring(".net".length());

                    } else if (rem.toLowerCase().startsWith(".info")) {

                        buffer.put((byte) 11);
                        rem = rem.substring(".info".length());

                    } else if (rem.toLowerCase().startsWith(".biz")) {

                        buffer.put((byte) 12);
                        rem = rem.substring(".biz".length());

                    } else if (rem.toLowerCase().startsWith(".gov")) {

                        buffer.put((byte) 13);
                        rem = rem.substring(".gov".length());

                    } else {

                        char c = rem.charAt(0);

                        // Only printable ASCII from 33 to 126 is stored as itself; a space or any
                        // non-ASCII character rejects the whole URL.
                        if (c > 32 && c < 127) {

                            buffer.put((byte) c);
                            rem = rem.substring(1);

                        } else {

                            return null;
                        }
                    }
                }

                index++;

            } else {

                return null;
            }
        }

        // Reached only by an empty url, since any non-empty text writes a scheme byte on the first
        // pass.
        if (index == 0) return null;

        return Arrays.copyOf(buffer.array(), index);
    }

    /**
     * The format code's low nibble is its byte length, e.g. 0x14 gives 4 and 0x16 gives 6.
     */
    private static int getTypeLen(int formatType) {
        return formatType & 0xF;
    }
    /**
     * Seconds elapsed since 2000-01-01 00:00:00 UTC, truncated toward zero by the integer
     * division.
     */
    static long getUTCSeconds() {

        Calendar epoch2000 = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault());

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault());

        epoch2000.set(2000, Calendar.JANUARY, 1, 0, 0, 0);

        return (now.getTimeInMillis() - epoch2000.getTimeInMillis()) / 1000;
    }
    /**
     * Pads to the next multiple of blockSize, with at least one block: 17 bytes with block 16 give
     * 32, and null or empty input gives 16 zero bytes. blockSize must be positive, or a non-empty
     * src never stops growing newLen.
     */
    static byte[] fillByteArrayWithZeroBytes(byte[] src, int blockSize) {

        int len = src != null ? src.length : 0;

        int newLen = blockSize;

        while (newLen < len) {

            newLen += blockSize;
        }

        byte[] dst = new byte[newLen];

        for (int i=0; i< newLen; i++) {

            if (i<len) {

                dst[i] = src[i];

            } else {

               dst[i] = 0;
            }
        }

        return dst;
    }
    /**
     * The inverse of the scheme codes in eddystoneURLToBytes; any other byte gives null.
     */
    private static String byteToEddystoneURLScheme(byte b) {

        String prefix;

        switch (b) {

            case 0:
                prefix = "http://www.";
                break;

            case 1:
                prefix = "https://www.";
                break;

            case 2:
                prefix = "http://";
                break;

            case 3:
                prefix = "https://";
                break;

            default:
                prefix = null;
                break;
        }

        return prefix;
    }
    /**
     * Codes 0 to 13 expand to domain suffixes. Other bytes decode as themselves only in 33..126,
     * and since byte is signed, values from 0x80 up are negative and give null.
     */
    private static String byteToEddystoneURLChar(byte b) {

        String prefix;

        switch (b) {

            case 0:
                prefix = ".com/";
                break;

            case 1:
                prefix = ".org/";
                break;

            case 2:
                prefix = ".edu/";
                break;

            case 3:
                prefix = ".net/";
                break;

            case 4:
                prefix = ".info/";
                break;

            case 5:
                prefix = ".biz/";
                break;

            case 6:
                prefix = ".gov/";
                break;

            case 7:
                prefix = ".com";
                break;

            case 8:
                prefix = ".org";
                break;

            case 9:
                prefix = ".edu";
                break;

            case 10:
                prefix = ".net";
                break;

            case 11:
                prefix = ".info";
                break;

            case 12:
                prefix = ".biz";
                break;

            case 13:
                prefix = ".gov";
                break;

            default:
                prefix = b > 32 && b < 127 ? String.valueOf((char)b) : null;
                break;
        }

        return prefix;
    }
    static String bytesToEddystoneURL(final byte[] bytes, final int maxLen) {

        String url = "";

        if (bytes != null && bytes.length > 0) {

            int maxlen = bytes.length;

            if (maxLen > 0 && maxlen >= maxLen) {

                maxlen = maxLen;
            }

            // A bad first byte adds no prefix, but it is still treated as the scheme and never
            // decoded as a character.
            String prefix = byteToEddystoneURLScheme(bytes[0]);

            if (prefix != null) {

                url += prefix;
            }

            String urlChar;

            if (bytes.length > 1) {

                for (int i = 1; i < maxlen; i++) {

                    urlChar = byteToEddystoneURLChar(bytes[i]);

                    if (urlChar != null) {

                        url += urlChar;
                    }
                }
            }
        }

        return url;
    }
}
