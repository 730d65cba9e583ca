/*
 * Holds the mutable state of one IM login in one object: the socket client, its URI and heartbeat
 * task, credentials and server identity, session lists, unread and draft maps, contact and session
 * sequence numbers, and feature flags sent by the server. Callers fill it through setters and read
 * it back through getters. Most String getters turn a null field into "", and the two session-list
 * getters create and keep an empty list on first read. Maps and the @-read list start as
 * concurrent collections, while scalar fields are plain fields.
 */
package com.cynonex.im.sdk.entity;

import android.text.TextUtils;

import com.cynonex.im.sdk.JWebSocketClient;
import com.cynonex.im.sdk.db.entity.IMSession;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;

/**
 * Setters store the object they are given as it is, without making a copy. A list or map passed in
 * stays shared with the caller, so later changes on either side are seen by both.
 */
public class IMInfoEntity {

    private JWebSocketClient mClient;

    private String mUser;

    private String mPassword;

    private String mServer;

    private String mToken;

    /**
     * Starts at -1 rather than 0 and keeps that value until setUserId is called.
     */
    private long mUserId = -1L;

    private String mConfId;

    private String mUUID;

    private String mSign;

    private long mTime;

    private long mEnterpriseId;

    private long mDeviceId;

    private String mExtension;

    private String mName;

    private String contentEncoding;

    private ApiVersionEntity apiVersion;

    public JWebSocketClient getClient() {
        return mClient;
    }

    public void setClient(JWebSocketClient mClient) {
        this.mClient = mClient;
    }

    public String getUser() {
        // A null field reads back as "", so setUser(null) followed by getUser() gives "". Most
        // String getters below follow the same rule, but toString prints the raw field, where it
        // shows as "null".
        return mUser == null ? "" : mUser;
    }

    public void setUser(String mUser) {
        this.mUser = mUser;
    }

