package com.cynonex.im.sdk.entity;

/**
 * One member of a create/add/delete member request.
 */
public class MemberList {
    private String account;

    public MemberList(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
