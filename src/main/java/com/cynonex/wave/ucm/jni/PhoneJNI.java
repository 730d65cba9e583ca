/*
 * Binds the phone_jni native phone service and routes its GUI events to Java listeners.
 * guiCallBack first offers each event to the blocking listeners on the calling thread, and the
 * first one that handles it supplies the return value. Otherwise it queues the event on
 * mMsgHandler and returns 0. The handler later offers the event to the unblocking listeners in
 * order until one handles it. setGain keeps the last input and output gains and forwards them to
 * the native layer.
 */
package com.cynonex.wave.ucm.jni;

import android.os.Handler;
import android.os.Message;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.common.DnsUtil;
import com.garnelio.common.Log;
import com.garnelio.phone.event.PhoneAudioManager;

import java.util.ArrayList;

public class PhoneJNI {
    static {
        System.loadLibrary("phone_jni");
    }

    public static final int GAIN_MODE_INPUT = 0;
    public static final int GAIN_MODE_OUTPUT = 1;
    private static PhoneJNI mInstance = null;

    private static final String TAG = "PhoneJNI";

    /**
     * Consulted synchronously in guiCallBack, in the order the listeners were added.
     */
    private final ArrayList<PhoneEventListener> mBlockEventListeners;

    /**
     * Run later on mMsgHandler's thread, for events no blocking listener handled.
     */
    private final ArrayList<PhoneEventListener> mUnBlockEventListeners;

    private int mOutputGain = 0;
    private int mInputGain = 0;
    private final Handler mMsgHandler;

    /**
     * Returns the listener's index, i.e. size minus one after the add; the same listener may be
     * added twice.
     */
    public int addPhoneEventListenerBlock(PhoneEventListener listener) {
        mBlockEventListeners.add(listener);
        return mBlockEventListeners.size() - 1;
    }

    public int addPhoneEventListenerUnBlock(PhoneEventListener listener) {
        mUnBlockEventListeners.add(listener);
        return mUnBlockEventListeners.size() - 1;
    }

    public native void init(String strPath, String strProductName);

    /**
     * Lazily created; the constructor also stores itself in mInstance.
     */
    public static PhoneJNI instance() {
        if (mInstance == null) {
            mInstance = new PhoneJNI();
        }
        return mInstance;
    }

    /**
     * Modes other than GAIN_MODE_INPUT and GAIN_MODE_OUTPUT are ignored; both known modes pass the
     * mode through as the native type.
     */
    public void setGain(int mode, int value) {
        if (mode == GAIN_MODE_INPUT) {
            mInputGain = value;
            setOutputGain(mode, mInputGain);
        } else if (mode == GAIN_MODE_OUTPUT) {
            mOutputGain = value;
            setOutputGain(mode, mOutputGain);
        }
    }

    private int getOutputGain() {
        return mOutputGain;
    }

    /**
     * Example: if the second blocking listener returns new EventResult(true, 5), the call returns
     * 5 and no unblocking listener sees the event. If every listener returns null or an unhandled
     * result, the event is queued.
     */
    private int guiCallBack(String msgName, Object[] objArray) {
        for (PhoneEventListener listener : mBlockEventListeners) {
            PhoneEventListener.EventResult result = listener.guiCallBack(msgName, objArray);
            if (result != null && result.mIsHandle) {
                return result.mResult;
            }
        }
        Message msg = Message.obtain();
        MessageObj obj = new MessageObj();
        obj.mMsgName = msgName;
        obj.mArray = objArray;
        msg.obj = obj;
        // Returns 0 without waiting for the unblocking listeners.
        mMsgHandler.sendMessage(msg);
        return 0;
    }

    private String guiCallBackDNSServerAddress() {
        String dns = DnsUtil.getDns(UCMConfig.instance().getAppContext());
        Log.d(TAG, "guiCallBackDNSAddress :" + dns);
        return dns;
    }

    /**
     * Reports phone use to the native layer as 1 or 0.
     */
    private int systemPhoneInUse() {
        boolean ret = PhoneAudioManager.instance().phoneIsInUse();
        return ret ? 1 : 0;
    }

    public native int handleGuiEvent(String msgName, Object... objArray);

    public native void sendCommand(int iCmd);

    public native String gui_callback_decrypt(String name, int type);

    public native void setEnableDebug(boolean isEnableLog);

    public native void setSaveLogEnable(boolean bOpen, boolean bUseA);

    public native void setOutputGain(int type, int value);

    public native int[] getBandwidth(int channelNo);

    public native boolean avsNoticeEvent(int channelNo, String configJson);

    /**
     * The Handler is created here, so it delivers on the Looper of the thread that first calls
     * instance().
     */
    private PhoneJNI() {
        mBlockEventListeners = new ArrayList<>();
        mUnBlockEventListeners = new ArrayList<>();
        mInstance = this;
        mMsgHandler = new MessageHandler();
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Casts obj without checking what, relying on guiCallBack to post a MessageObj each
            // time.
            MessageObj obj = (MessageObj) msg.obj;
            for (PhoneEventListener listener : mUnBlockEventListeners) {
                PhoneEventListener.EventResult result = listener.guiCallBack(obj.mMsgName, obj.mArray);
                if (result != null && result.mIsHandle) {
                    break;
                }
            }
        }
    }

    private static class MessageObj {
        public String mMsgName;
        public Object[] mArray;
    }

    public native void startConferenceRingBack();

    public native void stopConferenceRingBack();

    public native void restartPhoneService();

    /**
     * Logs both flags before forwarding them to the native setting.
     */
    public void saveLogEnable(boolean bOpen, boolean bUseA) {
        UCMLog.d(TAG, "saveLogEnable :" + bOpen + ", release :" + bUseA);
        setSaveLogEnable(bOpen, bUseA);
    }

    public interface PhoneEventListener {

        /**
         * The no-argument constructor leaves mIsHandle false and mResult 0, so such a result lets
         * the next listener run.
         */
        class EventResult {
            private boolean mIsHandle;
            private int mResult;

            public EventResult() {
            }

            public EventResult(boolean isHandle) {
                this.mIsHandle = isHandle;
            }

            public EventResult(boolean isHandle, int result) {
                this.mIsHandle = isHandle;
                this.mResult = result;
            }

            public void setIsHandle(boolean isHandle) {
                this.mIsHandle = isHandle;
            }

            public void setResult(int result) {
                this.mResult = result;
            }
        }

        EventResult guiCallBack(String msgName, Object[] objArray);
    }
}
