/*
 * Callbacks for heard/sent audio counts and no-audio reports, fanned out by ManageListener.
 */
package com.cynonex.wave.ucm.callback;

public interface IAudioStatusCallBack extends IListener {
	
	void handleAudioStatus(int heardSum, int sentSum, boolean heardStatus);
	
	void handleNoAudioStatus(int type, boolean heardStatus);
	
	
	
}
