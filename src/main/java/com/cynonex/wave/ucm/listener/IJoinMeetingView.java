package com.cynonex.wave.ucm.listener;

import com.cynonex.wave.ucm.bean.json.VersionInfo;

/**
 * View contract for joining a meeting by link and password.
 */
public interface IJoinMeetingView {

    /**
     * Set the meeting login to view the meeting URL under the link
     */
    void setURL(String url);

    /**
     * Set the meeting login to view the password in the meeting under the link
     */
    void setPassword(String str);

    /**
     * Prompt dialog box to enter a meeting link and password
     */
    void showLoginDialog();

    /**
     * It is determined whether meeting joining is in progress
     *
     * @return
     */
    boolean isLoginLink();

    /**
     * Enable activation adding meetings
     */
    void updateJoinBtn();

    /**
     * Prompt software update
     */
    void showUpdate(VersionInfo info);

    /***
     * Get whether it is a view entering a meeting link
     * @return boolean
     */
    default boolean isFromJoin() {
        // Views that do not override this report that they were not opened from a join link.
        return false;
    }

}