    public String getPassword() {
        return mPassword == null ? "" : mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getServer() {
        return mServer == null ? "" : mServer;
    }

    public void setServer(String mServer) {
        this.mServer = mServer;
    }

    public String getToken() {
        return mToken == null ? "" : mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long mUserId) {
        this.mUserId = mUserId;
    }

    /**
     * Only the reference to the scheduled heartbeat task is kept here. Scheduling it and
     * cancelling it are left to callers; setting a new future does not cancel the old one.
     */
    private ScheduledFuture<?> mHeartBeatFuture;

    public ScheduledFuture<?> getHeartBeatFuture() {
        return mHeartBeatFuture;
    }

    public void setHeartBeatFuture(ScheduledFuture<?> mHeartBeatFuture) {
        this.mHeartBeatFuture = mHeartBeatFuture;
    }

    private boolean isLogin;

    private String mHttpsAddr;

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    private String mServerId;

    private boolean isCloud;

    private List<IMSession> mSessionList;

    /**
     * As a ConcurrentHashMap it rejects null keys and null values. setUnreadStatus can swap it for
     * any Map, after which that map's own rules apply.
     */
    private Map<Long, UnreadStatus.UnreadList> mUnreadStatus = new ConcurrentHashMap<>();

    private Map<Long, String> mSessionDraftMap = new ConcurrentHashMap<>();

    /**
     * Starts at 0, and only setHeartTimes changes it, so raising the count means a getHeartTimes
     * call followed by setHeartTimes.
     */
    private int mHeartTimes = 0;

    private String enterpriseName;

    /**
     * Starts false and changes only through setSessionLastSeqSuccess.
     */
    private boolean isSessionLastSeqSuccess = false;

    private long mGetSessionListTid;

    public boolean isSessionLastSeqSuccess() {
        return this.isSessionLastSeqSuccess;
    }

    public void setSessionLastSeqSuccess(boolean sessionLastSeqSuccess) {
        this.isSessionLastSeqSuccess = sessionLastSeqSuccess;
    }

    /**
     * Storing null is allowed, because the next getSessionList call replaces it with a new empty
     * list.
     */
    public void setSessionList(List<IMSession> sessionList) {
        this.mSessionList = sessionList;
    }

    public List<IMSession> getSessionList() {
        // The empty list is stored in the field before it is returned. Items a caller adds to it
        // therefore stay in this object and are seen by later calls.
        if (mSessionList == null) {
            mSessionList = new ArrayList<>();
        }
        return mSessionList;
    }

    private List<IMSession> mLiveChatSessionList;

    public void setLiveChatSessionList(List<IMSession> list) {
        this.mLiveChatSessionList = list;
    }

    public List<IMSession> getLiveChatSessionList() {
        // Same lazy creation as getSessionList, but for the separate live-chat list. It is a plain
        // ArrayList, not a concurrent one.
        if (mLiveChatSessionList == null) {
            mLiveChatSessionList = new ArrayList<>();
        }
        return mLiveChatSessionList;
    }

    public long getSessionListTid() {
        return mGetSessionListTid;
    }

    public void setSessionListTid(long sessionListTid) {
        this.mGetSessionListTid = sessionListTid;
    }

    public Map<Long, UnreadStatus.UnreadList> getUnreadStatus() {
        return mUnreadStatus;
    }

    /**
     * Replaces the whole map, so entries in the old map are dropped from this object. Passing null
     * makes getUnreadStatus return null.
     */
    public void setUnreadStatus(Map<Long, UnreadStatus.UnreadList> unreadStatus) {
        mUnreadStatus = unreadStatus;
    }

    public String getConfId() {
        return mConfId == null ? "" : mConfId;
    }

    public void setConfId(String confId) {
        this.mConfId = confId;
    }

    public String getUUID() {
        return mUUID == null ? "" : mUUID;
    }

    public void setUUID(String UUID) {
        this.mUUID = UUID;
    }

    public String getSign() {
        return mSign == null ? "" : mSign;
    }

    public void setSign(String sign) {
        this.mSign = sign;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public int getHeartTimes() {
        return mHeartTimes;
    }

    public void setHeartTimes(int heartTimes) {
        mHeartTimes = heartTimes;
    }

    public long getEnterpriseId() {
        return mEnterpriseId;
    }

    public void setEnterpriseId(long enterpriseId) {
        this.mEnterpriseId = enterpriseId;
    }

    public long getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(long deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getExtension() {
        return mExtension == null ? "" : mExtension;
    }

    public void setExtension(String extension) {
        this.mExtension = extension;
    }

    public String getName() {
        return mName == null ? "" : mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getServerId() {
        return mServerId == null ? "" : mServerId;
    }

    public boolean isCloud() {
        return isCloud;
    }

    public void setCloud(boolean cloud) {
        isCloud = cloud;
    }

    public void setServerId(String mServerId) {
        this.mServerId = mServerId;
    }

    public ApiVersionEntity getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(ApiVersionEntity apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setHttpsAddr(String mHttpsAddr) {
        this.mHttpsAddr = mHttpsAddr;
    }

    public String getHttpsAddr() {
        // The HTTPS address is used only in cloud mode and only when it is non-empty; in every
        // other case the raw server field comes back. Example: isCloud true and mHttpsAddr ""
        // gives mServer, and isCloud false gives mServer even when mHttpsAddr is set. Because
        // mServer is read directly, the result can be null, unlike getServer().
        if (isCloud && !TextUtils.isEmpty(mHttpsAddr)) {
            return mHttpsAddr;
        } else {
            return mServer;
        }
    }

    /**
     * Holds a pair of API version bounds as doubles. Both stay 0.0 until set, and nothing here
     * compares min with max.
     */
    public static class ApiVersionEntity {
        private double max;

        private double min;

        public double getMax() {
            return max;
        }

        public void setMax(double max) {
            this.max = max;
        }

        public double getMin() {
            return min;
        }

        public void setMin(double min) {
            this.min = min;
        }
    }

    public String getEnterpriseName() {
        return enterpriseName == null ? "" : enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }


    public Map<Long, String> getSessionDraftMap() {
        // When the field was set to null, a fresh empty map is built on each call and not stored.
        // Entries put into that map are not kept in this object.
        return mSessionDraftMap == null ? new ConcurrentHashMap<>() : mSessionDraftMap;
    }

    public void setSessionDraftMap(Map<Long, String> sessionDraftMap) {
        mSessionDraftMap = sessionDraftMap;
    }

    public String getContentEncoding() {
        return contentEncoding == null ? "" : contentEncoding;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    private boolean hasLoadAllContacts;

    private boolean hasLoadAllDpt;

    public boolean hasLoadAllContacts() {
        return hasLoadAllContacts;
    }

    public void setHasLoadAllContacts(boolean hasLoadAllContacts) {
        this.hasLoadAllContacts = hasLoadAllContacts;
    }

    public boolean hasLoadAllDpt() {
        return hasLoadAllDpt;
    }

    public void setHasLoadAllDpt(boolean hasLoadAllDpt) {
        this.hasLoadAllDpt = hasLoadAllDpt;
    }

    private URI mSocketUri;

    public URI getSocketUri() {
        return mSocketUri;
    }

    public void setSocketUri(URI socketUri) {
        this.mSocketUri = socketUri;
    }

    /**
     * The local contact seq and the server contact seq below are stored apart, and nothing in this
     * class compares them.
     */
    private long mLastContactSeq;

    private long mServerLastContactSeq;

    /**
     * Starts false and changes only through setCanUpdateContact; no logic here ties it to the two
     * seq values.
     */
    private boolean mCanUpdateContact = false;

    public long getLastContactSeq() {
        return mLastContactSeq;
    }

    public void setLastContactSeq(long mLastContactSeq) {
        this.mLastContactSeq = mLastContactSeq;
    }

    public long getServerLastContactSeq() {
        return mServerLastContactSeq;
    }

    public void setServerLastContactSeq(long mServerLastContactSeq) {
        this.mServerLastContactSeq = mServerLastContactSeq;
    }

    public boolean canUpdateContact() {
        return mCanUpdateContact;
    }

    public void setCanUpdateContact(boolean canUpdateContact) {
        this.mCanUpdateContact = canUpdateContact;
    }

    /**
     * 可见类型
     */
    private String visibleType;

    /**
     * 可见部门id列表
     */
    private List<Long> visibleDepId;

    public String getVisibleType() {
        return visibleType == null ? "" : visibleType;
    }

    public void setVisibleType(String visibleType) {
        this.visibleType = visibleType;
    }

    public List<Long> getVisibleDepId() {
        // When the field is null, a new empty list is returned on each call and not stored, so
        // items added to it are not kept here.
        return visibleDepId == null ? new ArrayList<>() : visibleDepId;
    }

    public void setVisibleDepId(List<Long> visibleDepId) {
        this.visibleDepId = visibleDepId;
    }

    /**
     * 文件上传大小限制
     */
    private String maxFileSize;

    /**
     * The size limit is kept as the text it was given, and "" means it was never set. No parsing
     * or unit handling is done here.
     */
    public String getMaxFileSize() {
        return maxFileSize == null ? "" : maxFileSize;
    }

    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     * 本地端 E2ee uuid
     */
    private String mLocalE2eeUUID;

    /**
     * 服务器端 E2ee uuid
     */
    private String mServerE2eeUUID;

    private int personalContactMax;

    public String getLocalE2eeUUID() {
        return mLocalE2eeUUID == null ? "" : mLocalE2eeUUID;
    }

    public void setLocalE2eeUUID(String localE2eeUUID) {
        this.mLocalE2eeUUID = localE2eeUUID;
    }

    public int getPersonalContactMax() {
        return personalContactMax;
    }

    public void setPersonalContactMax(int personalContactMax) {
        this.personalContactMax = personalContactMax;
    }

    public String getServerE2eeUUID() {
        return mServerE2eeUUID == null ? "" : mServerE2eeUUID;
    }

    public void setServerE2eeUUID(String serverE2eeUUID) {
        this.mServerE2eeUUID = serverE2eeUUID;
    }

    /**
     * 是否支持端到端加密
     */
    private int e2ee;

    public int getE2ee() {
        return e2ee;
    }

    public void setE2ee(int e2ee) {
        this.e2ee = e2ee;
    }

    /**
     * 是否支持发送已读回执
     */
    private int readReceipt;

    public int getReadReceipt() {
        return readReceipt;
    }

    public void setReadReceipt(int readReceipt) {
        this.readReceipt = readReceipt;
    }

    /**
     * 本地会话最大seq列表
     */
    private Map<Long, SessionLasSeq.SessionLastList> mSessionLastSeqMap = new ConcurrentHashMap<>();

    /**
     * Created once with the object and never replaced in this class, because only the
     * non-live-chat map has a setter. getLiveChatSessionLastSeqMap always hands back this same
     * map.
     */
    private Map<Long, SessionLasSeq.SessionLastList> mLiveChatSessionLastSeqMap = new ConcurrentHashMap<>();

    public Map<Long, SessionLasSeq.SessionLastList> getSessionLastSeqMap() {
        return mSessionLastSeqMap;
    }

    public Map<Long, SessionLasSeq.SessionLastList> getLiveChatSessionLastSeqMap() {
        return mLiveChatSessionLastSeqMap;
    }

    /**
     * Replaces only the regular seq map; the live-chat seq map is left as it was.
     */
    public void setSessionLastSeqMap(Map<Long, SessionLasSeq.SessionLastList> sessionLastSeqMap) {
        mSessionLastSeqMap = sessionLastSeqMap;
    }

    /**
     * Starts false and changes only through setFirstPing.
     */
    private boolean mIsFirstPing = false;

    public void setFirstPing(boolean firstPing) {
        mIsFirstPing = firstPing;
    }

    public boolean isFirstPing() {
        return mIsFirstPing;
    }

    /**
     * A CopyOnWriteArrayList copies its array on each add or remove, so other threads can read or
     * iterate it while it changes without a ConcurrentModificationException. getAtReadTid returns
     * this list itself, not a copy.
     */
    private List<Long> mAtReadTid = new CopyOnWriteArrayList<>();

    public List<Long> getAtReadTid() {
        return mAtReadTid;
    }

    public void clearAtReadTid() {
        mAtReadTid.clear();
    }

    public void addAtReadTid(long tid) {
        // Nothing stops duplicates: adding the same tid twice keeps two entries.
        mAtReadTid.add(tid);
    }

    public boolean removeAtReadTid(long tid) {
        // List has no remove(long), so the long is boxed to Long and remove(Object) runs. It
        // removes the first equal entry and returns true only if one was found; with the tid added
        // twice, one remove leaves one entry.
        return mAtReadTid.remove(tid);
    }

    /**
     * 是否是结束 LiveChat 的会话
     */
    private boolean hasFinishedLiveChat;

    public boolean hasFinishedLiveChat() {
        return hasFinishedLiveChat;
    }

    public void setFinishedLiveChat(boolean finishedLiveChat) {
        hasFinishedLiveChat = finishedLiveChat;
    }

    /**
     * 是否支持 LiveChat: 0 不支持 1 支持
     */
    private int mLiveChat;

    public int getLiveChat() {
        return mLiveChat;
    }

    public void setLiveChat(int liveChat) {
        mLiveChat = liveChat;
    }

    public boolean isPlanSupportLiveChat() {
        // True only when the flag is exactly 1; 0 or any other value, such as 2, gives false.
        return mLiveChat == 1;
    }

    private boolean isLoginFCMPush = false;

    public boolean isLoginFCMPush() {
        return isLoginFCMPush;
    }

    public void setLoginFCMPush(boolean loginFCMPush) {
        isLoginFCMPush = loginFCMPush;
    }

    private String mInstance;

    public String getInstance() {
        return mInstance == null ? "" : mInstance;
    }

    public void setInstance(String instance) {
        mInstance = instance;
    }

    /**
     * 服务套餐的过期时间
     */
    private String mPackageExpiration;

    public String getPackageExpiration() {
        // Unlike most String getters here, this one returns the raw field, so it is null until
        // set.
        return mPackageExpiration;
    }

    public void setPackageExpiration(String packageExpiration) {
        mPackageExpiration = packageExpiration;
    }

    /**
     * 服务套餐的状态
     */
    private int mPackageState;

    public int getPackageState() {
        return mPackageState;
    }

    public void setPackageState(int packageState) {
        mPackageState = packageState;
    }

    @Override
    public String toString() {
        // Builds the text straight from the fields, so nulls show as "null". The session last-seq
        // maps, the live-chat list and flags, the @-read list, the instance and the server contact
        // seq are not included.
        return "IMInfoEntity{" +
                "mClient=" + mClient +
                ", mUser='" + mUser + '\'' +
                ", mPassword='" + mPassword + '\'' +
                ", mServer='" + mServer + '\'' +
                ", mToken='" + mToken + '\'' +
                ", mUserId=" + mUserId +
                ", mConfId='" + mConfId + '\'' +
                ", mUUID='" + mUUID + '\'' +
                ", mSign='" + mSign + '\'' +
                ", mTime=" + mTime +
                ", mEnterpriseId=" + mEnterpriseId +
                ", mDeviceId=" + mDeviceId +
                ", mExtension='" + mExtension + '\'' +
                ", mName='" + mName + '\'' +
                ", contentEncoding='" + contentEncoding + '\'' +
                ", apiVersion=" + apiVersion +
                ", mHeartBeatFuture=" + mHeartBeatFuture +
                ", mHttpsAddr='" + mHttpsAddr + '\'' +
                ", isLogin=" + isLogin +
                ", mServerId='" + mServerId + '\'' +
                ", isCloud=" + isCloud +
                ", mSessionList=" + mSessionList +
                ", mUnreadStatus=" + mUnreadStatus +
                ", mSessionDraftMap=" + mSessionDraftMap +
                ", mHeartTimes=" + mHeartTimes +
                ", enterpriseName='" + enterpriseName + '\'' +
                ", isSessionLastSeqSuccess=" + isSessionLastSeqSuccess +
                ", mSocketUri=" + mSocketUri +
                ", mLastContactSeq=" + mLastContactSeq +
                ", visibleType='" + visibleType + '\'' +
                ", visibleDepId=" + visibleDepId +
                ", maxFileSize='" + maxFileSize + '\'' +
                ", hasLoadAllContacts=" + hasLoadAllContacts +
                ", hasLoadAllDpt=" + hasLoadAllDpt +
                ", mLocalE2eeUUID='" + mLocalE2eeUUID + '\'' +
                ", mServerE2eeUUID='" + mServerE2eeUUID + '\'' +
                ", personalContactMax=" + personalContactMax +
                ", e2ee=" + e2ee +
                ", readReceipt=" + readReceipt +
                ", packageState=" + mPackageState +
                ", packageExpiration='" + mPackageExpiration + '\'' +
                '}';
    }

}
