/*
 * Holds the in-progress state of scheduling a conference as a single shared instance: the
 * available rooms split into audio and video lists, the chosen time slots, recurrence options,
 * invitees, emails, remote-meeting details and editing flags. Screens get the instance from
 * newInstance and call an init overload, which loads recurrence labels and starts time-zone
 * loading. They then push selections in through the update methods and read them back through the
 * getters, which return the internal lists themselves. Time zones arrive through onTimeZone, which
 * picks one with checkTimeZone, writes its ID into ScheduleParameter, posts a bus event and
 * notifies the optional read callback. clear unregisters from the time-zone cache and resets most
 * selections and flags once the flow ends.
 */
package com.cynonex.wave.ucm.ui.schedule.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cynonex.bus.MessageBus;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.meeting.entity.MembersEntity;
import com.cynonex.wave.ucm.ui.schedule.TimeZoneCache;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingType;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.entity.TimeEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.TimeZoneEntity;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.cynonex.wavesdk.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the time-zone cache callback, so a loaded zone list is matched against the saved zone
 * or the device's zone.
 */
public class ScheduleManager implements TimeZoneCache.OnTimeZoneCallback {

    private static final String TAG = "ScheduleManager";
    /**
     * Values of conferenceType, derived in updateMeetingRooms from which kinds of room are
     * present.
     */
    public static final int ONLY_AUDIO = 0;
    public static final int ONLY_VIDEO = 1;
    public static final int BOTH_ALL = 2;
    /**
     * Volatile, so that the double-checked locking in newInstance publishes a fully built object.
     */
    private static volatile ScheduleManager instance = null;
    private volatile boolean isScheduling = false;
    private volatile boolean isEditable = false;
    private volatile boolean isEditInvitee = false;
    private volatile boolean isEditOnce = false;
    private volatile boolean isHistory = false;
    /**
     * A value of zero or below means no cap is set, and isMaxLimit then falls back to the server
     * audio limit.
     */
    private volatile int max_limit = -1;//app宣告最大会议人数
    /**
     * Full room list; audioRooms and videoRooms are partitions of it and are rebuilt together by
     * updateMeetingRooms.
     */
    private final List<AllConferenceExtensionEntity.Conference> meetingRooms;
    private final List<AllConferenceExtensionEntity.Conference> audioRooms;
    private final List<AllConferenceExtensionEntity.Conference> videoRooms;
    private final List<MeetingType> meetingCycles;
    private final List<TimeEntity> checkedTimes;
    private final List<EmailEntity> emailEntities;
    private final List<RemoteMeeting> remoteMeetings;
    private final List<UCMContactAccount> accounts;
    private final List<UCMContactInfo> contacts;
    private final List<MembersEntity> scheduleMembers;
    private final List<OfflineConferenceTime.OfflineTimeEntity> offlineMeetingRooms;
    /**
     * Concurrent map that updateEditEmails replaces as a whole.
     */
    private final Map<String, String> mEditEmail = new ConcurrentHashMap<>();
    private int conferenceType;
    private long mConfStartTime = 0L;

    private String conferenceId = "";
    private String selectedDate;
    private AllConferenceExtensionEntity.ConferenceLimit limit;

    /**
     * -1 marks that no date has been chosen, and clear restores it.
     */
    private long selectedTimeMillis = -1L;
    private TimeZoneEntity checkedTimeZone;
    private OnReadTimezoneCallback onReadTimezoneCallback;

    private ScheduleManager() {
        this.meetingRooms = new ArrayList<>();
        this.audioRooms = new ArrayList<>();
        this.videoRooms = new ArrayList<>();
        this.meetingCycles = new ArrayList<>();
        this.checkedTimes = new ArrayList<>();
        this.emailEntities = new ArrayList<>();
        this.remoteMeetings = new ArrayList<>();
        this.accounts = new ArrayList<>();
        this.contacts = new ArrayList<>();
        this.offlineMeetingRooms = new ArrayList<>();
        scheduleMembers = new ArrayList<>();
        setupDefault();
    }

