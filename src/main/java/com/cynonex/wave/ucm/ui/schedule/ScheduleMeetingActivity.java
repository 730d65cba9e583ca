/*
 * Launches the schedule flow for a result, loads the launch options into the shared schedule
 * singletons, and then swaps screens inside a single container. The form fragment is created once
 * and only hidden while a sub-screen is shown, whereas each sub-screen is built anew on every
 * switch and removed when leaving it. Together, sView and sCurrentFragment record which screen is
 * up: back navigation reads sView, and each switch acts on sCurrentFragment. After recreation,
 * both fields are rebuilt from the fragment tags, and activity results always go to the form.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingRoomType;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wavesdk.R;

/**
 * Hosts the schedule screens: the meeting form (0), time (1), time zone (2), invitees (3) and
 * offline rooms (4). The launch options come as an IntentExtra and are put into the shared
 * ScheduleManager and ScheduleParameter before the first fragment is created.
 */
public class ScheduleMeetingActivity extends BaseActivity {
    private static final String TAG = "ScheduleMeetingActivity";
    /**
     * Key under which startScheduleMeeting stores the IntentExtra and setupDefault reads it back.
     */
    private static final String EXTRA = "intent_extra";

    public static final int VIEW_SCHEDULE = 0;
    /**
     * These values double as offsets in onCreate, where sView = VIEW_TIME + i maps the tag array
     * order time, time_zone, invitees, offline_rooms to 1 through 4, so reordering either one
     * breaks restoration.
     */
    public static final int VIEW_TIME = 1;
    public static final int VIEW_TIME_ZONE = 2;
    public static final int VIEW_INVITEES = 3;
    public static final int VIEW_OFFLINE_ROOMS = 4;

    private ScheduleMeetingFragment scheduleMeetingFragment;
    /**
     * Screen currently shown; the next switch removes or hides it, so it has to match what the
     * fragment manager holds.
     */
    private Fragment sCurrentFragment;
    private int sView = VIEW_SCHEDULE;

    public static void startScheduleMeeting(Activity activity, IntentExtra extra) {
        Intent intent = new Intent(activity, ScheduleMeetingActivity.class);
        intent.putExtra(EXTRA, extra);
        // The request code carried in the extra is the one the caller's onActivityResult receives.
        activity.startActivityForResult(intent, extra.requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_meeting);
        // The shared schedule state outlives a rotation but not the loss of the process, where
        // the screens come back without it; it is set up again only then.
        if (savedInstanceState == null || ScheduleManager.newInstance().getMeetingCycles().isEmpty()) {
            setupDefault();
        }
        if (savedInstanceState != null) {
            // The fragment manager has restored the earlier screens; take them over.
            FragmentManager fm = getFragmentManager();
            scheduleMeetingFragment = (ScheduleMeetingFragment) fm.findFragmentByTag("schedule");
            sCurrentFragment = scheduleMeetingFragment;
            String[] tags = {"time", "time_zone", "invitees", "offline_rooms"};
            // If more than one sub-screen tag was restored, the last match in array order becomes
            // the current screen.
            for (int i = 0; i < tags.length; i++) {
                Fragment restored = fm.findFragmentByTag(tags[i]);
                if (restored != null) {
                    sCurrentFragment = restored;
                    sView = VIEW_TIME + i;
                }
            }
        }
        // When no form fragment tagged "schedule" exists, a new form is created and shown; a
        // restored sub-screen held in sCurrentFragment is then removed by that switch.
        if (scheduleMeetingFragment == null) {
            scheduleMeetingFragment = ScheduleMeetingFragment.newInstance();
            switchFragment(VIEW_SCHEDULE);
        }
    }

