/*
 * Process-wide hub that keeps one ListenerList per event kind. Each event is fanned out, on the
 * calling thread, to a snapshot of the registered listeners. Callers register with an add method
 * and unregister with the matching remove. Each handle method casts the entries back to the
 * interface of its own list. The AVS list serves permission, ICE-status and RTP-packet events, and
 * the audio-status list serves both audio and no-audio reports. A permission event that finds no
 * listeners is replayed once, 1.5 s later, through the internal Handler.
 */
package com.cynonex.wave.ucm.callback;

import android.os.Handler;
import android.os.Message;

import com.cynonex.wave.ucm.common.UCMLog;

public class ManageListener {

	private static ManageListener mInstance = null;

	private ListenerList mCompanyContactRefreshListener = new ListenerList();
	private ListenerList mAVSNotifyListener = new ListenerList();
	private ListenerList mAudioStatusListener = new ListenerList();
	private ListenerList mRegisterForbiddenListener = new ListenerList();
	/**
	 * Holds ICompanyContactRefresh listeners like the company list does, but only
	 * handleDialerContactRefresh notifies it.
	 */
	private ListenerList mDialerContactRefreshListener = new ListenerList();

	private static final int AVS_Permission = 1;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first builds the singleton,
	 * so the delayed retry runs on that thread. Building it on a thread without a Looper throws.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case AVS_Permission:
				// Replays with false so this retry cannot schedule another one: each unheard true
				// event is followed by at most one delayed retry.
				handleAVSAudioPermission(false);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Lazily creates the single instance with a double check, taking the lock only while the
	 * instance is still null.
	 */
	public static ManageListener instance() {
		if (mInstance == null) {
			synchronized (ManageListener.class) {
				if (mInstance == null)
					mInstance = new ManageListener();
			}
		}
		return mInstance;
	}

	public void addCompanyContactRefresh(ICompanyContactRefresh iRefresh) {
		mCompanyContactRefreshListener.add(iRefresh);
	}

	public void removeCompanyContactRefresh(ICompanyContactRefresh iRefresh) {
		mCompanyContactRefreshListener.remove(iRefresh);
	}

	public void handleCompanyContactRefresh() {
		IListener[] temp = mCompanyContactRefreshListener.getAll();
		if (temp != null) {
			for (IListener iListener : temp) {
				((ICompanyContactRefresh) iListener).onComplete();
			}
		}
	}
	
	public void addDialerContactRefresh(ICompanyContactRefresh iRefresh) {
		mDialerContactRefreshListener.add(iRefresh);
	}

	public void removeDialerContactRefresh(ICompanyContactRefresh iRefresh) {
		mDialerContactRefreshListener.remove(iRefresh);
	}

	public void handleDialerContactRefresh() {
		IListener[] temp = mDialerContactRefreshListener.getAll();
		if (temp != null) {
			for (IListener iListener : temp) {
				((ICompanyContactRefresh) iListener).onComplete();
			}
		}
	}

	public void addAVSListener(IAVSNotifyCallBack iavsListener) {
		mAVSNotifyListener.add(iavsListener);
	}

	public void removeAVSListener(IAVSNotifyCallBack iavsListener) {
		mAVSNotifyListener.remove(iavsListener);
	}
	public void handleAVSAudioPermission(boolean permission) {
		IListener[] temp = mAVSNotifyListener.getAll();
		if (temp != null) {
			UCMLog.d("handleAVSAudioPermission"+permission);
			// nobody is listening yet: retry once a listener may have registered
			if(temp.length == 0 && permission){
				// For example, handleAVSAudioPermission(true) with no listeners posts message 1 to
				// run 1500 ms later. If a listener registers in the meantime, it then gets
				// avsPermission; otherwise the false replay notifies nobody.
				mHandler.sendEmptyMessageDelayed(AVS_Permission, 1500);
			}
			// The permission flag is not passed on: listeners get a bare avsPermission call, and
			// the flag only decides whether the retry is scheduled.
			for (IListener iListener : temp) {
				((IAVSNotifyCallBack) iListener).avsPermission();
			}
		}
	}
	
	public void addAudioStatus(IAudioStatusCallBack audioStatusCallBack){
		mAudioStatusListener.add(audioStatusCallBack);
	}
	
	public void handlerAudioStatus(int heardSum, int sentSum, boolean heardStatus){
		IListener[] temp = mAudioStatusListener.getAll();
		if (temp != null) {
			for (IListener iListener : temp) {
				((IAudioStatusCallBack) iListener).handleAudioStatus(heardSum, sentSum, heardStatus);
			}
		}
	}
	
	public void removeAudioStatus(IAudioStatusCallBack audioStatusCallBack){
		mAudioStatusListener.remove(audioStatusCallBack);
	}
	
	public void addRegisterForbidden(IRegisterForbiddenCallBack iRegisterForbiddenCallBack) {
		mRegisterForbiddenListener.add(iRegisterForbiddenCallBack);
	}
	
	public void handlerRegisterForbidden(int line){
		IListener[] temp = mRegisterForbiddenListener.getAll();
		if (temp != null) {
			for (IListener iListener : temp) {
				((IRegisterForbiddenCallBack) iListener).registerForbidden(line);
			}
		}
	}
	
	public void removeRegisterForbidden(IRegisterForbiddenCallBack iRegisterForbiddenCallBack){
		mRegisterForbiddenListener.remove(iRegisterForbiddenCallBack);
	}
	
	public void handlerNoAudioStatus(int type, boolean heardStatus){
		IListener[] temp = mAudioStatusListener.getAll();
		if (temp != null) {
			for (IListener iListener : temp) {
				((IAudioStatusCallBack) iListener).handleNoAudioStatus(type, heardStatus);
			}
		}
	}
	
	public void handlerICEStatus(int avsCallId, int iceStreamID){
		IListener[] temp = mAVSNotifyListener.getAll();
		if (temp != null) {
			for (IListener iListener : temp) {
				((IAVSNotifyCallBack) iListener).avsICEStatus(avsCallId, iceStreamID);
			}
		}
	}
	
	public void handlerICERecvRtpPacket(int label, int isVideo){
		IListener[] temp = mAVSNotifyListener.getAll();
		if (temp != null) {
			for (IListener iListener : temp) {
				((IAVSNotifyCallBack) iListener).avsICERecvRtpPacket(label, isVideo);
			}
		}
	}
}