    /**
     * Stores the requested type and starts loading time zones with no read callback, then rebuilds
     * the recurrence options with the first one checked. A later updateMeetingRooms may overwrite
     * the type. The string array must be nonempty, or get(0) throws.
     */
    public void init(Context context, int conferenceType) {
        this.conferenceType = conferenceType;
        initTimeZone(context, null);
        String[] str_cycles = context.getResources().getStringArray(R.array.conference_cycles);

        this.meetingCycles.clear();
        for (String str : str_cycles) {
            this.meetingCycles.add(new MeetingType(str));
        }
        this.meetingCycles.get(0).setChecked(true);
    }

    /**
     * Same recurrence setup as the other overload, but it keeps the current type and registers a
     * callback that runs after each time-zone load.
     */
    public void init(Context context, OnReadTimezoneCallback onReadTimezoneCallback) {
        String[] str_cycles = context.getResources().getStringArray(R.array.conference_cycles);

        this.meetingCycles.clear();
        for (String str : str_cycles) {
            this.meetingCycles.add(new MeetingType(str));
        }
        this.meetingCycles.get(0).setChecked(true);
        initTimeZone(context, onReadTimezoneCallback);
    }

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check inside
     * the lock stops two threads that both saw null from each building an instance.
     */
    public static ScheduleManager newInstance() {
        if (instance == null) {
            synchronized (ScheduleManager.class) {
                if (instance == null) {
                    instance = new ScheduleManager();
                }
            }
        }
        return instance;
    }

    public void updateCheckedTimeZone(TimeZoneEntity checkedTimeZone) {
        this.checkedTimeZone = checkedTimeZone;
    }

    public TimeZoneEntity getCheckedTimeZone() {
        return checkedTimeZone;
    }

    /**
     * Copies the list, then splits it by type: a room whose type equals audio goes to audioRooms,
     * and any other, null included, goes to videoRooms. For example, two audio rooms and one video
     * room give BOTH_ALL, and audio rooms alone give ONLY_AUDIO. With no rooms at all,
     * conferenceType keeps its previous value.
     */
    public void updateMeetingRooms(List<AllConferenceExtensionEntity.Conference> meetingRooms) {
        this.meetingRooms.clear();
        this.meetingRooms.addAll(meetingRooms);

        audioRooms.clear();
        videoRooms.clear();
        for (int i = 0; i < this.meetingRooms.size(); i++) {
            AllConferenceExtensionEntity.Conference conference = this.meetingRooms.get(i);
            Log.i(TAG, "updateMeetingRooms: " + conference.getType());
            if ("audio".equals(conference.getType())) {
                audioRooms.add(conference);
            } else {
                videoRooms.add(conference);
            }
        }
        if (audioRooms.size() > 0 && videoRooms.size() > 0) {
            conferenceType = BOTH_ALL;
        } else {
            if (videoRooms.size() > 0) {
                conferenceType = ONLY_VIDEO;
            }
            if (audioRooms.size() > 0) {
                conferenceType = ONLY_AUDIO;
            }
        }
    }

    /**
     * Picks the partition by ScheduleParameter's current type, treating an empty type as audio.
     * The caller gets the live partition, not a copy.
     */
    public List<AllConferenceExtensionEntity.Conference> getMeetingRooms() {
        String confType = ScheduleParameter.newInstance().getConferenceType();
        Log.i(TAG, "getMeetingRooms: " + confType);
        return TextUtils.isEmpty(confType) || "audio".equals(confType) ? audioRooms : videoRooms;
    }

    public List<AllConferenceExtensionEntity.Conference> getAllMeetingRooms() {
        return meetingRooms;
    }

    public List<AllConferenceExtensionEntity.Conference> getVideoRooms() {
        return videoRooms;
    }

    public List<AllConferenceExtensionEntity.Conference> getAudioRooms() {
        return audioRooms;
    }

    public List<MeetingType> getMeetingCycles() {
        return meetingCycles;
    }

    /**
     * Registers this manager before execute, so the cache has this listener to deliver results to
     * onTimeZone.
     */
    private void initTimeZone(Context context, OnReadTimezoneCallback onReadTimezoneCallback) {
        this.onReadTimezoneCallback = onReadTimezoneCallback;
        TimeZoneCache.newCache().addCallback(this);
        TimeZoneCache.newCache().execute(context);

    }

