/*
 * Methods a join-meeting screen exposes: reading or setting the URL and password, showing loading,
 * and showing login or update prompts.
 */
package com.cynonex.wave.ucm.callback;

import android.app.ProgressDialog;

import com.cynonex.wave.ucm.entity.json.VersionInfo;

public interface IJoinMeetingView {
	
	String getURL();

	void setURL(String url);
	
	void setPassword(String password);

	void showLoading();

	void stopLoading();

	void showLoginDialog();
	
	void showUpdate(VersionInfo versionInfo);
	
	boolean isLoginLink();

	ProgressDialog getLoading();

	void updateJoinBtn();
	

}
