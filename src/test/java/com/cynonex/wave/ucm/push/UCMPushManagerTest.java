/*
 * Checks that a push platform token is stored and then reaches the account registration. The push
 * server address, project code and secret are saved first, and the platform is reset as a logout
 * leaves it. UCMPushManager is then started and sent the SDK's connect-success message. Once the
 * token is saved, calls and chat must follow FCM, and a later login must write the token to nvram.
 */
package com.cynonex.wave.ucm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.push.sdk.PushSDK;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.jni.NvramJNI;
import com.cynonex.wave.ucm.ui.phone.model.RingNotificationManage;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push platform's token reaches the account registration. */
@RunWith(RobolectricTestRunner.class)
public class UCMPushManagerTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void platformTokenIsStoredAndRegisteredWithTheAccount() {
        Context context = RuntimeEnvironment.getApplication();
        // Saved before init, since init is started right after with no other setup.
        SharePreferenceUtil.setString(context, UCMPushManager.KEY_PUSH_SERVER, "https://" + support.server.address());
        SharePreferenceUtil.setString(context, UCMPushManager.KEY_PUSH_PROJECT_CODE, "wave");
        SharePreferenceUtil.setString(context, UCMPushManager.KEY_PUSH_PROJECT_SECRET, "push-secret");
        // Task.getResult reads the token without waiting and throws IllegalStateException if the
        // task has not completed.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // as a logout leaves it
        RingNotificationManage.instance().updatePlateForm(context, -1);

        UCMPushManager.init(context);
        // the SDK first checks that the platform is reachable; its answer comes back as this message
        PushSDK.newInstance().handleMessage(Message.obtain(null, PushSDK.WHAT_CONNECT_SUCCESS));

        // The token is saved only after the connect-success message has been handled, so the test
        // polls for it.
        assertTrue(LoginTestSupport.idleUntil(() -> token.equals(SharePreferenceUtil.getPushToken(context)), 30_000));
        // calls, chat notifications and the IM login follow the platform the token came from
        assertTrue(RingNotificationManage.instance().isFCMPush());
        assertTrue(MessageManager.instance(context).isFCM());
        // The login runs after the token is saved, so the registration it triggers can carry the
        // token.
        support.login();
        assertEquals(token, NvramJNI.nvramGet("gs_appid"));
        // Only the written value is checked here; the test does not show what "1" means.
        assertEquals("1", NvramJNI.nvramGet("pushkit"));
    }
}
