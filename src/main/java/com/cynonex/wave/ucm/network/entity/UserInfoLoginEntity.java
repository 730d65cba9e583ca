/*
 * Mutable holder for one login session: account, password, cookie, server addresses, signing data,
 * versions, the LoginEntity.CloudImInfo and an HAInfoBean. Most fields are public and also have
 * getters and setters, so either route can change them. Most String getters return "" in place of
 * null. getServer, getAccount, getCookie and getPassword return the stored value, which may be
 * null.
 */
package com.cynonex.wave.ucm.network.entity;

import com.cynonex.wave.ucm.bean.json.LoginEntity;

public class UserInfoLoginEntity {

	/**
	 * Account of the current user
	 */
	public String mAccount;

	/**
	 * Password of the current user
	 */
	public String mPassword;

	/**
	 * Session ID of the current account
	 */
	public String mCookie;

	/**
	 * MAC
	 */
	public String ucmMac;

	/**
	 * Read through getAPIVersion, which yields "" while unset.
	 */
	public String mAPIVersion;

	public String mSign;
	/**
	 * A primitive long, so it reads 0 until setTime is called; there is no separate unset state.
	 */
	public long mTime;

	/**
	 * Private, unlike its neighbours, so it is reached only through getHttpServer and
	 * setHttpServer; it is a separate value from mServer.
	 */
	private String httpServer;
	public String mServer;

	public LoginEntity.CloudImInfo mCloudImInfo;

	public String mUcmVersion;

	/**
	 * Defaults to false. The field and the method isVideoEnable() share a name, which Java allows.
	 */
	public boolean isVideoEnable;

	public String mSessionName;

	public String cloudImAddress;

    public String timeZoneVersion;

	/**
	 * May be null until setHaInfoBean is called, and getHaInfoBean returns it as is, so callers
	 * must check it before calling getPrimaryMap or getSecondaryMap.
	 */
	public HAInfoBean mHAInfoBean;

	/**
	 * Stored as text, not a boolean; getSupportDuplicateLogin returns "" when absent, so callers
	 * must compare strings.
	 */
	public String supportDuplicateLogin;

	public String getServer() {
		return mServer;
	}

	public void setServer(String server) {
		this.mServer = server;
	}

	public String getAccount() {
		return mAccount;
	}

	public void setAccount(String account) {
		mAccount = account;
	}

	public String getCookie() {
		return mCookie;
	}

	public void setCookie(String cookie) {
		mCookie = cookie;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getUcmMac() {
		return ucmMac == null ? "" : ucmMac;
	}

	public void setUcmMac(String ucmMac) {
		this.ucmMac = ucmMac;
	}

	public void setAPIVersion(String APIVersion) {
		this.mAPIVersion = APIVersion;
	}

	public String getAPIVersion() {
		return mAPIVersion == null ? "" : mAPIVersion;
	}

	public void setSign(String s) {
		mSign = s;
	}

	public String getSign() {
		return mSign == null ? "" : mSign;
	}

	public void setTime(long t) {
		mTime = t;
	}

	public long getTime() {
		return mTime;
	}

	public LoginEntity.CloudImInfo getCloudImInfo() {
		return mCloudImInfo;
	}

	public void setCloudImInfo(LoginEntity.CloudImInfo imInfo) {
		mCloudImInfo = imInfo;
	}

	public String getUcmVersion() {
		return mUcmVersion == null ? "" : mUcmVersion;
	}

	public void setUcmVersion(String version) {
		this.mUcmVersion = version;
	}

	public boolean isVideoEnable() {
		return isVideoEnable;
	}

	public void setVideoEnable(boolean isVideoEnable) {
		this.isVideoEnable = isVideoEnable;
	}

	public String getSessionName() {
		return mSessionName == null ? "" : mSessionName;
	}

	public void setSessionName(String sessionName) {
		this.mSessionName = sessionName;
	}

	public String getCloudImAddress() {
		return cloudImAddress == null ? "" : cloudImAddress;
	}

	public void setCloudImAddress(String cloudImAddress) {
		this.cloudImAddress = cloudImAddress;
	}

	public String getTimeZoneVersion() {
		return timeZoneVersion == null ? "" : timeZoneVersion;
	}

	public void setTimeZoneVersion(String timeZoneVersion) {
		this.timeZoneVersion = timeZoneVersion;
	}

	public String getHttpServer() {
		return httpServer == null ? "" : httpServer;
	}

	public void setHttpServer(String httpServer) {
		this.httpServer = httpServer;
	}

	public HAInfoBean getHaInfoBean() {
		return mHAInfoBean;
	}

	public void setHaInfoBean(HAInfoBean haInfoBean) {
		this.mHAInfoBean = haInfoBean;
	}

	public String getSupportDuplicateLogin() {
		return supportDuplicateLogin == null ? "" : supportDuplicateLogin;
	}

	public void setSupportDuplicateLogin(String supportDuplicateLogin) {
		this.supportDuplicateLogin = supportDuplicateLogin;
	}

	/**
	 * Leaves out httpServer, mHAInfoBean and supportDuplicateLogin, so those values never appear
	 * in this string.
	 */
	@Override
	public String toString() {
		return "UserInfoLoginEntity{" +
		       "mServer='" + mServer + '\'' +
		       ", mAccount='" + mAccount + '\'' +
		       ", mCookie='" + mCookie + '\'' +
		       ", mPassword='" + mPassword + '\'' +
		       ", ucmMac='" + ucmMac + '\'' +
		       ", mAPIVersion='" + mAPIVersion + '\'' +
		       ", mSign='" + mSign + '\'' +
		       ", mTime=" + mTime +
		       ", mUcmVersion='" + mUcmVersion + '\'' +
		       ", isVideoEnable=" + isVideoEnable +
		       ", mSessionName='" + mSessionName + '\'' +
		       ", cloudImAddress='" + cloudImAddress + '\'' +
		       ", timeZoneVersion='" + timeZoneVersion + '\'' +
		       ", mCloudImInfo=" + mCloudImInfo +
		       '}';
	}
}
