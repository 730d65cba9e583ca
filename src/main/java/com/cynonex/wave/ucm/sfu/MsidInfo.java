/*
 * Plain holder for one participant's state: host flag, two mute flags, name, and a media state
 * that is one of the three constants below.
 */
package com.cynonex.wave.ucm.sfu;

public class MsidInfo {

    public static final int MEDIA_STATE_NORMAL = 0;        // 非高清 非全高清
    public static final int MEDIA_STATE_HD = 1;        // 高清
    public static final int MEDIA_STATE_FHD = 2;        // 全高清

    public boolean isHost;
    public boolean isMuted;
    public boolean isMicMute;
    public int mediaState = MEDIA_STATE_NORMAL;
    public String name = "";
}
