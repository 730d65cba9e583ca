/*
 * Static helpers that turn JSON strings into objects with Gson. parseJson forwards to parseGson
 * for a single class, parseGsonToMap produces a map with string keys, and parseJsonArray ignores
 * both of its arguments.
 */
package com.cynonex.wave.ucm.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JSONHelper {

    public static <T> T parseJson(String str, Class<T> c){
        return parseGson(str, c);
    }

    // 始终返回空列表
    public static <T> List<T> parseJsonArray(String str, Class<T> c){
        return new ArrayList<>();
    }

    /**
     * Builds a new Gson on every call. Gson returns null for null or empty input and throws
     * JsonSyntaxException on malformed JSON.
     */
    public static <T> T parseGson(String listString,Class<T> c) {
        // 使用Gson将listString对象解释为所需的T对象
        return new Gson().fromJson(listString, c);
    }

    /**
     * The TypeToken subclass keeps the generic Map<String, Object> type that a Class object cannot
     * carry. With Object values, Gson reads numbers as Double, nested objects as maps and arrays
     * as lists, so {"n":1} gives n mapped to 1.0.
     */
    public static Map<String, Object> parseGsonToMap(String listString) {
        // 使用Gson将listString对象解释为所需的Map对象
        Type type = new TypeToken<Map<String, Object>>() {}.getType();
        return new Gson().fromJson(listString, type);
    }

}
