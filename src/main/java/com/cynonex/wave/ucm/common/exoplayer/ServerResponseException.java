/*
 * Wraps a server error body as an IOException, keeping the raw JSON and its status field as the
 * code.
 */
package com.cynonex.wave.ucm.common.exoplayer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponseException extends IOException {

    private int mCode;
    private final String mJson;

    public ServerResponseException(String json) {
        super("server response error");
        this.mJson = json;
        try {
            JSONObject jsonObject = new JSONObject(mJson);
            // The code is -1 when status is absent, and also, below, when the body is not valid
            // JSON.
            mCode = jsonObject.optInt("status", -1);
        } catch (JSONException e) {
            e.printStackTrace();
            mCode = -1;
        }
    }

    public int getCode() {
        return mCode;
    }

    public String getJson() {
        return mJson;
    }

}
