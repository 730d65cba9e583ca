/*
 * AVS notifications that ManageListener sends to every registered instance: a permission notice,
 * ICE status and received-packet counts.
 */
package com.cynonex.wave.ucm.listener;

public interface IAVSNotifyCallBack extends IListener {
    void avsPermission();

    void avsICEStatus(int rtp, int rtcp);

    void avsICERecvRtpPacket(int nAudio, int nVideo);
}
