/*
 * Singleton bridge to the native phone library, which is loaded when the class initializes,
 * exposing native calls for SIP setup, commands, gain and ring-back. Events entering through
 * guiCallBack are first offered synchronously to blocking listeners, and a handled result becomes
 * the return value. Unhandled events are posted to a Handler and delivered later to the
 * non-blocking listeners. The instance also caches the last gains set and keeps a Context used for
 * DNS lookup.
 */
package com.garnelio.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garnelio.common.DnsUtil;
import com.garnelio.common.Log;
import com.garnelio.phone.event.PhoneAudioManager;

import java.util.ArrayList;

public class PhoneJNI {

	// 本地方法
	// 初始化参数
	public native void init(String serverAddress , String mobilePhone , String sipUser ,String sipPsd);
	// 重新注册
	public native void restartPhoneService();
	// 设置sip发送消息
	public native void sendCommand(int nCmd);
	// 设置是否保存日志
	public native void setSaveLogEnable(boolean isSave);
	// 设置音量大小 0：麦克风增益 1：喇叭增益
	public native void setOutputGain(int nType , int nVolume);
	public native int[] getBandwidth(int nType);
	// 设置开启会议音效与关闭
	public native void startConferenceRingBack();
	public native void stopConferenceRingBack();
	public native int handleGuiEvent(String cType , Object ...obj);
	// 密文
	public native String gui_callback_decrypt(String _error,int msgLength);
	
	private static final String sTAG = "PhoneJNI";
	private static PhoneJNI sInstance = null;

	private Context mContext;
	
	private ArrayList<PhoneEventListener> mBlockEventListeners = new ArrayList<PhoneEventListener>();
	private int mInputGain;
	private int mOutputGain;

	// module param
	public static final int GAIN_MODE_INPUT = 0;
	public static final int GAIN_MODE_OUTPUT = 1;
	

	/**
	 * The Handler binds to the constructing thread's Looper, so the first instance() call must
	 * come from a thread with a Looper. Non-blocking listeners then run on that thread.
	 */
	private PhoneJNI() {
		sInstance = PhoneJNI.this;
		mMsgHandler = new MessageHandler();
	}

	/**
	 * Returns the listener's position in the list. Adding the same listener twice makes it run
	 * twice per event.
	 */
	public int addPhoneEventListenerBlock(PhoneEventListener listener) {
		mBlockEventListeners.add(listener);
		return mBlockEventListeners.size() - 1;
	}

	private ArrayList<PhoneEventListener> mUnBlockEventListeners = new ArrayList<PhoneEventListener>();

	public int addPhoneEventListenerUnBlock(PhoneEventListener listener) {
		mUnBlockEventListeners.add(listener);
		return mUnBlockEventListeners.size() - 1;
	}

	static {
		System.loadLibrary("phone_jni");
	}

	public static PhoneJNI instance() {
		if (sInstance == null) {
			sInstance = new PhoneJNI();
		}
		return sInstance;
	}
	
	/**
	 * Caches the gain for mode 0 or 1 before passing it to the native setOutputGain. Any other
	 * mode is ignored.
	 */
	public void setGain(int mode,int gain) {
		Log.d(sTAG, "setGain   " + mode + "   " + gain);
		if (mode == GAIN_MODE_INPUT) {
			mInputGain = gain;
			setOutputGain(mode, mInputGain);
		} else if (mode == GAIN_MODE_OUTPUT) {
			mOutputGain = gain;
			setOutputGain(mode, mOutputGain);
		}
	}
	
	private int getOutputGain(){
		return mOutputGain;
	}
	
	private Handler mMsgHandler;
	
	private class MessageHandler extends Handler{
		
		public MessageHandler(){
			
		}

		@Override
		public void handleMessage(Message msg){
			MessageObj messageObj = (MessageObj) msg.obj;
			// Listeners run in the order added. The first one returning a non-null result with
			// mIsHandle set stops delivery to the rest.
			for (PhoneEventListener listener : mUnBlockEventListeners) {
				PhoneEventListener.EventResult result = listener.guiCallBack(messageObj.mMsgName, messageObj.mArray);
				if (result != null && result.mIsHandle) {
					break;
				}
			}
		}
	}
	
	private class MessageObj {
		
		public String mMsgName;
		
		public Object[] mArray;
	}

	private int guiCallBack(String msgName, Object[] array) {
		int n = array.length;
		StringBuffer buffer = new StringBuffer("{");
		buffer.append("   ");
		for (int i = 0; i < n; i++) {  
		   buffer.append("args[" + i +"]=" + array[i]);
		   buffer.append("   ");
		}
		buffer.append("}");
		Log.i(sTAG, "----guiCallBack---[" + msgName +"]-----" + buffer.toString());  
		// 堵塞型事件调用
		for (PhoneEventListener listener : mBlockEventListeners) {
			PhoneEventListener.EventResult result = listener.guiCallBack(msgName, array);
			// A handled result is returned at once and the event is never posted. For example, a
			// listener answering new EventResult(true, 3) makes guiCallBack return 3.
			if (result != null && result.mIsHandle) {
				Log.i(sTAG, "" + result.mResult);
				return result.mResult;
			}
		}
		Message msg = Message.obtain();
		MessageObj messageObj = new MessageObj();
		messageObj.mMsgName = msgName;
		messageObj.mArray = array;
		msg.obj = messageObj;
		mMsgHandler.sendMessage(msg);
		// When no blocking listener handles the event, 0 is returned before any non-blocking
		// listener has seen it.
		return 0;
	}

	public interface PhoneEventListener {
		/**
		 * Defaults to not handled with result 0. Both dispatch loops treat a null result the same
		 * as not handled.
		 */
		class EventResult {

			private boolean mIsHandle; // 是否处理这个事件
			private int mResult;

			public EventResult() {
			}

			public EventResult(boolean isHandle) {
				mIsHandle = isHandle;
			}

			public EventResult(boolean isHandle, int result) {
				mIsHandle = isHandle;
				mResult = result;
			}

			public void setIsHandle(boolean isHandle) {
				mIsHandle = isHandle;
			}

			public void setResult(int result) {
				mResult = result;
			}
		}

		abstract EventResult guiCallBack(String msgName, Object[] array);
	}

	public void initContext(Context context) {
		mContext = context;
	}

	private String guiCallBackDNSServerAddress() {
		// Looks up DNS through the Context stored by initContext.
		String dns = DnsUtil.getDns(mContext);
		Log.d(sTAG, "guiCallBackDNSAddress :" + dns);
		return dns;
	}
	
	private int systemPhoneInUse(){
		// Converts the audio manager's in-use flag to 1 or 0.
		return PhoneAudioManager.instance().phoneIsInUse() ? 1 : 0;
	}
}
