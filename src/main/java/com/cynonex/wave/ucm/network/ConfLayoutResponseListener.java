/*
 * Holds the arguments of a conference layout change. When RootResponse delivers the reply, it
 * passes them with the response JSON, code and flag to HttpManager.onSetConfLayoutResponse, so
 * that handler can match the reply to the layout that was asked for.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class ConfLayoutResponseListener implements RootResponse.Listener
{
	public final String layoutExtra;

	public final boolean fullScreen;

	public final HttpManager manager;

	public final String layoutTheme;

	public final String confId;

	public final int layoutType;

	public final String layoutName;

	public final String layoutStyle;

	public final HttpManager.ObjectRequestResult callback;

	/**
	 * Each field is final and set only here, so onResponse forwards exactly the values captured
	 * when the listener was created.
	 */
	public ConfLayoutResponseListener(HttpManager manager, String confId, int layoutType,
			String layoutName, String layoutStyle, String layoutTheme, boolean fullScreen, String layoutExtra,
			HttpManager.ObjectRequestResult callback)
	{
		this.manager = manager;
		this.confId = confId;
		this.layoutType = layoutType;
		this.layoutName = layoutName;
		this.layoutStyle = layoutStyle;
		this.layoutTheme = layoutTheme;
		this.fullScreen = fullScreen;
		this.layoutExtra = layoutExtra;
		this.callback = callback;
	}

	@Override
	public final void onResponse(JSONObject response, int code, boolean flag)
	{
		this.manager.onSetConfLayoutResponse(this.confId, this.layoutType, this.layoutName, this.layoutStyle,
				this.layoutTheme, this.fullScreen, this.layoutExtra, this.callback, response, code,
				flag);
	}
}
