/*
 * Wraps org.json so callers never handle JSONException.
 */
package com.cynonex.push.sdk.tools;

import org.json.JSONException;
import org.json.JSONObject;

public class JSON {

    public static String toString(JSONObject jsonObject) {
        try {
            // One-space indent, or the compact form if that fails.
            return jsonObject.toString(1);
        } catch (JSONException e) {
            e.printStackTrace();
            return jsonObject.toString();
        }
    }

    public static JSONObject toJSONObject(String jsonString) {
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed text yields an empty object here instead of an exception.
        return new JSONObject();
    }

}
