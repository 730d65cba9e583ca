/*
 * Loads an existing video or audio reservation into ScheduleParameter and ScheduleManager state,
 * either to edit it or as a template for a new meeting, and submits the result through
 * ScheduleMeetingModel. setup copies the entity's fields and builds the member list from the
 * entity's members plus attendees found in the contact cache. updateCheckedTimes then derives the
 * selected date and time slots, and updateEmails splits the members into email-only invitees, a
 * remote meeting, the host account and the rest. updateScheduleMembers has to run before
 * updateCheckedTimes, because updateEmails reads the members back from ScheduleManager. save
 * chooses physical or online scheduling from the offline flag.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.meeting.entity.Attendee;
import com.cynonex.wave.ucm.ui.meeting.entity.AudioBookIdEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.MembersEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.VideoReservationIdEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.CustomCycle;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingRoomType;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.entity.TimeEntity;
import com.cynonex.wave.ucm.ui.schedule.model.IScheduleMeetingView;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleMeetingModel;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleComponent {

    public static final String TAG = ScheduleComponent.class.getSimpleName();

    /**
     * With isUpdate, both stores are cleared and invitees made editable before the null check, so
     * a null entity still clears them. With isBasedCreateMeeting, the cycle becomes "none" and the
     * selected date and times are reset at the end.
     */
    public static void setup(Context context, VideoReservationIdEntity entity, boolean isBasedCreateMeeting, boolean isUpdate) {
        if (isUpdate) {
            ScheduleManager.newInstance().clear();
            ScheduleParameter.newInstance().clear();
            ScheduleManager.newInstance().setEditInvitee(true);
        }

        if (entity == null) {
            return;
        }

        // The meeting counts as public for an offline room or when is_random_conf is "no" in any
        // case.
        boolean isPublic = entity.getMeeting_room_type() == MeetingRoomType.OFFLINE_MEETING_ROOM || "no".equalsIgnoreCase(entity.getIs_random_conf());

        ScheduleParameter.newInstance().setConferenceTheme(entity.getSubject());
        ScheduleParameter.newInstance().setConferenceNumber(entity.getConf_number());
        ScheduleParameter.newInstance().setConferenceType("video");
        ScheduleParameter.newInstance().setConferenceHostCode(entity.getAdmin_pincode());
        ScheduleParameter.newInstance().setConferencePwd(entity.getPincode());
        ScheduleParameter.newInstance().setTimeZoneID(entity.getConfig_timezone());
        // The video cycle uses "none" for no recurrence, while the audio setup uses "COMMON".
        ScheduleParameter.newInstance().setConferenceCycle(isBasedCreateMeeting ? "none" : entity.getCycle());
        ScheduleParameter.newInstance().setCallMember("yes".equals(entity.getCall_member()));
        ScheduleParameter.newInstance().setInvitePermission("yes".equals(entity.getInvite_by_noadmin()));
        ScheduleParameter.newInstance().setAllowUnmute("yes".equals(entity.getAllow_user_unmute()));
        ScheduleParameter.newInstance().setConferenceDesc(entity.getDescription());
        ScheduleParameter.newInstance().setStatus(entity.getConf_reservation_status());
        // init runs before the members are set, so the member update below goes into the freshly
        // initialized manager.
        ScheduleManager.newInstance().init(context, null);
        List<MembersEntity> members = getMembers(null, entity);
        ScheduleManager.newInstance().updateScheduleMembers(members);
        ScheduleManager.newInstance().updateConferenceId(entity.getReservation_id());
        String email_remind_time = entity.getEmail_remind_time();
        // An empty reminder time defaults to 60; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        ScheduleParameter.newInstance().setEmailRemindDuration(TextUtils.isEmpty(email_remind_time) ? 60 : Integer.parseInt(email_remind_time));
        ScheduleParameter.newInstance().setPublic(isPublic);
        ScheduleParameter.newInstance().setConfId(entity.getConf_id());
        ScheduleParameter.newInstance().setConfName(entity.getConf_name());
        ScheduleParameter.newInstance().setMeetingRoomType(entity.getMeeting_room_type());
        ScheduleParameter.newInstance().setMemberCapacity(entity.getMember_capacity());
        ScheduleParameter.newInstance().setEmailReminder(isEmailReminder(entity));
        ScheduleParameter.newInstance().setCustomCycle(customCycle(entity));

        updateCheckedTimes(context, entity.getConfig_start_time(), entity.getConfig_end_time(), entity.getConfig_timezone(), isBasedCreateMeeting);

    }

    /**
     * An empty or "yes" enable_remind turns the reminder on; any other value, or a null entity,
     * turns it off.
     */
    private static boolean isEmailReminder(VideoReservationIdEntity entity) {
        boolean remind = false;
        if (entity != null) {
            String enable_remind = entity.getEnable_remind();
            if (TextUtils.isEmpty(enable_remind) || "yes".equals(enable_remind)) {
                remind = true;
            }
        }
        return remind;
    }

    /**
     * Audio variant of setup: wait_admin is copied, and the meeting is always marked public, after
     * the times are set.
     */
    public static void setup(Context context, AudioBookIdEntity entity, boolean isBasedCreateMeeting, boolean isUpdate) {
        if (isUpdate) {
            ScheduleManager.newInstance().clear();
            ScheduleParameter.newInstance().clear();
            ScheduleManager.newInstance().setEditInvitee(true);
        }

        if (entity == null) {
            return;
        }

        ScheduleParameter.newInstance().setConferenceTheme(entity.getConfname());
        ScheduleParameter.newInstance().setConferenceNumber(entity.getConfno());
        ScheduleParameter.newInstance().setConferenceType("audio");
        ScheduleParameter.newInstance().setConferenceHostCode(entity.getAdmin_pincode());
        ScheduleParameter.newInstance().setConferencePwd(entity.getPincode());
        ScheduleParameter.newInstance().setTimeZoneID(entity.getTimezone());
        ScheduleParameter.newInstance().setWaitAdmin("yes".equals(entity.getWait_admin()));
        ScheduleParameter.newInstance().setAllowUnmute("yes".equals(entity.getAllow_user_unmute()));
        ScheduleParameter.newInstance().setConferenceCycle(isBasedCreateMeeting ? "COMMON" :entity.getRecurringevent());
        ScheduleParameter.newInstance().setConferenceDesc(entity.getDescription());
        ScheduleParameter.newInstance().setStatus(entity.getConf_reservation_status());
        ScheduleManager.newInstance().init(context, null);
        List<MembersEntity> members = getMembers(entity, null);
        ScheduleManager.newInstance().updateScheduleMembers(members);
        ScheduleManager.newInstance().updateConferenceId(entity.getBookid());

        updateCheckedTimes(context, entity.getConfig_start_time(), entity.getConfig_end_time(), entity.getTimezone(), isBasedCreateMeeting);

        ScheduleParameter.newInstance().setPublic(true);

    }

    /**
     * Parses the start in the meeting's zone, asks ScheduleMeetingModel for that day's slots and
     * keeps those that lie within [start, end]. The three conditions together equal start >=
     * startMillis and end <= endMillis. Example: for 10:00 to 11:00 with half-hour slots,
     * 10:00–10:30 and 10:30–11:00 are kept and 11:00–11:30 is not.
     */
    private static void updateCheckedTimes(Context context, String startTime, String endTime, String timezone, boolean isBasedCreateMeeting) {
        Date date = TimeUtil.toDate(startTime, "yyyy-MM-dd HH:mm", timezone);
        String formatDate = TimeUtil.formatDate(date, "yyyy-MM-dd", timezone);
        ScheduleMeetingModel scheduleModel = new ScheduleMeetingModel(context);
        List<TimeEntity> scheduleTimes = scheduleModel.getScheduleTimes(formatDate);
        long startMillis = TimeUtil.toTimeMillis(startTime, "yyyy-MM-dd HH:mm", timezone);
        long endMillis = TimeUtil.toTimeMillis(endTime, "yyyy-MM-dd HH:mm", timezone);

        List<TimeEntity> timeEntities = new ArrayList<>();
        for (TimeEntity timeEntity : scheduleTimes) {
            if ((timeEntity.getStartTime() >= startMillis && timeEntity.getEndTime() < endMillis) ||
                    (timeEntity.getStartTime() > startMillis && timeEntity.getEndTime() <= endMillis) ||
                    (timeEntity.getStartTime() == startMillis && timeEntity.getEndTime() == endMillis)) {
                timeEntities.add(timeEntity);
            }
        }

        String selectedDate = TimeUtil.formatDate(date, TimeUtils.getDateFormat(context), timezone);
        ScheduleManager.newInstance().updateSelectedDate(selectedDate, date.getTime());
        ScheduleManager.newInstance().updateCheckedTimes(timeEntities);
        ScheduleManager.newInstance().updateConfStartTime(startMillis);

        // Members are split whether or not this is a template; only the date and slot selection is
        // reset below.
        updateEmails();
        if (isBasedCreateMeeting) {
            // A template starts with no slots and an empty selected date with time -1L, so the
            // user picks new ones.
            ScheduleManager.newInstance().updateCheckedTimes(new ArrayList<>());
            ScheduleManager.newInstance().updateSelectedDate("", -1L);
        }
    }

    /**
     * Works on a copy of the manager's members and removes entries by index; each removal steps i
     * back so the element shifted into slot i is not skipped.
     */
    private static void updateEmails() {
        List<MembersEntity> createEmails = new ArrayList<>(ScheduleManager.newInstance().getScheduleMembers());
        List<EmailEntity> entities = new ArrayList<>();
        RemoteMeeting remoteMeeting = null;
        for (int i = 0; i < createEmails.size(); i++) {
            MembersEntity entity = createEmails.get(i);
            L.i(TAG, "entity: %s", entity.toString());
            // A member in the "special" location with no extension but an email becomes an
            // email-only invitee.
            if ("special".equals(entity.getLocation())
                    && TextUtils.isEmpty(entity.getMember_extension())
                    && !TextUtils.isEmpty(entity.getEmail())) {
                createEmails.remove(entity);
                entities.add(new EmailEntity(entity.getEmail()));
                i--;
            }
            // An "mcb" member becomes the remote meeting, with its extension as ID and
            // private_data as password; when several exist the last one wins.
            if ("mcb".equals(entity.getLocation())) {
                remoteMeeting = new RemoteMeeting();
                remoteMeeting.setMeetingId(entity.getMember_extension());
                remoteMeeting.setMeetingPwd(entity.getPrivate_data());
                // A member matching both this and the special case above is removed only once,
                // and i is stepped back only when it was still in the list. It is looked up by
                // identity: equals matches any member of the same extension and location.
                if (i >= 0 && createEmails.get(i) == entity) {
                    createEmails.remove(i);
                    i--;
                }
            }
            // The admin is looked up as a contact account to become the host, and is removed from
            // the member list whether or not an account is found.
            if ("yes".equals(entity.getIs_admin())) {
                UCMContactAccount find = ContactHelper.findAccount(entity.getMember_extension());
                if (find != null) {
                    ScheduleManager.newInstance().updateHostAccount(find);
                    // A null email on either side is compared without throwing.
                    if (!TextUtils.equals(entity.getEmail(), find.getEmail())) {
                        ScheduleParameter.newInstance().setHostEmail(entity.getEmail());
                    }
                }
                if (i >= 0 && createEmails.get(i) == entity) {
                    createEmails.remove(i);
                    i--;
                }
            }
        }

        // The collected emails and the remaining members replace the manager's lists.
        ScheduleManager.newInstance().updateEmails(entities);
        ScheduleManager.newInstance().updateScheduleMembers(createEmails);

        if (remoteMeeting != null) {
            ScheduleManager.newInstance().updateRemoteMeetings(remoteMeeting);
        }

        L.i(TAG, "schedule component setup end ");
    }

    /**
     * Submits the state prepared by setup; neither path is called with its boolean flags true.
     */
    public static void save(Context context, IScheduleMeetingView view) {
        ScheduleMeetingModel scheduleModel = new ScheduleMeetingModel(context);
        scheduleModel.setScheduleMeetingView(view);

        if (ScheduleParameter.newInstance().isOfflineMeeting()) {
            scheduleModel.schedulePhysicalMeeting(false, false);
            L.i(TAG, "commit physical meeting ");
        } else {
            scheduleModel.scheduleMeeting(false);
            L.i(TAG, "commit online meeting ");
        }
    }

    /**
     * Exactly one argument is expected to be non-null. The entity's own members come first, then
     * each attendee whose related extension is in the contact cache's account map; contains skips
     * an attendee equal to a listed member (same extension and location), and attendees without an
     * account are dropped.
     */
    private static List<MembersEntity> getMembers(AudioBookIdEntity audioEntity, VideoReservationIdEntity videoEntity) {
        List<MembersEntity> members = new ArrayList<>();

        if (audioEntity != null) {
            members.addAll(audioEntity.getMembers());

            List<Attendee> attendees = audioEntity.getAttendee();
            for (Attendee attendee : attendees) {
                UCMContactAccount account = ContactCache.newCache().getUcmAccountMap().get(attendee.getRelated_exten());
                if (account != null) {
                    MembersEntity member = new MembersEntity();
                    member.setMember_extension(attendee.getRelated_exten());
                    member.setMember_name(attendee.getUser_name());
                    member.setEmail(attendee.getEmail());
                    member.setIs_admin(isAdmin(attendee) ? "yes" : "no");
                    member.setFirst_name(attendee.getFirst_name());
                    member.setLast_name(attendee.getLast_name());
                    member.setLocation(getLocationType(account));
                    member.setJoin_time(attendee.getJoin_time());
                    if (!members.contains(member)) {
                        members.add(member);
                    }
                }
            }
        }

        if (videoEntity != null) {
            members.addAll(videoEntity.getMembers());

            List<Attendee> attendees = videoEntity.getAttendee();
            for (Attendee attendee : attendees) {
                UCMContactAccount account = ContactCache.newCache().getUcmAccountMap().get(attendee.getRelated_exten());
                if (account != null) {
                    MembersEntity member = new MembersEntity();
                    member.setMember_extension(attendee.getRelated_exten());
                    member.setMember_name(attendee.getUser_name());
                    member.setEmail(attendee.getEmail());
                    member.setIs_admin(isAdmin(attendee) ? "yes" : "no");
                    member.setFirst_name(attendee.getFirst_name());
                    member.setLast_name(attendee.getLast_name());
                    member.setLocation(getLocationType(account));
                    member.setJoin_time(attendee.getJoin_time());
                    if (!members.contains(member)) {
                        members.add(member);
                    }
                }
            }
        }

        return members;
    }

    /**
     * Either the role is exactly "ADMIN" (case-sensitive) or is_admin equals 1.
     */
    private static boolean isAdmin(Attendee attendee) {
        return "ADMIN".equals(attendee.getRole())
                || attendee.getIs_admin() == 1;
    }

    /**
     * LDAP accounts are "remote" and unknown ones are "special"; the LDAP check comes first.
     * Otherwise an account is "local" when its device ID matches the local device ID, and "remote"
     * if not.
     */
    public static String getLocationType(UCMContactAccount account) {

        if (ContactHelper.isLdap(account)) {
            return "remote";
        }

        if (ContactHelper.isUnknown(account)) {
            return "special";
        }

        boolean isLocal = IMContactCache.instance().getLocalDeviceId() == account.getDeviceId();
        return isLocal ? "local" : "remote";
    }

    /**
     * Returns null unless the entity has a positive cycle interval.
     */
    private static CustomCycle customCycle(VideoReservationIdEntity entity) {
        CustomCycle customCycle = null;

        if (entity != null) {
            int cycle_interval = entity.getCycle_interval();
            if (cycle_interval > 0) {
                customCycle = new CustomCycle();
                customCycle.setValue(cycle_interval);
            }
        }

        return customCycle;
    }

}
