/*
 * Keeps one lazily created shared instance that holds the meeting screen's intent and bundle.
 * MeetingDetailActivity stores its launch intent here so that other code can read it without
 * passing it along.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Intent;
import android.os.Bundle;

public class MeetingComponent {

    private static MeetingComponent mMeetingComponent;
    private Intent mIntent;
    private Bundle mBundle;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so stored
     * values stay until they are overwritten.
     */
    public static MeetingComponent instance() {
        if (mMeetingComponent == null) {
            mMeetingComponent = new MeetingComponent();
        }
        return mMeetingComponent;
    }

    public void setIntent(Intent intent) {
        this.mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setBundle(Bundle bundle) {
        this.mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
