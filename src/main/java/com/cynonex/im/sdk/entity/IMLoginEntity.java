/*
 * Mutable data holder for login values, made only of paired getters and setters plus toString; no
 * method validates input or reads another field. Getters for uuid, token, enterpriseName,
 * contentEncoding, visibleType and maxFileSize return "" in place of null, and the two list
 * getters return an empty list in place of null, while every other getter returns the field as
 * stored. contactLastSeq and deptSeq start at -1, and the other numeric fields start at 0.
 */
package com.cynonex.im.sdk.entity;

import java.util.ArrayList;
import java.util.List;

public class IMLoginEntity {
    private String uuid;
    private String type;
    private String action;
    private String serverId;
    private String version;
    private String enterpriseName;
    private String token;
    private String contentEncoding;
    private long cleanChatTs;
    /**
     * Held as a String rather than a number, so any parsing or range check is left to the caller,
     * and the getter turns null into "".
     */
    private String maxFileSize;
    /**
     * Starts at -1 rather than 0, so getContactLastSeq returns -1 until a value is set, which lets
     * a caller tell "never set" apart from a stored 0.
     */
    private long contactLastSeq = -1;
    /**
     * Same -1 default as contactLastSeq: getDeptSeq gives -1 until setDeptSeq is called.
     */
    private long deptSeq = -1;
    private String visibleType;
    private int personalContactMax;
    private List<Long> visibleDepId;
    /**
     * E2EE encryption type
     */
    private int e2ee;
    /**
     * Stays 0 until setErrorCode is called, so a fresh entity reads as code 0.
     */
    private int errorCode;
    private List<String> deviceList;
    private long serverTs;
    private int readReceipt;
    private long time;
    private long user_id;
    private long tid;
    private IMInfoEntity.ApiVersionEntity apiVersion;

    public void setAction(String action) {
        this.action = action;
    }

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

    public String getToken() {
        // Null is turned into "", so after setToken(null) this returns "" and a caller cannot tell
        // an unset token from an empty one.
        return token == null ? "" : token;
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

    public List<String> getDeviceList() {
        // When the field is null, a new empty ArrayList is built on each call and not stored, so
        // items added to it are lost. Once a list has been set, the stored list itself is
        // returned, and changes to it change this entity.
        return deviceList == null ? new ArrayList<>() : deviceList;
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
        return visibleType == null ? "" : visibleType;
    }

    public void setVisibleType(String visibleType) {
        this.visibleType = visibleType;
    }

    public List<Long> getVisibleDepId() {
        // Same behaviour as getDeviceList: a throwaway empty list while the field is null,
        // otherwise the stored list itself.
        return visibleDepId == null ? new ArrayList<>() : visibleDepId;
    }

    public void setVisibleDepId(List<Long> visibleDepId) {
        this.visibleDepId = visibleDepId;
    }

    public String getMaxFileSize() {
        // A null value reads as "", the same as the other String getters here.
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
        return uuid == null ? "" : uuid;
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

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters, so a null string prints as
        // 'null' instead of '', and a null list prints as null. All 24 fields are included, in an
        // order that differs from the declaration order.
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
                '}';
    }
}
