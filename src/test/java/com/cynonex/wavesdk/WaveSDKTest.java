package com.cynonex.wavesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wavesdk.bean.WaveCancelMeetingParams;
import com.cynonex.wavesdk.bean.WaveLoginParams;
import com.cynonex.wavesdk.bean.WaveMeeting;
import com.cynonex.wavesdk.bean.WaveMeetingNowParams;
import com.cynonex.wavesdk.bean.WaveScheduleMeetingList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** What a host app does through WaveSDK's public methods, against the UC server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WaveSDKTest {

    private static final long WAIT_MS = 40_000;

    private LoginTestSupport support;
    private final WaveSDK sdk = WaveSDK.instance();

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // a host app's own Application leaves the SDK mode on; PhoneApplication turns it off
        UCMConfig.instance().isWaveSDK(true);
    }

    @After
    public void tearDown() {
        UCMConfig.instance().isWaveSDK(false);
        support.stop();
    }

    @Test
    public void loginListCancelAndLogout() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long start = System.currentTimeMillis() + 24 * 3600_000L;
        support.server.addMeeting(LoginTestSupport.USER, "Planning", utc.format(start), utc.format(start + 3600_000L));
        assertEquals(0, login(LoginTestSupport.PASSWORD));
        // the ping that follows login holds back other requests' relogins until it is answered
        assertTrue(LoginTestSupport.idleUntil(() -> !Boolean.FALSE.equals(
                PingManage.instance(RuntimeEnvironment.getApplication()).canReLogin(0)), WAIT_MS));

        WaveMeeting meeting = findMeeting("Planning");
        assertNotNull(meeting);
        WaveCancelMeetingParams cancel = new WaveCancelMeetingParams();
        cancel.meetingId = meeting.meetingId;
        AtomicReference<Integer> cancelled = new AtomicReference<>();
        sdk.cancelMeeting(cancel, (error, message) -> cancelled.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> cancelled.get() != null, WAIT_MS));
        assertEquals(Integer.valueOf(0), cancelled.get());
        assertNull(findMeeting("Planning"));

        AtomicReference<Integer> loggedOut = new AtomicReference<>();
        sdk.logout((error, message) -> loggedOut.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> loggedOut.get() != null, WAIT_MS));
        assertEquals(Integer.valueOf(0), loggedOut.get());
        assertFalse(support.server.hasSession(LoginTestSupport.USER));
    }

    @Test
    public void meetingNowStartsARunningMeetingThatEndMeetingEnds() {
        assertEquals(0, login(LoginTestSupport.PASSWORD));
        assertTrue(LoginTestSupport.idleUntil(() -> !Boolean.FALSE.equals(
                PingManage.instance(RuntimeEnvironment.getApplication()).canReLogin(0)), WAIT_MS));

        WaveMeetingNowParams now = new WaveMeetingNowParams();
        now.subject = "Standup";
        AtomicReference<Integer> started = new AtomicReference<>();
        sdk.meetingNow(now, (error, message) -> started.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> started.get() != null, WAIT_MS));
        assertEquals(Integer.valueOf(0), started.get());
        WaveMeeting meeting = findMeeting("Standup");
        assertEquals("inuse", meeting.meetingState);

        AtomicReference<Integer> ended = new AtomicReference<>();
        sdk.endMeeting(meeting.meetingNumber, (error, message) -> ended.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> ended.get() != null, WAIT_MS));
        assertEquals(Integer.valueOf(0), ended.get());
        assertNull(findMeeting("Standup"));
    }

    @Test
    public void loginWithAWrongPasswordReportsTheAccountError() {
        assertEquals(1302, login("wrong"));
    }

    private int login(String password) {
        WaveLoginParams params = new WaveLoginParams();
        params.server = support.server.address();
        params.account = LoginTestSupport.USER;
        params.password = password;
        AtomicReference<Integer> result = new AtomicReference<>();
        sdk.login(params, (error, message) -> result.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> result.get() != null, WAIT_MS));
        return result.get();
    }

    private WaveMeeting findMeeting(String subject) {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        sdk.getScheduleMeetingList(0, (error, meetings) -> answer.set(new Object[]{error, meetings}));
        assertTrue(LoginTestSupport.idleUntil(() -> answer.get() != null, WAIT_MS));
        assertEquals(0, answer.get()[0]);
        for (WaveMeeting m : ((WaveScheduleMeetingList) answer.get()[1]).meetingList) {
            if (subject.equals(m.subject)) {
                return m;
            }
        }
        return null;
    }
}
