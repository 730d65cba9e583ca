/*
 * Computes tile sizes and top-left offsets for laying out video tiles on a screen, and builds the
 * small label views and mic icon drawn over tiles. getVideoParams picks a tile width and height
 * from the screen size, tile count and orientation, mostly keeping 16:9. getVideoMargin or
 * getVideoSixMargin then turns that size and a tile number into a position. All sizes are integer
 * pixels, so divisions truncate.
 */
package com.cynonex.wave.ucm.sfu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.UCMLog;

public class VideoSurfaceUtil {

    /**
     * Tile size for a given count; getVideoMargin branches on videoCount, so it must be the count
     * used to compute the size.
     */
    public static class VideoParams {
        public int videoCount;
        public int width;
        public int height;

        public VideoParams(int videoCount, int width, int height) {
            this.videoCount = videoCount;
            this.width = width;
            this.height = height;
        }
    }

    public static VideoParams getVideoParams(int screenW, int screenH, int videoCount, boolean isLand) {
        UCMLog.d(TAG, "screenW : " + screenW + " , screenH :" + screenH);

        // One tile is full screen in landscape and full width at 16:9 in portrait, so 1080 wide
        // gives 1080x607.
        if (videoCount == 1) {
            int height = isLand ? screenH : screenW * 9 / 16;
            return new VideoParams(videoCount, screenW, height);
        } else if (videoCount == 2) {
            int width = isLand ? screenW / 2 : screenW;
            int height = isLand ? screenW * 9 / 16 / 2 : screenW * 9 / 16;
            return new VideoParams(videoCount, width, height);
        } else if (videoCount == 3) {
            if (isLand) {
                // A ratio above 0.5625 (9/16) means two rows of 16:9 half-width tiles fit in
                // height, so width limits the tile; otherwise height does, giving half the screen
                // height at 16:9, so 2340x1080 has ratio 0.46 and tiles of 960x540.
                double ratio = screenH / (screenW * 1.0);
                boolean landing = ratio > 0.5625;
                int height = landing ? screenW * 9 / 32 : screenH / 2;
                int width = landing ? screenW / 2 : screenH * 8 / 9;

                return new VideoParams(videoCount, width, height);
            }

            // In portrait, three full-width 16:9 tiles need screenW*27/16 of height; on a shorter
            // screen tiles are a third of the height at 16:9. A 1080x2340 screen needs 1822 and
            // has room, so its tiles are 1080x607.
            boolean landing = (screenH < screenW * 27 / 16);
            return landing ? new VideoParams(videoCount, screenH * 16 / 27, screenH / 3) : new VideoParams(videoCount, screenW, screenW * 9 / 16);

        } else if (videoCount == 4) {
            double ratio = screenH / (screenW * 1.0);
            boolean landing = ratio > 0.5625;
            int height = landing ? screenW * 9 / 32 : screenH / 2;
            int width = landing ? screenW / 2 : screenH * 8 / 9;

            // In portrait, four tiles always form a 2x2 grid of half-width 16:9 tiles.
            width = isLand ? width : screenW / 2;
            height = isLand ? height : screenW * 9 / 32;

            return new VideoParams(videoCount, width, height);
        } else {
            double ratio = screenH / (screenW * 1.0);
            // For any positive screen size this is true, so landscape tiles are a third of the
            // width at 16:9, and 2340 wide gives 780x438; portrait uses half-width 16:9 tiles.
            boolean landing = ratio > 0.0;
            int height = landing ? screenW * 3 / 16 : screenH / 2;
            int width = landing ? screenW / 3 : screenH * 8 / 9;

            width = isLand ? width : screenW / 2;
            height = isLand ? height : screenW * 9 / 32;

            return new VideoParams(videoCount, width, height);
        }
    }

