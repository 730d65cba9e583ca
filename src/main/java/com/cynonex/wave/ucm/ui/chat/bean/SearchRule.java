/*
 * Collects the boolean switches that a search reads to choose its sources and matching modes. The
 * switches are set through a fluent Builder whose setters each return the builder, so calls can be
 * chained. build copies all sixteen switches into a new SearchRule. searchUCMAccount is the only
 * switch that defaults to true; the rest default to false. The fields are public and not final, so
 * a built rule can still be changed afterwards.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

public class SearchRule {
    public boolean searchPersonalContactCompany;
    public boolean searchPhoneContactCompany;
    public boolean searchUCMAccount;
    public boolean searchLdapAccount;
    public boolean searchPhoneContact;
    public boolean searchChatSession;
    public boolean searchPersonalContact;
    public boolean searchMeetingNumber;
    public boolean searchMultiNumbers;
    public boolean searchShowAllNumbers;
    public boolean searchNoNumber;
    public boolean searchEmail;
    public boolean searchT9Rule;
    public boolean searchLivechatTransfer;
    public boolean searchLivechatSession;
    public boolean searchPhoneMultiNumbers;   // 是否搜索本地通讯录所有设置的号码

    /**
     * The constructor is private, so rules come only from Builder.build. Each field is copied by
     * value, so later changes to the builder do not reach an existing rule.
     */
    private SearchRule(Builder builder) {
        searchUCMAccount = builder.searchUCMAccount;
        searchLdapAccount = builder.searchLdapAccount;
        searchPhoneContact = builder.searchPhoneContact;
        searchChatSession = builder.searchChatSession;
        searchPersonalContact = builder.searchPersonalContact;
        searchMeetingNumber = builder.searchMeetingNumber;
        searchMultiNumbers = builder.searchMultiNumbers;
        searchShowAllNumbers = builder.searchShowAllNumbers;
        searchT9Rule = builder.searchT9Rule;
        searchNoNumber = builder.searchNoNumber;
        searchLivechatTransfer = builder.searchLivechatTransfer;
        searchLivechatSession = builder.searchLivechatSession;
        searchPhoneMultiNumbers = builder.searchPhoneMultiNumbers;
        searchPhoneContactCompany = builder.searchPhoneContactCompany;
        searchPersonalContactCompany = builder.searchPersonalContactCompany;
        searchEmail = builder.searchEmail;
    }

    /**
     * Returns a new builder holding the defaults. Each call is independent of any builder handed
     * out before.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The fields are protected so that subclasses can read or preset them. Calling a setter twice
     * keeps the last value.
     */
    public static class Builder {
        /**
         * These five fields have no initializer and so start false, the same as the explicitly
         * false fields below.
         */
        protected boolean searchPersonalContactCompany;
        protected boolean searchPhoneContactCompany;
        protected boolean searchT9Rule;
        protected boolean searchNoNumber;
        protected boolean searchEmail;
        /**
         * This is the only switch that starts true. A caller that must leave this source out has
         * to call searchUCMAccount(false).
         */
        protected boolean searchUCMAccount = true;
        protected boolean searchLdapAccount = false;
        protected boolean searchPhoneContact = false;
        protected boolean searchChatSession = false;
        protected boolean searchPersonalContact = false;
        protected boolean searchMeetingNumber = false;
        protected boolean searchMultiNumbers = false;
        protected boolean searchShowAllNumbers = false;
        protected boolean searchLivechatTransfer = false;
        protected boolean searchLivechatSession = false;
        protected boolean searchPhoneMultiNumbers = false;

        public Builder searchUCMAccount(boolean searchUCMAccount) {
            this.searchUCMAccount = searchUCMAccount;
            return this;
        }

        public Builder searchLdapAccount(boolean searchLdapAccount) {
            this.searchLdapAccount = searchLdapAccount;
            return this;
        }

        public Builder searchPhoneContact(boolean searchPhoneContact) {
            this.searchPhoneContact = searchPhoneContact;
            return this;
        }

        public Builder searchChatSession(boolean searchChatSession) {
            this.searchChatSession = searchChatSession;
            return this;
        }

        public Builder searchPersonalContact(boolean searchPersonalContact) {
            this.searchPersonalContact = searchPersonalContact;
            return this;
        }

        public Builder searchMeetingNumber(boolean searchMeetingNumber) {
            this.searchMeetingNumber = searchMeetingNumber;
            return this;
        }

        public Builder searchMultiNumbers(boolean searchMultiNumbers) {
            this.searchMultiNumbers = searchMultiNumbers;
            return this;
        }

        public Builder searchShowAllNumbers(boolean searchShowAllNumbers) {
            this.searchShowAllNumbers = searchShowAllNumbers;
            return this;
        }

        public Builder searchT9Rule(boolean searchT9Rule) {
            this.searchT9Rule = searchT9Rule;
            return this;
        }

        public Builder searchNoNumber(boolean searchNoNumber) {
            this.searchNoNumber = searchNoNumber;
            return this;
        }

        public Builder searchLivechatTransfer(boolean searchLivechatTransfer) {
            this.searchLivechatTransfer = searchLivechatTransfer;
            return this;
        }

        public Builder searchLivechatSession(boolean searchLivechatSession) {
            this.searchLivechatSession = searchLivechatSession;
            return this;
        }

        /**
         * These three setters carry a "set" prefix, unlike the others, but they still return the
         * builder for chaining.
         */
        public Builder setSearchPhoneMultiNumbers(boolean searchPhoneMultiNumbers) {
            this.searchPhoneMultiNumbers = searchPhoneMultiNumbers;
            return this;
        }

        public Builder setSearchPersonalContactCompany(boolean searchPersonalContactCompany) {
            this.searchPersonalContactCompany = searchPersonalContactCompany;
            return this;
        }

        public Builder setSearchPhoneContactCompany(boolean searchPhoneContactCompany) {
            this.searchPhoneContactCompany = searchPhoneContactCompany;
            return this;
        }

        public Builder searchEmail(boolean searchEmail) {
            this.searchEmail = searchEmail;
            return this;
        }

        /**
         * The builder can be reused: calling build again after more setter calls gives a second,
         * separate rule.
         */
        public SearchRule build() {
            return new SearchRule(this);
        }
    }
}
