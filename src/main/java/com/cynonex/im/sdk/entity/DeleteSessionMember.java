/*
 * Response listing DeleteMemberList entries, each holding one account string.
 */
package com.cynonex.im.sdk.entity;

import java.util.List;

public class DeleteSessionMember extends BaseResponse {
    private List<DeleteMemberList> memberList;

    public List<DeleteMemberList> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<DeleteMemberList> memberList) {
        this.memberList = memberList;
    }

    /**
     * Despite the List in its name, this is a single entry with one account field; the outer class
     * holds the list.
     */
    public static class DeleteMemberList {
        private String account;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }
    }
}
