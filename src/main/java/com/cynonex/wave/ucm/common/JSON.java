/*
 * Wraps org.json so callers never handle JSONException. Printing falls back to compact text, and
 * bad input parses to an empty object.
 */
package com.cynonex.wave.ucm.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json序列化工具类
 */
public class JSON {
    public static String toString(JSONObject jsonObject) {
        try {
            // Indents nested values by one space.
            return jsonObject.toString(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static JSONObject toJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
}
