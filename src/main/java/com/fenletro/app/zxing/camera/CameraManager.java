/*
 * Keeps one camera wrapper for the whole process, created by init and fetched with get. openDriver
 * must come first. It opens the default camera on the given surface, picks a preview size, records
 * the size actually in force and turns the display 90 degrees. After startPreview,
 * requestPreviewFrame and requestAutoFocus register one-shot camera callbacks that post their
 * results to the caller's Handler. stopPreview and closeDriver undo these steps, and the
 * synchronized methods share the camera and previewing state.
 */
package com.fenletro.app.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera of the QR scanner: opens it on a preview surface and hands single preview
 * frames and auto-focus results to a Handler.
 */
public final class CameraManager {

    /**
     * Null until init runs, so get returns null before that.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Point previewSize;

    public static void init(Context context) {
        if (cameraManager == null) {
            // Only the first call builds the instance, and later contexts are ignored; the
            // application context is kept rather than the caller's.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open with no argument returns null when the device has no back-facing camera,
            // which is why the result is checked.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = bestPreviewSize(parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            // The size is read back from the driver instead of taken from the chosen size, which
            // also covers the case where no size was chosen. Frame messages use these numbers as
            // width and height.
            Camera.Size current = camera.getParameters().getPreviewSize();
            previewSize = current == null ? new Point() : new Point(current.width, current.height);
            // Only the on-screen preview is rotated; the frame data keeps the sensor's
            // orientation, so previewSize still describes the unrotated frame.
            camera.setDisplayOrientation(90);
        }
    }

    /** The supported preview size closest in pixel count to the screen.*/
    private Camera.Size bestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Long arithmetic keeps the pixel products from overflowing int. E.g. a 1080x1920 screen
        // gives 2073600, so a 1920x1080 size (difference 0) beats 1280x720 (difference 1152000).
        long screen = (long) metrics.widthPixels * metrics.heightPixels;
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            // Strict less-than keeps the earliest of equally close sizes.
            if (Math.abs((long) size.width * size.height - screen) < Math.abs((long) best.width * best.height - screen)) {
                best = size;
            }
        }
        return best;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // The preview and its callback are stopped before release, and camera is set to null
            // so a later openDriver opens the camera again.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the one-shot callback first keeps a pending frame request from firing after
            // the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** Sends the next preview frame (byte[] data, arg1 width, arg2 height) to handler as message.*/
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // One-shot, so only the next frame is delivered and the caller must ask again for each
            // frame it wants decoded.
            camera.setOneShotPreviewCallback((data, cam) -> {
                if (handler != null) {
                    handler.obtainMessage(message, previewSize.x, previewSize.y, data).sendToTarget();
                }
            });
        }
    }

    /** Sends message to handler once auto focus ends, with obj the success flag.*/
    public synchronized void requestAutoFocus(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // autoFocus can throw a RuntimeException; it is swallowed so that scanning goes on
            // without focus.
            try {
                camera.autoFocus((success, cam) -> {
                    if (handler != null) {
                        // The success flag is posted 1.5 s late, so a handler that asks for focus
                        // again on receipt refocuses at most every 1.5 s.
                        handler.sendMessageDelayed(handler.obtainMessage(message, success), 1500L);
                    }
                });
            } catch (RuntimeException e) {
                // some cameras have no auto focus
            }
        }
    }

    /** The whole preview frame as a luminance source for zxing.*/
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The crop is the whole frame (left 0, top 0, full width and height) with no mirroring, so
        // width and height must be the frame's real size, as requestPreviewFrame sends it.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
