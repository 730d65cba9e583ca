/*
 * Holds a list of SoundChannelData with a flag for showing a Bluetooth permission prompt, created
 * through the same builder pattern as SoundChannelData.
 */
package com.cynonex.wave.ucm.bean;

import java.util.List;

public class SoundChannelListData {

    private List<SoundChannelData> mDataList;
    private boolean mShowBtPermission;

    private SoundChannelListData(Builder builder) {
        setDataList(builder.mDataList);
        setShowBtPermission(builder.mShowBtPermission);
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public List<SoundChannelData> getDataList() {
        return mDataList;
    }

    public void setDataList(List<SoundChannelData> dataList) {
        mDataList = dataList;
    }

    public boolean isShowBtPermission() {
        return mShowBtPermission;
    }

    public void setShowBtPermission(boolean showBtPermission) {
        mShowBtPermission = showBtPermission;
    }

    /**
     * Copies the list reference, not its elements, so a list mutated through the new builder's
     * result is the same list this object holds.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mDataList = getDataList();
        builder.mShowBtPermission = isShowBtPermission();
        return builder;
    }

    public static final class Builder {
        private List<SoundChannelData> mDataList;
        private boolean mShowBtPermission;

        private Builder() {
        }

        public Builder dataList(List<SoundChannelData> val) {
            mDataList = val;
            return this;
        }

        public Builder showBtPermission(boolean val) {
            mShowBtPermission = val;
            return this;
        }

        /**
         * Unset values leave the list null and the flag false.
         */
        public SoundChannelListData build() {
            return new SoundChannelListData(this);
        }
    }
}
