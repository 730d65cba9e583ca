/*
 * Keeps a process-wide cache of audio and video conference rooms fetched from the server. The
 * cache is exposed both as row maps for a contact-style list and as a map keyed by number.
 * updateData starts one audio request and one video request. Each request is guarded by its own
 * in-flight flag, replaces only its half of the cache with the non-random conferences in the
 * reply, and then calls updateList. updateList rebuilds DIAL_LIST and NUMBER_MAP from both halves
 * and notifies every registered InnerListener. On error code -10001, a request registers a
 * PingManage refresh-login callback that re-runs the same update. toMillis and highlight are
 * standalone helpers for conference times and search-text highlighting.
 */
package com.cynonex.wave.ucm.ui.call.meeting;

import android.app.Application;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.bean.json.ListConfStatusEntity;
import com.cynonex.wave.ucm.bean.json.ListMultimediaConfStatusEntity;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceEntity;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingListHelper {

    public static final String TAG = "MeetingListHelper";

    /**
     * Audio half of the cache, cleared and refilled only by a successful audio reply; video
     * results are kept separately so one request never wipes the other's rooms.
     */
    private static final List<MeetingData> AUDIO_DATA_LIST = new ArrayList<>();

    private static final List<MeetingData> VIDEO_DATA_LIST = new ArrayList<>();

    /**
     * Row maps for the list UI, rebuilt under this list's own lock; the keys are set in
     * buildNewList.
     */
    private static final List<Map<String, ?>> DIAL_LIST = new ArrayList<>();

    /**
     * Keyed by conference number; when audio and video share a number, the video entry wins
     * because it is inserted last.
     */
    private static final Map<String, MeetingData> NUMBER_MAP = new HashMap<>();

    /**
     * Kept so a later update can unregister a still-pending relogin callback before sending a new
     * request; each callback is created lazily, once.
     */
    private static PingManage.IRefreshLogin sAudioReloginCallback;
    private static PingManage.IRefreshLogin sVideoReloginCallback;
    /**
     * Set before a request is sent and cleared on every exit path of its callback; a path that
     * left it true would make every later update return immediately.
     */
    private static boolean mIsRequestingAudio = false;
    private static boolean mIsRequestingVideo = false;

    private static final List<InnerListener> LISTENER_LIST = new ArrayList<>();

    private static final String SPACE_CHAR = " ";
    /**
     * Replacement for SPACE_CHAR, used by highlight to strip spaces before its fallback
     * comparison.
     */
    private static final String NEW_CHAR = "";

    public static void updateData() {
        updateAudioMeeting();
        updateVideoMeeting();
    }

    /**
     * The unmodifiable wrapper is backed by DIAL_LIST rather than copied, so callers see later
     * rebuilds through it.
     */
    public static List<Map<String, ?>> getList() {
        synchronized (DIAL_LIST) {
            return Collections.unmodifiableList(DIAL_LIST);
        }
    }

    /**
     * Copies the map values into a new list, so the result is a snapshot in hash order, not in
     * audio-then-video order.
     */
    public static List<MeetingData> getDataList() {
        synchronized (NUMBER_MAP) {
            return Collections.unmodifiableList(new ArrayList<>(NUMBER_MAP.values()));
        }
    }

    public static Map<String, MeetingData> getMap() {
        synchronized (NUMBER_MAP) {
            return Collections.unmodifiableMap(NUMBER_MAP);
        }
    }

    /**
     * Duplicates, judged by equals, are ignored, so a listener is notified only once per rebuild.
     */
    public static void registerListener(InnerListener listener) {
        if (LISTENER_LIST.contains(listener)) {
            return;
        }
        LISTENER_LIST.add(listener);
    }

    public static void unregisterListener(InnerListener listener) {
        LISTENER_LIST.remove(listener);
    }

    private static void updateVideoMeeting() {
        if (mIsRequestingVideo) {
            return;
        }
        mIsRequestingVideo = true;
        Application appContext = UCMConfig.instance().getAppContext();

        // Drops any relogin callback still waiting from an earlier -10001, so it cannot fire later
        // and trigger a second, redundant request.
        if (sVideoReloginCallback != null) {
            PingManage.instance(appContext).removeRefreshLogin(sVideoReloginCallback);
        }

        HttpManager.instance(UCMConfig.instance().getAppContext())
                .listMultimediaConfStatus(0, new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String errorMessage) {
                        mIsRequestingVideo = false;
                    }

                    @Override
                    public void onRequestSuccess(Object object, int errorCode) {
                        // The flag is cleared before waiting for relogin; otherwise the callback's
                        // call back into updateVideoMeeting would be rejected by the in-flight
                        // guard.
                        if (errorCode != 0) {
                            mIsRequestingVideo = false;
                            if (errorCode == -10001) {
                                UCMLog.i(TAG, "updateVideoMeeting: relogin");
                                videoNeedWaitingPingOk();
                            }
                            return;
                        }
                        // A null reply leaves the previous video rooms in place and sends no
                        // notification.
                        if (object == null) {
                            mIsRequestingVideo = false;
                            UCMLog.i(TAG, "updateVideoMeeting: obj empty");
                            return;
                        }

                        ListMultimediaConfStatusEntity entity = (ListMultimediaConfStatusEntity) object;
                        List<ListMultimediaConfStatusEntity.MultimediaConf> data = entity.getMultimedia_conf();
                        // Cleared before the null check, so a reply with no conference list
                        // empties the video half and still notifies listeners.
                        VIDEO_DATA_LIST.clear();
                        if (data == null) {
                            updateList();
                            mIsRequestingVideo = false;
                            UCMLog.i(TAG, "updateVideoMeeting: list null");
                            return;
                        }
                        List<MeetingData> tempList = new ArrayList<>();
                        for (ListMultimediaConfStatusEntity.MultimediaConf multimediaConf : data) {
                            // Conferences flagged as random are skipped, so they never reach the
                            // list or the map.
                            if ("yes".equals(multimediaConf.getIs_random_conf())) {
                                continue;
                            }
                            tempList.add(MeetingData.create(multimediaConf));
                        }
                        VIDEO_DATA_LIST.addAll(tempList);
                        updateList();
                        mIsRequestingVideo = false;
                    }
                });
    }

    /**
     * Mirrors updateVideoMeeting for audio conferences, using listConfStatus, the audio flag and
     * the audio relogin callback.
     */
    private static void updateAudioMeeting() {
        if (mIsRequestingAudio) {
            return;
        }
        mIsRequestingAudio = true;
        Application appContext = UCMConfig.instance().getAppContext();

        if (sAudioReloginCallback != null) {
            PingManage.instance(appContext).removeRefreshLogin(sAudioReloginCallback);
        }

        HttpManager.instance(appContext)
                .listConfStatus(0, new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String errorMessage) {
                        mIsRequestingAudio = false;
                    }

                    @Override
                    public void onRequestSuccess(Object object, int errorCode) {
                        if (errorCode != 0) {
                            mIsRequestingAudio = false;
                            if (errorCode == -10001) {
                                UCMLog.i(TAG, "updateAudioMeeting: relogin");
                                audioNeedWaitingPingOk();
                            }
                            return;
                        }
                        if (object == null) {
                            mIsRequestingAudio = false;
                            UCMLog.i(TAG, "updateAudioMeeting: obj empty");
                            return;
                        }
                        ListConfStatusEntity listConfStatusEntity = (ListConfStatusEntity) object;
                        List<ListConfStatusEntity.Conference> data = listConfStatusEntity.getConference();
                        // As in the video path, clearing first lets an empty reply remove stale
                        // audio rooms.
                        AUDIO_DATA_LIST.clear();
                        if (data == null) {
                            updateList();
                            mIsRequestingAudio = false;
                            UCMLog.i(TAG, "updateAudioMeeting: list null");
                            return;
                        }
                        List<MeetingData> tempList = new ArrayList<>();
                        for (ListConfStatusEntity.Conference conference : data) {
                            if ("yes".equals(conference.getIs_random_conf())) {
                                continue;
                            }
                            tempList.add(MeetingData.create(conference));
                        }
                        AUDIO_DATA_LIST.addAll(tempList);
                        updateList();
                        mIsRequestingAudio = false;
                    }
                });
    }

    /**
     * One lazily created callback is reused. It unregisters itself before re-running the update,
     * so each registration triggers at most one retry.
     */
    private static void videoNeedWaitingPingOk() {
        if (sVideoReloginCallback == null) {
            sVideoReloginCallback = new PingManage.IRefreshLogin() {
                @Override
                public void refreshLogin(int result) {
                    PingManage.instance(UCMConfig.instance().getAppContext())
                            .removeRefreshLogin(this);
                    updateVideoMeeting();
                }
            };
        }

        PingManage.instance(UCMConfig.instance().getAppContext())
                .addRefreshLogin(sVideoReloginCallback);
    }

    /**
     * Audio twin of videoNeedWaitingPingOk; the retry goes through updateAudioMeeting, whose guard
     * was already cleared by the failing reply.
     */
    private static void audioNeedWaitingPingOk() {
        if (sAudioReloginCallback == null) {
            sAudioReloginCallback = new PingManage.IRefreshLogin() {
                @Override
                public void refreshLogin(int result) {
                    PingManage.instance(UCMConfig.instance().getAppContext())
                            .removeRefreshLogin(this);
                    updateAudioMeeting();
                }
            };
        }

        PingManage.instance(UCMConfig.instance().getAppContext())
                .addRefreshLogin(sAudioReloginCallback);
    }

    /**
     * Rebuilds both views from the current audio and video halves and notifies listeners only
     * after both locks are released. Listeners therefore run on whichever thread delivered the
     * HTTP reply.
     */
    private static void updateList() {
        synchronized (DIAL_LIST) {
            DIAL_LIST.clear();
            DIAL_LIST.addAll(buildNewList());
        }

        synchronized (NUMBER_MAP) {
            NUMBER_MAP.clear();
            NUMBER_MAP.putAll(buildNewMap());
        }

        for (InnerListener listener : LISTENER_LIST) {
            listener.updateMeetingList();
        }
    }

    /**
     * Produces one row per room, audio first and then video. Each row carries the name, number,
     * status icon and a shared meeting-video avatar, and is marked as a company conference that is
     * not offline.
     */
    private static List<Map<String, ?>> buildNewList() {
        List<Map<String, ?>> list = new ArrayList<>(
                AUDIO_DATA_LIST.size() + VIDEO_DATA_LIST.size());
        List<MeetingData> data = new ArrayList<>(AUDIO_DATA_LIST);
        data.addAll(VIDEO_DATA_LIST);
        for (MeetingData meetingData : data) {
            Map<String, Object> map = new HashMap<>(10);
            map.put("contacts_name", meetingData.getName());
            map.put("contacts_number", meetingData.getNumber());
            AvatarView.Config avatarConfig = new AvatarView.Config();
            avatarConfig.setAvatarArray(new Object[]{R.mipmap.ic_contacts_details_meeting_video,
                    -1, ""});
            map.put("avatar_config", avatarConfig);
            map.put("status_res", meetingData.getStatusRes());
            map.put("is_company_conference", true);
            map.put("company_contact_offline", false);
            list.add(map);
        }
        return list;
    }

    /**
     * Capacity is the room count divided by the 0.75 load factor, rounded, with a floor of 20. For
     * example, 30 rooms gives 30 / 0.75 + 0.5 = 40.5, which becomes 40, while 10 rooms gives 13.8,
     * which becomes 13 and is raised to 20.
     */
    private static Map<String, MeetingData> buildNewMap() {
        int total = AUDIO_DATA_LIST.size() + VIDEO_DATA_LIST.size();
        Map<String, MeetingData> map = new HashMap<>(
                Math.max((int) (total / 0.75f + 0.5f), 20));
        List<MeetingData> meetingList = new ArrayList<>(AUDIO_DATA_LIST);
        meetingList.addAll(VIDEO_DATA_LIST);
        for (MeetingData meetingData : meetingList) {
            map.put(meetingData.getNumber(), meetingData);
        }
        return map;
    }

    /**
     * A conference with no reservation id has its start or end time parsed with the pattern in its
     * configured time zone. One with a reservation id prefers the real start or end time, falls
     * back to the UTC value when that is empty, and parses it with the one-argument toTimeMillis.
     */
    public static long toMillis(ConferenceEntity entity, boolean start) {
        boolean isRepeat = !TextUtils.isEmpty(entity.getReservation_id());
        String startTime = start ? entity.getStart_time() : entity.getEnd_time();
        String timeZone = entity.getConfig_timezone();
        if (!isRepeat) {
            return TimeUtil.toTimeMillis(startTime, "yyyy-MM-dd HH:mm", timeZone);
        }
        String value = start ? entity.getReal_start_time() : entity.getReal_end_time();
        if (TextUtils.isEmpty(value)) {
            value = start ? entity.getUtc_start_time() : entity.getUtc_end_time();
        }
        return TimeUtil.toTimeMillis(value);
    }

    /**
     * Colors the first case-insensitive match of subStr in originalStr. If there is no direct
     * match, it retries while ignoring spaces in originalStr. When either string is empty, or both
     * attempts fail, the text is returned uncolored.
     */
    public static SpannableString highlight(Context context, String originalStr, String subStr) {
        if (TextUtils.isEmpty(originalStr) || TextUtils.isEmpty(subStr)) {
            return new SpannableString(originalStr);
        }

        String originalStrLowerCase = originalStr.toLowerCase();
        String subStrLowerCase = subStr.toLowerCase();
        if (originalStrLowerCase.contains(subStrLowerCase)) {
            int index = originalStrLowerCase.indexOf(subStrLowerCase);
            // indexOf cannot be negative here because contains just succeeded; endIndex is
            // likewise capped at the string length.
            index = Math.max(0, index);
            int endIndex = Math.min(index + subStrLowerCase.length(), originalStrLowerCase.length());
            SpannableString spannableString = new SpannableString(originalStr);
            spannableString.setSpan(new ForegroundColorSpan(ActivityCompat
                            .getColor(context, R.color.color_4795ED)), index, endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        // Only the original's spaces are removed, while subStr keeps any of its own. For "John
        // Smith" and "nsm", the text "JOHNSMITH" contains "NSM", so the fallback runs.
        String subStrNew = originalStr.toUpperCase().replace(SPACE_CHAR, NEW_CHAR);
        if (subStrNew.contains(subStr.toUpperCase())) {
            int[] index = computeIndex(originalStr, subStr);
            int startIndex = index[0];
            // computeIndex returns the inclusive position of the last matched character, so one is
            // added to get the span's exclusive end.
            int endIndex = Math.min(index[1] + 1, originalStr.length());
            SpannableString spannableString = new SpannableString(originalStr);
            spannableString.setSpan(new ForegroundColorSpan(ActivityCompat
                            .getColor(context, R.color.color_4795ED)), startIndex, endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        return new SpannableString(originalStr);
    }

    /**
     * Walks the uppercased original, skipping spaces, and records the positions that match
     * subStr's characters in order. It stops once every character has matched. For "John Smith"
     * and "nsm", N at 3, S at 5 and M at 6 are recorded, giving {3, 6}, so highlight colors "N
     * SM".
     */
    private static int[] computeIndex(String originalStr, String subStr) {
        char[] originalChars = originalStr.toUpperCase().toCharArray();
        char[] subChars = subStr.toUpperCase().toCharArray();

        boolean occurs;
        ArrayList<Integer> indexList = new ArrayList<>();
        for (int i = 0, j = 0; i < originalChars.length && j != subChars.length; i++) {
            // Whenever the match count is back to zero, the recorded positions from the failed
            // attempt are discarded.
            if (j == 0) {
                indexList.clear();
            }

            if (j >= subChars.length) {
                continue;
            }

            occurs = originalChars[i] == subChars[j];
            boolean withoutSpace = originalChars[i] != ' ';
            if (!withoutSpace) {
                continue;
            }

            if (occurs) {
                j++;
                indexList.add(i);
            } else {
                // The rewind assignment happens before the loop's own i++, so scanning resumes one
                // past the new recorded position.
                if (repeat(originalStr, indexList)) {
                    i = i - indexList.size() + 1;
                    indexList.clear();
                    indexList.add(i);
                    j = 1;
                    continue;
                }
                // A mismatching character that equals subStr's first character immediately starts
                // a new match at that position.
                if (originalChars[i] == subChars[0]) {
                    indexList.clear();
                    indexList.add(i);
                    j = 1;
                } else {
                    j = 0;
                }
            }
        }

        // No recorded positions yields {0, 0}.
        boolean find = indexList.size() > 0;
        return find ? new int[]{indexList.get(0), indexList.get(indexList.size() - 1)}
                : new int[]{0, 0};
    }

    /**
     * True only when at least two positions are recorded and the last two hold the same uppercased
     * character.
     */
    private static boolean repeat(String originalStr, ArrayList<Integer> indexList) {
        char[] originalChars = originalStr.toUpperCase().toCharArray();

        int size = indexList.size();
        if (size >= 2) {
            return originalChars[indexList.get(size - 1)] ==
                    originalChars[indexList.get(size - 2)];
        }

        return false;
    }

    /**
     * Called after DIAL_LIST and NUMBER_MAP have both been rebuilt.
     */
    public interface InnerListener {
        void updateMeetingList();
    }
}
