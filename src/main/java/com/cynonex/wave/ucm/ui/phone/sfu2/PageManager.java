/*
 * Keeps a shared, per-line cache of conference users and maps layout pages to the users each page
 * shows: page 0 is the local user, page 1 the presenter, page 2 the focus or speaker user when
 * either layout is on, and later pages hold groups of six. updateUsers reloads a line's users from
 * LineStatusBase and rebuilds the focus and presenter entries. updateTalks records who is talking
 * and kicks a Handler loop that, while the speaker layout is on, re-checks the talker every five
 * seconds. When the talker changes on the speaker page, the loop either notifies listeners or
 * swaps video tracks through AVSJsonUtil2, and mSpeakerTrackCache holds the open track ids oldest
 * first.
 */
package com.cynonex.wave.ucm.ui.phone.sfu2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.wave.ucm.bean.xml.ConferenceInfo;
import com.cynonex.wave.ucm.bean.xml.Endpoint;
import com.cynonex.wave.ucm.bean.xml.MediaState;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.bean.xml.Video;
import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.AVSTrackInfoEntity;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.bean.UCMTalkEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * pager manager, for all page index is auto change by the system
 * so the page index is different between visual layout and cache,
 * please don't confuse
 */
public class PageManager implements Handler.Callback {

    public static final String TAG = "PageManager";
    public static final String HD = "720P";
    public static final String FHD = "1080P";
    /**
     * Users per grid page; getPageUsers computes the page end with a literal 6, so the two must
     * stay equal.
     */
    public static final int PAGE_USER_SIZE = 6;

    /**
     * Message code for the talking-check loop run by handleMessage.
     */
    public static final int MESSAGE_TALKING = 1001;
    /**
     * Delay between two talking checks while the speaker layout stays on.
     */
    public static final long DELAYED_MILLIS = 5000;

    /**
     * Users per line id, refilled in place by updateUsers; readers get copies through getUsers.
     */
    HashMap<Integer, List<User>> mMapUsers = new HashMap<>();
    /**
     * At most one focus user per line, rebuilt by updateUser.
     */
    HashMap<Integer, User> mFocusMapUsers = new HashMap<>();
    /**
     * At most one presenter per line, the user whose endpoint reports sharing, rebuilt by
     * updateUser.
     */
    HashMap<Integer, User> mPresenterMapUsers = new HashMap<>();
    /**
     * Track ids of speaker video decodes, oldest first; updateTalkingUserTackId moves an id to the
     * end, getCloseUsers trims from the front.
     */
    List<String> mSpeakerTrackCache = new ArrayList<>();

    /**
     * Both sharing flags are global and copied from whichever line updateUsers loaded last.
     */
    private boolean hasSharingScreen;
    private boolean isLocalSharing;
    private boolean hasFocusLayout;
    private boolean hasSpeakerLayout;
    private boolean isCarModeOn = true;

    List<String> mTalks = new ArrayList<>();
    /**
     * The talker the speaker layout last acted on; it only changes when handleMessage copies
     * mLatestTalkingId into it, and getTalkingUser searches for this id.
     */
    private String mOldTalkingId;
    /**
     * Last entry of the most recent talk list, or empty when nobody talks.
     */
    private String mLatestTalkingId;
    /**
     * Non-null only while the talking-check loop is running; updateTalks only restarts the loop
     * when it is set.
     */
    Handler mHandler;

    /**
     * Visual page currently shown, compared in isCurrentSpeakerLayout.
     */
    private int pageIndex; //current page

    //visual layout index, share page, car mode page, video page is relative with the state,
    //so need to cache the index to avoid get error page
    private int sharePageIndex = -1;
    /**
     * -1 means there is no car mode page; hasSafeDrivePage depends on that value.
     */
    private int carModePageIndex = -1;
    /**
     * When true, users without video are left out of the grid pages.
     */
    private boolean isHideAudioLayout;

    List<OnTalkingChangeListener> mTalkChangeListeners = new ArrayList<>();
    List<OnTalkingSpeakerChangeListener> mTalkSpeakerChangeListeners = new ArrayList<>();

