/*
 * Connects one TextureView to native video rendering for a track at a given index on a line. When
 * the surface becomes available, a Surface is attached and its size is reported; later size
 * changes are reported the same way. When the surface is destroyed, null is attached and the
 * Surface is released. The track id is read at every callback, so it should be set before the view
 * becomes available.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;

public class MySurfaceTextureListener implements TextureView.SurfaceTextureListener {
    private final int mIndex;
    private final int mLineId;
    private String mTrackId = "";
    private Surface mSurface;
    private static final String TAG = "MySurfaceTextureListener";

    public MySurfaceTextureListener(int index, int lineId) {
        mIndex = index;
        mLineId = lineId;
    }

    /**
     * Only callbacks that run after this call use the new id.
     */
    public void setTrackId(String id) {
        mTrackId = id;
    }

    public String getTrackId() {
        return mTrackId;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        MediaJNI.instance().AVS_AttachSurface(mIndex, mSurface, String.valueOf(mLineId), mTrackId);
        UCMLog.d(TAG, "onSurfaceTextureAvailable mTrackId :" + mTrackId + ",mIndex :" + mIndex + ",mLineId :" + mLineId + ",width :" + width + ",height " + height);
        MediaJNI.instance().AVS_UpdateSurfaceRect(mIndex, width, height, String.valueOf(mLineId), mTrackId);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        MediaJNI.instance().AVS_UpdateSurfaceRect(mIndex, width, height, String.valueOf(mLineId), mTrackId);
        UCMLog.d(TAG, "onSurfaceTextureSizeChanged mTrackId :" + mTrackId + ",mLineId :" + mLineId + ",width :" + width + ",height :" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Attaching null before releasing detaches native rendering from the Surface before it is
        // freed.
        MediaJNI.instance().AVS_AttachSurface(mIndex, null, String.valueOf(mLineId), mTrackId);
        UCMLog.d(TAG, "onSurfaceTextureDestroyed  mTrackId :" + mTrackId + ",mLineId :" + mLineId);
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
