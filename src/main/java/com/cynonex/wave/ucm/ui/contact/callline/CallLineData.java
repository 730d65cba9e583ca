/*
 * Holds one phone line's caller name, number, connecting timestamp and line ID for display and
 * selection. Instances come only from the nested Builder, which create fills from a LineObj and
 * newBuilder starts empty. builder works the other way, seeding a new Builder from an existing
 * instance so a modified copy can be built.
 */
package com.cynonex.wave.ucm.ui.contact.callline;

import com.garnelio.phone.bean.LineObj;

public class CallLineData {
    private String mName;
    private String mNumber;
    private long mConnectingTimestamp;
    private int mLineId;

    /**
     * Private, so building goes through Builder. Builder fields left unset arrive as null strings
     * and zero, and 0 is also a valid line ID in the fragment's line loop.
     */
    private CallLineData(Builder builder) {
        setName(builder.mName);
        setNumber(builder.mNumber);
        setConnectingTimestamp(builder.mConnectingTimestamp);
        setLineId(builder.mLineId);
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    public long getConnectingTimestamp() {
        return mConnectingTimestamp;
    }

    public void setConnectingTimestamp(long mConnectingTimestamp) {
        this.mConnectingTimestamp = mConnectingTimestamp;
    }

    public int getLineId() {
        return mLineId;
    }

    public void setLineId(int lineId) {
        this.mLineId = lineId;
    }

    /**
     * Copies the four values from lineObj at call time, so lineObj must be non-null.
     */
    public static CallLineData create(LineObj lineObj) {
        return CallLineData.newBuilder().name(lineObj.getCallerName())
                .number(lineObj.getCallerNumber())
                .connectingTimestamp(lineObj.getConnectingTimestamp())
                .lineId(lineObj.getLineId())
                .build();
    }

    /**
     * Returns a fresh Builder carrying this instance's current values. Building from it yields a
     * separate object, and changing it first yields a variant while this instance stays as it is.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mName = getName();
        builder.mNumber = getNumber();
        builder.mConnectingTimestamp = getConnectingTimestamp();
        builder.mLineId = getLineId();
        return builder;
    }

    public static final class Builder {
        private String mName;
        private String mNumber;
        private long mConnectingTimestamp;
        private int mLineId;

        private Builder() {
        }

        public Builder name(String val) {
            mName = val;
            return this;
        }

        public Builder number(String val) {
            mNumber = val;
            return this;
        }

        public Builder connectingTimestamp(long val) {
            mConnectingTimestamp = val;
            return this;
        }

        public Builder lineId(int val) {
            mLineId = val;
            return this;
        }

        public CallLineData build() {
            return new CallLineData(this);
        }
    }

}
