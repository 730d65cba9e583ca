/*
 * A single callback asking the implementer to show the invite-stranger view; it does not extend
 * IListener.
 */
package com.cynonex.wave.ucm.listener;

public interface IShowMeetingInviteStrangerCallback {
    void showInviteStrangerView();
}
