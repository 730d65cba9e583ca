package com.cynonex.im.sdk.entity;

import android.text.Spannable;
import java.util.List;

public class MsgFavoriteList extends BaseResponse {
    private List<MsgFavoriteItem> msg;

    public List<MsgFavoriteItem> getMsg() {
        return msg;
    }

    public void setMsg(List<MsgFavoriteItem> msg) {
        this.msg = msg;
    }

    public static class MsgFavoriteItem extends HistoryMsg.MessageItem implements Cloneable {
        private long favoriteId;
        private long msgTime;
        private int remindStatus;
        private long remindTs;
        private int mark;
        private boolean collapse;

        @Override
        public MsgFavoriteItem clone() {
            try {
                return (MsgFavoriteItem) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        private transient Spannable collapseSpannable;

        public Spannable getCollapseSpannable() {
            return collapseSpannable;
        }

        public void setCollapseSpannable(Spannable collapseSpannable) {
            this.collapseSpannable = collapseSpannable;
        }

        public long getFavoriteId() {
            return favoriteId;
        }

        public void setFavoriteId(long favoriteId) {
            this.favoriteId = favoriteId;
        }

        public long getMsgTime() {
            return msgTime;
        }

        public void setMsgTime(long msgTime) {
            this.msgTime = msgTime;
        }

        public int getRemindStatus() {
            return remindStatus;
        }

        public void setRemindStatus(int remindStatus) {
            this.remindStatus = remindStatus;
        }

        public long getRemindTs() {
            return remindTs;
        }

        public void setRemindTs(long remindTs) {
            this.remindTs = remindTs;
        }

        public int getMark() {
            return mark;
        }

        public void setMark(int mark) {
            this.mark = mark;
        }

        public boolean isCollapse() {
            return collapse;
        }

        public void setCollapse(boolean collapse) {
            this.collapse = collapse;
        }
    }
}
