/*
 * Shows the local camera preview on a TextureView, with a placeholder that stays up until frames
 * arrive and a camera-face switch button. When the texture surface becomes available, it registers
 * for data notifications with LocalCameraManger and hands over the surface for its line. When the
 * surface is destroyed, it returns the surface and unregisters. Hiding the placeholder goes
 * through a main-looper Handler, so the view is changed only on the UI thread.
 */
package com.cynonex.wave.ucm.ui.phone.video.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.phone.video.LocalCameraManger;
import com.cynonex.wavesdk.R;

public class CameraView extends LinearLayout
        implements TextureView.SurfaceTextureListener, LocalCameraManger.OnCameraDataChangeListener
{

    private static final String TAG = "CameraView";

    private TextureView mTextureSmall;

    private View mNoCameraView;

    private int mLineId;

    private boolean mIs720P;

    /**
     * Message 0 hides the placeholder, and repeated messages just hide it again.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what == 0 && mNoCameraView != null) {
                mNoCameraView.setVisibility(View.GONE);
            }
        }
    };

    public CameraView(Context context, int lineId, boolean is720P)
    {
        super(context);
        UCMLog.d(TAG, "CameraView init ");
        mLineId = lineId;
        mIs720P = is720P;
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attach set to true, so the layout's views become children of this view.
        // ucm_camera must supply the three ids looked up below.
        inflate.inflate(R.layout.ucm_camera, this, true);

        mTextureSmall = findViewById(R.id.meeting_camera_local);
        mNoCameraView = findViewById(R.id.no_camera);
        ImageView other_btn = findViewById(R.id.camera_change);
        // The switch button shows only when LocalCameraManger reports that switching camera face
        // is possible.
        other_btn.setVisibility(LocalCameraManger.canSwitchCameraFace() ? VISIBLE : GONE);
        // Applies the non-portrait vertical scale from the start.
        setCameraPortrait(false);

        other_btn.setOnClickListener(v -> changeCamera());

        mTextureSmall.setSurfaceTextureListener(this);
    }

    /**
     * Only non-720P previews get a vertical scale; for 720P the TextureView is left unchanged.
     */
    public void setCameraPortrait(boolean portrait) {
        UCMLog.d(TAG, "setCameraPortrait :" + portrait);
        if (!mIs720P) {
            mTextureSmall.setScaleY(portrait ? 1.363f : 2.353f);
        }
    }

    /**
     * Shows the placeholder again until the next data callback hides it, then forwards the
     * orientation to LocalCameraManger.
     */
    public void changeOrientation(int landscape)
    {
        UCMLog.d(TAG, "changeOrientation aaa: " + landscape);
        mNoCameraView.setVisibility(VISIBLE);
        LocalCameraManger.instance().changeOrientation(landscape);
    }

    public void changeCamera()
    {
        LocalCameraManger.instance().switchCameraFace();
    }

    public void onDestroyCamera() {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height)
    {
        UCMLog.d(TAG, "onSurfaceTextureAvailable :" + surface);
        // The listener is registered before the surface is passed on, so it is already in place
        // for any data notification that follows.
        mNoCameraView.setVisibility(VISIBLE);
        LocalCameraManger.instance().registerCameraDataChangeListener(this);
        LocalCameraManger.instance().onLocalTextureAvailable(mLineId, surface, mIs720P);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height)
    {
        UCMLog.d(TAG, "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        UCMLog.d(TAG, "onSurfaceTextureDestroyed :" + surface);
        LocalCameraManger.instance().onLocalTextureDestroyed(mLineId, surface);
        LocalCameraManger.instance().unregisterCameraDataChangeListener(this);
        // Returning true tells TextureView the SurfaceTexture may be released and nothing more
        // should render to it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
    }

    @Override
    public void onCameraDataChanged(boolean hasData)
    {
        // Only hasData true acts here; false does not bring the placeholder back.
        if (hasData)
        {
            mHandler.sendEmptyMessage(0);
        }
    }

}
