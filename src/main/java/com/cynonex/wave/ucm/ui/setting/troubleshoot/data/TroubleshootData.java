/*
 * Holds one troubleshooting result as mutable fields: a status code, a success flag, item type,
 * type and subtype codes, a problem count, a list of guide entries and a guide-button flag.
 * Instances are created only through the nested Builder, which newBuilder() returns. build()
 * passes the builder to the private constructor, and that constructor copies each value through
 * the public setters. builder() works in the other direction: it seeds a fresh Builder from the
 * current values so that a changed copy can be built.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.data;

import java.util.ArrayList;
import java.util.List;

public class TroubleshootData {

    private int mStatus;
    private boolean mSuccess;
    private int mItemType;
    private int mType;
    private int mSubType;
    private int mProblemCount;
    private boolean mGuideButtonEnabled;
    /**
     * The object built from a Builder holds that builder's own ArrayList, so addGuide or guideList
     * calls made on the same builder after build() also change this list.
     */
    private List<TroubleshootGuideData> mGuideList;

    private TroubleshootData(Builder builder) {
        setStatus(builder.mStatus);
        setSuccess(builder.mSuccess);
        setItemType(builder.mItemType);
        setType(builder.mType);
        setSubType(builder.mSubType);
        setProblemCount(builder.mProblemCount);
        setGuideList(builder.mGuideList);
        setGuideButtonEnabled(builder.mGuideButtonEnabled);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        this.mSuccess = success;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getSubType() {
        return mSubType;
    }

    public void setSubType(int subType) {
        this.mSubType = subType;
    }

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int itemType) {
        this.mItemType = itemType;
    }

    public void setProblemCount(int problemCount) {
        this.mProblemCount = problemCount;
    }

    public int getProblemCount() {
        return mProblemCount;
    }

    public List<TroubleshootGuideData> getGuideList() {
        return mGuideList;
    }

    public void setGuideList(List<TroubleshootGuideData> guideList) {
        this.mGuideList = guideList;
    }

    public boolean isGuideButtonEnabled() {
        return mGuideButtonEnabled;
    }

    public void setGuideButtonEnabled(boolean guideButtonEnabled) {
        this.mGuideButtonEnabled = guideButtonEnabled;
    }

    /**
     * Copies each scalar through the builder's fluent methods. The guide list field is assigned
     * directly instead of through guideList(), so the returned builder and this object share one
     * list, and addGuide on the builder also changes this object's list. If setGuideList(null) was
     * called earlier, the builder receives null.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.status(getStatus());
        builder.success(isSuccess());
        builder.itemType(getItemType());
        builder.type(getType());
        builder.subType(getSubType());
        builder.problemCount(getProblemCount());
        builder.mGuideList = getGuideList();
        builder.guideButtonEnabled(isGuideButtonEnabled());
        return builder;
    }

    public static final class Builder {
        private int mStatus;
        private boolean mSuccess;
        /**
         * Defaults when nothing is set: item type 1, type and subtype -1, status and problem count
         * 0, both flags false, and an empty guide list rather than null.
         */
        private int mItemType = 1;
        private int mType = -1;
        private int mSubType = -1;
        private int mProblemCount;
        private boolean mGuideButtonEnabled;
        private List<TroubleshootGuideData> mGuideList = new ArrayList<>();

        private Builder() {
        }

        public Builder status(int val) {
            mStatus = val;
            return this;
        }

        public Builder success(boolean val) {
            mSuccess = val;
            return this;
        }

        public Builder itemType(int val) {
            mItemType = val;
            return this;
        }

        public Builder type(int val) {
            mType = val;
            return this;
        }

        public Builder subType(int val) {
            mSubType = val;
            return this;
        }

        public Builder problemCount(int val) {
            mProblemCount = val;
            return this;
        }

        /**
         * Replaces the contents, not the reference, and treats null as an empty list. Because
         * clear() runs before addAll(), passing the very list this builder holds leaves it empty.
         * That happens, for example, with getGuideList() from the object this builder came from.
         */
        public Builder guideList(List<TroubleshootGuideData> val) {
            mGuideList.clear();
            if (val != null) {
                mGuideList.addAll(val);
            }
            return this;
        }

        public Builder guideButtonEnabled(boolean val) {
            mGuideButtonEnabled = val;
            return this;
        }

        /**
         * Appends with no null check, so a null entry is stored as given; entries keep insertion
         * order.
         */
        public Builder addGuide(TroubleshootGuideData guideData) {
            mGuideList.add(guideData);
            return this;
        }

        public TroubleshootData build() {
            return new TroubleshootData(this);
        }
    }
}
