package com.welnovan.sdk.info;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class as a container for general helper methods.
 *
 *
 */
class Util  {

    /**
     * Regex for a BLE Welnovan UID.
     */
    private static final String PATTERN_BLE_WELNOVAN = "welnovan\\s[BKS].{5}\\s[A-Fa-f0-9]{12}";

    /**
     * Baseline for setup of a url that refers a Youtube Thumbnail.
     */
    private static final String YOUTUBE_THUMB_LINK_BASE = "https://i1.ytimg.com/vi/";

    /**
     * Extension for setup of a url that refers a Youtube Thumbnail.
     */
    private static final String YOUTUBE_THUMB_LINK_EXT = "/hqdefault.jpg";

    /**
     * Return if no other correct rssi is given.
     */
    private static final short RSSI_DEFAULT = -80;

    /**
     * Regex for extract and Youtube-ID.
     */
    private static final String REGEX_YOUTUBE =
            ".*(?:youtu.be\\/|v\\/" +
            "|u\\/\\w\\/|embed\\/|watch\\?v=)([^#\\&\\?]*).*";


    /**
     * Helper funtion to convert from a byte array to a hex string.
     *
     * @param in to conver to a hex string.
     * @return Hex string out.
     */
    static String dataToHexString(byte[] in) {

        if (in == null)
            return null;

        // Each byte becomes exactly two hex characters.
        final StringBuilder builder = new StringBuilder(in.length * 2);

        for (byte b : in)
            builder.append(String.format("%02X", 0xFF & b));

        return builder.toString();

    }

    /**
     * Build the Url of thumbnail when we have a Youtube type.
     * The Youtube videoID is extracted from the given url and use for building.
     *
     * @param url String url for the data output.
     * @param outputType OutputType of the current data output.
     * @return  Thumbnail Url
     */
    static String getSpezialPreviewUrl(String url, OutputType outputType) {

        // Only YOUTUBE output types get a derived preview; any other type returns null.
        if (outputType.equals(OutputType.YOUTUBE)) {

            String videoID = parseYoutubeVideoID(url);

            if (videoID != null)
                return YOUTUBE_THUMB_LINK_BASE +
                        videoID +
                        YOUTUBE_THUMB_LINK_EXT;

        }

        return null;

    }

    /**
     * This method is a convinience method for invoking private methods via reflection.
     *
     * @param target object or class
     * @param methodName method name
     *
     * @return object result
     *
     * @throws Exception if the method cannot be found or invoked
     */
    static Object invokeMethod(Object target, String methodName) throws Exception {

        Class<?> targetClass = target instanceof Class ? (Class<?>) target : target.getClass();
        Method method = targetClass.getDeclaredMethod(methodName);
        method.setAccessible(true);
        // When target is a Class, the Class object itself is passed as the receiver of invoke.
        return method.invoke(target);

    }

    /**
     * This method is a convinience method for invoking private methods with 1 argument via reflection.
     *
     * @param target object or class
     * @param methodName method name
     * @param parameter single method parameter
     *
     * @return object result
     *
     * @throws Exception if the method cannot be found or invoked
     */
    static Object invokeMethod(Object target, String methodName, Object parameter, Class<?> parameterTypeClass) throws Exception {

        if (parameterTypeClass != null) {

            Class<?> targetClass = target instanceof Class ? (Class<?>) target : target.getClass();
            // A Class target means the method is called as a static method, which needs a null
            // receiver.
            Object object = target instanceof Class ? null : target;

            Method method = targetClass.getDeclaredMethod(methodName, parameterTypeClass);
            method.setAccessible(true);
            return method.invoke(object, parameter);

        } else
            return invokeMethod(target, methodName);

    }

    /**
     * This method is a convinience method for invoking private methods via reflection.
     *
     * @param target object or class
     * @param methodName method name
     * @param parameters array of method parameters
     * @param parameterTypeClasses array of method parameter classes
     *
     * @return object result
     *
     * @throws Exception if the method cannot be found or invoked
     */
    static Object invokeMethod(Object target, String methodName, Object[] parameters, Class<?>[] parameterTypeClasses) throws Exception {

        Class<?> targetClass = target instanceof Class ? (Class<?>) target : target.getClass();

        Method method = targetClass.getDeclaredMethod(methodName, parameterTypeClasses);
        method.setAccessible(true);
        return method.invoke(target, parameters);

    }

    /**
     * This method checks a String if she validates with the Regex.
     *
     * @param in String that should be compare with the Regex
     * @return true if the String matches
     */
    static boolean isBleWelnovanId(String in) {

        if (in == null)
            return false;

        return in.matches(PATTERN_BLE_WELNOVAN);

    }

    /**
     * The Method extracted from a Youtube url the VideoID.
     *
     * @param url String url of a data output.
     * @return The VideoID.
     */
    private static String parseYoutubeVideoID(String url) {

        Pattern pattern = Pattern.compile(REGEX_YOUTUBE);
        Matcher matcher = pattern.matcher(url);
        // The whole url must match. The ID stops before '#', '&' or '?', so "youtu.be/abc?t=1"
        // gives "abc".
        if (matcher.matches())
            return matcher.group(1);

        return null;

    }

    /**
     * This function convert a Hexadezimal String to a byte daten array.
     *
     * Only allowed two symbols per index.
     * The "0x" must be given separately and will not be interpreted!
     *
     * @param in String of Hexzeichen
     * @return Binary
     */
    static byte[] stringToHexData(String in){

        // Each pair of hex characters becomes one byte, so "0A1F" becomes {0x0A, 0x1F}.
        byte[] out = new byte[in.length()/2];

        for(int i = 0; i < in.length(); i+=2)
            out[i/2] = (byte) ((Character.digit(in.charAt(i), 16) << 4) + Character.digit(in.charAt(i+1), 16));

        return out;

    }

    /**
     * Returns the default RSSI if the given value is 0, otherwise the given value.
     *
     * @param in Current RSSI value of a received signal a Welnovan
     * @return Original or Default RSSI Value
     */
    static short validateInfoRssi(int in) {

        // A value of 0 is treated as "no reading" and replaced with -80; any other value is cast
        // to short.
        return (in == 0) ? RSSI_DEFAULT : (short)in;

    }

}
