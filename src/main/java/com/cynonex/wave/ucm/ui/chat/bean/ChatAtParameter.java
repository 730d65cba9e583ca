/*
 * Builds a value object of display flags plus an int account through the nested Builder. Each
 * Builder setter returns the builder itself, so calls can be chained before build. build copies
 * every field into public, mutable fields. Fields left unset take the builder's defaults, not
 * Java's zero values.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

public class ChatAtParameter {

    public boolean isAccountUser;
    public boolean hasAtColor;
    public boolean enableClick;
    public boolean hasSession;
    public int account;
    public boolean isFixedMsg;
    public boolean ignoreAtEffect;

    /**
     * The constructor is public, so it can take any Builder directly. Values are copied at that
     * moment, so later changes to the builder don't reach an object already built.
     */
    public ChatAtParameter(Builder builder) {
        this.isAccountUser = builder.isAccountUser;
        this.hasAtColor = builder.hasAtColor;
        this.enableClick = builder.enableClick;
        this.hasSession = builder.hasSession;
        this.account = builder.account;
        this.isFixedMsg = builder.isFixedMsg;
        this.ignoreAtEffect = builder.ignoreAtEffect;
    }

    /**
     * Defaults are true for isAccountUser, hasAtColor, enableClick and hasSession, false for
     * isFixedMsg and ignoreAtEffect, and 0 for account. For example, new Builder().build() gives
     * enableClick true and isFixedMsg false.
     */
    public static class Builder {
        boolean isAccountUser = true;
        boolean hasAtColor = true;
        boolean enableClick = true;
        boolean hasSession = true;
        boolean isFixedMsg = false;
        boolean ignoreAtEffect = false;
        int account = 0;

        public Builder isAccountUser(boolean isAccountUser) {
            this.isAccountUser = isAccountUser;
            return this;
        }

        public Builder hasAtColor(boolean hasAtColor) {
            this.hasAtColor = hasAtColor;
            return this;
        }

        public Builder enableClick(boolean enableClick) {
            this.enableClick = enableClick;
            return this;
        }

        public Builder hasSession(boolean hasSession) {
            this.hasSession = hasSession;
            return this;
        }

        public Builder account(int account) {
            this.account = account;
            return this;
        }

        public Builder fixedMsg(boolean fixedMsg) {
            this.isFixedMsg = fixedMsg;
            return this;
        }

        public Builder ignoreAtEffect(boolean ignoreAtEffect) {
            this.ignoreAtEffect = ignoreAtEffect;
            return this;
        }

        public ChatAtParameter build() {
            return new ChatAtParameter(this);
        }
    }
}
