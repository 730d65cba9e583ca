/*
 * Gson model that maps the JSON keys date_format and time_format onto two strings; a key missing
 * from the JSON leaves its field null.
 */
package com.cynonex.wave.ucm.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UcmTimeSettingsApiModel {

    /**
     * Expose only takes effect when Gson is configured to exclude fields that lack it;
     * SerializedName supplies the JSON key.
     */
    @Expose
    @SerializedName("date_format")
    private String mDateFormat;
    @Expose
    @SerializedName("time_format")
    private String mTimeFormat;

    public String getDateFormat() {
        return mDateFormat;
    }

    public void setDateFormat(String dateFormat) {
        mDateFormat = dateFormat;
    }

    public String getTimeFormat() {
        return mTimeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        mTimeFormat = timeFormat;
    }
}
