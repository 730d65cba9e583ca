/*
 * A registry, reached through instance(), that sends application events out to the callbacks
 * registered for them. Each kind of callback has its own list. The lists backed by ListenerList
 * drop duplicates and are dispatched from a snapshot array, while the WaveEventListener and
 * IAccountRegisterListener lists are plain ArrayLists copied before each dispatch. Handlers over
 * the ListenerList lists cast each stored IListener to the interface that the typed add method
 * accepts, and the lists are private, so each list only holds that type. The AVS permission path
 * also uses an internal Handler to retry a notification once when nobody is listening yet.
 */
package com.cynonex.wave.ucm.listener;

import android.os.Handler;
import android.os.Message;

import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.listener.WaveEventListener;

import java.util.ArrayList;
import java.util.List;

public class ManageListener {

    /**
     * The Message.what value posted by handleAVSAudioPermission and matched in mHandler to trigger
     * the delayed retry.
     */
    private static final int AVS_Permission = 1;

    /**
     * Receives both onComplete from handleCompanyContactRefresh and onAccountStatusRefresh from
     * handleAccountStatusChanged.
     */
    private ListenerList mCompanyContactRefreshListener = new ListenerList();

    /**
     * Shared by the permission, ICE status and ICE received-packet notifications.
     */
    private ListenerList mAVSNotifyListener = new ListenerList();

    private ListenerList mAudioStatusListener = new ListenerList();

    private ListenerList mRegisterForbiddenListener = new ListenerList();

    /**
     * Callback for asynchronous checking of company contacts
     **/
    private ListenerList mDialerContactRefreshListener = new ListenerList();

    /**
     * ISystemListener instances notified by the login, logout, ring, service, move-to-front, exit
     * and push-registration handlers.
     */
    private ListenerList mSystemListener = new ListenerList();
    /**
     * add does not check for duplicates, so a listener added twice gets logout twice and needs two
     * removes.
     */
    private List<WaveEventListener> mEventListener = new ArrayList<>();
    /**
     * addAccountRegisterListener skips listeners already present, so each one appears at most
     * once.
     */
    private List<IAccountRegisterListener> mAccountRegisterListeners = new ArrayList<>();

    private static ManageListener mInstance;

    /**
     * Creates the instance lazily; the second null check under the class lock stops two racing
     * first callers from each constructing one. The first caller's thread also owns mHandler,
     * because the no-argument Handler constructor binds to that thread's Looper.
     */
    public static ManageListener instance() {
        if (mInstance == null) {
            synchronized (ManageListener.class) {
                if (mInstance == null) {
                    mInstance = new ManageListener();
                }
            }
        }
        return mInstance;
    }

    public void addCompanyContactRefresh(ICompanyContactRefresh refresh) {
        mCompanyContactRefreshListener.add(refresh);
    }

    public void removeCompanyContactRefresh(ICompanyContactRefresh refresh) {
        mCompanyContactRefreshListener.remove(refresh);
    }

