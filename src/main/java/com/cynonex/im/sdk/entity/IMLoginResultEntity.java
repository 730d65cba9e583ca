/*
 * Carries the fields of a login result: the reply's action, type, error code and transaction id,
 * the user id and token, and account settings such as sync sequence numbers, visibility, size
 * limits and plan flags. Every field is private and is read or written only through its own getter
 * and setter. The one method that combines logic with a field is isPlanSupportLiveChat, which
 * reads liveChat. Some getters turn a null String into "" and a null list into a new empty list,
 * while others return the stored value as is, so callers must know which kind they use.
 */
package com.cynonex.im.sdk.entity;

import java.util.ArrayList;
import java.util.List;

public class IMLoginResultEntity {
    private String action;
    private String type;
    private String serverId;
    private int    errorCode;
    private long   tid;
    private long   time;
    private String version;
    private long   user_id;
    private String token;
    /**
     * Starts at -1 rather than 0, so getContactLastSeq reports -1 until setContactLastSeq runs; a
     * caller can use this to tell an absent sequence from a real sequence of 0.
     */
    private long                            contactLastSeq          = -1;
    /**
     * Also starts at -1, so getDeptSeq reports -1 until setDeptSeq runs.
     */
    private long                            deptSeq                 = -1;
    private String                          visibleType;
    private List<Long>                      visibleDepId;
    /**
     * Held as a String, not a number, and getMaxFileSize returns "" when unset, so code that
     * parses it must handle the empty string.
     */
    private String                          maxFileSize;
    private int                             e2ee;
    private String                          uuid;
    private int                             personalContactMax;
    private long                            cleanChatTs;
    private long                            serverTs;
    private int                             readReceipt;
    private int                             liveChat;
    /**
     * Defaults to -1, unlike the other int flags such as e2ee, readReceipt and liveChat, which
     * start at 0.
     */
    private int                             packageState            = -1;
    private String                          packageExpiration;
    private long                            favoriteRemindSeq;
    private List<String>                    deviceList;
    private String                          enterpriseName;
    private String                          contentEncoding;
    /**
     * Uses the nested ApiVersionEntity type declared in IMInfoEntity; getApiVersion returns it
     * unchanged, null included.
     */
    private IMInfoEntity.ApiVersionEntity   apiVersion;

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Returns the stored value, null included; action, type, serverId and version have no
     * empty-string fallback, unlike token.
     */
    public String getAction() {
        return action;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getTid() {
        return tid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getUser_id() {
        return user_id;
    }

    /**
     * A null token comes back as "", so callers should test for an empty string rather than null;
     * toString still shows the raw value.
     */
    public String getToken() {
        return token == null ?"" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public IMInfoEntity.ApiVersionEntity getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(IMInfoEntity.ApiVersionEntity apiVersion) {
        this.apiVersion = apiVersion;
    }

    /**
     * When no list was set, this returns a new empty ArrayList that is not stored, so items added
     * to the returned list are lost; call setDeviceList to keep a list.
     */
    public List<String> getDeviceList() {
        return deviceList == null?new ArrayList<>() : deviceList;
    }

    public void setDeviceList(List<String> deviceList) {
        this.deviceList = deviceList;
    }

    public String getEnterpriseName() {
        return enterpriseName == null ? "" : enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getContentEncoding() {
        return contentEncoding == null ? "" : contentEncoding;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public long getContactLastSeq() {
        return contactLastSeq;
    }

    public void setContactLastSeq(long contactLastSeq) {
        this.contactLastSeq = contactLastSeq;
    }

    public long getDeptSeq() {
        return deptSeq;
    }

    public void setDeptSeq(long deptSeq) {
        this.deptSeq = deptSeq;
    }

    public String getVisibleType() {
        return visibleType == null?"":visibleType;
    }

    public void setVisibleType(String visibleType) {
        this.visibleType = visibleType;
    }

    /**
     * Follows the same rule as getDeviceList: a missing list yields a fresh, unstored empty list.
     */
    public List<Long> getVisibleDepId() {
        return visibleDepId == null? new ArrayList<>():visibleDepId;
    }

    public void setVisibleDepId(List<Long> visibleDepId) {
        this.visibleDepId = visibleDepId;
    }

    public String getMaxFileSize() {
        return maxFileSize == null ? "" : maxFileSize;
    }

    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public int getE2ee() {
        return e2ee;
    }

    public void setE2ee(int e2ee) {
        this.e2ee = e2ee;
    }

    public String getUuid() {
        return uuid == null?"":uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getPersonalContactMax() {
        return personalContactMax;
    }

    public void setPersonalContactMax(int personalContactMax) {
        this.personalContactMax = personalContactMax;
    }

    public long getCleanChatTs() {
        return cleanChatTs;
    }

    public void setCleanChatTs(long cleanChatTs) {
        this.cleanChatTs = cleanChatTs;
    }

    public long getServerTs() {
        return serverTs;
    }

    public void setServerTs(long serverTs) {
        this.serverTs = serverTs;
    }

    public int getReadReceipt() {
        return readReceipt;
    }

    public void setReadReceipt(int readReceipt) {
        this.readReceipt = readReceipt;
    }

    public int getLiveChat() {
        return liveChat;
    }

    /**
     * True only when liveChat is exactly 1; the default 0, or any other value such as 2 or -1,
     * gives false.
     */
    public boolean isPlanSupportLiveChat(){
        return liveChat == 1;
    }

    public void setLiveChat(int liveChat) {
        this.liveChat = liveChat;
    }

    /**
     * Unlike most String getters here, this makes no null check, so it can return null.
     */
    public String getPackageExpiration() {
        return packageExpiration;
    }

    public void setPackageExpiration(String packageExpiration) {
        this.packageExpiration = packageExpiration;
    }

    public int getPackageState() {
        return packageState;
    }

    public void setPackageState(int packageState) {
        this.packageState = packageState;
    }

    public long getFavoriteRemindSeq() {
        return favoriteRemindSeq;
    }

    public void setFavoriteRemindSeq(long favoriteRemindSeq) {
        this.favoriteRemindSeq = favoriteRemindSeq;
    }

    @Override
    public String toString() {
        // Builds the text from the raw fields, not from the getters, so an unset String or list
        // prints as null instead of an empty value.
        return "IMLoginEntity{" +
                "action='" + action + '\'' +
                ", type='" + type + '\'' +
                ", serverId='" + serverId + '\'' +
                ", enterpriseName='" + enterpriseName + '\'' +
                ", errorCode=" + errorCode +
                ", tid=" + tid +
                ", time=" + time +
                ", version='" + version + '\'' +
                ", user_id=" + user_id +
                ", token='" + token + '\'' +
                ", contentEncoding='" + contentEncoding + '\'' +
                ", deviceList=" + deviceList +
                ", contactLastSeq=" + contactLastSeq +
                ", deptSeq=" + deptSeq +
                ", visibleType='" + visibleType + '\'' +
                ", visibleDepId=" + visibleDepId +
                ", maxFileSize='" + maxFileSize + '\'' +
                ", e2ee=" + e2ee +
                ", uuid='" + uuid + '\'' +
                ", personalContactMax=" + personalContactMax +
                ", cleanChatTs=" + cleanChatTs +
                ", serverTs=" + serverTs +
                ", readReceipt=" + readReceipt +
                ", apiVersion=" + apiVersion +
                ", liveChat=" + liveChat +
                ", packageState=" + packageState +
                ", packageExpiration='" + packageExpiration + '\'' +
                ", favoriteRemindSeq=" + favoriteRemindSeq +
                '}';
    }
}
