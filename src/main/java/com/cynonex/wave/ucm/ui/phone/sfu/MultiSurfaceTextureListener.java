/*
 * Connects a TextureView's surface lifecycle to the native media engine for one track on one line.
 * When the texture appears, it is wrapped in a Surface and attached together with its size. Size
 * changes update the native render rect, and on destroy the surface is detached by passing null
 * before being released. If the track id is empty, every native call is skipped and only the
 * Surface is managed.
 */
package com.cynonex.wave.ucm.ui.phone.sfu;

import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;

public class MultiSurfaceTextureListener implements TextureView.SurfaceTextureListener {

    private int mType;
    private int mLineId;
    private Surface mSurface;

    private String mTrackId;
    private static final String TAG = "MultiSurfaceTextureListener";

    public MultiSurfaceTextureListener(int lineId, int type, String trackId) {
        this.mType = type;
        this.mLineId = lineId;
        this.mTrackId = trackId;
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The Surface is created even for an empty track id, so onSurfaceTextureDestroyed can
        // still release it.
        mSurface = new Surface(surface);

        UCMLog.d(TAG,"onSurfaceTextureAvailable mTrackId:"+mTrackId+" ,mType :"+mType+
                " ,mLineId :"+mLineId+" ,width :"+width+" ,height :"+height);
        if (TextUtils.isEmpty(mTrackId)) {
            return;
        }
        MediaJNI.instance().AVS_AttachSurface(mType, mSurface, String.valueOf(mLineId), mTrackId);
        MediaJNI.instance().AVS_UpdateSurfaceRect(mType, width, height,
                String.valueOf(mLineId), mTrackId);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (TextUtils.isEmpty(mTrackId)) {
            return;
        }
        UCMLog.d(TAG,"onSurfaceTextureSizeChanged  mTrackId:"+mTrackId+
                " ,mLineId :"+mLineId+", width:" + width +",height :"+height);
        MediaJNI.instance().AVS_UpdateSurfaceRect(mType,width ,height,
                String.valueOf(mLineId), mTrackId);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (!TextUtils.isEmpty(mTrackId)) {
            // Detaching first means the native side no longer holds the Surface by the time it is
            // released below.
            MediaJNI.instance().AVS_AttachSurface(mType, null, String.valueOf(mLineId), mTrackId);
        }
        UCMLog.d(TAG, "onSurfaceTextureDestroyed mTrackId :"+mTrackId+",mLineId :"+mLineId);
        if (mSurface != null) {
            mSurface.release();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
