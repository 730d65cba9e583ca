package com.cynonex.wave.ucm.ui.phone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.garnelio.phone.CallTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The ringing screen names the caller: a call whose network display name is empty takes the name
 * of the company directory's account with that number.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UCMRingingViewTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        support.server.addUser("bob", "secret-2", "1002", "Bob");
    }

    @After
    public void tearDown() {
        CallTestSupport.endCalls();
        support.stop();
    }

    @Test
    public void callWithoutADisplayNameShowsTheDirectoryName() {
        UiTestSupport.openHome(support.login());
        assertTrue("the directory did not load", LoginTestSupport.idleUntil(
                () -> ContactCache.newCache().findContactByFilteredMap("1002", 2, true) != null, 30_000));
        CallTestSupport.incomingCall("1002", "");
        Intent intent = CallTestSupport.startedCallScreen();
        assertNotNull("the call screen was not started", intent);
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, intent).setup().visible().get();
        TextView name = activity.findViewById(R.id.ring_name);
        assertTrue("ring_name: " + name.getText(),
                LoginTestSupport.idleUntil(() -> "Bob (1002)".equals(name.getText().toString()), 30_000));
    }
}
