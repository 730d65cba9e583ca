/*
 * Holds the outcome of one call: an action name, a return code, a JSON payload and a platform, set
 * through setters and read back by getters.
 */
package com.cynonex.push.sdk.bean;

import org.json.JSONObject;

public class Result {
    String action;
    int retCode;
    JSONObject result;
    int platform;

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getRetCode() {
        return retCode;
    }

    public int getPlatform() {
        return this.platform;
    }

    /**
     * Returns the stored object itself, which is null until setResult is called.
     */
    public JSONObject getResult() {
        return this.result;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }

    /**
     * Unlike getResult, a null value becomes "".
     */
    public String getAction() {
        return action != null ? action : "";
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "Result{" +
                "action='" + action + '\'' +
                ", retCode=" + retCode +
                ", result=" + result +
                ", platform=" + platform +
                '}';
    }
}
