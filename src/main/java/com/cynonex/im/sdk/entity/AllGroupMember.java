/*
 * Response carrying a list of GroupMember records on top of the common response fields; the list
 * is stored and returned as given, so a null list stays null.
 */
package com.cynonex.im.sdk.entity;

import java.util.List;

public class AllGroupMember extends BaseResponse {
    private List<GroupMember> memberList;

    public List<GroupMember> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<GroupMember> memberList) {
        this.memberList = memberList;
    }

    /**
     * Static nested record with four fields; time is a bare long, and groupOwner is a boolean read
     * through isGroupOwner that is false unless set.
     */
    public static class GroupMember {
        private String account;
        private String extension;
        private long time;
        private boolean groupOwner;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public boolean isGroupOwner() {
            return groupOwner;
        }

        public void setGroupOwner(boolean groupOwner) {
            this.groupOwner = groupOwner;
        }
    }
}
