/*
 * Captures network state for the troubleshooting summary: SIP and IM connected flags, the server
 * string for each, a ucm_server string, and a nested request result under cgi. Gson writes each
 * field under the snake_case key in its annotation, and the cgi object nests as a JSON object of
 * its own. Values pass from the Builder through the private constructor into the setters;
 * builder() seeds a new Builder from the current values.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TroubleshootSummaryNetworkData {

    /**
     * Nothing ties a connected flag to its server string, so a flag can be true while the matching
     * server is null.
     */
    @Expose
    @SerializedName("sip_connected")
    private boolean mSipConnected;

    @Expose
    @SerializedName("sip_server")
    private String mSipServer;

    @Expose
    @SerializedName("im_connected")
    private boolean mImConnected;

    @Expose
    @SerializedName("im_server")
    private String mImServer;

    @Expose
    @SerializedName("ucm_server")
    private String mUcmServer;

    /**
     * Holds a reference to a separate TroubleshootSummaryCgiNetworkData; it is null when the
     * builder never received one.
     */
    @Expose
    @SerializedName("cgi")
    private TroubleshootSummaryCgiNetworkData mCgi;

    private TroubleshootSummaryNetworkData(Builder builder) {
        setSipConnected(builder.mSipConnected);
        setSipServer(builder.mSipServer);
        setImConnected(builder.mImConnected);
        setImServer(builder.mImServer);
        setUcmServer(builder.mUcmServer);
        setCgi(builder.mCgi);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isSipConnected() {
        return mSipConnected;
    }

    public void setSipConnected(boolean sipConnected) {
        this.mSipConnected = sipConnected;
    }

    public String getUcmServer() {
        return mUcmServer;
    }

    public void setUcmServer(String ucmServer) {
        this.mUcmServer = ucmServer;
    }

    public boolean isImConnected() {
        return mImConnected;
    }

    public void setImConnected(boolean imConnected) {
        this.mImConnected = imConnected;
    }

    public TroubleshootSummaryCgiNetworkData getCgi() {
        return mCgi;
    }

    public void setCgi(TroubleshootSummaryCgiNetworkData cgi) {
        this.mCgi = cgi;
    }

    public String getSipServer() {
        return mSipServer;
    }

    public void setSipServer(String sipServer) {
        this.mSipServer = sipServer;
    }

    public String getImServer() {
        return mImServer;
    }

    public void setImServer(String imServer) {
        this.mImServer = imServer;
    }

    /**
     * The cgi object is passed by reference, so the copy and this object share it. Changing its
     * code or server through a setter shows in both.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.sipConnected(isSipConnected());
        builder.sipServer(getSipServer());
        builder.imConnected(isImConnected());
        builder.imServer(getImServer());
        builder.ucmServer(getUcmServer());
        builder.cgi(getCgi());
        return builder;
    }

    public static final class Builder {
        /**
         * Builder fields start at false and null. An object built with no calls reports both links
         * as down, and its server strings and cgi are null.
         */
        private boolean mSipConnected;
        private String mSipServer;
        private boolean mImConnected;
        private String mImServer;
        private String mUcmServer;
        private TroubleshootSummaryCgiNetworkData mCgi;

        private Builder() {
        }

        public Builder sipConnected(boolean val) {
            mSipConnected = val;
            return this;
        }

        public Builder sipServer(String val) {
            mSipServer = val;
            return this;
        }

        public Builder imConnected(boolean val) {
            mImConnected = val;
            return this;
        }

        public Builder imServer(String val) {
            mImServer = val;
            return this;
        }

        public Builder ucmServer(String val) {
            mUcmServer = val;
            return this;
        }

        public Builder cgi(TroubleshootSummaryCgiNetworkData val) {
            mCgi = val;
            return this;
        }

        public TroubleshootSummaryNetworkData build() {
            return new TroubleshootSummaryNetworkData(this);
        }
    }
}
