/*
 * Wraps one shared pretty-printing Gson for converting objects to and from JSON, with parse
 * helpers that return null, false or an empty JSONObject instead of throwing.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtil {
    public static final String TAG = "GsonUtil";
    static Gson gson = new Gson().newBuilder().setPrettyPrinting().create();

    /**
     * Any parse exception is logged and yields null.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "fromJson error: " + e.toString());
            return null;
        }
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        try {
            return gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "fromJson error: " + e.toString());
            return null;
        }
    }

    /**
     * Output is indented and multi-line because of setPrettyPrinting; exceptions here are not
     * caught.
     */
    public static String toJson(Object src) {
        return gson.toJson(src);
    }
    /**
     * 判断是否是json
     */
    public static boolean isJson(String value) {
        // Only an object or array counts: "42", a quoted string or "true" parse fine but return
        // false, as do empty input and parse errors.
        try {
            if(TextUtils.isEmpty(value)){
                return false;
            }
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(value);
            if(element == null){
                return false;
            }
            if (element.isJsonObject() || element.isJsonArray()) {
                return true;
            }else{
               return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Never returns null: null input or text that JSONObject rejects both give an empty object.
     */
    public static JSONObject json(String json){
        if (json == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
}
