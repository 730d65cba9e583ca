/*
 * Carries selection counts for the key list, a total count and a main count, plus a
 * continue-from-top flag, and is built through a nested Builder. builder() copies the three values
 * back into a Builder so an altered copy can be built.
 */
package com.cynonex.wave.ucm.ui.vpk.mainlist;

public class VpkNumberData {
    private int mSelectCount;
    private int mSelectMainCount;
    private boolean mContinueFromTop;

    public static Builder newBuilder() {
        return new Builder();
    }

    private VpkNumberData(Builder builder) {
        setSelectCount(builder.mSelectCount);
        setSelectMainCount(builder.mSelectMainCount);
        setContinueFromTop(builder.mContinueFromTop);
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    public void setSelectCount(int selectCount) {
        mSelectCount = selectCount;
    }

    public int getSelectMainCount() {
        return mSelectMainCount;
    }

    public void setSelectMainCount(int selectMainCount) {
        mSelectMainCount = selectMainCount;
    }

    /**
     * Shortcut that sets only the total count, leaving the main count at 0 and the flag false.
     */
    public VpkNumberData(int selectCount) {
        mSelectCount = selectCount;
    }

    public boolean isContinueFromTop() {
        return mContinueFromTop;
    }

    public void setContinueFromTop(boolean continueFromTop) {
        mContinueFromTop = continueFromTop;
    }

    public Builder builder() {
        Builder builder = new Builder();
        builder.mSelectCount = getSelectCount();
        builder.mSelectMainCount = getSelectMainCount();
        builder.mContinueFromTop = isContinueFromTop();
        return builder;
    }

    /**
     * Values default to 0 and false unless set, so build() with no calls gives an empty selection.
     */
    public static final class Builder {
        private int mSelectCount;
        private int mSelectMainCount;
        private boolean mContinueFromTop;

        private Builder() {
        }

        public Builder selectCount(int val) {
            mSelectCount = val;
            return this;
        }

        public Builder selectMainCount(int val) {
            mSelectMainCount = val;
            return this;
        }

        public Builder continueFromTop(boolean val) {
            mContinueFromTop = val;
            return this;
        }

        public VpkNumberData build() {
            return new VpkNumberData(this);
        }
    }
}
