// Stand-in for React Native's Arguments: creates JS maps/arrays and converts Java values to them.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** The bundle's values as a JS object: numbers become doubles, nested bundles objects. */
    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        for (String key : bundle.keySet()) {
            put(map, key, toJs(bundle.get(key)));
        }
        return map;
    }

    /**
     * Converts a Java value to its JS form (null, Boolean, Double, String, WritableMap or
     * WritableArray); other objects become their string. Not a React Native method.
     */
    static Object toJs(Object v) {
        if (v == null || v instanceof Boolean || v instanceof String
                || v instanceof ReadableMap || v instanceof ReadableArray) return v;
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Character) return v.toString();
        if (v instanceof Bundle) return fromBundle((Bundle) v);
        if (v instanceof Map) {
            WritableNativeMap map = new WritableNativeMap();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                put(map, String.valueOf(e.getKey()), toJs(e.getValue()));
            }
            return map;
        }
        if (v instanceof List || v.getClass().isArray()) {
            WritableNativeArray array = new WritableNativeArray();
            int n = v instanceof List ? ((List<?>) v).size() : Array.getLength(v);
            for (int i = 0; i < n; i++) {
                Object item = toJs(v instanceof List ? ((List<?>) v).get(i) : Array.get(v, i));
                if (item == null) array.pushNull();
                else if (item instanceof Boolean) array.pushBoolean((Boolean) item);
                else if (item instanceof Double) array.pushDouble((Double) item);
                else if (item instanceof String) array.pushString((String) item);
                else if (item instanceof ReadableMap) array.pushMap((ReadableMap) item);
                else array.pushArray((ReadableArray) item);
            }
            return array;
        }
        return v.toString();
    }

    private static void put(WritableMap map, String key, Object v) {
        if (v == null) map.putNull(key);
        else if (v instanceof Boolean) map.putBoolean(key, (Boolean) v);
        else if (v instanceof Double) map.putDouble(key, (Double) v);
        else if (v instanceof String) map.putString(key, (String) v);
        else if (v instanceof ReadableMap) map.putMap(key, (ReadableMap) v);
        else map.putArray(key, (ReadableArray) v);
    }
}