    /**
     * Keeps a copy sorted by ascending start time, so the first entry from getCheckedTimes is the
     * earliest slot.
     */
    public void updateCheckedTimes(List<TimeEntity> checkedTimes) {
        this.checkedTimes.clear();
        this.checkedTimes.addAll(checkedTimes);
        this.checkedTimes.sort(Comparator.comparingLong(TimeEntity::getStartTime));
    }

    public List<TimeEntity> getCheckedTimes() {
        return checkedTimes;
    }

    /**
     * Unregisters from the time-zone cache, then resets selections, flags, the date, the cap and
     * the start time. Rooms, conferenceType, the conference limit and the checked time zone keep
     * their values.
     */
    public void clear() {
        TimeZoneCache.newCache().removeCallback(this);
        setupDefault();

        if (!this.meetingCycles.isEmpty()) {
            this.meetingCycles.get(0).setChecked(true);
        }
        this.checkedTimes.clear();
        this.emailEntities.clear();
        this.remoteMeetings.clear();

        this.accounts.clear();
        this.contacts.clear();
        this.meetingCycles.clear();
        this.offlineMeetingRooms.clear();
        this.mEditEmail.clear();
        this.isScheduling = false;
        this.isEditable = false;
        this.isEditOnce = false;
        this.isEditInvitee = false;
        this.isHistory = false;
        this.scheduleMembers.clear();
        this.conferenceId = "";
        this.selectedDate = "";
        this.selectedTimeMillis = -1L;
        this.max_limit = -1;
        this.mConfStartTime = 0L;
        L.i(TAG, "clear &&&&&&&&&&&&&& ");
    }

    private void setupDefault() {
    }

    public int getConferenceType() {
        return conferenceType;
    }

    /**
     * Never returns null; a date that was never set reads as empty.
     */
    public String getSelectedDate() {
        return selectedDate == null ? "" : selectedDate;
    }

    public long getSelectedTimeMillis() {
        return selectedTimeMillis;
    }

    /**
     * The text date and its millisecond value are set together, so callers should pass values that
     * describe the same moment.
     */
    public void updateSelectedDate(String selectedDate, long selectedTimeMillis) {
        this.selectedDate = selectedDate;
        this.selectedTimeMillis = selectedTimeMillis;
    }

    public List<EmailEntity> getEmailEntities() {
        return emailEntities;
    }

    public List<RemoteMeeting> getRemoteMeetings() {
        return remoteMeetings;
    }

    /**
     * Holds at most one remote meeting and copies its ID and password into ScheduleParameter, so
     * the two stay in step.
     */
    public void updateRemoteMeetings(RemoteMeeting remoteMeeting) {
        remoteMeetings.clear();
        remoteMeetings.add(remoteMeeting);
        ScheduleParameter.newInstance().setRemoteConferenceId(remoteMeeting.getMeetingId());
        ScheduleParameter.newInstance().setRemoteConferencePwd(remoteMeeting.getMeetingPwd());
    }

    /**
     * Keeps only entries with a nonempty address, in input order.
     */
    public void updateEmails(List<EmailEntity> emailEntities) {
        this.emailEntities.clear();

        for (EmailEntity emailEntity : emailEntities) {
            if (!TextUtils.isEmpty(emailEntity.getEmail())) {
                this.emailEntities.add(emailEntity);
            }
        }

    }

    public List<UCMContactAccount> getAccounts() {
        return accounts;
    }

    public List<UCMContactInfo> getContacts() {
        return contacts;
    }


    public void updateCheckedAccounts(List<UCMContactAccount> accounts) {
        this.accounts.clear();
        this.accounts.addAll(accounts);
    }

    public void updateCheckedContacts(List<UCMContactInfo> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
    }

    /**
     * Only the first limit is kept; a null or empty list leaves the previous one in place.
     */
    public void updateConferenceLimit(List<AllConferenceExtensionEntity.ConferenceLimit> limits) {
        if (limits != null && limits.size() != 0) {
            this.limit = limits.get(0);
        }
    }

    /**
     * Creates a default limit on first access, so callers never get null.
     */
    public AllConferenceExtensionEntity.ConferenceLimit getLimit() {
        if (limit == null) {
            limit = new AllConferenceExtensionEntity.ConferenceLimit();
        }
        return limit;
    }

