/*
 * Holds a BLF entry as a number, an account id and a display name, and round-trips number and
 * account through one string: toString joins them with a separator and fromString splits such a
 * string back into this instance. Equality and hashing use number and account only, so name plays
 * no part in set or map lookups.
 */
package com.garnelio.blf.entity;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wave.ucm.account.AccountManager;

public class BlfInfo {
    private static final String ACCOUNT_NUMBER_SEPERATE = "@#&$%";
    /**
     * The same separator with each symbol escaped, because String.split takes a regular expression
     * in which $ is special.
     */
    private static final String ACCOUNT_NUMBER_SEPERATE_SPLIT = "\\@\\#\\&\\$\\%";

    public BlfInfo() {
        accountId = -1;
    }

    public BlfInfo(int accountId, String name, String number) {
        this.accountId = accountId;
        // An empty or null name falls back to the number for display.
        this.name = TextUtils.isEmpty(name) ? number : name;
        this.number = number;
    }

    public BlfInfo(int accountId, String number) {
        this.accountId = accountId;
        this.number = number;
    }

    public String name;
    public String number;
    public int accountId;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BlfInfo) {
            BlfInfo blfInfo = (BlfInfo) obj;
            if (number == null) {
                return super.equals(obj);
            }
            return number.equals(blfInfo.number) && accountId == blfInfo.accountId;
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        if (number == null) {
            return super.hashCode();
        }
        return 31 * number.hashCode() + accountId;
    }

    @Override
    public String toString() {
        return number + ACCOUNT_NUMBER_SEPERATE + accountId;
    }

    public BlfInfo fromString(Context context, String string) {
        if (!TextUtils.isEmpty(string)) {
            // For "1001@#&$%2" this gives ["1001", "2"], so number becomes 1001 and accountId 2; a
            // non-numeric id uses the default account, and a string without exactly two parts is
            // kept whole as number with the default account. Empty input leaves the instance
            // unchanged.
            String[] strings = string.split(ACCOUNT_NUMBER_SEPERATE_SPLIT);
            if (strings.length == 2) {
                int account = -1;
                try {
                    account = Integer.parseInt(strings[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    account = AccountManager.instance().getDefaultAccountID(context, -1);
                }
                accountId = account;
                number = strings[0];
            } else {
                accountId = AccountManager.instance().getDefaultAccountID(context, -1);
                number = string;
            }
        }
        return this;
    }
}
