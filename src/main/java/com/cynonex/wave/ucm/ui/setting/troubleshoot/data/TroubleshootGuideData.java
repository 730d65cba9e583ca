/*
 * Describes one guide entry of a troubleshooting result: detail text, a button label, whether the
 * button shows, an action id and a second action value. Entries are built through the nested
 * Builder, and builder() turns an entry back into one; all fields stay settable afterwards.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot.data;

public class TroubleshootGuideData {
    private String mDetail;
    private String mButtonName;
    private boolean mShowButton;
    private int mActionId;
    private int mDefAction;

    private TroubleshootGuideData(Builder builder) {
        setDetail(builder.mDetail);
        setButtonName(builder.mButtonName);
        setShowButton(builder.mShowButton);
        setActionId(builder.mActionId);
        setDefAction(builder.mDefAction);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getDetail() {
        return mDetail;
    }

    public void setDetail(String detail) {
        this.mDetail = detail;
    }

    public String getButtonName() {
        return mButtonName;
    }

    public void setButtonName(String buttonName) {
        this.mButtonName = buttonName;
    }

    public boolean isShowButton() {
        return mShowButton;
    }

    public void setShowButton(boolean showButton) {
        this.mShowButton = showButton;
    }

    public int getActionId() {
        return mActionId;
    }

    public void setActionId(int actionId) {
        this.mActionId = actionId;
    }

    public int getDefAction() {
        return mDefAction;
    }

    public void setDefAction(int defAction) {
        this.mDefAction = defAction;
    }

    /**
     * Calls buttonName() before showButton() because buttonName() forces the flag to true. The
     * showButton() call that follows then restores this entry's own flag, so a hidden button stays
     * hidden in the copy even when a label is set.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.detail(getDetail());
        builder.buttonName(getButtonName());
        builder.showButton(isShowButton());
        builder.actionId(getActionId());
        builder.defAction(getDefAction());
        return builder;
    }

    public static final class Builder {
        private String mDetail;
        private String mButtonName;
        /**
         * Defaults: no button shown, action id -1, second action value 0, and null strings.
         */
        private boolean mShowButton = false;
        private int mActionId = -1;
        private int mDefAction;

        private Builder() {
        }

        public Builder detail(String val) {
            mDetail = val;
            return this;
        }

        public Builder buttonName(String val) {
            // Setting a label also turns the button on, so call order matters. buttonName("OK")
            // followed by showButton(false) leaves the flag false, while the reverse order leaves
            // it true.
            mShowButton = true;
            mButtonName = val;
            return this;
        }

        public Builder showButton(boolean val) {
            mShowButton = val;
            return this;
        }

        public Builder actionId(int val) {
            mActionId = val;
            return this;
        }

        public Builder defAction(int val) {
            mDefAction = val;
            return this;
        }

        public TroubleshootGuideData build() {
            return new TroubleshootGuideData(this);
        }
    }
}