    /**
     * Adds the invitees in InviteCache (accounts plus contacts) to the member count passed in.
     * With max_limit 10, six video members, two accounts and two contacts give 10, which reaches
     * the cap. The audio count is used only when no cap is set and the schedule is audio.
     */
    public boolean isMaxLimit(int videoMemberCount, int audioMemberCount) {
        boolean isAudio = ScheduleParameter.newInstance().isAudio();
        int accountMemberCount = InviteCache.newCache().getAccounts().size();
        int contactsMemberCount = InviteCache.newCache().getContacts().size();

        // A cap set by the app takes priority over the server limit and is always checked against
        // the video count, whatever the mode.
        if (this.max_limit > 0) {
            return videoMemberCount + accountMemberCount + contactsMemberCount >= this.max_limit;
        }

        int audioMaxMembers = getLimit().getAudioMaxMembers();
        if (isAudio) {
            int member_count = audioMemberCount + contactsMemberCount + accountMemberCount;
            return member_count >= audioMaxMembers;
        }

        return videoMemberCount + accountMemberCount + contactsMemberCount >= Integer.MAX_VALUE;
    }

    public boolean isScheduling() {
        return isScheduling;
    }

    public void setScheduling(boolean isScheduling) {
        this.isScheduling = isScheduling;
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public List<MembersEntity> getScheduleMembers() {
        return scheduleMembers;
    }

    /**
     * Replaces the members with a copy of the given list; the list passed in is not kept.
     */
    public void updateScheduleMembers(List<MembersEntity> members) {
        scheduleMembers.clear();
        scheduleMembers.addAll(members);
    }

    public String getConferenceId() {
        return conferenceId == null ? "" : conferenceId;
    }

    public void updateConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    /**
     * Draws digits from 0 to 8 with SecureRandom until the set holds four distinct ones, so
     * repeated draws are dropped. The result is always four characters long, in the set's
     * iteration order.
     */
    public String randomPwd() {
        Random random = new SecureRandom();
        Set<Integer> integers = new HashSet<>();
        do {
            int ran = random.nextInt(9);
            integers.add(ran);
        } while (integers.size() <= 3);
        Iterator<Integer> iterator = integers.iterator();
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            Integer next = iterator.next();
            builder.append(next.intValue());
        }
        Log.i(TAG, "randomPwd: generated");
        return builder.toString();
    }

    /**
     * Stores both the account and its email in ScheduleParameter; account must not be null.
     */
    public void updateHostAccount(UCMContactAccount account) {
        ScheduleParameter.newInstance().setHostAccount(account);
        ScheduleParameter.newInstance().setHostEmail(account.getEmail());
    }

    /**
     * Compares the numbers that ContactHelper derives for this account and for the stored host
     * account.
     */
    public boolean isHostAccount(UCMContactAccount account) {
        String num = ContactHelper.getNumByType(account);
        String nb = ContactHelper.getNumByType(ScheduleParameter.newInstance().getHostAccount());
        return nb.equals(num);
    }

    public boolean isEditOnce() {
        return isEditOnce;
    }

    public void setEditSingle(boolean editSingle) {
        this.isEditOnce = editSingle;
    }

    public void setMaxLimit(int maximum) {
        this.max_limit = maximum;
    }

    public boolean isEditInvitee() {
        return isEditInvitee;
    }

    public void setEditInvitee(boolean detailEdit) {
        L.i(TAG, "detailEdit: %s", detailEdit);
        this.isEditInvitee = detailEdit;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean history) {
        this.isHistory = history;
    }

    public void updateConfStartTime(long confStartTime) {
        mConfStartTime = confStartTime;
    }

    public long getConfStartTime() {
        return mConfStartTime;
    }

    public interface OnReadTimezoneCallback{
        void onReadTimezones();
    }

    /**
     * Runs when the cache delivers zones. The chosen zone's TZ is saved as the ID, or its display
     * name if TZ is empty. This is the same name checkTimeZone reads from each entity, so the next
     * load finds the saved zone directly. The read callback fires even when no zone matched.
     */
    @Override
    public void onTimeZone(List<TimeZoneEntity> timeZoneEntities) {
        checkedTimeZone = checkTimeZone(timeZoneEntities);

        if (checkedTimeZone != null) {
            L.i(TAG, "checkedTimeZone: " + checkedTimeZone);

            String timeZoneID;
            if (TextUtils.isEmpty(checkedTimeZone.getTZ())) {
                timeZoneID = checkedTimeZone.getDisplayName();
                ScheduleParameter.newInstance().setTimeZoneID(timeZoneID);
            } else {
                timeZoneID = checkedTimeZone.getTZ();
                ScheduleParameter.newInstance().setTimeZoneID(timeZoneID);
            }

            // Tells bus listeners that the default zone has been set.
            MessageBus.getDefault().post("default_time_zone");

        }
        OnReadTimezoneCallback callback = this.onReadTimezoneCallback;
        if (callback != null) {
            callback.onReadTimezones();
        }
    }

