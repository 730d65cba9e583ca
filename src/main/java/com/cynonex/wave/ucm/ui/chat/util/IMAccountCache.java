/*
 * Holds the current IM account number, line number and anonymous flag in one shared instance.
 * init() resets all three to false and 0, and setupAccount stores the account and line together.
 */
package com.cynonex.wave.ucm.ui.chat.util;

public class IMAccountCache {
    private static final String TAG = "IMAccountCache";
    private static volatile IMAccountCache newCache;

    private boolean isAnonymousAccount = false;
    private int imAccount = 0;
    private int lineAccount = 0;

    public static IMAccountCache newCache() {
        if (newCache == null) {
            synchronized (IMAccountCache.class) {
                if (newCache == null) {
                    newCache = new IMAccountCache();
                }
            }
        }
        return newCache;
    }

    public void init() {
        isAnonymousAccount = false;
        imAccount = 0;
        lineAccount = 0;
    }

    public boolean isAnonymousAccount() {
        return isAnonymousAccount;
    }

    /**
     * Account 0 always counts as not anonymous. Any other account gets the single shared flag,
     * whatever its number.
     */
    public boolean isAnonymousAccount(int account) {
        if (account == 0) {
            return false;
        }
        return isAnonymousAccount;
    }

    public void setAnonymousAccount(boolean anonymousAccount) {
        isAnonymousAccount = anonymousAccount;
    }

    public int getImAccount() {
        return imAccount;
    }

    public int getLineAccount() {
        return lineAccount;
    }

    public void setupAccount(int account, int line) {
        imAccount = account;
        lineAccount = line;
    }
}
