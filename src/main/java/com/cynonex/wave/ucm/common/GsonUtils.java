package com.cynonex.wave.ucm.common;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Gson in one place. toObject and fromJson let a syntax error through; toList and toSet give
 * null for text that is not a JSON array of the type.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> List<T> toList(String json, Class<T> clazz) {
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonArray()) {
                return null;
            }
            List<T> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(GSON.fromJson(item, clazz));
            }
            return list;
        } catch (RuntimeException e) {
            UCMLog.e("GsonUtils", "toList: " + e);
            return null;
        }
    }

    public static <T> Set<T> toSet(String json, Class<T> clazz) {
        List<T> list = toList(json, clazz);
        return list == null ? null : new LinkedHashSet<>(list);
    }
}
