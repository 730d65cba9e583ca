/*
 * Wraps the local camera preview together with its name and quality labels for one line. The
 * constructor sets the preview rotation from the current display, fills in the labels and attaches
 * the views if the line is sharing its camera. onResumeCamera and onPauseCamera attach and detach
 * the three views, and isAddCamera records which state they are in.
 */
package com.cynonex.wave.ucm.ui.phone.sfu;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.sfu.VideoSurfaceUtil;
import com.cynonex.wave.ucm.ui.phone.video.view.CameraView;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.base.LineStatusBase;

public class SFUCameraLayout extends FrameLayout {

    private static final String TAG = "SFUCameraLayout";

    /**
     * Guards against adding the same child views twice, which a ViewGroup rejects with
     * IllegalStateException.
     */
    private boolean isAddCamera = false;

    private int mLineId;

    private TextView mNameView;

    private TextView mHDView;

    private CameraView mEncodeView;

    private Context mContext;

    public SFUCameraLayout(@NonNull Context context, int lineId) {
        super(context);
        this.mContext = context;
        this.mLineId = lineId;
        mEncodeView = new CameraView(getContext(), lineId, false);
        mEncodeView.changeOrientation(
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getRotation());
        mNameView = VideoSurfaceUtil.getDisplayNameView(context);
        mHDView = VideoSurfaceUtil.getVideoFDView(context);
        updateHDView();
        onResumeCamera();
    }

    public void updateHDView() {
        if (mHDView == null) {
            return;
        }
        // Reads the line's own MsidInfo each time, so the labels follow the latest host, mute and
        // media state.
        MsidInfo msidInfo = getCurrentLine().getMeMsidInfo();
        String name = mContext.getString(R.string.me);
        name = msidInfo.isHost ? String.format(getContext().getString(R.string.sb_sharing_video),
                name) : name;
        mNameView.setText(name);
        mNameView.setCompoundDrawablesWithIntrinsicBounds(
                VideoSurfaceUtil.getMicDrawable(getContext(),
                        msidInfo.isMuted, msidInfo.isMicMute), null, null, null);
        if (msidInfo.mediaState == MsidInfo.MEDIA_STATE_NORMAL) {
            mHDView.setVisibility(INVISIBLE);
        } else {
            // MEDIA_STATE_NORMAL hides the label, MEDIA_STATE_FHD shows FHD and any other state
            // shows HD.
            boolean isFHD = msidInfo.mediaState == MsidInfo.MEDIA_STATE_FHD;
            mHDView.setText(isFHD ? "FHD" : "HD");
            mHDView.setVisibility(VISIBLE);
        }
    }


    public void onDestroyCamera() {
        mEncodeView.onDestroyCamera();
    }

    /**
     * Looks the line up by ID from the LineStatusBase singleton on every call.
     */
    public LineObj getCurrentLine() {
        return LineStatusBase.instance().getLineObj(mLineId);
    }

    public void changeCamera() {
        mEncodeView.changeCamera();
    }

    public void setCameraScale(boolean portrait) {
        if (mEncodeView != null) {
            mEncodeView.setCameraPortrait(portrait);
        }
    }

    public void changeOrientation(int orientation) {
        mEncodeView.changeOrientation(orientation);
    }

    public synchronized void onResumeCamera() {
        // Views are attached only while the line is sharing its camera and are not yet attached;
        // otherwise nothing changes.
        if (getCurrentLine().isCameraSharing()) {
            if (!isAddCamera) {
                addView(mEncodeView);
                addView(mNameView);
                addView(mHDView);
                isAddCamera = true;
            }
        }
    }

    public synchronized void onPauseCamera() {
        // Views are detached whenever they are attached, whether or not the line is still
        // sharing its camera, and isAddCamera is cleared.
        if (isAddCamera) {
            removeView(mEncodeView);
            removeView(mNameView);
            removeView(mHDView);
            isAddCamera = false;
        }
    }
}