    /**
     * Volatile so the double-checked locking in newInstance publishes a fully built object.
     */
    private volatile static PageManager instance;

    private PageManager() {
    }

    /**
     * Despite the name, returns the one shared instance, creating it lazily under a class lock.
     */
    public static PageManager newInstance() {
        if (instance == null) {
            synchronized (PageManager.class) {
                if (instance == null) {
                    instance = new PageManager();
                }
            }
        }
        return instance;
    }

    /**
     * when user is changed need to reset the user list
     */
    public void updateUsers(int lineId) {
        // The existing list object for the line is reused and emptied, so copies handed out
        // earlier are not affected, but the list is empty if the line object is missing.
        List<User> users = mMapUsers.get(lineId);
        if (users == null) {
            users = new ArrayList<>();
        }
        users.clear();
        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        if (lineObj != null) {
            hasSharingScreen = lineObj.isSharing();
            isLocalSharing = lineObj.isLocalSharing();
            List<User> lineUsers = lineObj.getUserList();
            if (lineUsers != null) {
                users.addAll(lineUsers);
            }
        }
        // Putting the list back covers the first call for a line, when a new list was created.
        mMapUsers.put(lineId, users);
        // Recomputes the focus and presenter users and the focus layout flag from the fresh list.
        updateUser(lineId, users);
    }

    /**
     * update the talk user
     */
    public void updateTalks(List<UCMTalkEntity.MsgEntity.ConfEntity> confEntityList) {
        // Only the first conference entity is read; further entries are ignored.
        List<String> newTalks = new ArrayList<>();
        if (confEntityList != null && confEntityList.size() > 0) {
            UCMTalkEntity.MsgEntity.ConfEntity confEntity = confEntityList.get(0);
            String confID = confEntity.getId();
            List<String> users = confEntity.getUser();
            if (users != null) {
                for (String user : users) {
                    String entity = user + "@" + confID + ".invalid";
                    newTalks.add(entity);
                }
            }
        }
        // Listeners receive a copy before mTalks is replaced, so they can still read the old list
        // through getTalks.
        notifyTalkingChanged(new ArrayList<>(newTalks));
        mTalks.clear();
        mTalks.addAll(newTalks);
        // The last talker in the list is treated as the latest speaker.
        mLatestTalkingId = newTalks.size() > 0 ? newTalks.get(newTalks.size() - 1) : "";
        newTalks.clear();
        // With nobody talking both ids are reset, so the next talker always counts as a change,
        // and speaker listeners can drop the talker.
        if (mTalks.size() == 0) {
            mLatestTalkingId = "";
            mOldTalkingId = "";
            notifyTalkingSpeakerChanged();
        }
        if (mHandler != null) {
            UCMLog.d(TAG, "talking user update ");
            // Removing pending checks before sending an immediate one keeps a single chain of
            // delayed messages, because handleMessage reschedules itself.
            mHandler.removeMessages(MESSAGE_TALKING);
            mHandler.sendEmptyMessage(MESSAGE_TALKING);
        }
    }

    private void notifyTalkingChanged(ArrayList<String> newTalks) {
        for (OnTalkingChangeListener listener : mTalkChangeListeners) {
            listener.onTalkingChanged(newTalks);
        }
    }

    private void notifyTalkingSpeakerChanged() {
        for (OnTalkingSpeakerChangeListener listener : mTalkSpeakerChangeListeners) {
            listener.onTalkingSpeakerChanged();
        }
    }

    public List<String> getTalks() {
        return new ArrayList<>(mTalks);
    }

    public boolean isTalking(User user) {
        return mTalks.contains(user.getEntity());
    }

    public List<User> getUsers(int lineId) {
        List<User> users = mMapUsers.get(lineId);
        List<User> tempUsers = new ArrayList<>();
        if (users != null) {
            tempUsers.addAll(users);
        }
        return tempUsers;
    }

