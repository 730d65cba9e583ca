/*
 * Mutable display state: a quality level taken from the MEDIA_STATE constants, plus a name, mute
 * flags and a host flag.
 */
package com.cynonex.wave.ucm.ui.phone.sfu;

public class MsidInfo {
    public static final int  MEDIA_STATE_NORMAL = 0;
    public static final int  MEDIA_STATE_HD = 1;
    public static final int  MEDIA_STATE_FHD = 2;
    public int  mediaState = MEDIA_STATE_NORMAL;
    public String name = "";
    public boolean isMuted = false;
    public boolean isMicMute = false;
    public boolean isHost = false;
}
