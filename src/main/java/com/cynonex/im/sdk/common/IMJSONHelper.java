/*
 * Wraps one shared Gson for parsing and writing. The list and map helpers build their generic
 * types at run time. A conversion pass turns whole-number Doubles in a parsed map back into
 * integers, walking nested maps and lists in place.
 */
package com.cynonex.im.sdk.common;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers over one shared Gson.
 */
public class IMJSONHelper {

    private static final Gson GSON = new Gson();

    public static boolean isJson(String text) {
        if (text == null) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            // Only objects and arrays count. A bare number or a quoted string parses but gives
            // false, and text that does not parse gives false.
            return element.isJsonObject() || element.isJsonArray();
        } catch (Exception e) {
            return false;
        }
    }

    public static <T> T parseGson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T parseGson(JsonElement json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * A null or empty text gives an empty list.
     */
    public static <T> List<T> toList(String json, Class<T> clazz) {
        List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        // The fallback is a new ArrayList, so callers may add to it.
        return list != null ? list : new ArrayList<>();
    }

    /**
     * A null or empty text gives an empty map.
     */
    public static <K, V> Map<K, V> toMap(String json, Class<K> keyClass, Class<V> valueClass) {
        Map<K, V> map = GSON.fromJson(json, TypeToken.getParameterized(Map.class, keyClass, valueClass).getType());
        return map != null ? map : new LinkedHashMap<>();
    }

    /**
     * Like {@link #toMap}, but whole numbers come back as Integer (or Long when too big) instead
     * of Gson's Double, so they are sent back to the server as written.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> toIntergerMap(String json, Class<K> keyClass, Class<V> valueClass) {
        Map<K, V> map = toMap(json, keyClass, valueClass);
        for (Map.Entry<K, V> entry : map.entrySet()) {
            // Each top-level value is replaced by its converted form. Values that are not Doubles,
            // maps or lists pass through unchanged.
            entry.setValue((V) toInteger(entry.getValue()));
        }
        return map;
    }

    private static Object toInteger(Object value) {
        if (value instanceof Double) {
            double d = (Double) value;
            // Only finite whole values convert. For example, 3.0 gives 3, 3.5 stays a Double, and
            // 3.0E10 is outside the int range so it gives 30000000000L.
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                    return (int) d;
                }
                return (long) d;
            }
        } else if (value instanceof Map) {
            // Nested maps and lists are changed in place through setValue and set, and the same
            // container object is returned.
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                entry.setValue(toInteger(entry.getValue()));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, toInteger(list.get(i)));
            }
        }
        return value;
    }
}
