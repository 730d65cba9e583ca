/*
 * Holds five public boolean flags that choose which kinds of accounts to leave out of a count. All
 * default to false. The flags are set on a Builder obtained from newBuilder(), and build() copies
 * them into a new rule. isFilter tells whether any filtering applies at all.
 */
package com.cynonex.wave.ucm.contact.component;

public class AccountCountRule {

    /**
     * 是否过滤掉禁用的wave账号
     */
    public boolean filterDisableWave = false;

    /**
     * 是否过滤掉禁用的联系人
     */
    public boolean filterDisableContact = false;

    /**
     * 是否过滤掉外部联系人
     */
    public boolean filterExternal = false;

    /**
     * 是否过滤掉本地联系人
     */
    public boolean filterPersonal = false;

    /**
     * 是否过滤ldap联系人
     */
    public boolean filterLdap = false;

    /**
     * Private, so outside code gets instances only through the builder-taking constructor.
     */
    private AccountCountRule() {

    }

    public AccountCountRule(AccountCountRule.Builder builder) {
        this.filterDisableWave = builder.filterDisableWave;
        this.filterDisableContact = builder.filterDisableContact;
        this.filterExternal = builder.filterExternal;
        this.filterPersonal = builder.filterPersonal;
        this.filterLdap = builder.filterLdap;
    }

    /**
     * True when at least one flag is set; for example, a rule with only filterLdap true returns
     * true, while a rule built with defaults returns false.
     */
    public boolean isFilter() {
        return filterDisableWave || filterDisableContact || filterExternal || filterLdap || filterPersonal;
    }

    public static AccountCountRule.Builder newBuilder() {
        return new AccountCountRule.Builder();
    }


    /**
     * Each setter returns the builder for chaining. build() copies the current values, so later
     * setter calls do not change a rule that has already been built.
     */
    public static class Builder {

        private boolean filterExternal = false;

        private boolean filterPersonal = false;

        private boolean filterLdap = false;

        private boolean filterDisableWave = false;

        private boolean filterDisableContact = false;

        public AccountCountRule.Builder filterExternal(boolean filterExternal) {
            this.filterExternal = filterExternal;
            return this;
        }

        public AccountCountRule.Builder filterPersonal(boolean filterPersonal) {
            this.filterPersonal = filterPersonal;
            return this;
        }

        public AccountCountRule.Builder filterLdap(boolean filterLdap) {
            this.filterLdap = filterLdap;
            return this;
        }

        public AccountCountRule.Builder filterDisableWave(boolean filterDisableWave) {
            this.filterDisableWave = filterDisableWave;
            return this;
        }

        public AccountCountRule.Builder filterDisableContact(boolean filterDisableContact) {
            this.filterDisableContact = filterDisableContact;
            return this;
        }


        public AccountCountRule build() {
            return new AccountCountRule(this);
        }

    }

}
