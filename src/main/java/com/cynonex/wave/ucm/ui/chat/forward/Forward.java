/*
 * Holds one forward action: what is forwarded, the contacts and sessions it goes to, and a message
 * left with it. The getters turn a null message into "" and null lists into empty ones.
 */
package com.cynonex.wave.ucm.ui.chat.forward;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;

import java.util.ArrayList;
import java.util.List;

public class Forward {
    ForwardExtra forwardExtra;
    List<UCMContactAccount> forwardContacts;
    List<IMSession> forwardSessions;
    String leaveMsg;

    public Forward(ForwardExtra forwardExtra, List<UCMContactAccount> forwardContacts, List<IMSession> forwardSessions, String leaveMsg) {
        this.leaveMsg = leaveMsg;
        this.forwardExtra = forwardExtra;
        this.forwardContacts = forwardContacts;
        this.forwardSessions = forwardSessions;
    }

    public String getLeaveMsg() {
        return leaveMsg == null ? "" : leaveMsg;
    }

    public ForwardExtra getForwardExtra() {
        return forwardExtra;
    }

    public List<UCMContactAccount> getForwardContacts() {
        // A fresh empty list is returned but not stored, so adding to it does not change this
        // Forward.
        return forwardContacts == null ? new ArrayList<>() : forwardContacts;
    }

    public List<IMSession> getForwardSessions() {
        return forwardSessions == null ? new ArrayList<>() : forwardSessions;
    }
}
