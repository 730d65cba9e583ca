/*
 * Drives QR scanning from the camera: it starts the preview and asks CameraManager for one frame
 * at a time, delivered to a handler on its own "QrDecode" thread. Each frame is turned to portrait
 * and decoded there with a ZXing MultiFormatReader. The decode thread posts decode_succeeded,
 * which passes the result to activity.handleDecode, or decode_failed, which requests the next
 * frame. state gates the loop: PREVIEW while scanning, SUCCESS after a hit so restart_preview can
 * start a new round, and DONE after quitSynchronously has stopped the camera and the thread.
 */
package com.cynonex.wave.ucm.ui.welcome.scan;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;
import com.fenletro.app.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan loop of MipcaCaptureActivity: preview frames are decoded on a worker thread, and
 * the result or the next frame request comes back to this (main thread) handler.
 */
final class CaptureActivityHandler extends Handler {

    private static final String TAG = "CaptureActivityHandler";

    /**
     * PREVIEW means frames are being requested, SUCCESS means a code was found and scanning waits
     * for restart_preview, and DONE means the handler has been shut down.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final MipcaCaptureActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private State state;

    CaptureActivityHandler(MipcaCaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With no formats or an empty list, only QR codes are looked for.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? java.util.EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // ZXing calls this on the decode thread for each possible code point, and the point is
        // drawn on the viewfinder when there is one.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, (ResultPointCallback) point -> {
            ViewfinderView viewfinderView = activity.getViewfinderView();
            if (viewfinderView != null) {
                viewfinderView.addPossibleResultPoint(point);
            }
        });
        reader.setHints(hints);
        decodeThread = new HandlerThread("QrDecode");
        decodeThread.start();
        // Messages sent to decodeHandler run decode on the worker thread, off the main thread.
        decodeHandler = new Handler(decodeThread.getLooper(), this::decode);
        // Starting in SUCCESS lets the restartPreviewAndDecode call below pass its check and
        // request the first frame.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // Autofocus is asked for again only while scanning, so the focus cycle stops after a
            // hit or after quitting.
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == R.id.decode_failed) {
            // After a miss scanning goes on: the next preview frame is sent to the decode thread.
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /** Runs on the decode thread: arg1 and arg2 give the size of the landscape frame in obj.*/
    private boolean decode(Message message) {
        // Returning false for other messages passes them to the plain Handler's own handleMessage,
        // which does nothing with them.
        if (message.what != R.id.decode) {
            return false;
        }
        byte[] data = (byte[]) message.obj;
        int width = message.arg1;
        int height = message.arg2;
        // The preview is shown turned to portrait, so the frame is turned the same way.
        byte[] rotated = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Turns the frame a quarter turn clockwise: with width 4 and height 3, the pixel
                // at x=1, y=0 goes to index 1*3+3-0-1=5, row 1 column 2 of a frame 3 pixels wide.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        try {
            // Height and width are passed in swapped order because the turned frame is height
            // pixels wide and width pixels tall.
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(CameraManager.get().buildLuminanceSource(rotated, height, width)));
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException | RuntimeException e) {
            // no code in this frame
        } finally {
            // reset runs whether or not decoding threw, so the reader starts each frame afresh.
            reader.reset();
        }
        if (result != null) {
            UCMLog.d(TAG, "decode succeeded");
            // The result is posted to this handler, so handleDecode runs on the main thread.
            obtainMessage(R.id.decode_succeeded, result).sendToTarget();
        } else {
            sendEmptyMessage(R.id.decode_failed);
        }
        return true;
    }

    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        // Pending decode requests are cleared and the thread's looper is told to quit; a frame
        // already being decoded still finishes.
        decodeHandler.removeCallbacksAndMessages(null);
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the decode thread to end, then goes on without it.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared.
            Thread.currentThread().interrupt();
        }
        // Results posted by a decode that ended during shutdown are dropped, so handleDecode isn't
        // called and no new frame is requested after quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // Only starts a round after a hit or at start-up; while PREVIEW or DONE a restart_preview
        // message does nothing.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            activity.drawViewfinder();
        }
    }
}
