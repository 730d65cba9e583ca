/*
 * Lays out video tiles on screen. getVideoParams picks a single tile size from the screen size,
 * the tile count and the orientation. getVideoMargin turns that size and a tile index into a
 * {left, top} offset that centers the grid, while getVideoSixMargin returns uncentered grid
 * offsets. Callers must pass the same screen size and orientation to both steps so sizes and
 * offsets agree.
 */
package com.cynonex.wave.ucm.ui.phone.sfu;

import android.content.Context;

import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.phone.sfu2.LabelDrawable;
import com.cynonex.wavesdk.R;

public class VideoSurfaceUtil {
    private static final String TAG = "VideoSurfaceUtil";

    public static class VideoParams {
        public int videoCount;
        public boolean hasVideo;
        public int width;
        public int height;

        public VideoParams(int videoCount, int width, int height, boolean hasVideo) {
            this.hasVideo = hasVideo;
            this.videoCount = videoCount;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Most sizes keep tiles at 16:9. For 2 tiles at 1920 wide in landscape, each tile is 960x540.
     * For 3 in landscape, a screen taller than 16:9 gets half-width tiles; otherwise tiles are
     * half height, so 2400x1080 gives 960x540. Counts that are not 1–4 fall to the last branch.
     */
    public static VideoParams getVideoParams(int screenW, int screenH, int cameraCount, boolean isLand, boolean hasVideo) {
        UCMLog.d(TAG,"screenW : "+screenW +" , screenH :"+screenH);
        if (cameraCount == 1) {
            if (isLand) {
                return new VideoParams(cameraCount, screenW, screenH, hasVideo);
            } else {
                if (hasVideo)
                    return new VideoParams(cameraCount, screenW, screenH, hasVideo);
                else
                    return new VideoParams(cameraCount, screenW, screenW * 9 / 16, hasVideo);
            }
        } else if (cameraCount == 2) {
            int width = isLand ? screenW / 2 : screenW;
            int height = isLand ? 9 * screenW / 32 : 9 * screenW / 16;
            return new VideoParams(cameraCount, width, height, hasVideo);
        } else if (cameraCount == 3) {
            if (isLand) {
                boolean isCloseTo169 = (1.0 * screenH / screenW) > 0.5625;
                int height = isCloseTo169 ? 9 * screenW / 32 : screenH / 2 ;
                int width = isCloseTo169 ? screenW / 2 : 8 * screenH / 9;
                return new VideoParams(cameraCount, width, height, hasVideo);
            } else {
                // Crops when three full-width 16:9 tiles (27W/16 in total) exceed the height. For
                // example, 1080x1600 needs 1822, so tiles become 948x533.
                boolean crop = (screenH < (27 * screenW / 16));
                if (crop) {
                    return new VideoParams(cameraCount, 16 * screenH / 27, screenH / 3, hasVideo);
                } else {
                    return new VideoParams(cameraCount, screenW, screenW * 9 / 16, hasVideo);
                }
            }
        } else if (cameraCount == 4) {
            boolean isCloseTo169 = (1.0 * screenH / screenW) > 0.5625f;
            int height = isCloseTo169 ? 9 * screenW / 32 : screenH / 2;
            int width = isCloseTo169 ? screenW / 2 : 8 * screenH / 9;
            // In portrait, four tiles are always half-width 16:9, whatever the aspect test gives.
            int paramsWidth = isLand ? width : screenW / 2;
            int paramsHeight = isLand ? height : 9 * screenW / 32;
            return new VideoParams(cameraCount, paramsWidth, paramsHeight, hasVideo);

        } else {
            // Any positive screen size passes this test, giving three columns of screenW/3 by
            // 3*screenW/16 in landscape.
            boolean isCloseTo169 = (1.0 * screenH / screenW) > 0.0;
            int height = isCloseTo169 ? 3 * screenW / 16 : screenH / 2;
            int width = isCloseTo169 ? screenW / 3 : 8 * screenH / 9;
            int paramsWidth = isLand ? width : screenW / 2;
            int paramsHeight = isLand ? height : 9 * screenW / 32;
            return new VideoParams(cameraCount, paramsWidth, paramsHeight, hasVideo);
        }
    }

    /**
     * Returns {left, top}. For 2 landscape tiles of 960x540 on 1920x1080, the top is 270 and the
     * left is 0 or 960. With 3 landscape tiles, indexes 0 and 1 fill a centered top row and index
     * 2 sits centered below them. The last branch centers vertically as if there were 2 rows in
     * landscape or 3 in portrait.
     */
    public static int[] getVideoMargin(VideoParams videoParams, int screenW, int screenH, int index, boolean isLand) {
        if (videoParams.videoCount == 1) {
            if (videoParams.hasVideo) {
                return new int[]{0, 0};
            } else {
                return new int[]{(screenW - videoParams.width) / 2, (screenH - videoParams.height) / 2};
            }
        } else if (videoParams.videoCount == 2) {
            if (isLand) {
                return new int[]{videoParams.width * index, (screenH - videoParams.height) / 2};
            } else {
                return new int[]{0, (screenH - 2 * videoParams.height) / 2 + videoParams.height * index};
            }
        } else if (videoParams.videoCount == 3) {
            if (isLand) {
                int top = (screenH - 2 * videoParams.height) / 2;
                return index == 2 ?
                        new int[]{(screenW - videoParams.width) / 2, top + videoParams.height} :
                        new int[]{(screenW - videoParams.width * 2) / 2 + videoParams.width * (index % 2), top + videoParams.height * (index / 2)};
            } else {
                //限制宽，防止因高太小，而宽显示不全
                boolean crop = (screenH < (27 * screenW / 16));
                if (crop) {
                    return new int[]{(screenW - videoParams.width) / 2, (screenH - 3 * videoParams.height) / 2 + videoParams.height * index};
                } else {
                    return new int[]{0, (screenH - 3 * videoParams.height) / 2 + videoParams.height * index};
                }
            }
        } else if (videoParams.videoCount == 4) {
            return new int[]{(screenW - 2 * videoParams.width) / 2 + videoParams.width * (index % 2), (screenH - 2 * videoParams.height) / 2 + videoParams.height * (index / 2)};
        } else {
            if (isLand) {
                return new int[]{videoParams.width * (index % 3), (screenH - 2 * videoParams.height) / 2 + videoParams.height * (index / 3)};
            } else {
                return new int[]{videoParams.width * (index % 2), (screenH - 3 * videoParams.height) / 2 + videoParams.height * (index / 2)};
            }
        }
    }

    /**
     * Like the last branch of getVideoMargin but without centering: 3 columns in landscape, 2 in
     * portrait, starting at 0,0.
     */
    public static int[] getVideoSixMargin(VideoParams videoParams, int index, boolean isLand) {

        if (isLand) {
            return new int[]{videoParams.width * (index % 3), videoParams.height * (index / 3)};
        } else {
            return new int[]{videoParams.width * (index % 2), videoParams.height * (index / 2)};
        }
    }

    public static int[] getScreen(Context context) {
        return new int[]{ScreenUtils.getDisplayWidthAuto(context), ScreenUtils.getDisplayHeightAuto(context)};
    }

    public static LabelDrawable getUserLabelDrawable(Context context, boolean isHost, boolean isMicMute, boolean isMute) {
        // Host with mic mute uses sfu_mic_both, mic mute alone uses sfu_mic_mute, and host alone
        // uses sfu_mic_hostmute. With neither, 0 is passed as the resource.
        return new LabelDrawable(context, isMicMute && isHost ? R.mipmap.sfu_mic_both : isMicMute ? R.mipmap.sfu_mic_mute : isHost ? R.mipmap.sfu_mic_hostmute : 0, isMute);
    }


}
