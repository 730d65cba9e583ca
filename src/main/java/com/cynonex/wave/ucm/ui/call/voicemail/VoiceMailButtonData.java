package com.cynonex.wave.ucm.ui.call.voicemail;

/**
 * One action button of an expanded voicemail row: its icon and what it does.
 */
public class VoiceMailButtonData {
    private final int mIcon;
    private final VoiceMailButtonType mType;

    private VoiceMailButtonData(Builder builder) {
        mIcon = builder.mIcon;
        mType = builder.mType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getIcon() {
        return mIcon;
    }

    public VoiceMailButtonType getType() {
        return mType;
    }

    public static final class Builder {
        private int mIcon;
        private VoiceMailButtonType mType;

        private Builder() {
        }

        public Builder icon(int icon) {
            mIcon = icon;
            return this;
        }

        public Builder type(VoiceMailButtonType type) {
            mType = type;
            return this;
        }

        public VoiceMailButtonData build() {
            return new VoiceMailButtonData(this);
        }
    }
}
