/*
 * Holds four boolean flags and an int account, filled through the nested Builder; every flag
 * starts true and the account starts 0, both in the Builder and in the object, so build() with no
 * setter calls gives exactly those defaults.
 */
package com.cynonex.chat.bean;

public class ChatAtParameter {
    public boolean isAccountUser = true;
    public boolean hasAtColor = true;
    public boolean enableClick = true;
    public boolean hasSession = true;
    public int account = 0;

    /**
     * Copies each Builder field once, so later Builder changes do not reach an object already
     * built; the copied fields stay public and can still be changed directly.
     */
    public ChatAtParameter(Builder builder) {
        isAccountUser = builder.isAccountUser;
        hasAtColor = builder.hasAtColor;
        enableClick = builder.enableClick;
        hasSession = builder.hasSession;
        account = builder.account;
    }

    public static class Builder {
        boolean isAccountUser = true;
        boolean hasAtColor = true;
        boolean enableClick = true;
        boolean hasSession = true;
        int account = 0;

        /**
         * Every setter returns the same Builder so calls chain, e.g. new
         * Builder().hasAtColor(false).account(1).build() gives hasAtColor false, account 1 and the
         * other three flags true.
         */
        public ChatAtParameter.Builder isAccountUser(boolean isAccountUser) {
            this.isAccountUser = isAccountUser;
            return this;
        }

        public ChatAtParameter.Builder hasAtColor(boolean hasAtColor) {
            this.hasAtColor = hasAtColor;
            return this;
        }

        public ChatAtParameter.Builder enableClick(boolean enableClick) {
            this.enableClick = enableClick;
            return this;
        }

        public ChatAtParameter.Builder hasSession(boolean hasSession) {
            this.hasSession = hasSession;
            return this;
        }

        public ChatAtParameter.Builder account(int account) {
            this.account = account;
            return this;
        }

        public ChatAtParameter build() {
            return new ChatAtParameter(this);
        }
    }
}
