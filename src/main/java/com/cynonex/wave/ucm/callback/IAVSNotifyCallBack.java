/*
 * Callbacks for permission, ICE status and received-RTP-packet events, fanned out by
 * ManageListener.
 */
package com.cynonex.wave.ucm.callback;

public interface IAVSNotifyCallBack extends IListener{
	
	void avsPermission();
	
	void avsICEStatus(int avsCallId, int iceStreamID);
	
	void avsICERecvRtpPacket(int label, int isVideo);
}
