/*
 * Holds integer constants for three separate sets: content source types from 100 to 105, video
 * source ids 0 to 3, and surface ids 0 to 3. The camera source and surface sets reuse the same
 * numbers, so an int alone does not show which set it belongs to.
 */
package com.cynonex.wave.ucm.ui.phone.video.avs;

public class VideoSourceType {
    /**
     * The TYPE_ constants are offsets from TYPE_NONE, so TYPE_SCREEN is 101 and
     * TYPE_WHITEBOARD_PRE is 105. They stay clear of the 0 to 3 ids below.
     */
    public static final int TYPE_NONE = 100;

    public static final int TYPE_SCREEN = TYPE_NONE + 1;

    public static final int TYPE_WHITEBOARD = TYPE_NONE + 2;

    public static final int TYPE_DOC = TYPE_NONE + 3;

    public static final int TYPE_DOC_PRE = TYPE_NONE + 4;

    public static final int TYPE_WHITEBOARD_PRE = TYPE_NONE + 5;

    /**
     * camera source
     */
    public final static int AVS_VIDEO_SOURCE_CAMERA = 0;
    /**
     * camera source front
     */
    public final static int AVS_VIDEO_SOURCE_CAMERA_FRONT = 1;
    /**
     * camera source back
     */
    public final static int AVS_VIDEO_SOURCE_CAMERA_BACK = 2;
    /**
     * other video source
     */
    public final static int AVS_VIDEO_SOURCE_SLIDE = 3;

    /**
     * camera surface
     */
    public final static int AVS_SURFACE_CAMERA = 0;
    /**
     * slide surface
     */
    public final static int AVS_SURFACE_SLIDE = 1;
    /**
     * vdec surface
     */
    public final static int AVS_SURFACE_VDEC = 2;
    public final static int AVS_SURFACE_CAR = 3;
}
