/*
 * Shared helpers for the discovery package: conversion between bytes and hex strings, regex
 * parsing of advertised device names, boolean and string storage in one private SharedPreferences
 * file, and calls by reflection to declared methods, private ones included.
 */
package com.welnovan.sdk.discovery;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Util
{
    /**
     * 3,600,000 ms.
     */
    static final long HOUR_MILLIS = 60 * 60 * 1000;

    static final long DAY_MILLIS = HOUR_MILLIS;

    private static final String SHARED_PREFS_ID = "com.welnovan.sdk.discovery.Util.SHARED_PREFS_ID";

    static final String SECUREBEACON_MAC = "XXXXXXXXXXXX";

    static final String PREF_KEY_INITIALIZED = "com.welnovan.sdk.discovery.Util.PrefKeyInitialized";

    static final String PREF_KEY_DISCOVERY_SETTINGS = "com.welnovan.sdk.discovery.Util.PrefKeyDiscoverySettings";

    private static final String WELNOVAN_BEACON_PATTERN = "^welnovan BXXXXX ([A-Za-z0-9]{12}?)$";
    /**
     * Requires a fixed prefix word, whitespace, one of B, K or S followed by five characters,
     * whitespace, and then 12 letters or digits, which become group 1; the ^ and $ anchors make it
     * match the whole name.
     */
    private static final String WELNOVAN_PATTERN        = "^blukii\\s[BKS].{5}\\s([A-Za-z0-9]{12}?)$";

    /**
     * Writes each byte as two uppercase hex digits; b & 0xFF stops sign extension, so byte -1
     * gives "FF" and not "FFFFFFFF". An empty array gives "".
     */
    static String dataToHexString(byte[] data)
    {
        if (data == null)
        {
            return null;
        }
        StringBuilder strBuild = new StringBuilder(data.length * 2);
        for(byte b : data)
        {
            strBuild.append(String.format("%02X", b & 0xFF));
        }
        return strBuild.toString();
    }

    /**
     * Extracts the welnovan mac address from a device name.
     *
     * @return Welnovan Mac address or null.
     */
    static String extractWelnovanMac(String deviceName)
    {
        if (deviceName == null)
        {
            return null;
        }

        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(WELNOVAN_PATTERN);
        Matcher matcher = pattern.matcher(deviceName);

        if (matcher.find())
        {
            return matcher.group(1);
        }

        return null;
    }

    static String getApplicationId(Context context)
    {
        return context.getPackageName();
    }

    /**
     * All getters and setters share the one private preferences file named by SHARED_PREFS_ID.
     */
    static boolean getSavedStateBoolean(Context context, String key, boolean defaultValue)
    {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_ID, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    static String getSavedStateString(Context context, String key, String defaultValue)
    {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_ID, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    /**
     * Invokes a declared no-arg method via reflection. Passing a Class invokes a static method.
     */
    public static Object invokeMethod(Object object, String methodName) throws Exception
    {
        // getDeclaredMethod finds only methods declared on that exact class, not inherited ones;
        // setAccessible allows private methods. An exception thrown by the target reaches the
        // caller wrapped in InvocationTargetException.
        boolean isStatic = (object instanceof Class);

        Class cls    = isStatic ? (Class) object : object.getClass();
        Object self = isStatic ? null : object;

        Method method = cls.getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(self);
    }

    /**
     * Invokes a declared single-argument method via reflection; without a parameter type the
     * no-arg method is invoked. Passing a Class invokes a static method.
     */
    public static Object invokeMethod(Object object, String methodName, Object parameter, Class<?> pType) throws Exception
    {
        boolean isStatic = (object instanceof Class);

        Class cls    = isStatic ? (Class) object : object.getClass();
        Object self = isStatic ? null : object;

        if (pType != null)
        {
            Method method = cls.getDeclaredMethod(methodName, pType);
            method.setAccessible(true);
            return method.invoke(self, parameter);
        }
        else
        {
            return invokeMethod(object, methodName);
        }
    }

    /**
     * A null or empty pTypes falls back to the no-arg overload and ignores parameters; otherwise
     * parameters must line up with pTypes.
     */
    public static Object invokeMethod(Object object, String methodName, Object[] parameters, Class<?>[] pTypes) throws Exception
    {
        boolean isStatic = (object instanceof Class);

        Class cls    = isStatic ? (Class) object : object.getClass();
        Object self = isStatic ? null : object;

        if (pTypes != null && pTypes.length > 0)
        {
            Method method = cls.getDeclaredMethod(methodName, pTypes);
            method.setAccessible(true);
            return method.invoke(self, parameters);
        }
        else
        {
            return invokeMethod(object, methodName);
        }
    }

    /**
     * String.matches needs the whole id to fit WELNOVAN_PATTERN, the same pattern
     * extractWelnovanMac searches with.
     */
    static boolean isValidWelnovanId(String beaconId)
    {
        if (beaconId == null)
        {
            return false;
        }

        return beaconId.matches(WELNOVAN_PATTERN);
    }

    /**
     * For a valid name, indexes 8 to 12 are the five characters after the B/K/S type letter; they
     * become X, which keeps the type letter and the 12-character id, so "<prefix> B12345
     * ABCDEF012345" becomes "<prefix> BXXXXX ABCDEF012345". A matching name is at least 26
     * characters long, so the length-20 check only rejects short names early.
     */
    static String parseWelnovanTag(String deviceName)
    {
        if ((deviceName == null) || (deviceName.length() < 20))
        {
            return null;
        }

        StringBuilder strBuilder = new StringBuilder(deviceName);
        try
        {
            if (isValidWelnovanId(deviceName))
            {
                for (int ii = 8; ii <= 12; ii++)
                {
                    strBuilder.setCharAt(ii, 'X');
                }
                return strBuilder.toString();
            }
        }
        catch (Exception ignored)
        {
        }
        return null;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    static void setSavedStateBoolean(Context context, String key, boolean value)
    {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_ID, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).apply();
    }

    static void setSavedStateString(Context context, String key, String value)
    {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_ID, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first: "1F" gives (1 << 4) + 15 =
     * 31. The input is expected to hold an even number of valid hex digits.
     */
    static byte[] stringToHexData(String code)
    {
        int len       = code.length();
        byte[] data = new byte[len / 2];
        for (int ii = 0; ii < len; ii += 2)
        {
            data[ii / 2] = (byte) ((Character.digit(code.charAt(ii), 16) << 4) + Character.digit(code.charAt(ii + 1), 16));
        }
        return data;
    }
}
