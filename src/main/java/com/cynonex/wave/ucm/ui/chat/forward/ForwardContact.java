/*
 * Pairs a list of session ids with a list of user ids. Setters accept null, and a getter then
 * returns a new empty list on each call that is not kept, so anything added to it is lost.
 */
package com.cynonex.wave.ucm.ui.chat.forward;

import java.util.ArrayList;

public class ForwardContact {
    ArrayList<Long> sessionIds;
    ArrayList<Long> userIds;

    public ForwardContact(ArrayList<Long> sessionIds, ArrayList<Long> userIds) {
        this.sessionIds = sessionIds;
        this.userIds = userIds;
    }

    public ArrayList<Long> getSessionIds() {
        return sessionIds == null ? new ArrayList<>() : sessionIds;
    }

    public void setSessionIds(ArrayList<Long> sessionIds) {
        this.sessionIds = sessionIds;
    }

    public ArrayList<Long> getUserIds() {
        return userIds == null ? new ArrayList<>() : userIds;
    }

    public void setUserIds(ArrayList<Long> userIds) {
        this.userIds = userIds;
    }
}
