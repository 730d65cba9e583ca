/*
 * Holds one line's meeting state: the IPC numbers already recorded, whether its own user was host
 * at the last update, and whether the next update is the first of a meeting. The Builder supplies
 * a fresh ArrayList by default. builder() passes on the same list reference, so an instance built
 * from it shares and changes that list.
 */
package com.garnelio.statistics;

import java.util.ArrayList;
import java.util.List;

public class MeetingStaticsData {

    private List<MeetingIpcData> mDataList;
    private boolean mIsMeHost;
    private boolean mFirst;

    private MeetingStaticsData(Builder builder) {
        setDataList(builder.mDataList);
        setMeHost(builder.mIsMeHost);
        setFirst(builder.mFirst);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<MeetingIpcData> getDataList() {
        return mDataList;
    }

    public void setDataList(List<MeetingIpcData> dataList) {
        mDataList = dataList;
    }

    public boolean isMeHost() {
        return mIsMeHost;
    }

    public void setMeHost(boolean meHost) {
        mIsMeHost = meHost;
    }

    public boolean isFirst() {
        return mFirst;
    }

    public void setFirst(boolean first) {
        mFirst = first;
    }

    /**
     * Clears the list in place, clears host status and returns to the first-update state. The null
     * check covers a list set to null through setDataList or the builder.
     */
    public void onMeetingEnd() {
        if (mDataList != null) {
            mDataList.clear();
        }
        mIsMeHost = false;
        mFirst = true;
    }

    public Builder builder() {
        return newBuilder()
                .dataList(getDataList())
                .isMeHost(isMeHost())
                .first(isFirst());
    }

    public static final class Builder {
        /**
         * Each new Builder creates its own list, so instances built from separate builders never
         * share one.
         */
        private List<MeetingIpcData> mDataList = new ArrayList<>();
        private boolean mIsMeHost;
        private boolean mFirst;

        private Builder() {
        }

        public Builder dataList(List<MeetingIpcData> dataList) {
            mDataList = dataList;
            return this;
        }

        public Builder isMeHost(boolean isMeHost) {
            mIsMeHost = isMeHost;
            return this;
        }

        public Builder first(boolean first) {
            mFirst = first;
            return this;
        }

        public MeetingStaticsData build() {
            return new MeetingStaticsData(this);
        }
    }
}
