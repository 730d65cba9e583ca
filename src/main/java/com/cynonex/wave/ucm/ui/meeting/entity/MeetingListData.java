/*
 * Wraps a ConferenceEntity with values computed once for a list row: its start time in
 * milliseconds, a formatted start date, whether it lacks a reservation id, and whether a date tag
 * should show above it. create computes these values and passes them through the Builder. The
 * Builder's build hands itself to the private constructor, which copies each value in through the
 * setters. builder goes the other way, loading a new Builder from this object's current values so
 * that a changed copy can be built.
 */
package com.cynonex.wave.ucm.ui.meeting.entity;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingListHelper;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceEntity;

public class MeetingListData {
    private ConferenceEntity mEntity;
    private long mStartTimeMills;
    private boolean mIsInstance;
    private String mStartDateFormat;
    private boolean mIsShowDateTag;

    private MeetingListData(Builder builder) {
        setEntity(builder.mEntity);
        setStartTimeMills(builder.mStartTimeMills);
        setInstance(builder.mIsInstance);
        setStartDateFormat(builder.mStartDateFormat);
        setShowDateTag(builder.mIsShowDateTag);
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public ConferenceEntity getEntity() {
        return mEntity;
    }

    public void setEntity(ConferenceEntity mEntity) {
        this.mEntity = mEntity;
    }

    public long getStartTimeMills() {
        return mStartTimeMills;
    }

    public void setStartTimeMills(long mStartTimeMills) {
        this.mStartTimeMills = mStartTimeMills;
    }

    public boolean isInstance() {
        return mIsInstance;
    }

    public void setInstance(boolean mIsInstance) {
        this.mIsInstance = mIsInstance;
    }

    public String getStartDateFormat() {
        return mStartDateFormat;
    }

    public void setStartDateFormat(String mStartDateFormat) {
        this.mStartDateFormat = mStartDateFormat;
    }

    public boolean isShowDateTag() {
        return mIsShowDateTag;
    }

    public void setShowDateTag(boolean mIsShowDateTag) {
        this.mIsShowDateTag = mIsShowDateTag;
    }

    /**
     *
     * @param context
     * @param entity current entity
     * @param preListData previous entity
     * @return new MeetingListData
     */
    public static MeetingListData create(Context context, ConferenceEntity entity, MeetingListData preListData) {
        // TextUtils.isEmpty is true for both null and zero length, so an entity whose reservation
        // id is null or empty gives isInstance true.
        boolean isInstance = TextUtils.isEmpty(entity.getReservation_id());
        final long startTimeMills = MeetingListHelper.toMillis(entity, true);
        final String startDateFormat = TimeUtils.formatDate(context, startTimeMills);
        // The tag shows for the first item (no previous data) or when the formatted date differs
        // from the previous item's. For example, previous "X" and current "X" gives false, while
        // current "Y" gives true. Only the one item passed in is compared, so the result depends
        // on which item the caller supplies as preListData. A previous item whose date string is
        // null also gives true, since equals(null) is false.
        boolean isShowDateTag = null == preListData || !startDateFormat.equals(preListData.getStartDateFormat());
        return MeetingListData.newBuilder()
                .isInstance(isInstance)
                .startTimeMills(startTimeMills)
                .startDateFormat(startDateFormat)
                .isShowDateTag(isShowDateTag)
                .entity(entity)
                .build();
    }

    /**
     * The entity reference is handed to the new Builder, not copied, so later changes to that
     * ConferenceEntity are seen through both objects.
     */
    public Builder builder() {
        final Builder builder = new Builder();
        builder.mEntity = this.getEntity();
        builder.mStartTimeMills = this.getStartTimeMills();
        builder.mIsInstance = this.isInstance();
        builder.mStartDateFormat = this.getStartDateFormat();
        builder.mIsShowDateTag = this.isShowDateTag();
        return builder;
    }

    public static final class Builder {
        private ConferenceEntity mEntity;
        private long mStartTimeMills;
        private boolean mIsInstance;
        private String mStartDateFormat;
        private boolean mIsShowDateTag;

        /**
         * Private, so a Builder comes only from newBuilder or builder. Any value not set builds as
         * a null entity, zero millis, a null date string and false flags.
         */
        private Builder() {
        }

        public Builder entity(ConferenceEntity val) {
            mEntity = val;
            return this;
        }

        public Builder startTimeMills(long val) {
            mStartTimeMills = val;
            return this;
        }

        public Builder isInstance(boolean val) {
            mIsInstance = val;
            return this;
        }

        public Builder startDateFormat(String val) {
            mStartDateFormat = val;
            return this;
        }

        public Builder isShowDateTag(boolean val) {
            mIsShowDateTag = val;
            return this;
        }

        public MeetingListData build() {
            return new MeetingListData(this);
        }
    }
}