    /**
     * Example with 7 users: ceil(7/6) is 2 pages, or 3 when a focus or speaker layout adds its
     * page; 0 users gives 0 or 1.
     */
    public int getPageSize(int userSize) {
        int pageSize;
        if (hasFocusLayout) { // focus and speaker layouts take one extra page
            pageSize = (int) Math.ceil((double) userSize / (double) PAGE_USER_SIZE) + 1;
        } else if (hasSpeakerLayout) {
            pageSize = (int) Math.ceil((double) userSize / (double) PAGE_USER_SIZE) + 1;
        } else {
            pageSize = (int) Math.ceil((double) userSize / (double) PAGE_USER_SIZE);
        }
        return pageSize;
    }

    public List<User> getFocusUsers(int lineId) {
        User focusUser = mFocusMapUsers.get(lineId);
        List<User> tempUsers = new ArrayList<>();
        if (focusUser != null) {
            tempUsers.add(focusUser);
        }
        return tempUsers;
    }

    public List<User> getPresenterUsers(int lineId) {
        User presenterUser = mPresenterMapUsers.get(lineId);
        UCMLog.d(TAG, "presenter user: " + presenterUser);
        List<User> tempUsers = new ArrayList<>();
        if (presenterUser != null) {
            tempUsers.add(presenterUser);
        }
        return tempUsers;
    }

    /**
     * get user list
     *
     * @param pageIndex current displaying page
     */
    public List<User> getPageUsers(int lineId, int pageIndex) {
        UCMLog.d(TAG, "pageIndex: " + pageIndex);
        if (pageIndex == 1) {
            return getPresenterUsers(lineId);
        } else if (pageIndex == 0) {
            // The line object is used without a null check here.
            User me = LineStatusBase.instance().getLineObj(lineId).getMe();
            List<User> users = new ArrayList<>();
            users.add(me);
            return users;
        } else if ((hasFocusLayout || hasSpeakerLayout) && pageIndex == 2) {
            if (hasFocusLayout) {
                return getFocusUsers(lineId);
            }
            return getSpeakerUsers(lineId);
        } else {
            List<User> targetUsers = new ArrayList<>();

            // The slice is taken from a list that already excludes focus users and, when hiding
            // audio, users whose media type is not video.
            List<User> allUsers = getPageUsers(lineId);
            UCMLog.d(TAG, "getPageUsers: " + allUsers.size());
            int currentPageIndex = pageIndex - 2;
            if (hasFocusLayout || hasSpeakerLayout) {
                //the focus or speaker layout takes one more page
                currentPageIndex = pageIndex - 3;
            }
            //reset page index, first try to get the 6 users
            int startIndex = currentPageIndex * PAGE_USER_SIZE;
            int endIndex = (currentPageIndex + 1) * 6;
            // Clamping lets the last page be partial; a start past the end gives an empty list.
            endIndex = Math.min(endIndex, allUsers.size());
            UCMLog.d(TAG, "isHideAudioLayout: " + isHideAudioLayout
                    + ", index: " + startIndex + ", size: " + endIndex);
            for (int index = startIndex; index < endIndex; index++) {
                User item = allUsers.get(index);
                boolean isConnected = !TextUtils.isEmpty(item.getTraceId());
                boolean isFocusVideo = item.isFocusVideo();
                if (isFocusVideo) {
                    continue;
                }
                // When hiding audio, users without a trace id are also dropped, so a page can hold
                // fewer than six users.
                if (isHideAudioLayout) {
                    if (isConnected) {
                        targetUsers.add(item);
                    }
                } else {
                    targetUsers.add(item);
                }
            }
            UCMLog.d(TAG, "target list: " + targetUsers.size());
            return targetUsers;
        }
    }

    /**
     * Returns every non-focus user, or only those whose media type is "video" when audio layouts
     * are hidden.
     */
    public List<User> getPageUsers(int lineId) {
        List<User> allUsers = getUsers(lineId);
        List<User> targetUsers = new ArrayList<>();
        for (User user : allUsers) {
            boolean isFocusVideo = user.isFocusVideo();
            if (isFocusVideo) {
                continue;
            }
            if (isHideAudioLayout) {
                Endpoint endpoint = user.getEndpoint();
                if (endpoint != null) {
                    MediaState mediaState = endpoint.getMediaState();
                    if (mediaState != null) {
                        if ("video".equals(mediaState.getMediaType())) {
                            targetUsers.add(user);
                        }
                    }
                }
            } else {
                targetUsers.add(user);
            }
        }
        return targetUsers;
    }

