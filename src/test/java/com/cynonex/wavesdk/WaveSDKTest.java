/*
 * Drives the WaveSDK singleton the way a host app would, against a test server that
 * LoginTestSupport creates anew for each test. Most SDK calls answer through a callback. Each test
 * stores the error code from that callback in an AtomicReference, then has
 * LoginTestSupport.idleUntil run the main looper until the reference is set or WAIT_MS passes. A
 * code of 0 counts as success. Most tests first call logIn, and they check results by listing
 * meetings again with findMeeting. setUp grants permissions and turns on the SDK mode in
 * UCMConfig. tearDown reverses this in order: it hangs up calls, turns the mode off, and only then
 * stops the server.
 */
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
import com.cynonex.wavesdk.bean.WaveCancelMeetingParams;
import com.cynonex.wavesdk.bean.WaveJoinMeetingByLinkParams;
import com.cynonex.wavesdk.bean.WaveJoinMeetingParams;
import com.cynonex.wavesdk.bean.WaveLoginParams;
import com.cynonex.wavesdk.bean.WaveMeeting;
import com.cynonex.wavesdk.bean.WaveMeetingNowParams;
import com.cynonex.wavesdk.bean.WaveScheduleMeetingList;
import com.cynonex.wavesdk.bean.WaveScheduleMeetingParams;
import com.cynonex.wavesdk.bean.WaveScheduleMember;
import com.cynonex.wave.ucm.ui.meeting.entity.MembersEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.VideoMeetingDetailEntity;
import com.cynonex.wave.ucm.network.HttpManager;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** What a host app does through WaveSDK's public methods, against the UC server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WaveSDKTest {

    /**
     * Upper bound in milliseconds for every idleUntil wait. If the time runs out, idleUntil
     * returns false and the surrounding assertTrue fails the test rather than letting it hang.
     */
    private static final long WAIT_MS = 40_000;

    private LoginTestSupport support;
    /**
     * The same singleton serves every test in the JVM, so state it holds, such as its context,
     * lasts beyond a single test.
     */
    private final WaveSDK sdk = WaveSDK.instance();

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        // the SDK keeps the application it was first given (an earlier test's, when tests share a
        // JVM); a host app passes that same application to the join calls
        for (Object app : new Object[]{RuntimeEnvironment.getApplication(), sdk.getContext()}) {
            // The cast only works if sdk.getContext() returns an Application; any other Context
            // type would throw ClassCastException here.
            shadowOf((Application) app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
        }
        // a host app's own Application leaves the SDK mode on; PhoneApplication turns it off
        UCMConfig.instance().isWaveSDK(true);
    }

    @After
    public void tearDown() {
        // Calls are ended while the server is still running. LineStatusBase is shared between
        // tests, so a later test that checks getAllLine().get(0) relies on lines being idle.
        CallTestSupport.endCalls();
        UCMConfig.instance().isWaveSDK(false);
        support.stop();
    }

    @Test
    public void loginListCancelAndLogout() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 24 * 3600_000 ms is one day, so the meeting starts a day from now. Its end is one hour
        // (3,600,000 ms) after that. Both times are formatted in UTC to the minute, which drops
        // the seconds.
        long start = System.currentTimeMillis() + 24 * 3600_000L;
        support.server.addMeeting(LoginTestSupport.USER, "Planning", utc.format(start), utc.format(start + 3600_000L));
        logIn();

        WaveMeeting meeting = findMeeting("Planning");
        assertNotNull(meeting);
        WaveCancelMeetingParams cancel = new WaveCancelMeetingParams();
        cancel.meetingId = meeting.meetingId;
        AtomicReference<Integer> cancelled = new AtomicReference<>();
        // The callback receives (error, message) and only the error code is kept. The
        // AtomicReference makes the callback's write visible to the polling condition.
        sdk.cancelMeeting(cancel, (error, message) -> cancelled.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> cancelled.get() != null, WAIT_MS));
        assertEquals(Integer.valueOf(0), cancelled.get());
        // findMeeting asks the server for the meeting list again, so a null result shows the
        // cancelled meeting is no longer listed.
        assertNull(findMeeting("Planning"));

        AtomicReference<Integer> loggedOut = new AtomicReference<>();
        sdk.logout((error, message) -> loggedOut.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> loggedOut.get() != null, WAIT_MS));
        assertEquals(Integer.valueOf(0), loggedOut.get());
        // Checks on the server side that logging out removed the user's session, not just that the
        // callback reported 0.
        assertFalse(support.server.hasSession(LoginTestSupport.USER));
    }

    @Test
    public void meetingNowStartsARunningMeetingThatEndMeetingEnds() {
        logIn();

        WaveMeetingNowParams now = new WaveMeetingNowParams();
        now.subject = "Standup";
        AtomicReference<Integer> started = new AtomicReference<>();
        sdk.meetingNow(now, (error, message) -> started.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> started.get() != null, WAIT_MS));
        assertEquals(Integer.valueOf(0), started.get());
        WaveMeeting meeting = findMeeting("Standup");
        // "inuse" is the state the meeting list reports for the meeting meetingNow started.
        assertEquals("inuse", meeting.meetingState);

        AtomicReference<Integer> ended = new AtomicReference<>();
        // endMeeting is given the meeting number, while cancelMeeting above is given the meeting
        // id.
        sdk.endMeeting(meeting.meetingNumber, (error, message) -> ended.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> ended.get() != null, WAIT_MS));
        assertEquals(Integer.valueOf(0), ended.get());
        assertNull(findMeeting("Standup"));
    }

    @Test
    public void scheduleMeetingPutsItInTheMeetingList() {
        logIn();

        // a zone without summer time, so that no local hour is ambiguous
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        // Tokyo is at UTC+9 all year. A start of 10:00 UTC is therefore sent as 19:00 in startTime
        // and should come back from the server as 10:00.
        local.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        long start = System.currentTimeMillis() + 48 * 3600_000L;
        WaveScheduleMeetingParams params = new WaveScheduleMeetingParams();
        params.subject = "Review";
        params.timeZone = "Asia/Tokyo";
        params.startTime = local.format(start);
        params.endTime = local.format(start + 3600_000L);
        AtomicReference<Integer> scheduled = new AtomicReference<>();
        sdk.scheduleMeeting(params, (error, message) -> scheduled.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> scheduled.get() != null, WAIT_MS));
        assertEquals(Integer.valueOf(0), scheduled.get());

        // the server keeps UTC, so the Tokyo time comes back shifted
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The expected value formats the same instant in UTC, so the check does not depend on the
        // JVM's default time zone.
        assertEquals(utc.format(start), findMeeting("Review").startTime);
    }

    /** Members given by number are kept with their users' names, the host among them. */
    @Test
    public void scheduleMeetingInvitesItsMembersByName() {
        // Adds a second user whose extension is 1002 and whose name is Bob. The other invited
        // number, 5550100, belongs to no user on the server.
        support.server.addUser("bob", "secret-2", "1002", "Bob");
        logIn();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long start = System.currentTimeMillis() + 48 * 3600_000L;
        WaveScheduleMeetingParams params = new WaveScheduleMeetingParams();
        params.subject = "Review";
        params.timeZone = "UTC";
        params.startTime = utc.format(start);
        params.endTime = utc.format(start + 3600_000L);
        params.memberList = new ArrayList<>();
        for (String number : new String[]{"1002", "5550100"}) {
            WaveScheduleMember member = new WaveScheduleMember();
            member.number = number;
            params.memberList.add(member);
        }
        AtomicReference<Integer> scheduled = new AtomicReference<>();
        sdk.scheduleMeeting(params, (error, message) -> scheduled.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> scheduled.get() != null, WAIT_MS));
        assertEquals(Integer.valueOf(0), scheduled.get());

        AtomicReference<Object> detail = new AtomicReference<>();
        // Reads the meeting detail through HttpManager with the SDK's context; the arguments 0 and
        // false are passed as they stand. On an error, the message String is stored in detail, so
        // the wait still ends and the cast below fails the test instead of it timing out.
        HttpManager.instance(sdk.getContext()).getVideoMeetingDetail(0, false, findMeeting("Review").meetingId,
                new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String error) {
                        detail.set(error);
                    }

                    @Override
                    public void onRequestSuccess(Object result, int status) {
                        detail.set(result);
                    }
                });
        assertTrue(LoginTestSupport.idleUntil(() -> detail.get() != null, WAIT_MS));
        // Maps each member's extension to its name. Passing names.toString() as the assertion
        // message shows every member when a check fails.
        Map<String, String> names = new HashMap<>();
        for (MembersEntity member : ((VideoMeetingDetailEntity) detail.get()).getReservation_id().getMembers()) {
            names.put(member.getMember_extension(), member.getMember_name());
        }
        assertEquals(names.toString(), "Bob", names.get("1002"));
        assertEquals(names.toString(), LoginTestSupport.NAME, names.get(LoginTestSupport.EXTENSION)); // the host
        // The number that matches no user must still be a member; its name is not checked.
        assertTrue(names.toString(), names.containsKey("5550100"));
    }

    @Test
    public void joinMeetingCallsTheRunningMeetingsNumber() {
        String number = loginWithRunningMeeting("Weekly");

        WaveJoinMeetingParams params = new WaveJoinMeetingParams();
        params.meetingNumber = number;
        AtomicReference<Integer> joined = new AtomicReference<>();
        // Given sdk.getContext(), the application the SDK kept, as setUp describes. The join is
        // expected to place a call whose caller number is the meeting's number.
        sdk.joinMeeting(sdk.getContext(), params, (error, message) -> joined.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> joined.get() != null, WAIT_MS));
        assertEquals(Integer.valueOf(0), joined.get());
        assertEquals(number, LineStatusBase.instance().getAllLine().get(0).getCallerNumber());
    }

    /** Joining again, with the application, the meeting already up on a line reports it joined and brings its call screen forward. */
    @Test
    public void joinMeetingAgainOnTheJoinedMeetingReportsItInProgress() {
        String number = loginWithRunningMeeting("Weekly");
        WaveJoinMeetingParams params = new WaveJoinMeetingParams();
        params.meetingNumber = number;
        AtomicReference<Integer> joined = new AtomicReference<>();
        sdk.joinMeeting(sdk.getContext(), params, (error, message) -> joined.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> joined.get() != null, WAIT_MS));

        AtomicReference<Integer> again = new AtomicReference<>();
        // No idleUntil wait here: the assertion right after it needs this callback to have run
        // before joinMeeting returns.
        sdk.joinMeeting(sdk.getContext(), params, (error, message) -> again.set(error));
        // 1207 is the code this test expects when the meeting is already on a line.
        assertEquals(Integer.valueOf(1207), again.get());
        // A single line shows that the second join placed no new call.
        assertEquals(1, LineStatusBase.instance().getAllLine().size());
        assertNotNull(CallTestSupport.startedCallScreen());
    }

    @Test
    public void joinMeetingByLinkCallsTheLinksMeeting() {
        String number = loginWithRunningMeeting("Retro");

        WaveJoinMeetingByLinkParams params = new WaveJoinMeetingByLinkParams();
        // Builds an invite link from the server address, the user and the meeting number. The
        // trailing 0/0 segments are passed as they stand.
        params.link = "https://" + support.server.address() + "/#/invite/" + LoginTestSupport.USER + "/" + number + "/0/0";
        params.userName = LoginTestSupport.NAME;
        AtomicReference<Integer> joined = new AtomicReference<>();
        sdk.joinMeetingByLink(sdk.getContext(), params, (error, message) -> joined.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> joined.get() != null, WAIT_MS));
        assertEquals(Integer.valueOf(0), joined.get());
        assertEquals(number, LineStatusBase.instance().getAllLine().get(0).getCallerNumber());
    }

    @Test
    public void joinMeetingOnANumberWithNoMeetingReportsItMissingAndCallsNobody() {
        loginWithRunningMeeting("Weekly");

        WaveJoinMeetingParams params = new WaveJoinMeetingParams();
        // Only "Weekly" was added, so no running meeting has the number 6399.
        params.meetingNumber = "6399";
        AtomicReference<Integer> joined = new AtomicReference<>();
        sdk.joinMeeting(sdk.getContext(), params, (error, message) -> joined.set(error));
        assertTrue(LoginTestSupport.idleUntil(() -> joined.get() != null, WAIT_MS));
        assertEquals(Integer.valueOf(1225), joined.get());
        // No line was taken, meaning no call was placed for the missing meeting.
        assertTrue(LineStatusBase.instance().getAllLine().isEmpty());
    }

    @Test
    public void scheduleMeetingRefusesAPastStartAndAnEndBeforeTheStart() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // The first case starts an hour in the past and ends an hour ahead, and is expected to
        // give 1107. The second starts in two hours and ends in one, so it ends before it starts,
        // and is expected to give 1112.
        assertEquals(1107, schedule(utc.format(now - 3600_000L), utc.format(now + 3600_000L)));
        assertEquals(1112, schedule(utc.format(now + 7200_000L), utc.format(now + 3600_000L)));
    }

    /** A cancel with no meeting id is refused before any request, and the cancel listener is told. */
    @Test
    public void cancelMeetingWithNoMeetingIdReportsItToTheCancelListener() {
        AtomicReference<Integer> cancelled = new AtomicReference<>();
        sdk.cancelMeeting(new WaveCancelMeetingParams(), (error, message) -> cancelled.set(error));
        // Checked right after the call with no wait, so the refusal must reach the listener before
        // cancelMeeting returns.
        assertEquals(Integer.valueOf(1501), cancelled.get());
    }

    @Test
    public void loginWithAWrongPasswordReportsTheAccountError() {
        assertEquals(1302, login("wrong"));
    }

    /** A server of the old API versions (1.0, 2.0) can't serve the SDK, and the host is told so. */
    @Test
    public void loginToAnOldApiServerReportsItUnsupported() {
        // Sets the test server's API version to 2.0 before logging in; 1301 is the code the test
        // expects back.
        support.server.setApiVersion("2.0");
        assertEquals(1301, login(LoginTestSupport.PASSWORD));
    }

    /**
     * Logs in to the test server as LoginTestSupport.USER with the given password. It waits for
     * the callback and returns its error code, unboxed to an int.
     */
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

    /** Schedules "Review" (UTC, no members) and returns the error reported at once, before any request. */
    private int schedule(String start, String end) {
        WaveScheduleMeetingParams params = new WaveScheduleMeetingParams();
        params.subject = "Review";
        params.timeZone = "UTC";
        params.startTime = start;
        params.endTime = end;
        AtomicReference<Integer> result = new AtomicReference<>();
        sdk.scheduleMeeting(params, (error, message) -> result.set(error));
        // Fails the test if the callback has not run by the time scheduleMeeting returns, because
        // the refusals tested here are reported without waiting.
        assertNotNull(result.get());
        return result.get();
    }

    /** Logs in with a meeting of that subject running now; returns its number. */
    private String loginWithRunningMeeting(String subject) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // Start is now minus 120,000 ms. Formatting to the minute rounds it down, so the meeting
        // started between two and three minutes ago and runs until an hour from now.
        support.server.addMeeting(LoginTestSupport.USER, subject, utc.format(now - 120_000L), utc.format(now + 3600_000L));
        logIn();
        // Throws NullPointerException if the server did not list a meeting with this subject.
        return findMeeting(subject).meetingNumber;
    }

    private void logIn() {
        assertEquals(0, login(LoginTestSupport.PASSWORD));
        LoginTestSupport.awaitSettled();
    }

    private WaveMeeting findMeeting(String subject) {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // Asks for page 0 and packs the error code and the list into one array, so a single
        // reference tells when the answer has arrived.
        sdk.getScheduleMeetingList(0, (error, meetings) -> answer.set(new Object[]{error, meetings}));
        assertTrue(LoginTestSupport.idleUntil(() -> answer.get() != null, WAIT_MS));
        // The literal 0 is boxed to Integer, so this passes only if the callback's error is an
        // Integer equal to 0.
        assertEquals(0, answer.get()[0]);
        // Returns the first meeting whose subject matches, or null if none matches.
        for (WaveMeeting m : ((WaveScheduleMeetingList) answer.get()[1]).meetingList) {
            if (subject.equals(m.subject)) {
                return m;
            }
        }
        return null;
    }
}