    /**
     * Copies the caller's entries, so later changes to the passed map are not seen here.
     */
    public void updateEditEmails(Map<String, String> emails) {
        L.d_debug(TAG, "updateEditEmails: %s", emails);
        mEditEmail.clear();
        mEditEmail.putAll(emails);
    }

    public Map<String, String> getEditEmail() {
        return mEditEmail;
    }

    public List<OfflineConferenceTime.OfflineTimeEntity> getOfflineMeetingRooms() {
        return offlineMeetingRooms;
    }

    /**
     * Replaces the stored entries with a copy of the given list.
     */
    public void updateOfflineMeetingRooms(List<OfflineConferenceTime.OfflineTimeEntity> offlineTimeEntities) {
        offlineMeetingRooms.clear();
        offlineMeetingRooms.addAll(offlineTimeEntities);
    }

    /**
     * Looks for the zone whose TZ, or display name when TZ is empty, equals the saved ID, and uses
     * the device's default zone ID when none is saved. Each entity it visits gets its section set
     * to the first character of that name, so every entity needs a nonempty TZ or display name.
     * Entities after the match are not visited.
     */
    public TimeZoneEntity checkTimeZone(List<TimeZoneEntity> timeZoneEntities) {
        String timeZoneID = ScheduleParameter.newInstance().getTimeZoneID();

        if (TextUtils.isEmpty(timeZoneID)) {
            timeZoneID = TimeZone.getDefault().getID();
        }

        TimeZoneEntity zoneEntity = null;

        for (TimeZoneEntity timeZoneEntity : timeZoneEntities) {
            String tz = TextUtils.isEmpty(timeZoneEntity.getTZ()) ? timeZoneEntity.getDisplayName() : timeZoneEntity.getTZ();

            timeZoneEntity.setSection(tz.substring(0, 1));
            if (timeZoneID.equals(tz)) {
                zoneEntity = timeZoneEntity;
                break;
            }
        }

        // With no exact match, falls back to matching the device's current GMT offset.
        if (zoneEntity == null) {
            String gmt_timezone = TimeUtil.defaultGMTTimeZone();
            L.d(TAG, "checkTimeZone timeZoneID: %s, GMT: %S", timeZoneID, gmt_timezone);
            // Drops the first three characters, so a value such as GMT+08:00 leaves +08:00 to
            // compare with an entity's offsets.
            String gmtOffset = gmt_timezone.substring(3);
            boolean daylightTime;
            Date date = new Date(System.currentTimeMillis());
            // Whether the device is now in daylight time decides if entities are compared by their
            // DST or their STD offset.
            daylightTime = TimeZone.getDefault().inDaylightTime(date);
            L.d(TAG, "checkTimeZone daylightTime: %b, %s", daylightTime, gmtOffset);
            // Only entities with a nonempty TZ whose name contains GMT qualify, and the first
            // match in list order wins. Null is returned when none matches.
            Optional<TimeZoneEntity> any = timeZoneEntities.stream().filter(timeZoneEntity -> {
                String tz = TextUtils.isEmpty(timeZoneEntity.getTZ()) ? timeZoneEntity.getDisplayName() : timeZoneEntity.getTZ();
                if (tz.contains("GMT") && !TextUtils.isEmpty(timeZoneEntity.getTZ())) {
                    if (daylightTime) {
                        return timeZoneEntity.getDST().equals(gmtOffset);
                    }
                    return timeZoneEntity.getSTD().equals(gmtOffset);
                }
                return false;
            }).findFirst();
            if (any.isPresent()) {
                zoneEntity = any.get();
            }
        }

        L.d_debug(TAG, "checkTimeZone: %s", zoneEntity == null ? "" : zoneEntity);
        return zoneEntity;
    }
}
