/*
 * Response listing MemberResult entries, each holding only an account string.
 */
package com.cynonex.im.sdk.entity;

import java.util.List;

public class ChangeSessionMember extends BaseResponse {
    private List<MemberResult> memberList;

    public List<MemberResult> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<MemberResult> memberList) {
        this.memberList = memberList;
    }

    /**
     * Holds just the account; it has the same shape as DeleteSessionMember.DeleteMemberList but is
     * a separate type.
     */
    public static class MemberResult {
        private String account;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }
    }
}