    /**
     * get a focus display user
     */
    private void updateUser(int lineId, List<User> users) {
        hasFocusLayout = false;
        mFocusMapUsers.clear();
        mPresenterMapUsers.clear();
        for (User user : users) {
            boolean isFocusVideo = user.isFocusVideo();
            if (isFocusVideo) {
                mFocusMapUsers.put(lineId, user);
                hasFocusLayout = true;
            }
            Endpoint endpoint = user.getEndpoint();
            if (endpoint != null) {
                if (endpoint.isSharingStatus()) {
                    mPresenterMapUsers.put(lineId, user);
                }
            }
        }
        UCMLog.d(TAG, "mPresenterMapUsers: " + mPresenterMapUsers.size());
    }

    /**
     * get speaker user, if having the speaker video user, display the user
     */
    private synchronized List<User> getSpeakerUsers(int lineId) {
        List<User> users = getUsers(lineId);
        List<User> temp = new ArrayList<>();
        User talkingUser = getTalkingUser();
        if (talkingUser != null) {
            UCMLog.d(TAG, " add talking user ");
            temp.add(talkingUser);
            return temp;
        }
        User firstVideoUser = null;
        User firstHost = null;
        for (User user : users) {
            String resolution = "";
            Endpoint endpoint = user.getEndpoint();
            if (endpoint != null) {
                MediaState mediaState = endpoint.getMediaState();
                if (mediaState != null) {
                    Video video = mediaState.getVideo();
                    if (video != null) {
                        resolution = video.getResolution();
                    }
                }
            }
            // A host with HD video counts only as a video user, so firstHost is set only from
            // users without such video.
            if (FHD.equals(resolution) || HD.equals(resolution)) {
                firstVideoUser = user;
            } else {
                if (user.isHost()) {
                    firstHost = user;
                }
            }

        }
        if (firstVideoUser != null) {
            UCMLog.d(TAG, " add HD Video user");
            temp.add(firstVideoUser);
        } else if (firstHost != null) {
            UCMLog.d(TAG, " add host user");
            temp.add(firstHost);
        }

        if (temp.size() == 0) {
            //to get the first join user
            UCMLog.d(TAG, " add first user");
            User firstUser = getFirstJoinUser(lineId);
            if (firstUser != null) {
                temp.add(firstUser);
            }
        }
        UCMLog.d(TAG, " speaker users: " + temp.size());
        return temp;
    }

