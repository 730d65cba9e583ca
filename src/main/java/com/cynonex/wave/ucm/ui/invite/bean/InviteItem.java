package com.cynonex.wave.ucm.ui.invite.bean;

import com.cynonex.wave.ucm.ui.invite.component.bean.LineInviteInfo;

/**
 * One row of the invite main list: a source to pick contacts from (favourites, phone contacts,
 * e-mail, ...), a call line to merge, or a divider. type says which source; viewType says how the
 * row is drawn (1 main, 2 divider, 3 call line).
 */
public class InviteItem {
    private String name;
    private int imageRes;
    private int type;
    private int viewType = 1;
    private String callerNumber;
    private LineInviteInfo inviteInfo;

    public InviteItem() {
    }

    public InviteItem(String name, int imageRes, int type) {
        this.name = name;
        this.imageRes = imageRes;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getType() {
        return type;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public LineInviteInfo getInviteInfo() {
        return inviteInfo;
    }

    public void setInviteInfo(LineInviteInfo inviteInfo) {
        this.inviteInfo = inviteInfo;
    }
}
