/*
 * Checks that CreateCallActivity, started by an assistant's intent while no session cookie is
 * stored, forwards the call request to WelcomeActivity and finishes itself.
 */
package com.cynonex.wave.ucm.ui.voiceassistanct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.ui.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateCallActivityTest {

    /** Before login an assistant's call request lands on the welcome screen with its extras. */
    @Test
    public void assistantCallBeforeLoginGoesToWelcomeWithTheRequest() {
        // No stored session: the app keeps its first Application for the whole JVM, so clear both.
        SharePreferenceUtil.setUCMCookie(UCMConfig.instance().getAppContext(), "");
        SharePreferenceUtil.setUCMCookie(RuntimeEnvironment.getApplication(), "");
        Intent assistant = new Intent().putExtra("telephone", "1002").putExtra("callFormat", "Video");
        // setup() runs create, start and resume, so whatever the activity starts in those
        // callbacks is already queued when get() returns.
        CreateCallActivity activity = Robolectric.buildActivity(CreateCallActivity.class, assistant).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The forwarded intent must carry the assistant's telephone and callFormat extras
        // unchanged, plus a voiceType of 0.
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("voiceType", -1));
        assertEquals("1002", next.getStringExtra("telephone"));
        assertEquals("Video", next.getStringExtra("callFormat"));
        // isFinishing confirms the activity called finish after forwarding the request.
        assertTrue(activity.isFinishing());
    }
}
