/*
 * Links a TextureView's surface lifecycle to the native renderer. When the texture is available,
 * it wraps it in a Surface, attaches it, and reports its size. Size changes send the new size, and
 * destruction detaches the Surface by passing null and then releases it. The type, line and track
 * id are fixed at construction and sent with every call; the line id goes as decimal text.
 */
package com.cynonex.wave.ucm.sfu;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;

public class MultiSurfaceTextureListener implements TextureView.SurfaceTextureListener {

    private final static String TAG = "MultiSurfaceTextureListener";

    private int mType = 2;
    private Surface mSurface;
    private int mLineId;
    private String mTrackId = "";

    public MultiSurfaceTextureListener(int line, int index, String trackId) {
        // The index argument becomes the type passed first to every MediaJNI call, replacing the
        // default of 2.
        mType = index;
        mLineId = line;
        mTrackId = trackId;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        MediaJNI.instance().AVS_AttachSurface(mType, mSurface, String.valueOf(mLineId), mTrackId);
        MediaJNI.instance().AVS_UpdateSurfaceRect(mType, width, height, String.valueOf(mLineId), mTrackId);
        UCMLog.d(TAG, "onSurfaceTextureAvailable  mTrackId +++++++++" + mTrackId + "// mIndex :" + mType);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        MediaJNI.instance().AVS_UpdateSurfaceRect(mType, width, height, String.valueOf(mLineId), mTrackId);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Detaching before release means the native side no longer holds this Surface when it is
        // released.
        MediaJNI.instance().AVS_AttachSurface(mType, null, String.valueOf(mLineId), mTrackId);
        UCMLog.d(TAG, "onSurfaceTextureDestroyed  mTrackId +++++++++" + mTrackId);
        mSurface.release();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
