package com.cynonex.wave.ucm.ui.welcome;

import static com.cynonex.wave.ucm.ui.UiTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.ui.login.LoginActivity;
import com.cynonex.wave.ucm.ui.meeting.JoinUrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void joinMeetingAndLoginButtonsOpenTheirScreens() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        activity.findViewById(R.id.join_meeting).performClick();
        assertEquals(JoinUrlActivity.class.getName(), nextStarted(activity));

        activity.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
    }
}
