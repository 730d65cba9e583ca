/*
 * Holds the display data for one conference room and builds it through a Builder with a private
 * constructor. The two create factories map an audio conference entry or a multimedia conference
 * entry onto the same shape. Each factory sets the name, number and start time, then calls
 * setupStatus to derive the status and icon from that start time before build copies the fields
 * in. builder() works in the other direction: it copies an existing instance into a fresh Builder
 * so a changed copy can be made.
 */
package com.cynonex.wave.ucm.ui.call.meeting;

import android.text.TextUtils;

import com.cynonex.wave.ucm.bean.json.ListConfStatusEntity;
import com.cynonex.wave.ucm.bean.json.ListMultimediaConfStatusEntity;
import com.cynonex.wavesdk.R;

public class MeetingData {
    private String mName;
    private String mNumber;
    /**
     * Set by setupStatus together with mStatusRes, so the enum and the icon resource always agree
     * for objects made by create.
     */
    private MeetingStatus mStatus;

    private int mStatusRes;

    private String mStartTime;

    /**
     * Neither create factory sets this field, so it stays null unless it is given through
     * confStatus or setConfStatus.
     */
    private String mConfStatus;

    /**
     * Values are copied out of the builder at build time, so later changes to the same builder do
     * not touch this instance.
     */
    private MeetingData(Builder builder) {
        setName(builder.mName);
        setNumber(builder.mNumber);
        setStatus(builder.mStatus);
        setStatusRes(builder.mStatusRes);
        setStartTime(builder.mStartTime);
        setConfStatus(builder.mConfStatus);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public MeetingStatus getStatus() {
        return mStatus;
    }

    public void setStatus(MeetingStatus status) {
        this.mStatus = status;
    }

    public int getStatusRes() {
        return mStatusRes;
    }

    public void setStatusRes(int statusRes) {
        this.mStatusRes = statusRes;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getConfStatus() {
        return mConfStatus;
    }

    public void setConfStatus(String confStatus) {
        this.mConfStatus = confStatus;
    }

    /**
     * The conference number fills both name and number, so the display name and the NUMBER_MAP key
     * are the same string.
     */
    public static MeetingData create(ListMultimediaConfStatusEntity.MultimediaConf multimediaConf) {
        String startTime = multimediaConf.getStart_time();
        MeetingData.Builder builder = MeetingData.newBuilder()
                .name(multimediaConf.getConf_number())
                .number(multimediaConf.getConf_number())
                .startTime(startTime);
        setupStatus(builder);
        return builder.build();
    }

    /**
     * Audio conferences are identified by their extension, which is used as both the name and the
     * lookup number.
     */
    public static MeetingData create(ListConfStatusEntity.Conference conference) {
        String startTime = conference.getStart_time();
        MeetingData.Builder builder = MeetingData.newBuilder()
                .name(conference.getExtension())
                .number(conference.getExtension())
                .startTime(startTime);
        setupStatus(builder);
        return builder.build();
    }

    /**
     * Reads the start time already stored on the builder, so it must run after startTime has been
     * set. An empty or null start time, or any value containing the substring "0000", gives EMPTY
     * with the online icon. Any other value gives BUSY with the busy icon.
     */
    private static void setupStatus(Builder builder) {
        String startTime = builder.mStartTime;
        if (TextUtils.isEmpty(startTime) || startTime.contains("0000")) {
            builder.status(MeetingStatus.EMPTY)
                    .statusRes(R.mipmap.ic_status_online);
        } else {
            builder.status(MeetingStatus.BUSY)
                    .statusRes(R.mipmap.ic_status_busy);
        }
    }

    /**
     * Returns a new builder preloaded with every field of this instance, so build() on it yields
     * an independent copy.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mName = getName();
        builder.mNumber = getNumber();
        builder.mStatus = getStatus();
        builder.mStatusRes = getStatusRes();
        builder.mStartTime = getStartTime();
        builder.mConfStatus = getConfStatus();
        return builder;
    }

    public static final class Builder {
        private String mName;
        private String mNumber;
        private MeetingStatus mStatus;
        private int mStatusRes;
        private String mStartTime;
        private String mConfStatus;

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

        public Builder status(MeetingStatus val) {
            mStatus = val;
            return this;
        }

        public Builder statusRes(int val) {
            mStatusRes = val;
            return this;
        }

        public Builder startTime(String val) {
            mStartTime = val;
            return this;
        }

        public Builder confStatus(String val) {
            mConfStatus = val;
            return this;
        }

        /**
         * Each call creates a new MeetingData, so one builder can produce several instances.
         */
        public MeetingData build() {
            return new MeetingData(this);
        }
    }
}
