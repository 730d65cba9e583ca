/*
 * An IJoinMeetingView that does nothing: every setter and prompt is empty, isLoginLink reports
 * false, and isFromJoin keeps its default of false.
 */
package com.cynonex.wave.ucm.listener;

import com.cynonex.wave.ucm.bean.json.VersionInfo;

public class JoinMeetingViewImpl implements IJoinMeetingView {
    @Override
    public void setURL(String url) {

    }

    @Override
    public void setPassword(String str) {

    }

    @Override
    public void showLoginDialog() {

    }

    @Override
    public boolean isLoginLink() {
        return false;
    }

    @Override
    public void updateJoinBtn() {

    }

    @Override
    public void showUpdate(VersionInfo info) {

    }
}
