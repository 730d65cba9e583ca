/*
 * Keeps the app's in-memory chat state in one shared instance. Sessions are sorted into all,
 * group, one-to-one, encrypted one-to-one and live-chat maps, next to group member lists, member
 * contact accounts, member counts, owners, last message sequence numbers, session status strings,
 * live-chat visitors and pending prompts. Full session lists replace the session maps through the
 * synchronized bulk updates, while single sessions and type-4 system messages patch entries in
 * place. Per-account caches are keyed first by an int type and then by session id, and their
 * getters create empty or zero entries on a miss. After each type-0 message handled by
 * onGroupMembersChanged, the member count and the account list are checked against each other.
 */
package com.cynonex.wave.ucm.ui.chat.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.LivechatVisitorInfo;
import com.cynonex.im.sdk.entity.MessageNotifyEntity;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.wave.ucm.bean.xml.ConferenceInfo;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.JSON;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.bean.PromptMessage;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class SessionCache {

    public static final String TAG = "SessionCache";
    /**
     * Volatile is needed by the double-checked locking in newCache, so a thread that skips the
     * lock still sees a fully constructed instance.
     */
    private static volatile SessionCache instance = null;

    /**
     * Every cached session by session id, including live-chat sessions, which each bulk rebuild
     * copies in before the regular ones.
     */
    private final Map<Long, IMSession> mAllSessionMap;
    private final Map<Long, IMSession> mGroupSessionMap;
    /**
     * Keyed by ChatHelper.chatId(session), not by session id, so lookups go by the other party;
     * holds only sessions whose getE2ee() is not 1.
     */
    private final Map<Long, IMSession> mSingleSessionMap;
    /**
     * Same keying as the plain single map, but only for sessions whose getE2ee() equals 1.
     */
    private final Map<Long, IMSession> mSingleE2eeSessionMap;
    /**
     * Icon ids parsed from each group session's icon title JSON, by session id.
     */
    private final Map<Long, List<Integer>> mGroupIconMap;
    /**
     * Type, then session id, then that session's members, with the group owner moved to the front
     * by updateSessionMembers.
     */
    private final Map<Integer, Map<Long, ArrayList<AllGroupMember.GroupMember>>> mGroupMembersMap;
    private final Map<Integer, Map<Long, ArrayList<UCMContactAccount>>> mGroupMembersAccountMap;
    /**
     * The count can come from a notification's memberNum rather than a list length, so it may
     * differ from the member list size.
     */
    private final Map<Integer, Map<Long, Integer>> mGroupMembersSizeMap;
    /**
     * Meeting members by account string, written only when updateSessionMembers runs with type 1.
     */
    private final Map<String, AllGroupMember.GroupMember> mMeetingGroupMembersMap;
    /**
     * Meeting display names keyed by extension, filled from the active line's conference users.
     */
    private final Map<String, String> mMeetingGroupMembersNameMap;
    private final Map<Integer, Map<Long, Long>> mSessionLastMsgSeqMap;
    /**
     * Replaced only by updateLivechatCache, so it survives the rebuilds done by
     * updateIMSessionCache.
     */
    private final Map<Long, IMSession> mLivechatSessionMap;
    private final Map<Integer, Map<Long, Long>> mGroupOwnerMap;
    private final Map<Long, LivechatVisitorInfo> mLivechatVisitorCache;
    /**
     * Sessions that ChatHelper.isUserLiveChat accepts, rebuilt together with the other category
     * maps.
     */
    private final Map<Long, IMSession> mUserLivechatSessionMap;
    private final Map<Integer, Map<Long, String>> mSessionStatusCache;
    /**
     * At most one pending prompt per session id; a newer push replaces the older one.
     */
    private final Map<Long, PromptMessage> mPromptMessageCache;

    private SessionCache() {
        mAllSessionMap = new HashMap<>();
        mGroupSessionMap = new HashMap<>();
        mSingleSessionMap = new HashMap<>();
        mSingleE2eeSessionMap = new HashMap<>();
        mGroupIconMap = new HashMap<>();
        mGroupMembersMap = new HashMap<>();
        mGroupMembersAccountMap = new HashMap<>();
        mGroupMembersSizeMap = new HashMap<>();
        mMeetingGroupMembersMap = new HashMap<>();
        mMeetingGroupMembersNameMap = new HashMap<>();
        mSessionLastMsgSeqMap = new HashMap<>();
        mLivechatSessionMap = new HashMap<>();
        mGroupOwnerMap = new HashMap<>();
        mLivechatVisitorCache = new HashMap<>();
        mUserLivechatSessionMap = new HashMap<>();
        mSessionStatusCache = new HashMap<>();
        mPromptMessageCache = new HashMap<>();
    }

    /**
     * The unlocked null check skips synchronization once the instance exists; the second check
     * under the lock stops two threads from both constructing one.
     */
    public static SessionCache newCache() {
        if (instance == null) {
            synchronized (SessionCache.class) {
                if (instance == null) {
                    instance = new SessionCache();
                }
            }
        }
        return instance;
    }

    /**
     * If two sessions share a session id, the later one in the list wins, because the map
     * overwrites on put.
     */
    public synchronized void updateIMSessionCache(List<IMSession> sessions) {
        Map<Long, IMSession> map = new HashMap<>();
        for (IMSession imSession : sessions) {
            map.put(imSession.getSessionId(), imSession);
        }
        updateIMSessionCache(map);
    }

    /**
     * Replaces the live-chat map but only merges into the all-session map, so old live-chat
     * entries stay there until the next updateIMSessionCache clears and rebuilds it.
     */
    public synchronized void updateLivechatCache(List<IMSession> sessions) {
        Map<Long, IMSession> livechatSessionMap = new HashMap<>();
        for (IMSession session : sessions) {
            livechatSessionMap.put(session.getSessionId(), session);
        }
        mLivechatSessionMap.clear();
        mLivechatSessionMap.putAll(livechatSessionMap);
        mAllSessionMap.putAll(mLivechatSessionMap);
    }

    /**
     * Sorts every session into fresh local maps first and only then swaps them into the fields,
     * all under the instance lock shared with the other synchronized updates.
     */
    public synchronized void updateIMSessionCache(Map<Long, IMSession> sessions) {
        Map<Long, IMSession> allSessionMap = new HashMap<>();
        Map<Long, IMSession> groupSessionMap = new HashMap<>();
        Map<Long, IMSession> userLivechatSessionMap = new HashMap<>();
        Map<Long, IMSession> singleSessionMap = new HashMap<>();
        Map<Long, IMSession> singleE2eeSessionMap = new HashMap<>();
        Map<Long, List<Integer>> groupIconMap = new HashMap<>();
        for (Map.Entry<Long, IMSession> entry : sessions.entrySet()) {
            IMSession session = entry.getValue();
            Long id = entry.getKey();
            // Null values are skipped entirely and appear in no map.
            if (session != null) {
                // Checks run in this order and the first match wins; a session matching none of
                // the three still goes into the all-session map.
                if (ChatHelper.isChatSingle(session)) {
                    if (1 == session.getE2ee()) {
                        singleE2eeSessionMap.put(ChatHelper.chatId(session), session);
                    } else {
                        singleSessionMap.put(ChatHelper.chatId(session), session);
                    }
                } else if (ChatHelper.isChatGroup(session)) {
                    groupSessionMap.put(id, session);
                    // For example an icon title of "[3,7]" stores the list [3, 7] for this group.
                    groupIconMap.put(id, getGroupIcon(session.getIconTitle()));
                } else if (ChatHelper.isUserLiveChat(session)) {
                    userLivechatSessionMap.put(id, session);
                }
                allSessionMap.put(id, session);
            }
        }
        // Live-chat sessions are added first, so when an id is in both sources the session from
        // this call overwrites the live-chat one.
        mAllSessionMap.clear();
        mAllSessionMap.putAll(mLivechatSessionMap);
        mAllSessionMap.putAll(allSessionMap);

        mGroupSessionMap.clear();
        mGroupSessionMap.putAll(groupSessionMap);

        mSingleSessionMap.clear();
        mSingleSessionMap.putAll(singleSessionMap);

        mSingleE2eeSessionMap.clear();
        mSingleE2eeSessionMap.putAll(singleE2eeSessionMap);

        mGroupIconMap.clear();
        mGroupIconMap.putAll(groupIconMap);

        mUserLivechatSessionMap.clear();
        mUserLivechatSessionMap.putAll(userLivechatSessionMap);

        // putAll already copied the entries into the fields, so clearing these locals leaves the
        // cache intact.
        groupSessionMap.clear();
        singleSessionMap.clear();
        singleE2eeSessionMap.clear();
        allSessionMap.clear();
        groupIconMap.clear();
        userLivechatSessionMap.clear();
        L.d(TAG, "updateIMSessionCache: ");
    }

    /**
     * Not synchronized and only adds or overwrites: a session that moved to another category stays
     * in its old category map as well.
     */
    public void updateIMSessionCache(IMSession session) {
        mAllSessionMap.put(session.getSessionId(), session);
        if (ChatHelper.isChatSingle(session)) {
            if (1 == session.getE2ee()) {
                mSingleE2eeSessionMap.put(ChatHelper.chatId(session), session);
            } else {
                mSingleSessionMap.put(ChatHelper.chatId(session), session);
            }
        } else if (ChatHelper.isChatGroup(session)) {
            mGroupSessionMap.put(session.getSessionId(), session);
            mGroupIconMap.put(session.getSessionId(), getGroupIcon(session.getIconTitle()));
        } else if (ChatHelper.isUserLiveChat(session)) {
            mUserLivechatSessionMap.put(session.getSessionId(), session);
        }
    }

    public IMSession getSession(long session_id) {
        return mAllSessionMap.get(session_id);
    }

    public IMSession getGroupSession(long session_id) {
        return mGroupSessionMap.get(session_id);
    }

    public List<Integer> getGroupIconList(long session_id) {
        List<Integer> iconList = mGroupIconMap.get(session_id);
        // On a miss a new empty list is returned but not stored; on a hit the stored list itself
        // is returned, so changes by the caller reach the cache.
        return iconList == null ? new ArrayList<>() : iconList;
    }

    public void updateGroupIconList(long session_id, List<Integer> iconList) {
        mGroupIconMap.put(session_id, iconList);
    }

    /**
     * 从缓存查找会话，缓存中没有时从 IMSDK 读取并加入缓存
     */
    public IMSession findSession(Context context, long sessionId) {
        // A miss asks IMSDK with 0 as the first argument and caches a non-null result; a null
        // result is not cached, so the next call for that id asks IMSDK again.
        IMSession chatSession = mAllSessionMap.get(sessionId);
        if (chatSession == null) {
            chatSession = IMSDK.instance(context).getSession(0, sessionId);
            if (chatSession != null) {
                updateIMSessionCache(chatSession);
            }
        }
        return chatSession;
    }

    public IMSession findSingleSession(long other) {
        return findSingleSession(other, false);
    }

    /**
     * The key is the other party's chat id, as stored by the category maps, not a session id.
     */
    public IMSession findSingleSession(long other, boolean is_e2ee) {
        if (is_e2ee) {
            return mSingleE2eeSessionMap.get(other);
        } else {
            return mSingleSessionMap.get(other);
        }
    }

    /**
     * Returns a snapshot copy; the order follows HashMap iteration, not any session order.
     */
    public ArrayList<IMSession> getAllSession() {
        return new ArrayList<>(mAllSessionMap.values());
    }

    public ArrayList<IMSession> getAllGroupSession() {
        return new ArrayList<>(mGroupSessionMap.values());
    }

    public ArrayList<IMSession> getAllUserLivechatSession() {
        return new ArrayList<>(mUserLivechatSessionMap.values());
    }

    public ArrayList<IMSession> getAllSingleSession() {
        return new ArrayList<>(mSingleSessionMap.values());
    }

    /**
     * Removes the id from every session-id keyed map. The single-chat maps are keyed by chat id,
     * so they need the removed session to find their key.
     */
    public void remove(long sessionId) {
        IMSession session = mAllSessionMap.remove(sessionId);
        mLivechatSessionMap.remove(sessionId);
        mGroupSessionMap.remove(sessionId);
        if (session != null && ChatHelper.isChatSingle(session)) {
            // The two-argument remove drops the entry only while it still maps to this same
            // session, so another session cached for that party stays.
            mSingleSessionMap.remove(ChatHelper.chatId(session), session);
            mSingleE2eeSessionMap.remove(ChatHelper.chatId(session), session);
        }
        mGroupIconMap.remove(sessionId);
        mLivechatSessionMap.remove(sessionId);
        mUserLivechatSessionMap.remove(sessionId);
    }

    /**
     * Parses a JSON array string into ints; optInt turns a non-numeric element into 0, and a null
     * or empty title gives an empty list.
     */
    private List<Integer> getGroupIcon(String iconTitle) {
        List<Integer> iconList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(iconTitle)) {
                JSONArray iconArray = new JSONArray(iconTitle);
                for (int i = 0; i < iconArray.length(); i++) {
                    iconList.add(iconArray.optInt(i));
                }
            }
        } catch (Exception e) {
            // A parse failure is logged and the empty list is returned, since the JSONArray
            // constructor throws before any element is added.
            e.printStackTrace();
            L.e(TAG, "getGroupIcon: %s", e.toString());
        }
        return iconList;
    }

    /**
     * Creates empty entries for an unknown type or session as a side effect, and returns a copy so
     * callers cannot change the cached list.
     */
    public ArrayList<AllGroupMember.GroupMember> getGroupMemberList(int type, long sessionId) {
        ArrayList<AllGroupMember.GroupMember> groupMemberList = mGroupMembersMap
                .computeIfAbsent(type, k -> new ConcurrentHashMap<>()).computeIfAbsent(sessionId, k -> new ArrayList<>());
        return new ArrayList<>(groupMemberList);
    }

    public void updateSessionMembers(int type, long sessionId, AllGroupMember members) {
        // Sorts the caller's list in place, oldest getTime first, before copying it.
        members.getMemberList().sort(Comparator.comparingLong(AllGroupMember.GroupMember::getTime));
        ArrayList<AllGroupMember.GroupMember> groupMembers = new ArrayList<>(members.getMemberList());
        L.d(TAG, "updateSessionMembers account: %d, sessionId: %d, size: %d", type, sessionId, groupMembers.size());
        ArrayList<UCMContactAccount> accountList = new ArrayList<>();
        AllGroupMember.GroupMember groupOwner = null;
        for (AllGroupMember.GroupMember groupMember : groupMembers) {
            long memberAccount = ContactHelper.safeLong(groupMember.getAccount());
            // Members with no cached IM contact account are left out, so the account list can be
            // shorter than the member list.
            UCMContactAccount contactAccount = ContactCache.newCache().getImAccounts().get(memberAccount);
            if (contactAccount != null) {
                accountList.add(contactAccount);
            }

            // If several members are flagged as owner, the last one in sorted order is kept.
            if (groupMember.isGroupOwner()) {
                groupOwner = groupMember;
            }

            //meeting
            if (1 == type) {
                mMeetingGroupMembersMap.put(groupMember.getAccount(), groupMember);
            }
        }
        // Example: times 30, 10, 20 with the owner at 20 sort to 10, 20, 30 and then become 20,
        // 10, 30 with the owner first.
        if (groupOwner != null) {
            groupMembers.remove(groupOwner);
            groupMembers.add(0, groupOwner);
        }

        // Writes the reordered copy back into the caller's object, so it sees owner-first order
        // too.
        members.setMemberList(groupMembers);

        mGroupMembersMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(sessionId, groupMembers);

        //update accountList
        mGroupMembersAccountMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).remove(sessionId);
        mGroupMembersAccountMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(sessionId, accountList);

        //update groupMember size
        mGroupMembersSizeMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).remove(sessionId);
        mGroupMembersSizeMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(sessionId, groupMembers.size());

        // Runs after the member list, account list and count are all stored, so listeners read
        // matching values.
        ChatManager.newInstance().onGroupMembersChanged(type, sessionId);
    }

    /**
     * Rebuilds meeting display names from the active line's conference users. The key is the
     * extension when there is no real extension; otherwise it is the real extension with the own
     * dial prefix stripped if that stripped number is a known account, else the real extension as
     * given.
     */
    public void onMeetingSessionMembersChanged() {
        LineObj lineObj = LineStatusBase.instance().getActiveLine();
        if (lineObj != null) {
            ConferenceInfo conferenceInfo = lineObj.getConferenceInfo();
            if (conferenceInfo != null) {
                List<User> userList = conferenceInfo.getUsers();
                if (userList != null && !userList.isEmpty()) {
                    for (User user : userList) {
                        String realExt = user.getRealExt();
                        String ext = user.getExtension();
                        String t_real_ext = "";
                        UCMContactAccount account = null;
                        if (TextUtils.isEmpty(realExt)) {
                            mMeetingGroupMembersNameMap.put(ext, ContactHelper.getMemberDisplayName(user));
                        } else {
                            String dial_prefix = ContactCache.newCache().getMeAccount().getDialPrefix();
                            // Example: with dial prefix "9" and real extension "91001", the key
                            // becomes "1001" when the account map holds "1001", otherwise it stays
                            // "91001".
                            if (realExt.startsWith(dial_prefix)) {
                                t_real_ext = realExt.substring(dial_prefix.length());
                                account = ContactCache.newCache().getUcmAccountMap().get(t_real_ext);
                            }
                            if (account != null) {
                                mMeetingGroupMembersNameMap.put(t_real_ext, ContactHelper.getMemberDisplayName(user));
                            } else {
                                mMeetingGroupMembersNameMap.put(realExt, ContactHelper.getMemberDisplayName(user));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole account map for this type rather than merging into it.
     */
    public void updateAllSessionMembersAccountList(int type, Map<Long, ArrayList<UCMContactAccount>> tempAccountListMap) {
        L.d(TAG, "updateAllSessionMembersAccountList account: %d, temp size: %d", type, tempAccountListMap.size());
        mGroupMembersAccountMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).clear();
        mGroupMembersAccountMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).putAll(tempAccountListMap);
    }

    public AllGroupMember.GroupMember getMeetingMember(long account) {
        return mMeetingGroupMembersMap.get(String.valueOf(account));
    }

    /**
     * Looks up the member by account, then the name by that member's extension.
     */
    public String getMeetingUsername(long account) {
        return getMeetingUsername(getMeetingMember(account));
    }

    public String getMeetingUsername(AllGroupMember.GroupMember groupMember) {
        // Returns "" for an unknown member, and null when the name map has no entry for the
        // member's extension.
        return groupMember == null ? "" : mMeetingGroupMembersNameMap.get(groupMember.getExtension());
    }

    public ArrayList<UCMContactAccount> getGroupMembersAccountList(long sessionId) {
        return getGroupMembersAccountList(0, sessionId);
    }

    /**
     * Returns a copy and stores an empty list for an unknown session as a side effect.
     */
    public ArrayList<UCMContactAccount> getGroupMembersAccountList(int type, long sessionId) {
        ArrayList<UCMContactAccount> groupMembersAccountList = mGroupMembersAccountMap
                .computeIfAbsent(type, k -> new ConcurrentHashMap<>()).computeIfAbsent(sessionId, k -> new ArrayList<>());
        return new ArrayList<>(groupMembersAccountList);
    }

    /*0 im, 1 meeting*/
    public int getGroupMembersListSize(long sessionId) {
        return getGroupMembersListSize(0, sessionId);
    }

    public int getGroupMembersListSize(int type, long sessionId) {
        // Stores and returns 0 for a session that has no count yet.
        return mGroupMembersSizeMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).computeIfAbsent(sessionId, k -> 0);
    }

    public Map<Long, ArrayList<UCMContactAccount>> getGroupMembersAccountMap() {
        return getGroupMembersAccountMap(0);
    }

    /**
     * Returns the live inner map, not a copy, so changes made by the caller write through to the
     * cache.
     */
    public Map<Long, ArrayList<UCMContactAccount>> getGroupMembersAccountMap(int type) {
        return mGroupMembersAccountMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>());
    }

    /*0 im, 1 meeting*/
    public void updateGroupMembersSize(int type, long sessionId, int memberListSize) {
        mGroupMembersSizeMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(sessionId, memberListSize);
    }

    /*0 im, 1 meeting*/
    public void onGroupMembersChanged(int type, HistoryMsg.MessageItem item) {
        L.d(TAG, "onGroupMembersChanged account: %d", type);
        // Only type 0 is handled, and only system messages with msgType 4 change members. The
        // finally block still runs for every type-0 item, whatever its msgType.
        if (type == 0) {
            long SessionId = item.getSessionId();
            int msgType = item.getMsgType();
            int msgSubType = item.getMsgSubType();
            try {
                if (4 == msgType) {
                    if (msgSubType == 0 || msgSubType == 1 || msgSubType == 2 || msgSubType == 5) {
                        try {
                            // A bad body or a null member list throws here or while reading it;
                            // the exception is logged below and the finally check still runs.
                            MessageNotifyEntity msgInfo = GsonUtil.fromJson(item.getMsgBody(), new TypeToken<MessageNotifyEntity>() {
                            }.getType());
                            if (msgInfo != null) {
                                int memberNum = msgInfo.getMemberNum();
                                List<MessageNotifyEntity.MemberListBean> tempList = msgInfo.getMemberList();
                                L.d(TAG, "onGroupMembersChanged memberNum: %d, memberList size: %d", memberNum, tempList.size());
                                // Subtypes 0 and 1 set the count from memberNum and replace the
                                // account list with the notification's accounts plus the sender,
                                // without duplicates, instead of merging them with the cached
                                // list.
                                if (msgSubType == 0 || msgSubType == 1) {
                                    if (1 == msgSubType) {
                                        // Only subtype 1 also appends the listed members to the
                                        // cached member list.
                                        updateGroupMembers(type, SessionId, tempList, true);
                                    }

                                    mGroupMembersSizeMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(SessionId, memberNum);

                                    ArrayList<UCMContactAccount> groupMembersAccountList = new ArrayList<>();
                                    for (MessageNotifyEntity.MemberListBean memberListBean : tempList) {
                                        long f_account = ContactHelper.safeLong(memberListBean.getAccount());
                                        UCMContactAccount contactAccount = ContactCache.newCache().getImAccounts().get(f_account);
                                        if (contactAccount != null && !groupMembersAccountList.contains(contactAccount)) {
                                            groupMembersAccountList.add(contactAccount);
                                        }
                                    }
                                    // add the message sender as well
                                    UCMContactAccount owner = ContactCache.newCache().getImAccounts().get(item.getFromToLong());
                                    if (owner != null && !groupMembersAccountList.contains(owner)) {
                                        groupMembersAccountList.add(owner);
                                    }
                                    mGroupMembersAccountMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).remove(SessionId);
                                    mGroupMembersAccountMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(SessionId, groupMembersAccountList);
                                } else {
                                    // Subtypes 2 and 5 remove the listed members from the member
                                    // list and from the account list.
                                    updateGroupMembers(type, SessionId, tempList, false);

                                    ArrayList<UCMContactAccount> groupMembersAccountList = getGroupMembersAccountList(type, SessionId);
                                    for (MessageNotifyEntity.MemberListBean memberListBean : tempList) {
                                        long f_account = ContactHelper.safeLong(memberListBean.getAccount());
                                        // Accounts that are not cached resolve to null, and
                                        // removing null from the list changes nothing.
                                        groupMembersAccountList.remove(ContactCache.newCache().getImAccounts().get(f_account));
                                    }
                                    mGroupMembersAccountMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).remove(SessionId);
                                    mGroupMembersAccountMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(SessionId, groupMembersAccountList);

                                    mGroupMembersSizeMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(SessionId, memberNum);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            L.e(TAG, "onGroupMembersChanged: %s", e);
                        }
                    } else if (msgSubType == 3) {//3. disband
                        // Subtype 3 drops the member list, the count and the account list for the
                        // session.
                        try {
                            L.d(TAG, "onGroupMembersChanged: chat group disband");
                            clearGroupMember(type, SessionId);
                            clearGroupMemberAccountSize(type, SessionId);
                            clearGroupMembersAccountList(type, SessionId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            L.e(TAG, "onGroupMembersChanged: %s", e);
                        }
                    }
                }
            } finally {
                // drop the cached account list when it no longer matches the member count
                int currentSize = getGroupMembersListSize(type, SessionId);
                // Both getters store defaults on a miss, 0 and an empty list, so a session with no
                // data matches and keeps an empty account list.
                int accountSize = getGroupMembersAccountList(type, SessionId).size();
                L.d(TAG, "onGroupMembersChanged size: %d, size1: %d", currentSize, accountSize);
                // Example: memberNum 5 with only 4 resolved accounts removes the account list, and
                // the next read returns a new empty one.
                if (accountSize != currentSize) {
                    clearGroupMembersAccountList(type, SessionId);
                }
            }
        }
    }

    /**
     * Applies a join or leave notification to a copy of the cached member list and stores that
     * copy back.
     */
    private void updateGroupMembers(int type, long sessionId, List<MessageNotifyEntity.MemberListBean> tempList, boolean isJoin) {
        L.d(TAG, "updateGroupMembers account: %d, sessionId: %d, members: %d, isAdd: %b", type, sessionId, tempList.size(), isJoin);
        List<String> tempAccounts = new ArrayList<>();
        ArrayList<AllGroupMember.GroupMember> tempMembers = new ArrayList<>();
        ArrayList<AllGroupMember.GroupMember> groupMembersList = getGroupMemberList(type, sessionId);
        L.d(TAG, "updateGroupMembers group members: %d", groupMembersList.size());
        for (MessageNotifyEntity.MemberListBean memberBean : tempList) {
            if (isJoin) {
                AllGroupMember.GroupMember tempMember = new AllGroupMember.GroupMember();
                tempMember.setAccount(memberBean.getAccount());
                // Joined members get only an account and an extension taken from the
                // notification's name; other fields keep their defaults.
                tempMember.setExtension(memberBean.getName());
                tempMembers.add(tempMember);
            } else {
                tempAccounts.add(memberBean.getAccount());
            }
        }
        if (isJoin) {
            // Appended without a duplicate check, so a member already in the list is added again.
            groupMembersList.addAll(tempMembers);
            tempMembers.clear();
            mGroupMembersMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).remove(sessionId);
            mGroupMembersMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(sessionId, groupMembersList);
            L.d(TAG, "updateGroupMembers after add members: %d", groupMembersList.size());
        } else {
            if (!tempAccounts.isEmpty()) {
                // Walks backward so remove(i) does not shift unvisited entries. Each pending
                // account is dropped once matched, so if the member list holds one account twice
                // only the later entry is removed. The loop stops as soon as nothing is pending.
                for (int i = groupMembersList.size() - 1; i >= 0; i--) {
                    AllGroupMember.GroupMember tempMember = groupMembersList.get(i);
                    String account = tempMember.getAccount();
                    if (tempAccounts.contains(account)) {
                        groupMembersList.remove(i);
                        tempAccounts.remove(account);
                    }

                    if (tempAccounts.isEmpty()) {
                        break;
                    }
                }

                // The list is written back only when the notification named at least one account.
                mGroupMembersMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).remove(sessionId);
                mGroupMembersMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(sessionId, groupMembersList);
                L.d(TAG, "updateGroupMembers after delete members: %d", groupMembersList.size());
            }
        }
    }

    /**
     * Leaves the meeting member and name maps, the last sequence map and the status map untouched;
     * they have their own clear methods.
     */
    public void clear() {
        mAllSessionMap.clear();
        mGroupSessionMap.clear();
        mSingleSessionMap.clear();
        mSingleE2eeSessionMap.clear();
        mGroupIconMap.clear();
        mGroupMembersMap.clear();
        mGroupMembersAccountMap.clear();
        mGroupMembersSizeMap.clear();
        mLivechatSessionMap.clear();
        mGroupOwnerMap.clear();
        mLivechatVisitorCache.clear();
        mUserLivechatSessionMap.clear();
        mPromptMessageCache.clear();
    }

    /**
     * Member counts for the type are not cleared here.
     */
    public void clearGroupMember(int type) {
        mGroupMembersMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).clear();
        mGroupMembersAccountMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).clear();
        mGroupOwnerMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).clear();
    }

    public void clearGroupMember(int type, long sessionId) {
        mGroupMembersMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).remove(sessionId);
        mGroupMembersAccountMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).remove(sessionId);
    }

    public void clearGroupMemberAccountSize(int type, long sessionId) {
        mGroupMembersSizeMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).remove(sessionId);
    }

    public void clearGroupMembersAccountList(int type, long sessionId) {
        mGroupMembersAccountMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).remove(sessionId);
    }

    /**
     * Also drops every status cached under type 1.
     */
    public void clearMeetingGroupMember() {
        mMeetingGroupMembersMap.clear();
        mMeetingGroupMembersNameMap.clear();
        mSessionStatusCache.remove(1);
    }

    /**
     * Handles live-chat system messages for type 0: subtype 20 assigns the sender as receiver with
     * status 1, 21 sets the receiver from the body, 22 and 23 set status 2 and 3, and 24 resets
     * receiver and status to 0.
     */
    public void updateLivechat(int type, Context context, HistoryMsg.MessageItem item) {
        if (type == 0) {
            int msgType = item.getMsgType();
            int msgSubType = item.getMsgSubType();
            if (4 == msgType) {
                long sessionId = item.getSessionId();
                long userId = item.getFromToLong();
                L.d(TAG, "updateLivechat sessionId: %d, msgSubType: %d, userId: %d",
                        sessionId, msgSubType, userId);
                if (20 == msgSubType) {
                    /*设置接入状态和接入的客服*/
                    updateLivechat(sessionId, userId, 1);
                }

                if (21 == msgSubType) {
                    // optLong returns 0 when the body has no "to" field, so the receiver becomes
                    // 0.
                    updateLivechatReceiver(sessionId, JSON.toJSONObject(item.getMsgBody()).optLong("to"));
                }

                if (22 == msgSubType) {
                    updateLivechatStatus(sessionId, 2);
                }

                // Status 3 also deletes the session's saved message draft.
                if (23 == msgSubType) {
                    updateLivechatStatus(sessionId, 3);
                    // delete edited draft
                    MessageDraftCache.newCache().deleteMessageDraft(context, type, sessionId);
                }

                if (24 == msgSubType) {
                    /*重置接入状态*/
                    updateLivechat(sessionId, 0, 0);
                }
            }
        }
    }

    /**
     * Changes the cached session object in place; if the session is not cached, nothing happens.
     */
    private void updateLivechat(long sessionId, long userId, int livechatStatus) {
        IMSession session = getSession(sessionId);
        if (session != null) {
            session.setLiveChatReceiver(userId);
            session.setLiveChatStatus(livechatStatus);
        }
    }

    private void updateLivechatStatus(long sessionId, int livechatStatus) {
        IMSession session = getSession(sessionId);
        if (session != null) {
            session.setLiveChatStatus(livechatStatus);
        }
    }

    private void updateLivechatReceiver(long sessionId, long userId) {
        IMSession session = getSession(sessionId);
        if (session != null) {
            session.setLiveChatReceiver(userId);
        }
    }

    public void clearSessionLastMsgSeq(int type) {
        mSessionLastMsgSeqMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).clear();
    }

    //更新最新消息的总序号
    public void updateSessionLastMsgSeq(int type, HistoryMsg.MessageItem item) {
        mSessionLastMsgSeqMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(item.getSessionId(), item.getMsgSeq());
    }

    /**
     * Replaces both the sequence map and the status map for this type with the server list; a
     * session listed twice keeps its last values.
     */
    public void updateSessionLastMsgSeq(int type, SessionLasSeq data) {
        Map<Long, Long> tempSeqMap = new HashMap<>();
        Map<Long, String> statusMap = new HashMap<>();
        for (SessionLasSeq.SessionLastList sessionLastList : data.getSessionList()) {
            tempSeqMap.put(sessionLastList.getSessionId(), sessionLastList.getLastMsgSeq());
            statusMap.put(sessionLastList.getSessionId(), sessionLastList.getStatus());
        }

        L.d_debug(TAG, "updateSessionLastMsgSeq account: %d, %s", type, statusMap);
        mSessionLastMsgSeqMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).clear();
        mSessionLastMsgSeqMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).putAll(tempSeqMap);

        mSessionStatusCache.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).clear();
        mSessionStatusCache.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).putAll(statusMap);

        tempSeqMap.clear();
        statusMap.clear();
        L.d_debug(TAG, "updateSessionLastMsgSeq: %s", mSessionStatusCache);
    }

    public long getSessionLastMsgSeq(int type, long sessionId) {
        // Stores and returns 0 for a session without a known sequence number.
        return mSessionLastMsgSeqMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).computeIfAbsent(sessionId, k -> 0L);
    }

    public String getSessionStatus(int type, long sessionId) {
        // Returns null when no status is cached for the session.
        return mSessionStatusCache.computeIfAbsent(type, k -> new HashMap<>()).get(sessionId);
    }

    public void updateSessionStatus(int type, long sessionId, String status) {
        mSessionStatusCache.computeIfAbsent(type, k -> new HashMap<>()).put(sessionId, status);
    }

    public void removeSessionStatus(int type, long sessionId) {
        mSessionStatusCache.computeIfAbsent(type, k -> new HashMap<>()).remove(sessionId);
    }

    public void updateGroupOwner(int type, long sessionId, long groupOwner) {
        mGroupOwnerMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(sessionId, groupOwner);
    }

    public long getGroupOwner(int type, long sessionId) {
        // Stores and returns 0 when no owner is cached for the session.
        return mGroupOwnerMap.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).computeIfAbsent(sessionId, k -> 0L);
    }

    public void updateLivechatVisitor(long sessionId, LivechatVisitorInfo visitorInfo) {
        mLivechatVisitorCache.put(sessionId, visitorInfo);
    }

    public LivechatVisitorInfo getLivechatVisitor(long sessionId) {
        return mLivechatVisitorCache.get(sessionId);
    }

    public void deleteLivechatVisitor(long sessionId) {
        mLivechatVisitorCache.remove(sessionId);
    }

    public void updateGroupOwner(int type, HistoryMsg.MessageItem item) {
        int msgType = item.getMsgType();
        int msgSubType = item.getMsgSubType();
        // Only subtype 6 changes the owner; a body without "owner" sets it to 0.
        if (4 == msgType && 6 == msgSubType) {
            long owner = GsonUtil.json(item.getMsgBody()).optLong("owner", 0);
            L.d(TAG, "updateGroupOwner msgBody: %s", item.getMsgBody());
            updateGroupOwner(type, item.getSessionId(), owner);
        }
    }

    public List<IMSession> getLivechatSessionList() {
        return new ArrayList<>(mLivechatSessionMap.values());
    }

    /**
     * Updates only the cached session object; mGroupIconMap keeps its parsed list.
     */
    public void updateGroupIcon(long sessionId, int icon, long iconTimestamp) {
        IMSession session = mAllSessionMap.get(sessionId);
        if (session != null) {
            session.setIcon(icon);
            session.setIconTimestamp(iconTimestamp);
            L.d_debug(TAG, "updateGroupIcon: %d, %d", icon, iconTimestamp);
        }
    }

    public void updateSessionStatus(int type, HistoryMsg.MessageItem item) {
        int msgType = item.getMsgType();
        if (4 == msgType) {
            int msgSubType = item.getMsgSubType();
            long sessionId = item.getSessionId();
            // Subtype 3, the disband case in onGroupMembersChanged, marks the session "deleted",
            // and subtype 1 clears that mark to an empty string; other subtypes change nothing.
            if (3 == msgSubType) {
                updateSessionStatus(type, sessionId, "deleted");
            } else if (1 == msgSubType) {
                updateSessionStatus(type, sessionId, "");
            }
        }
    }

    public void pushPromptMessage(PromptMessage promptMessage) {
        L.d(TAG, "pushPromptMessage sessionId: %d", promptMessage.getSessionId());
        mPromptMessageCache.put(promptMessage.getSessionId(), promptMessage);
    }

    public PromptMessage popPromptMessage(long sessionId) {
        L.d(TAG, "popPromptMessage sessionId: %d", sessionId);
        return mPromptMessageCache.remove(sessionId);
    }

    /**
     * The prompt is popped before the activity check, so a null activity still uses up the stored
     * prompt.
     */
    public void showPrompt(Activity activity, long sessionId) {
        L.d(TAG, "showPrompt sessionId: %d", sessionId);
        PromptMessage promptMessage = popPromptMessage(sessionId);
        if (activity != null && promptMessage != null) {
            PromptManager.newInstance().addQueue(promptMessage);
            PromptManager.newInstance().showPrompt(activity);
        }
    }

    public void dismissPrompt(Context context, int type, long sessionId) {
        if (ChatHelper.isFP14(context, type)) {
            // Acts only when ChatHelper.isFP14 holds, type is 0 and the prompt on screen belongs
            // to this session; it then drops any pending prompt for the session and dismisses the
            // current one.
            if (0 == type && sessionId == PromptManager.newInstance().getPromptSessionId()) {
                popPromptMessage(sessionId);
                PromptManager.newInstance().dismiss();
            }
        }
    }
}
