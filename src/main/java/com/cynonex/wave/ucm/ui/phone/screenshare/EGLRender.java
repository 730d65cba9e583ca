/*
 * Owns one handler thread on which all EGL and GL work runs. The constructor posts setup there and
 * waits for it, start posts a self-repeating draw task, and stopScreen posts release and ends the
 * thread. setup makes an EGL context, an external texture wrapped in a SurfaceTexture and a
 * Surface for the producer, plus a shader program that draws that texture over a full-screen quad.
 * The frame listener only sets a flag, and the draw task polls it once per period, so several
 * frames within one period show only the newest.
 */
package com.cynonex.wave.ucm.ui.phone.screenshare;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.cynonex.wave.ucm.common.UCMLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Copies the shared screen to the media engine's content surface at a fixed frame rate: the
 * virtual display draws into the decode surface (an external texture), and every frame period
 * the newest picture is drawn onto the output surface. Without an output surface frames are
 * taken and dropped.
 */
public class EGLRender {
    private static final String TAG = "EGLRender";

    /**
     * Passes positions through and maps texture coordinates by the SurfaceTexture's transform,
     * which carries each buffer's flips and crops.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";
    /**
     * External textures need this extension and samplerExternalOES instead of an ordinary 2D
     * sampler.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";
    /**
     * Four vertices of x, y, s, t (16 bytes each), drawn as a triangle strip covering clip space
     * from -1 to 1 with texture coordinates 0 to 1.
     */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final Surface mOutputSurface;
    private final int mWidth;
    private final int mHeight;
    private final long mFrameIntervalMs;
    private final HandlerThread mThread;
    private final Handler mHandler;
    private final float[] mTexMatrix = new float[16];

    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private SurfaceTexture mSurfaceTexture;
    private Surface mDecodeSurface;
    private int mProgram;
    private int mTextureId;
    private FloatBuffer mQuad;
    private volatile boolean mRunning;
    /**
     * Set by the frame listener on whatever thread SurfaceTexture calls it, and read and cleared
     * on the handler thread, hence volatile.
     */
    private volatile boolean mFrameAvailable;

    public EGLRender(Surface outputSurface, int width, int height, int fps) {
        mOutputSurface = outputSurface;
        mWidth = width;
        mHeight = height;
        // 30 fps gives 1000 / 30 = 33 ms, about 30.3 draws a second; an fps of 0 or below is
        // treated as 1, a 1000 ms period.
        mFrameIntervalMs = 1000L / Math.max(fps, 1);
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // The decode surface has to exist when the caller creates the virtual display.
        CountDownLatch ready = new CountDownLatch(1);
        mHandler.post(() -> {
            try {
                setup();
            } catch (RuntimeException e) {
                // A failure is only logged, so the constructor still returns.
                UCMLog.e(TAG, "setup failed: " + e);
            } finally {
                ready.countDown();
            }
        });
        try {
            // Waits at most 2 seconds; if setup failed or is still running, getDecodeSurface can
            // return null.
            ready.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    public Surface getDecodeSurface() {
        return mDecodeSurface;
    }

    public void start() {
        mRunning = true;
        // The task reschedules itself until mRunning turns false.
        mHandler.post(mDrawTask);
    }

    public void stopScreen() {
        mRunning = false;
        // Drops the pending draw task before queueing release; quitSafely still runs that release,
        // since it was posted before the quit and is already due.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(this::release);
        mThread.quitSafely();
    }

    private final Runnable mDrawTask = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            // Only the newest buffer is latched, and it is latched even without an output surface,
            // so the producer's buffers keep being consumed.
            if (mFrameAvailable && mSurfaceTexture != null) {
                mFrameAvailable = false;
                // Must run on this thread, where the context that owns the texture is current.
                mSurfaceTexture.updateTexImage();
                if (mOutputSurface != null) {
                    draw();
                }
            }
            // Posted after the work, so the period runs from the end of one draw to the start of
            // the next.
            mHandler.postDelayed(this, mFrameIntervalMs);
        }
    };

    private void setup() {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(mEglDisplay, version, 0, version, 1);
        // Asks for 8-bit RGB, GLES 2 and a config whose surfaces a video encoder can take; the
        // surface type follows whether there is an output surface.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, mOutputSurface != null ? EGL14.EGL_WINDOW_BIT : EGL14.EGL_PBUFFER_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        EGL14.eglChooseConfig(mEglDisplay, attribs, 0, configs, 0, 1, num, 0);
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (mOutputSurface != null) {
            mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mOutputSurface,
                    new int[]{EGL14.EGL_NONE}, 0);
        } else {
            // Without an output surface, a 1x1 pbuffer serves only so the context can be made
            // current.
            mEglSurface = EGL14.eglCreatePbufferSurface(mEglDisplay, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        }
        EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
        mSurfaceTexture.setOnFrameAvailableListener(st -> mFrameAvailable = true);
        // Handed out by getDecodeSurface; pictures drawn into it reach mTextureId.
        mDecodeSurface = new Surface(mSurfaceTexture);

        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        // Four bytes per float, in a direct buffer in native order so GL can read it.
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(QUAD).position(0);
        UCMLog.d(TAG, "setup " + mWidth + "x" + mHeight + ", output: " + (mOutputSurface != null));
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private void draw() {
        mSurfaceTexture.getTransformMatrix(mTexMatrix);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glUseProgram(mProgram);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        mQuad.position(0);
        // A 16-byte stride steps one vertex. Positions read floats 0–1, and after the move to
        // float 2, texture coordinates read floats 2–3. The vec4 attributes get 0 and 1 for the
        // missing z and w.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(position);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTexMatrix"), 1, false, mTexMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Passes the frame's SurfaceTexture timestamp, in nanoseconds, as its presentation time
        // before the swap sends it on.
        EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, mSurfaceTexture.getTimestamp());
        EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
    }

    private void release() {
        // Releases the producer surface and texture first, then unbinds the context before
        // destroying its surface and context and terminating the display.
        if (mDecodeSurface != null) {
            mDecodeSurface.release();
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            EGL14.eglTerminate(mEglDisplay);
        }
        // Reset so a second release skips the EGL teardown.
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
    }
}
