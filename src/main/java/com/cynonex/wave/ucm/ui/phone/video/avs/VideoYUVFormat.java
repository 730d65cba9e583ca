/*
 * Integer codes 0 to 3 naming YUV pixel layouts for video frames.
 */
package com.cynonex.wave.ucm.ui.phone.video.avs;

public class VideoYUVFormat
{
    public final static int AVS_VIDEO_YV12 = 0;
    public final static int AVS_VIDEO_YV21 = 1;
    public final static int AVS_VIDEO_NV21 = 2;
    public final static int AVS_VIDEO_NV12 = 3;
}
