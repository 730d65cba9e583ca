/*
 * Remembers which conference participant a mute request targeted: conference id, participant
 * index, mute value, channel and participant. On reply it passes these, the callback and the
 * response JSON, code and flag to HttpManager.onMuteConfAudioResponse.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class MuteConfAudioResponseListener implements RootResponse.Listener
{
	public final String channel;

	public final String confId;

	public final HttpManager.ObjectRequestResult callback;

	public final String participant;

	public final int participantIndex;

	public final HttpManager manager;

	public final boolean muted;

	/**
	 * muted holds the value given when the listener was built, so the handler knows which state
	 * the reply answers.
	 */
	public MuteConfAudioResponseListener(HttpManager manager, String confId, int participantIndex,
			boolean muted, String channel, String participant,
			HttpManager.ObjectRequestResult callback)
	{
		this.manager = manager;
		this.confId = confId;
		this.participantIndex = participantIndex;
		this.muted = muted;
		this.channel = channel;
		this.participant = participant;
		this.callback = callback;
	}

	@Override
	public final void onResponse(JSONObject response, int code, boolean flag)
	{
		this.manager.onMuteConfAudioResponse(this.confId, this.participantIndex, this.muted, this.channel,
				this.participant, this.callback, response, code, flag);
	}
}
