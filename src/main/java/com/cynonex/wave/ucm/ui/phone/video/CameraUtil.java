/*
 * Static helpers for the legacy Camera API: the rotation to apply to camera frames for a given
 * display rotation, and the choice of a preview frame-rate range closest to a wanted rate.
 */
package com.cynonex.wave.ucm.ui.phone.video;

import android.hardware.Camera;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.common.Log;

import java.util.List;

public class CameraUtil {

    private static final String TAG = "CameraUtil";

    /**
     * Returns 0 when the camera info cannot be read.
     */
    public static int getFrameRotation(int cameraId, int rotation) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotateDegreeFromOrigin = info.orientation;

            int targetRotateDegreeFromOrigin = getDisplayRotation(rotation);
            int degrees = 0;
            // Only an id equal to CAMERA_FACING_BACK (0) uses the back formula; e.g. sensor
            // orientation 90 with ROTATION_90 gives (90 - 90 + 360) % 360 = 0, while any other id
            // with orientation 270 and ROTATION_0 gives (270 - 360 + 360) % 360 = 270.
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                degrees =
                        (rotateDegreeFromOrigin - targetRotateDegreeFromOrigin + 360) % 360;
            } else {
                degrees = (rotateDegreeFromOrigin - (360 - targetRotateDegreeFromOrigin) + 360) % 360;
            }
            return degrees;
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.d(TAG, "getFrameRotation Exception: " + e);
        }

        return 0;
    }

    /**
     * Ranges are in frames per second times 1000; the list must be non-empty, since the last range
     * seeds the first comparison.
     */
    public static int[] getFpsRange(@NonNull List<int[]> ranges, int fps) {

        int targetFps = fps * 1000;
        int comp = Math.abs(ranges.get(ranges.size() - 1)[1] - targetFps);
        int[] result = new int[2];

        for (int[] fpsRange : ranges) {
            Log.d(TAG, fpsRange[0] + "  ~  " + fpsRange[1]);
            int tempComp = Math.abs(fpsRange[1] - targetFps);
            // Ties go to the later range; for fps 15 and ranges [7000,15000], [15000,15000],
            // [7000,30000], both maxima of 15000 score 0 and the second is kept.
            if (tempComp <= comp) {
                comp = tempComp;
                result[1] = fpsRange[1];
                result[0] = fpsRange[0];
            }
        }
        // Second pass keeps the chosen maximum and, among ranges sharing it, picks the minimum
        // closest to the target; the example ends as [15000,15000].
        comp = Math.abs(result[0] - targetFps);
        for (int[] fpsRange : ranges) {
            if (fpsRange[1] == result[1]) {
                int tempComp = Math.abs(fpsRange[0] - targetFps);
                if (tempComp < comp) {
                    comp = tempComp;
                    result[0] = fpsRange[0];
                }
            }

        }
        Log.d(TAG, "getFpsRange results :" + result[0] + "         " + result[1]);
        return result;
    }

    //Converts a Surface rotation constant to degrees
    public static int getDisplayRotation(int surfaceRotation) {
        // Values other than the four Surface constants yield 0.
        int degrees = 0;

        switch (surfaceRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }
}