    /**
     * get now talking user
     */
    private User getTalkingUser() {
        if (!TextUtils.isEmpty(mOldTalkingId)) {
            for (LineObj lineObj : LineStatusBase.instance().getAllLine()) {
                if (lineObj.mConnectType != 0
                        && lineObj.mState != LineStatusBase.STATUS_IDLE) {
                    List<User> users = lineObj.getUserList();
                    if (users != null) {
                        for (User user : users) {
                            if (mOldTalkingId.equals(user.getEntity())) {
                                return user;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * get the first join user
     */
    private User getFirstJoinUser(int lineId) {
        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        if (lineObj != null) {
            ConferenceInfo conferenceInfo = lineObj.getConferenceInfo();
            if (conferenceInfo != null) {
                List<User> users = conferenceInfo.getUsers();
                if (users != null && users.size() > 0) {
                    return users.get(0);
                }
            }
        }
        return null;
    }

    public boolean hasSpeakerLayout() {
        return hasSpeakerLayout;
    }

    /**
     * Turning the speaker layout on starts the talking-check loop; turning it off stops it, which
     * also resets the talker ids and the track cache.
     */
    public void hasSpeakerLayout(boolean speakerLayout) {
        this.hasSpeakerLayout = speakerLayout;
        if (speakerLayout) {
            startTalkingCheckThread();
        } else {
            stopTalkingCheckThread();
        }
    }

    public boolean hasFocusLayout() {
        return hasFocusLayout;
    }

    public boolean isHideAudioLayout() {
        return isHideAudioLayout;
    }

    public void hideAudioLayout(boolean hideAudioLayout) {
        this.isHideAudioLayout = hideAudioLayout;
    }

    /**
     * Any user with a non-empty trace id counts as having video.
     */
    public boolean hasVideoUser(int lineId) {
        List<User> users = getUsers(lineId);
        for (User user : users) {
            boolean isConnected = !TextUtils.isEmpty(user.getTraceId());
            if (isConnected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each listener is registered at most once.
     */
    public void registerTalkChangeListener(OnTalkingChangeListener listener) {
        if (!mTalkChangeListeners.contains(listener)) {
            mTalkChangeListeners.add(listener);
        }
    }

    public void unregisterTalkChangeListener(OnTalkingChangeListener listener) {
        mTalkChangeListeners.remove(listener);
    }

    public void registerTalkSpeakerChangeListener(OnTalkingSpeakerChangeListener listener) {
        if (!mTalkSpeakerChangeListeners.contains(listener)) {
            mTalkSpeakerChangeListeners.add(listener);
        }
    }

    public void unregisterTalkSpeakerChangeListener(OnTalkingSpeakerChangeListener listener) {
        mTalkSpeakerChangeListeners.remove(listener);
    }

    /**
     * Page indexes, sharing flags and car mode are kept, but listeners are dropped, so they must
     * register again after clear.
     */
    public void clear() {
        UCMLog.d(TAG, "clear cache");
        hasSpeakerLayout = false;
        hasFocusLayout = false;
        isHideAudioLayout = false;
        mTalkSpeakerChangeListeners.clear();
        mTalkChangeListeners.clear();
        mSpeakerTrackCache.clear();
        mPresenterMapUsers.clear();
        mFocusMapUsers.clear();
        mMapUsers.clear();
        mTalks.clear();
        stopTalkingCheckThread();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MESSAGE_TALKING) {
            if (hasSpeakerLayout) {
                if (!TextUtils.isEmpty(mLatestTalkingId)) {
                    if (!mLatestTalkingId.equals(mOldTalkingId)) {
                        UCMLog.d(TAG, "update talking for speaker layout");
                        mOldTalkingId = mLatestTalkingId;
                        speakerTalkingChanged();
                    }
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE_TALKING, DELAYED_MILLIS);
                }
            } else {
                stopTalkingCheckThread();
            }
        }
        return true;
    }

    /**
     * conference has speaker layout and now is the speaker layout displaying,
     * will get the user to open video,at the max display 6 users video.
     * need close video user
     */
    private void speakerTalkingChanged() {
        //the current page is the speaker layout page or talking user has changed
        if (isCurrentSpeakerLayout() && !TextUtils.isEmpty(mOldTalkingId)) {
            User talkingUser = getTalkingUser();
            if (talkingUser == null) {
                UCMLog.d(TAG, "talkingUser is null");
                return;
            }
            // A talker who is the local user triggers a notification but still goes through the
            // checks below.
            if (talkingUser.isMe()) {
                //my self has been display
                UCMLog.d(TAG, "update myself video");
                notifyTalkingSpeakerChanged();
            }
            if (TextUtils.isEmpty(talkingUser.getTraceId())) {
                notifyTalkingSpeakerChanged();
                UCMLog.d(TAG, "the user don't open video ");
                return;
            }
            UCMLog.d(TAG, "speaker track cache: " + mSpeakerTrackCache);
            //avoid doing too much similar operation
            if (mSpeakerTrackCache.contains(talkingUser.getTraceId())) { //already open video
                UCMLog.d(TAG, "the user video decode is exists");
                notifyTalkingSpeakerChanged();
            } else {
                UCMLog.d(TAG, "open the user video decode ");
                // Closing first keeps at most six speaker decodes; the new track id enters the
                // cache only when updateTalkingUserTackId reports it.
                List<User> users = getCloseUsers();
                AVSJsonUtil2.updateTrackParam(getLineId(), users, false);
                users = new ArrayList<>();
                users.add(talkingUser);
                AVSJsonUtil2.updateTrackParam(getLineId(), users, true);
            }
        }
    }

    /**
     * Drops the oldest ids until five remain, leaving room for one new track. Example: cache a to
     * g (seven ids) loses a and b. Dropped ids are matched to users by trace id across active
     * lines; an id with no matching user is removed without a user to close.
     */
    private List<User> getCloseUsers() {
        List<User> closeUsers = new ArrayList<>();
        List<String> temp = new ArrayList<>(mSpeakerTrackCache);
        List<String> closeTackIds = new ArrayList<>();
        UCMLog.d(TAG, "update before speaker cache: " + mSpeakerTrackCache);
        while (temp.size() >= 6) {
            String removeTrackId = temp.remove(0);//first cache is old
            closeTackIds.add(removeTrackId);
            UCMLog.d("remove first video decode");
        }
        List<User> users = getConfUsers();
        for (User user : users) {
            if (closeTackIds.contains(user.getTraceId())) {
                closeUsers.add(user);
            }
        }
        UCMLog.d(TAG, "close users: " + closeUsers.size());
        mSpeakerTrackCache.clear();
        mSpeakerTrackCache.addAll(temp);
        UCMLog.d(TAG, "update after speaker cache: " + mSpeakerTrackCache);
        return closeUsers;
    }

    /**
     * Collects users from every line with a connect type and a non-idle state.
     */
    private List<User> getConfUsers() {
        List<User> tempUsers = new ArrayList<>();
        for (LineObj lineObj : LineStatusBase.instance().getAllLine()) {
            if (lineObj.mConnectType != 0
                    && lineObj.mState != LineStatusBase.STATUS_IDLE) {
                List<User> users = lineObj.getUserList();
                if (users != null) {
                    tempUsers.addAll(users);
                }
            }
        }
        return tempUsers;
    }

    /**
     * Empty ids are ignored; a known id is moved to the end so it counts as the newest.
     */
    public void updateTalkingUserTackId(String trackId) {
        if (TextUtils.isEmpty(trackId)) {
            UCMLog.w(TAG, " the trackId is null");
            return;
        }
        UCMLog.d(TAG, "updateTalkingUserTackId: " + trackId);
        if (mSpeakerTrackCache.contains(trackId)) {
            mSpeakerTrackCache.remove(trackId);
        }

        mSpeakerTrackCache.add(trackId);
        updateSpeakerTalkingUser();
    }

    /**
     * Notifies only when the speaker page is showing and the talker can still be found.
     */
    private void updateSpeakerTalkingUser() {
        if (isCurrentSpeakerLayout()) {
            User talkingUser = getTalkingUser();
            if (talkingUser != null) {
                notifyTalkingSpeakerChanged();
                UCMLog.d(TAG, "updateTalkingUserTackId notifyTalkingSpeakerChanged");
            }
        }
    }

    /**
     * Keeps only cached ids still present in the report, in their old order; new ids are not
     * added. Example: cache [a, b, c] with report b, c, d gives [b, c]. A null list leaves the
     * cache unchanged.
     */
    public synchronized void updateSpeakerTrackCache(AVSTrackInfoEntity.ReportConfInfo reportConfInfo) {
        List<AVSTrackInfoEntity.UserInfoList> infoList = reportConfInfo.getUserInfoList();
        List<String> tempTrackIds = new ArrayList<>(mSpeakerTrackCache);
        UCMLog.d(TAG, "updateSpeakerTrackCache before trackIds: " + mSpeakerTrackCache);
        List<String> removeTrackIds = new ArrayList<>();
        if (infoList != null) {
            for (String trackId : tempTrackIds) {
                if (!contains(infoList, trackId)) {
                    removeTrackIds.add(trackId);
                }
            }
        }
        UCMLog.d(TAG, "lost trackIds: " + removeTrackIds);
        for (String trackId : removeTrackIds) {
            tempTrackIds.remove(trackId);
        }
        UCMLog.d(TAG, "temp trackIds: " + tempTrackIds);
        mSpeakerTrackCache.clear();
        mSpeakerTrackCache.addAll(tempTrackIds);
        UCMLog.d(TAG, "updateSpeakerTrackCache after trackIds: " + mSpeakerTrackCache);
    }

    private boolean contains(List<AVSTrackInfoEntity.UserInfoList> infoList, String trackId) {
        for (AVSTrackInfoEntity.UserInfoList info : infoList) {
            if (info.getTrackID().equals(trackId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id of the first active line, or 0 when none is active; used as the target line for track
     * updates.
     */
    private int getLineId() {
        for (LineObj lineObj : LineStatusBase.instance().getAllLine()) {
            if (lineObj.mConnectType != 0
                    && lineObj.mState != LineStatusBase.STATUS_IDLE) {
                return lineObj.mLineId;
            }
        }
        return 0;
    }

    /**
     * The Handler(Callback) constructor binds to the calling thread's Looper, so this must first
     * run on a thread that has one.
     */
    private void startTalkingCheckThread() {
        if (mHandler == null) {
            mHandler = new Handler(this);
        }
        mHandler.removeMessages(MESSAGE_TALKING);
        mHandler.sendEmptyMessage(MESSAGE_TALKING);
    }

    private void stopTalkingCheckThread() {
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_TALKING);
            // Dropping the handler stops updateTalks from restarting the loop.
            mHandler = null;
        }
        mLatestTalkingId = "";
        mOldTalkingId = "";
        mSpeakerTrackCache.clear();
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * get the video page index
     *
     * @param index option item position
     * @return page index for conversion index
     */
    public int getVideoPageIndex(int index) {
        if (hasSharingScreen) {//have sharing
            if (index == sharePageIndex) {
                if (!isLocalSharing && isCarModeOn) {
                    index += 1;
                } else {
                    index += 2;
                }
            } else if (index == carModePageIndex) {
                index += 2;
            } else {
                if (isLocalSharing || !isCarModeOn) {
                    index += 1;
                }
            }
        } else {
            if (isCarModeOn) {//have car mode
                if (index == carModePageIndex) {
                    index += 2;
                } else {
                    index += 1;
                }
            } else {
                index += 2;
            }
        }
        return index;
    }

    /**
     * get the page index of main activity
     * it has for sharing, display the options,
     * to get right page index, his page index is different with the options index, have skip the share page
     */
    public int getPageLongPressIndex(int index) {
        // Without sharing, every position moves up by one.
        if (!hasSharingScreen) {
            index = index + 1;
        }
        return index;
    }

    public boolean isCurrentSpeakerLayout() {
        // The speaker page sits after an optional car mode page and an optional share page.
        // Example: both present gives page 2, neither gives page 0.
        int pageIndex = 0;//speaker layout page index
        if (hasSafeDrivePage()) {
            if (hasSharingScreen) {//have sharing
                pageIndex = 2;
            } else {
                pageIndex = 1;
            }
        } else {
            if (hasSharingScreen) {//have sharing
                pageIndex = 1;
            }
        }
        //its show speaker layout when index is not present share page index and is has speaker layout,
        return this.pageIndex == pageIndex && hasSpeakerLayout && !hasFocusLayout;
    }

    public void setSharePageIndex(int sharePageIndex) {
        this.sharePageIndex = sharePageIndex;
    }

    public void setCarModePageIndex(int carModePageIndex) {
        UCMLog.d(TAG, "setCarModePageIndex " + carModePageIndex);
        this.carModePageIndex = carModePageIndex;
    }

    public int getSharePageIndex() {
        return sharePageIndex;
    }

    public int getCarModePageIndex() {
        return carModePageIndex;
    }

    public void setCarModeOn(boolean carModeOn) {
        this.isCarModeOn = carModeOn;
    }

    /**
     * does the current issue have a safe drive page
     *
     * @return have safe page return true
     */
    public boolean hasSafeDrivePage() {
        // Depends only on setCarModePageIndex; setCarModeOn does not affect it.
        return carModePageIndex != -1;
    }

}
