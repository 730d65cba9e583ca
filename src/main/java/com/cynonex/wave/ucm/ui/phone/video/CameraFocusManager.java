/*
 * Keeps a legacy android.hardware.Camera in focus, using static state shared by all callers.
 * startFocus stores the camera, reapplies its current focus mode, starts an autofocus and
 * registers an accelerometer listener once; a failed autofocus starts another attempt.
 * Accelerometer readings, sampled at most every 100 ms, trigger a refocus when the device moves
 * enough, at most once per 3 s. stopFocus unregisters the listener and drops the camera, and
 * focusVideoCamera separately switches the stored camera to a continuous focus mode.
 */
package com.cynonex.wave.ucm.ui.phone.video;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.cynonex.wave.ucm.common.UCMLog;

import java.util.List;

public class CameraFocusManager {

    private static final String TAG = "CameraFocusManager";

    /**
     * Camera from the last startFocus; read by motion-triggered refocus and focusVideoCamera,
     * cleared by stopFocus.
     */
    private static Camera mCamera;
    private static SensorManager mSensorManager;
    private static Sensor mSensor;
    /**
     * Set once the listener is registered so repeated startFocus calls do not register it again.
     */
    private static volatile boolean isInitSensor = false;
    private static final long DIFF_MILLIS = 100;
    /**
     * Time and axis values of the previous sampled reading; all start at zero, so the first
     * reading is measured against the origin.
     */
    private static long lastTime;
    private static float lastX;
    private static float lastY;
    private static float lastZ;
    /**
     * Time of the last motion-triggered refocus; 0 means none has happened yet.
     */
    private static long millis;
    private static final long delayedMillis = 3000;

    /**
     * Synchronized on the class; any exception from the camera calls is printed and swallowed, so
     * callers see no error.
     */
    public static synchronized void startFocus(Context context, Camera camera) {

        try {

            if (camera == null) {
                UCMLog.e(TAG, "the camera is not null");
                return;
            }
            mCamera = camera;
            // Cancels any autofocus still in progress before a new one starts.
            camera.cancelAutoFocus();

            Camera.Parameters parameters = camera.getParameters();
            // The current focus mode is read and written back unchanged before autofocus runs with
            // the shared callback.
            String focusMode = parameters.getFocusMode();
            parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
            camera.autoFocus(focusCallback);

            // With a null context, as delayedFocus passes, no listener gets registered here.
            initSensor(context);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * After this, isInitSensor is reset, so the next startFocus with a context registers the
     * listener again.
     */
    public static void stopFocus() {
        releaseSensor();
    }

    private static void delayedFocus(Camera camera) {
        if (camera == null) {
            return;
        }
        startFocus(null, camera);
    }

    private static Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            UCMLog.i(TAG, "the camera focus is " + (success ? "success" : "failed"));
            // Each failed autofocus immediately starts another through startFocus, without a
            // context, so the sensor state is left as it is.
            if (!success) {
                delayedFocus(camera);
            }
        }
    };

    private static synchronized void initSensor(Context context) {

        if (isInitSensor) {
            UCMLog.w(TAG, " the sensor had init");
            return;
        }
        if (context == null) {
            UCMLog.e(TAG, "the context is not null");
            return;
        }

        mSensorManager =
                (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager
                    .registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            isInitSensor = true;
            UCMLog.i(TAG, "register sensor listener");
        }
    }

    private static void releaseSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener, mSensor);
            mSensorManager = null;
            isInitSensor = false;
            mSensor = null;
        }
        mCamera = null;
    }

    private static SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            sensorCalculate(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private static void sensorCalculate(SensorEvent event) {

        //现在检测时间
        long currentTime = System.currentTimeMillis();

        //两次检测的时间间隔
        long diffTime = currentTime - lastTime;

        //判断是否达到了检测时间间隔
        if (lastTime > 0 && diffTime < DIFF_MILLIS) {
            return;
        }

        lastTime = currentTime;

        //获得x,y,z坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        //将现在的坐标和上一个坐标加以对比差值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        //将现在的坐标变成last
        lastX = x;
        lastY = y;
        lastZ = z;

        // Speed is distance / 100 * 10000, that is distance * 100, so the threshold of 100 means a
        // combined axis change of 1.0 between samples; deltas of 0.3, 0.4, 0 give distance 0.5 and
        // speed 50, no refocus.
        double distance = Math.sqrt((double) (deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ));
        double speed = distance / (double) DIFF_MILLIS * 10000.0D;

        if (speed >= 100.0D) {
            // Cooldown: a refocus within delayedMillis (3000 ms) of the previous one is skipped.
            if (millis != 0 && (System.currentTimeMillis() - millis) < delayedMillis) {
                return;
            }
            millis = System.currentTimeMillis();
            UCMLog.i(TAG, "sensor focus");
            delayedFocus(mCamera);
        }
    }

    /**
     * Prefers continuous-picture focus, then continuous-video, and leaves the mode unchanged if
     * neither is supported; it then autofocuses and calls itself again on each failure. Does
     * nothing when no camera is stored.
     */
    public static  void focusVideoCamera() {
        UCMLog.i(TAG, "camera focus start");
        try {
            if (mCamera != null) {
                Camera.Parameters parameters;
                parameters = mCamera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    mCamera.setParameters(parameters);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    mCamera.setParameters(parameters);
                }
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        UCMLog.i(TAG, "the camera focus is ", success ? "success" : "fail");
                        if (!success) {
                            focusVideoCamera();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
