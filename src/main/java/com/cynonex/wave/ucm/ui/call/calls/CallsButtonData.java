/*
 * Describes one action button of an expanded call-history row. newBuilder gives an empty Builder,
 * icon and type are set by chaining, and build copies both into an object that cannot change
 * afterwards.
 */
package com.cynonex.wave.ucm.ui.call.calls;

/**
 * One action button of an expanded call-history row: its icon and what it does.
 */
public class CallsButtonData {
    private final int mIcon;
    private final CallsButtonType mType;

    private CallsButtonData(Builder builder) {
        mIcon = builder.mIcon;
        mType = builder.mType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getIcon() {
        return mIcon;
    }

    public CallsButtonType getType() {
        return mType;
    }

    public static final class Builder {
        private int mIcon;
        private CallsButtonType mType;

        private Builder() {
        }

        public Builder icon(int icon) {
            mIcon = icon;
            return this;
        }

        public Builder type(CallsButtonType type) {
            mType = type;
            return this;
        }

        /**
         * Fields left unset stay at 0 for the icon and null for the type.
         */
        public CallsButtonData build() {
            return new CallsButtonData(this);
        }
    }
}
