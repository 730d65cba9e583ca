/*
 * Keeps the conference id, integer flag, record mode and record path of an auto-record change. On
 * reply it forwards them, with the callback and the response JSON, code and success value, to
 * HttpManager.onToggleAutoRecordResponse.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class ToggleAutoRecordResponseListener
	implements RootResponse.Listener
{
	public final HttpManager manager;

	public final HttpManager.ObjectRequestResult callback;

	public final String confId;

	public final int flag;

	public final String recordMode;

	public final String recordPath;

	public ToggleAutoRecordResponseListener(HttpManager manager, String confId, int flag,
			String recordMode, String recordPath, HttpManager.ObjectRequestResult callback)
	{
		this.manager = manager;
		this.confId = confId;
		this.flag = flag;
		this.recordMode = recordMode;
		this.recordPath = recordPath;
		this.callback = callback;
	}

	/**
	 * Here the request's int field is named flag and the response boolean is named success; both
	 * are forwarded.
	 */
	@Override
	public final void onResponse(JSONObject response, int code, boolean success)
	{
		this.manager.onToggleAutoRecordResponse(this.confId, this.flag, this.recordMode, this.recordPath, this.callback,
				response, code, success);
	}
}
