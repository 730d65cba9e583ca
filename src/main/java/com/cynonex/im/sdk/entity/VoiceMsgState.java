package com.cynonex.im.sdk.entity;

import java.io.Serializable;

/**
 * Play state of one voice message in a list; not sent to the server.
 */
public class VoiceMsgState implements Serializable {
    public long duration;
    public boolean isDownloading;
    public boolean isPause;
    public boolean isPlaying;
    public boolean isPrepared;
    public int progress;
    public int seekTo;
}
