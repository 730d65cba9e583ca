/*
 * Holds the outcome of a dial-plan check: whether the number may be dialled, whether it was
 * replaced, and the DTMF replacement string. Objects are made through Builder, and builder()
 * copies the current values into a new builder so a changed copy can be built.
 */
package com.cynonex.wave.ucm.ui.call;

/**
 * 判断是否可以拨号的结果对象
 *
 */
public class DailPlanResult {

    /**
     * 是否可以拨打电话
     */
    private boolean mAllowDialOut;
    /**
     * 号码是否进行了替换
     */
    private boolean mReplaced;
    /**
     * 需要替换的 dtmf
     */
    private String mDtmfReplaced;

    /**
     * Copies the builder's fields through the setters, so unset fields stay false, false and null.
     */
    private DailPlanResult(Builder builder){
        setAllowDialOut(builder.mAllowDialOut);
        setReplaced(builder.mReplaced);
        setDtmfReplaced(builder.mDtmfReplaced);
    }

    public static Builder newBuilder(){
        return new Builder();
    }

    public boolean isAllowDialOut() {
        return mAllowDialOut;
    }

    public void setAllowDialOut(boolean mAllowDialOut) {
        this.mAllowDialOut = mAllowDialOut;
    }

    public boolean isReplaced() {
        return mReplaced;
    }

    public void setReplaced(boolean mReplaced) {
        this.mReplaced = mReplaced;
    }

    public String getDtmfReplaced() {
        return mDtmfReplaced;
    }

    public void setDtmfReplaced(String mDtmfReplaced) {
        this.mDtmfReplaced = mDtmfReplaced;
    }

    /**
     * Returns a separate builder, so changes made to it leave this object as it is.
     */
    public Builder builder(){
        Builder builder = new Builder();
        builder.mAllowDialOut = isAllowDialOut();
        builder.mReplaced = isReplaced();
        builder.mDtmfReplaced = getDtmfReplaced();
        return builder;
    }

    /**
     * The private constructor means a builder can only be had from newBuilder or builder().
     */
    public static final class Builder{
        /**
         * 是否可以拨打电话
         */
        private boolean mAllowDialOut;
        /**
         * 号码是否进行了替换
         */
        private boolean mReplaced;
        /**
         * 需要替换的 dtmf
         */
        private String mDtmfReplaced;

        private Builder(){

        }

        public Builder allowDialOut(boolean allowDialOut){
            mAllowDialOut = allowDialOut;
            return this;
        }

        public Builder replaced(boolean replaced){
            mReplaced = replaced;
            return this;
        }

        public Builder dtmfReplaced(String dtmfReplaced){
            mDtmfReplaced = dtmfReplaced;
            return this;
        }

        public DailPlanResult build(){
            // Each call makes a new object, so one builder can produce several results.
            return new DailPlanResult(this);
        }

    }
}