    /**
     * Returns {left, top} of tile num, counted from 0, centring the group on screen; screenW and
     * screenH should be the ones given to getVideoParams.
     */
    public static int[] getVideoMargin(VideoParams videoParams, int screenW, int screenH, int num, boolean isLand) {
        int videoCount = videoParams.videoCount;
        if (videoCount == 1) {
            int left = (screenW - videoParams.width) / 2;
            int top = (screenH - videoParams.height) / 2;
            return new int[]{left, top};
        } else if (videoCount == 2) {
            if (isLand) {
                int top = (screenH - videoParams.height) / 2;
                return new int[]{videoParams.width * num, top};
            } else {
                // The portrait pair is stacked and centred vertically as one block.
                int top = (screenH - videoParams.height * 2) / 2;
                return new int[]{0, top + videoParams.height * num};
            }
        } else if (videoCount == 3) {
            if (isLand) {
                int top = (screenH - videoParams.height * 2) / 2;
                // For three tiles in landscape, tiles 0 and 1 share a centred top row and tile 2
                // is centred alone on the second row.
                if (num == 2) {
                    int left = (screenW - videoParams.width) / 2;
                    return new int[]{left, top + videoParams.height};
                }
                int left = (screenW - videoParams.width * 2) / 2 + videoParams.width * (num % 2);
                return new int[]{left, top + videoParams.height * (num / 2)};
            }
            boolean landing = (screenH < screenW * 27 / 16);
            if (landing) {
                int left = (screenW - videoParams.width) / 2;
                int top = (screenH - videoParams.height * 3) / 2;
                return new int[]{left, top + videoParams.height * num};

            } else {
                // Full-width tiles start at the left edge.
                int left = 0;
                int top = (screenH - videoParams.height * 3) / 2;
                return new int[]{left, top + videoParams.height * num};
            }
        } else if (videoCount == 4) {
            // In the 2x2 grid, num % 2 picks the column and num / 2 the row, so tile 3 is column
            // 1, row 1.
            int left = (screenW - videoParams.width * 2) / 2 + videoParams.width * (num % 2);
            int top = (screenH - videoParams.height * 2) / 2 + videoParams.height * (num / 2);
            return new int[]{left, top};
        } else {
            if (isLand) {
                // Landscape uses three columns over two rows starting at the left edge, so tile 4
                // is column 1, row 1.
                int left = videoParams.width * (num % 3);
                int top = (screenH - videoParams.height * 2) / 2 + videoParams.height * (num / 3);

                return new int[]{left, top};
            } else {
                // Portrait uses two columns over three rows.
                int left = videoParams.width * (num % 2);
                int top = (screenH - videoParams.height * 3) / 2 + videoParams.height * (num / 2);
                return new int[]{left, top};
            }
        }
    }

    /**
     * Uses the same grids as the five-or-more case but without centring, so offsets start at 0;
     * portrait tile 5 gets left = width and top = 2 * height.
     */
    public static int[] getVideoSixMargin(VideoParams videoParams, int num, boolean isLand) {
        if (isLand) {
            int left = videoParams.width * (num % 3);
            int top = videoParams.height * (num / 3);

            return new int[]{left, top};
        } else {
            int left = videoParams.width * (num % 2);
            int top = videoParams.height * (num / 2);
            return new int[]{left, top};
        }
    }


    public static int[] getScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Returns {widthPixels, heightPixels} of the default display.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static TextView getDisplayNameView(Context context) {
        TextView tv = new TextView(context);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(context.getResources().getColor(R.color.white));

        // diff is 2 dp in pixels and the horizontal padding is twice that; full-screen devices get
        // an extra left inset from a dimension resource.
        int diff = Common.dip2px(context, 2.0F);
        int fullScreenOffset = 0;

        // 适配全面屏
        if (ScreenUtils.isFullScreenDevice(context)) {
            fullScreenOffset = context.getResources().getDimensionPixelSize(R.dimen.size_6);
        }

        tv.setPadding(fullScreenOffset + diff * 2, 10, diff * 2, 10);
        tv.setBackgroundColor(context.getResources().getColor(R.color.color_34404A));
        // -2 is WRAP_CONTENT for both sides, and the label sits at the bottom of its frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.BOTTOM;
        tv.setLayoutParams(layoutParams);
        tv.setCompoundDrawablePadding(diff);

        return tv;
    }

    public static TextView getVideoFDView(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(R.color.white));
        // Padding here is in raw pixels, not dp, with the same extra left inset on full-screen
        // devices.
        int diff = 20;

        // 适配全面屏
        if (ScreenUtils.isFullScreenDevice(context)) {
            diff += context.getResources().getDimensionPixelSize(R.dimen.size_6);
        }

        tv.setPadding(diff, 10, 20, 10);
        tv.setBackgroundColor(context.getResources().getColor(R.color.color_BB000000));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        // Top-aligned, unlike the bottom-aligned name label.
        layoutParams.gravity = Gravity.TOP;
        tv.setLayoutParams(layoutParams);

        return tv;
    }

    public static Drawable getMicDrawable(Context context, boolean mIsHostControlMic, boolean currentMicStatus) {

        // Both flags set give the combined icon, then each flag alone gives its own icon; with
        // neither set the result is null, so no icon is shown.
        if (currentMicStatus && mIsHostControlMic) {
            return context.getResources().getDrawable(R.mipmap.sfu_mic_both);
        }

        if (currentMicStatus) {
            return context.getResources().getDrawable(R.mipmap.sfu_mic_mute);
        }

        if (mIsHostControlMic) {
            return context.getResources().getDrawable(R.mipmap.sfu_mic_hostmute);
        }

        return null;
    }

    private static final String TAG = "VideoSurfaceUtil";
}
