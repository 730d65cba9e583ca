/*
 * Hosts the meeting detail screen as three tab fragments (detail, attendees, schedule invitees)
 * that share one container and are swapped by hide and show, plus an optional extra fragment
 * pushed on the back stack. startMeetingDetail packs the meeting id and flags into the intent.
 * onCreate publishes that intent through MeetingComponent, restores or creates the fragments, and
 * registers on the MessageBus so the screen closes on logout. sCurrentFragment tracks the visible
 * fragment that the next switch hides, and back presses fall through from the extra fragment, the
 * attendee fragment and the current tab before the activity closes.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.MessageExtra;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.chat.listener.IBackPressedListener;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.ScheduleInviteesFragment;
import com.cynonex.wavesdk.R;

public class MeetingDetailActivity extends BaseActivity {
    private static final String TAG = "MeetingDetailActivity";
    private MeetingDetailTabFragment meetingDetailFragment;
    private MeetingAttendeeFragment meetingAttendeeFragment;
    private ScheduleInviteesFragment scheduleInviteesFragment;
    /**
     * Null only until the first fragment is added; switchFragment hides it before showing the
     * target.
     */
    private Fragment sCurrentFragment;

    private static final String OTHER_TAG = "other";
    public static final int TAB_MEETING_DETAIL = 0;
    public static final int TAB_MEETING_ATTENDEE = 1;
    public static final int TAB_SCHEDULE_INVITE = 2;
    public static final String TAG_MEETING_DETAIL = "tag_meeting_detail";
    public static final String TAG_MEETING_ATTENDEE = "tag_meeting_attendee";
    public static final String TAG_SCHEDULE_INVITE = "tag_schedule_invite";

    /**
     * Only switchFragment(int) changes it; onBackPressed reads it to decide whether to return to
     * the detail tab.
     */
    private int sTab = TAB_MEETING_DETAIL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupDefault runs before initFragment, so the intent is already in MeetingComponent when
        // any fragment is created.
        setContentView(R.layout.activity_schedule_meeting);
        setupDefault();
        initFragment();
        MessageBus.getDefault().register(this);
    }

    private void initFragment() {
        FragmentManager fm = getFragmentManager();
        // A missing detail fragment means a fresh start, so only the detail fragment is added, and
        // the other tabs are created when first switched to.
        meetingDetailFragment = (MeetingDetailTabFragment) fm.findFragmentByTag(TAG_MEETING_DETAIL);
        if (meetingDetailFragment == null) {
            meetingDetailFragment = new MeetingDetailTabFragment();
            switchFragment(meetingDetailFragment, MeetingDetailActivity.TAG_MEETING_DETAIL);
            return;
        }
        // On recreation, the existing tab fragments are looked up again so that later switches
        // reuse them instead of adding duplicates. All are hidden except the detail fragment, so
        // the screen always resumes on the detail tab, matching the reset sTab.
        meetingAttendeeFragment = (MeetingAttendeeFragment) fm.findFragmentByTag(TAG_MEETING_ATTENDEE);
        scheduleInviteesFragment = (ScheduleInviteesFragment) fm.findFragmentByTag(TAG_SCHEDULE_INVITE);
        FragmentTransaction ft = fm.beginTransaction();
        if (meetingAttendeeFragment != null) {
            ft.hide(meetingAttendeeFragment);
        }
        if (scheduleInviteesFragment != null) {
            ft.hide(scheduleInviteesFragment);
        }
        ft.show(meetingDetailFragment).commitAllowingStateLoss();
        sCurrentFragment = meetingDetailFragment;
    }


    public static void startMeetingDetail(Context context, String id, boolean isVideoConf, boolean isHistory, boolean isImm) {
        startMeetingDetail(context, id, isVideoConf, isHistory, isImm, false);
    }


    /**
     * toAttendeeFm travels under the key "isOffice"; none of these extras is read inside this
     * class.
     */
    public static void startMeetingDetail(Context context, String id, boolean isVideoConf, boolean isHistory, boolean isImm, boolean toAttendeeFm) {
        Intent intent = new Intent(context, MeetingDetailActivity.class);
        UCMLog.d(TAG, "isVideoConf :" + isVideoConf + ", id :" + id
                + " ,isImm :  " + isImm
                + " ,isHistory :" + isHistory);
        intent.putExtra("id", id);
        intent.putExtra("isVideoConf", isVideoConf);
        intent.putExtra("isHistory", isHistory);
        intent.putExtra("isImm", isImm);
        intent.putExtra("isOffice", toAttendeeFm);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Reloads the detail only for request code 101 with RESULT_OK; every other result is
            // left to super.
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    if (meetingDetailFragment != null) {
                        meetingDetailFragment.requestDetail();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Public hook that lets other code ask the detail fragment to reload.
     */
    public void notifyMeetingDetailChange() {
        if (meetingDetailFragment != null) {
            meetingDetailFragment.requestDetail();
        }
    }

    private void setupDefault() {
        Intent intent = getIntent();
        MeetingComponent.instance().setIntent(intent);
    }

    /**
     * A value outside the three tab constants still updates sTab but switches nothing; a later
     * back press then returns to the detail tab.
     */
    public void switchFragment(int tab) {
        UCMLog.d(TAG, "switchFragment tab :" + tab);
        sTab = tab;
        if (sTab == TAB_MEETING_DETAIL) {
            switchFragment(meetingDetailFragment, MeetingDetailActivity.TAG_MEETING_DETAIL);
        } else if (sTab == TAB_MEETING_ATTENDEE) {
            switchFragment(getMeetingAttendeeFragment(), MeetingDetailActivity.TAG_MEETING_ATTENDEE);
        } else if (sTab == TAB_SCHEDULE_INVITE) {
            switchFragment(getScheduleInviteesFragment(), MeetingDetailActivity.TAG_SCHEDULE_INVITE);
        }
    }

    /**
     * Example: with the detail shown and the attendee tab opened for the first time, the target is
     * neither added nor found by tag, so it is added, the detail is hidden and the attendee tab is
     * shown. Opening it again takes the hide-and-show branch.
     */
    private void switchFragment(Fragment targetFragment, String tag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (sCurrentFragment == null) {
            ft.add(R.id.container, targetFragment, tag).show(targetFragment);
        } else {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (targetFragment.isAdded() || fragment != null) {
                ft.hide(sCurrentFragment).show(targetFragment);
            } else {
                ft.add(R.id.container, targetFragment, tag).hide(sCurrentFragment).show(targetFragment);
            }
        }
        sCurrentFragment = targetFragment;
        // commitAllowingStateLoss lets a switch run even after state was saved, at the cost that
        // this change can be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Adds the fragment under OTHER_TAG on the back stack without hiding the current one, and
     * makes it the current fragment so the next tab switch hides it. executePendingTransactions
     * applies it at once, so onBackPressed can find it by tag. Exceptions are printed and
     * swallowed.
     */
    public void showFragment(Fragment fragment) {
        try {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (!fragment.isAdded()) {
                ft.add(R.id.container, fragment, OTHER_TAG);
            }
            ft.addToBackStack(OTHER_TAG);
            sCurrentFragment = fragment;
            ft.show(fragment);
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The extra fragment gets the first chance to consume the back press, then the attendee
        // fragment.
        Fragment targetFragment = getFragmentManager().findFragmentByTag(OTHER_TAG);
        if (targetFragment instanceof IBackPressedListener) {
            if (((IBackPressedListener) targetFragment).onBackPressed()) {
                return;
            }
        }
        if (meetingAttendeeFragment != null && meetingAttendeeFragment.onBackPressed()) {
            return;
        }
        // From any other tab, back returns to the detail tab instead of closing the screen.
        if (sTab != TAB_MEETING_DETAIL) {
            switchFragment(TAB_MEETING_DETAIL);
            return;
        }
        // initFragment always sets meetingDetailFragment, so it is not null here.
        if (meetingDetailFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageBus.getDefault().unregister(this);
    }

    @Subscribe(action = "account_changed")
    public void onReceiveAccountChanged(MessageExtra messageExtra) {
        L.d(TAG, "onReceiveAccountChanged: ");
        onAccountChanged(messageExtra);
    }

    /**
     * The details belong to the logged-in account, so the screen closes when that account logs out.
     */
    private void onAccountChanged(MessageExtra messageExtra) {
        // A missing "isLogout" value counts as false, so only an explicit logout closes the
        // screen.
        if (messageExtra.get("isLogout", false)) {
            finish();
        }
    }

    /**
     * Creates the fragment once and reuses it afterwards, including an instance that initFragment
     * restored by tag.
     */
    private MeetingAttendeeFragment getMeetingAttendeeFragment() {
        if (meetingAttendeeFragment == null) {
            meetingAttendeeFragment = new MeetingAttendeeFragment();
        }
        return meetingAttendeeFragment;
    }

    private ScheduleInviteesFragment getScheduleInviteesFragment() {

        if (scheduleInviteesFragment == null) {
            scheduleInviteesFragment = new ScheduleInviteesFragment();
        }
        return scheduleInviteesFragment;
    }
}