    /**
     * Notifies only the company-contact list; the dialer list has its own
     * handleDialerContactRefresh.
     */
    public void handleCompanyContactRefresh() {
        IListener[] listeners = mCompanyContactRefreshListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((ICompanyContactRefresh) l).onComplete();
            }
        }
    }

    /**
     * Add a dialing callback to the interface that needs to refresh data
     */
    public void addDialerContactRefresh(ICompanyContactRefresh refresh) {
        mDialerContactRefreshListener.add(refresh);
    }

    /**
     * Remove the callbacks for which you need to update the data interface
     */
    public void removeDialerContactRefresh(ICompanyContactRefresh refresh) {
        mDialerContactRefreshListener.remove(refresh);
    }

    /**
     * Run listening for corporate contact refresh
     */
    public void handleDialerContactRefresh() {
        // The snapshot is taken here, so a listener that removes itself in onComplete does not
        // affect this loop.
        IListener[] listeners = mDialerContactRefreshListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((ICompanyContactRefresh) l).onComplete();
            }
        }
    }

    /**
     * Status updates go only to the company-contact listeners, not to those registered through
     * addDialerContactRefresh.
     */
    public void handleAccountStatusChanged(List<ExtensionStatusList.ContactStatusList> statusLists) {
        IListener[] listeners = mCompanyContactRefreshListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((ICompanyContactRefresh) l).onAccountStatusRefresh(statusLists);
            }
        }
    }

    public void addAVSListener(IAVSNotifyCallBack avsNotify) {
        mAVSNotifyListener.add(avsNotify);
    }

    public void removeAVSListener(IAVSNotifyCallBack avsNotify) {
        mAVSNotifyListener.remove(avsNotify);
    }

    /**
     * Delivers avsPermission to every AVS listener. When none are registered and bZero is true,
     * message 1 is posted to mHandler for 1500 ms later, and mHandler calls back here with bZero
     * false. Example: a call with true and no listeners delivers nothing now; 1.5 s later the
     * retry runs and delivers to whoever registered in the meantime. Because bZero is then false
     * it never reschedules, so the notice is dropped if still nobody listens.
     */
    public void handleAVSAudioPermission(boolean bZero) {
        IListener[] avsNotifyListener = mAVSNotifyListener.getAll();
        if (null != avsNotifyListener) {
            UCMLog.d("handleAVSAudioPermission" + bZero);
            if (avsNotifyListener.length == 0 && bZero) {
                // The literal 1 equals AVS_Permission, the value that mHandler checks.
                mHandler.sendEmptyMessageDelayed(1, 1500);
            }
            for (IListener l : avsNotifyListener) {
                ((IAVSNotifyCallBack) l).avsPermission();
            }
        }
    }


    public void addAudioStatus(IAudioStatusCallBack status) {
        mAudioStatusListener.add(status);
    }

    /**
     * Arguments pass through unchanged: losst as lossRate, mint as statMint and bZero as
     * audioSuccess.
     */
    public void handlerAudioStatus(int losst, int mint, boolean bZero) {
        IListener[] listeners = mAudioStatusListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((IAudioStatusCallBack) l).handleAudioStatus(losst, mint, bZero);
            }
        }
    }

    public void removeAudioStatus(IAudioStatusCallBack status) {
        mAudioStatusListener.remove(status);
    }

    public void addRegisterForbidden(IRegisterForbiddenCallBack forbiddenCallBack) {
        mRegisterForbiddenListener.add(forbiddenCallBack);
    }

    public void handlerRegisterForbidden(int type) {
        IListener[] listeners = mRegisterForbiddenListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((IRegisterForbiddenCallBack) l).registerForbidden(type);
            }
        }
    }

    public void removeRegisterForbidden(IRegisterForbiddenCallBack forbiddenCallBack) {
        mRegisterForbiddenListener.remove(forbiddenCallBack);
    }

    /**
     * Uses the same mAudioStatusListener as handlerAudioStatus, so each IAudioStatusCallBack
     * receives both kinds of audio event.
     */
    public void handlerNoAudioStatus(int reason, boolean timeout) {
        IListener[] listeners = mAudioStatusListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((IAudioStatusCallBack) l).handleNoAudioStatus(reason, timeout);
            }
        }
    }

    /**
     * ICE status and received-packet counts go to the same listeners as the permission notice.
     */
    public void handlerICEStatus(int rtp, int rtcp) {
        IListener[] listeners = mAVSNotifyListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((IAVSNotifyCallBack) l).avsICEStatus(rtp, rtcp);
            }
        }
    }

    public void handlerICERecvRtpPacket(int nAudio, int nVideo) {
        IListener[] listeners = mAVSNotifyListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((IAVSNotifyCallBack) l).avsICERecvRtpPacket(nAudio, nVideo);
            }
        }
    }

    public void addSystemListener(ISystemListener listener) {
        mSystemListener.add(listener);
    }

    public void removeSystemListener(ISystemListener listener) {
        mSystemListener.remove(listener);
    }

    public void addEventListener(WaveEventListener listener) {
        mEventListener.add(listener);
    }

    public void removeEventListener(WaveEventListener listener) {
        mEventListener.remove(listener);
    }

    public void addAccountRegisterListener(IAccountRegisterListener listener) {
        if (!mAccountRegisterListeners.contains(listener)) {
            mAccountRegisterListeners.add(listener);
        }
    }

    public void removeAccountRegisterListener(IAccountRegisterListener listener) {
        mAccountRegisterListeners.remove(listener);
    }

    public void handlerSystemLogin() {
        IListener[] listeners = mSystemListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((ISystemListener) l).onLogin();
            }
        }
    }

    /**
     * Notify system listeners of logout
     */
    public void handlerSystemLogout() {
        IListener[] listeners = mSystemListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((ISystemListener) l).onLogout();
            }
        }
    }

    /**
     * Notify system listeners of ringing
     */
    public void handlerSystemRing() {
        IListener[] listeners = mSystemListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((ISystemListener) l).onRing();
            }
        }
    }

    public void handlerStartService() {
        IListener[] listeners = mSystemListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((ISystemListener) l).onStartService();
            }
        }
    }

    public void moveToFront() {
        IListener[] listeners = mSystemListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((ISystemListener) l).onMoveToFront();
            }
        }
    }

    public void handlerStopService() {
        IListener[] listeners = mSystemListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((ISystemListener) l).onStopService();
            }
        }
    }

    public void handlerExitApp() {
        IListener[] listeners = mSystemListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((ISystemListener) l).onExitApp();
            }
        }
    }

    /**
     * Delivers the event type and bind id to every WaveEventListener through its logout method.
     */
    public void handlerEvent(int eventType, String bindId) {
        // Iterates a copy of the list, so listeners may add or remove themselves inside
        // logout.
        for (WaveEventListener l : new ArrayList<>(mEventListener)) {
            l.logout(eventType, bindId);
        }
    }

    /**
     * Sends the push-registration flag to the register method of every ISystemListener.
     */
    public void handlerRegisterPush(boolean b) {
        IListener[] listeners = mSystemListener.getAll();
        if (null != listeners) {
            for (IListener l : listeners) {
                ((ISystemListener) l).register(b);
            }
        }
    }

    public void handlerAccountRegister(int state) {
        // Iterates a copy of the list, so it may be changed from within onAccountStatus.
        for (IAccountRegisterListener accountRegisterListener : new ArrayList<>(mAccountRegisterListeners)) {
            accountRegisterListener.onAccountStatus(state);
        }
    }

    /**
     * Created with the Looper of the thread that constructed this singleton, so the delayed retry
     * runs on that thread. dispatchMessage first lets the base Handler process the message, then
     * runs handleAVSAudioPermission(false) again for AVS_Permission messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message m) {
            super.dispatchMessage(m);
            if (m.what == AVS_Permission) {
                handleAVSAudioPermission(false);
            }
        }
    };

}