    private void setupDefault() {
        IntentExtra extra = getIntent().getParcelableExtra(EXTRA);
        if (extra == null) {
            // A default-built extra lets the setup below run even when the activity was started
            // without one.
            extra = IntentExtra.newBuilder().build();
        }
        UCMLog.d(TAG, "setupDefault :" + extra);

        // Clearing is skipped when invitees were passed in, so the earlier shared state stays in
        // place alongside them.
        if (!extra.hasInviteData) {
            ScheduleManager.newInstance().clear();
            ScheduleParameter.newInstance().clear();
            InviteCache.newCache().clear();
        }
        // Runs after any clearing and before the detail setup and setters below.
        ScheduleManager.newInstance().init(this, extra.getConfType());

        // Video details take precedence; audio details are used only when no video details are
        // present.
        if (extra.getVideoMeetingDetail() != null) {
            ScheduleComponent.setup(this, extra.getVideoMeetingDetail(), extra.isHistoryReSchedule(), true);
        } else if (extra.getAudioMeetingDetail() != null) {
            ScheduleComponent.setup(this, extra.getAudioMeetingDetail(), extra.isHistoryReSchedule(), true);
        }
        ScheduleManager.newInstance().setEditable(extra.isEditable());
        ScheduleManager.newInstance().setEditSingle(extra.isEditSingle());
        ScheduleManager.newInstance().setHistory(extra.isHistoryReSchedule());

        // A supplied conference number also marks the meeting as public.
        if (!TextUtils.isEmpty(extra.getConfNumber())) {
            ScheduleParameter.newInstance().setConferenceNumber(extra.getConfNumber());
            ScheduleParameter.newInstance().setPublic(true);
        }
        // An office meeting fixes the room type to the offline room and copies its id, name and
        // capacity from the extra.
        if (extra.isOfficeMeeting) {
            ScheduleParameter.newInstance().setMeetingRoomType(MeetingRoomType.OFFLINE_MEETING_ROOM);
            ScheduleParameter.newInstance().setConfId(extra.getConfId());
            ScheduleParameter.newInstance().setConfName(extra.getConfName());
            ScheduleParameter.newInstance().setMemberCapacity(extra.getMemberCapacity());
        }
        if (extra.hasInviteData) {
            // The invitees were picked before this screen opened (e.g. from a chat).
            ScheduleManager.newInstance().updateCheckedAccounts(InviteComponent.newInstance().getSelectedAccounts());
            ScheduleManager.newInstance().updateCheckedContacts(InviteComponent.newInstance().getSelectedContacts());
            ScheduleManager.newInstance().updateEmails(InviteComponent.newInstance().getSelectedEmails());
            ScheduleManager.newInstance().updateEditEmails(InviteComponent.newInstance().getEditEmailMap());
        }
    }

    /**
     * Shows one of the schedule screens; unknown values update the current view but show nothing.
     */
    public void switchFragment(int view) {
        UCMLog.d(TAG, "switchFragment view :" + view);
        sView = view;
        // Each view value builds its own sub-screen; only VIEW_SCHEDULE reuses the stored form
        // instance.
        if (view == VIEW_SCHEDULE) {
            switchFragment(scheduleMeetingFragment, "schedule");
        } else if (view == VIEW_TIME) {
            switchFragment(ScheduleTimeFragment.newInstance(), "time");
        } else if (view == VIEW_TIME_ZONE) {
            switchFragment(ScheduleTimeZoneFragment.newInstance(), "time_zone");
        } else if (view == VIEW_INVITEES) {
            switchFragment(ScheduleInviteesFragment.newInstance(), "invitees");
        } else if (view == VIEW_OFFLINE_ROOMS) {
            switchFragment(ScheduleOfflineMeetingRoomFragment.newInstance(), "offline_rooms");
        }
    }

    /**
     * The form is kept and hidden; the other screens are added fresh and removed on back.
     */
    private void switchFragment(Fragment targetFragment, String tag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Any current screen other than the form is removed, and the form is hidden, so the form
        // keeps its entered state while sub-screens come and go.
        if (sCurrentFragment != null && sCurrentFragment != scheduleMeetingFragment) {
            ft.remove(sCurrentFragment);
        } else if (sCurrentFragment != null) {
            ft.hide(sCurrentFragment);
        }
        // The show branch covers the form returning after it was hidden earlier.
        if (targetFragment.isAdded()) {
            ft.show(targetFragment);
        } else {
            ft.add(R.id.container, targetFragment, tag);
        }
        sCurrentFragment = targetFragment;
        // commitAllowingStateLoss lets a switch run even after the state has been saved, without
        // throwing, though such a change may be missing on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the form only, never to a sub-screen.
        if (scheduleMeetingFragment != null) {
            scheduleMeetingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back first closes an open bottom dialog, then returns from a sub screen to the form.
     */
    @Override
    public void onBackPressed() {
        // A current screen extending ScheduleBaseFragment handles back first, and a true result
        // consumes the event.
        if (sCurrentFragment instanceof ScheduleBaseFragment
                && ((ScheduleBaseFragment) sCurrentFragment).onBackPressed()) {
            return;
        }
        // From any sub-screen, back returns to the form; only on the form does the default back
        // handling run.
        if (sView != VIEW_SCHEDULE) {
            switchFragment(VIEW_SCHEDULE);
            return;
        }
        super.onBackPressed();
    }
}
