/*
 * Records the outcome of one request for the troubleshooting summary: when it was made, whether it
 * timed out, whether it succeeded, a result code and the server. Gson maps each field to the
 * snake_case key in its SerializedName annotation. The Expose markers keep these fields included
 * when Gson is set to skip unannotated fields. The Builder collects values, the private
 * constructor copies them through the setters, and builder() reverses that to make an adjusted
 * copy.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TroubleshootSummaryCgiNetworkData {
    @Expose
    @SerializedName("request_time")
    private long mRequestTime;

    @Expose
    @SerializedName("timeout")
    private boolean mTimeout;

    @Expose
    @SerializedName("success")
    private boolean mSuccess;

    @Expose
    @SerializedName("code")
    private int mCode;

    @Expose
    @SerializedName("server")
    private String mServer;

    /**
     * Gson reads and writes these fields directly by reflection, so JSON conversion bypasses this
     * constructor and the setters.
     */
    private TroubleshootSummaryCgiNetworkData(Builder builder) {
        setRequestTime(builder.mRequestTime);
        setTimeout(builder.mTimeout);
        setSuccess(builder.mSuccess);
        setCode(builder.mCode);
        setServer(builder.mServer);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public long getRequestTime() {
        return mRequestTime;
    }

    public void setRequestTime(long requestTime) {
        this.mRequestTime = requestTime;
    }

    public boolean isTimeout() {
        return mTimeout;
    }

    public void setTimeout(boolean timeout) {
        this.mTimeout = timeout;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        this.mSuccess = success;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public String getServer() {
        return mServer;
    }

    public void setServer(String server) {
        this.mServer = server;
    }

    public Builder builder() {
        Builder builder = new Builder();
        builder.requestTime(getRequestTime());
        builder.timeout(isTimeout());
        builder.success(isSuccess());
        builder.code(getCode());
        builder.server(getServer());
        return builder;
    }

    public static final class Builder {
        /**
         * Builder fields start at 0, false and null. By default Gson leaves a null server out of
         * its output.
         */
        private long mRequestTime;
        private boolean mTimeout;
        private boolean mSuccess;
        private int mCode;
        private String mServer;

        private Builder() {
        }

        public Builder requestTime(long val) {
            mRequestTime = val;
            return this;
        }

        public Builder timeout(boolean val) {
            mTimeout = val;
            return this;
        }

        public Builder success(boolean val) {
            mSuccess = val;
            return this;
        }

        public Builder code(int val) {
            mCode = val;
            return this;
        }

        public Builder server(String val) {
            mServer = val;
            return this;
        }

        public TroubleshootSummaryCgiNetworkData build() {
            return new TroubleshootSummaryCgiNetworkData(this);
        }
    }
}
