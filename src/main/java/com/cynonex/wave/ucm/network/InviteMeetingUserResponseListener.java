/*
 * Carries the details of a meeting invitation until the server replies: meeting id, mode, user id,
 * email, name and message. It then hands them, the response JSON, code and flag to
 * HttpManager.onInviteMeetingUserAndMailResponse together with the caller's callback.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class InviteMeetingUserResponseListener
	implements RootResponse.Listener
{
	public final String name;

	public final HttpManager manager;

	public final String meetingId;

	public final int mode;

	public final String userId;

	public final String email;

	public final HttpManager.ObjectRequestResult callback;

	public final String message;

	public InviteMeetingUserResponseListener(HttpManager manager, String meetingId, int mode,
			String userId, String email, String name, String message,
			HttpManager.ObjectRequestResult callback)
	{
		this.manager = manager;
		this.meetingId = meetingId;
		this.mode = mode;
		this.userId = userId;
		this.email = email;
		this.name = name;
		this.message = message;
		this.callback = callback;
	}

	/**
	 * Arguments follow the handler's parameter order, not the order in which the fields are
	 * declared.
	 */
	@Override
	public final void onResponse(JSONObject response, int code, boolean flag)
	{
		this.manager.onInviteMeetingUserAndMailResponse(this.meetingId, this.mode, this.userId, this.email, this.name,
				this.message, this.callback, response, code, flag);
	}
}
