/*
 * Keeps the SDK's WebSocket connections alive through one singleton bound to the application
 * context. It runs a 29 s heartbeat task per account and a single 10 s check loop over all
 * accounts held by MessageManager. Both tasks work on the shared IMInfoEntity map, where each
 * account's heartbeat counter and first-ping flag live. When a client looks dead, doPing posts to
 * mHandler, which either tells listeners to reconnect the user account or restarts the meeting
 * connection on a worker thread. setBackground stops the check loop in the background and restarts
 * it in the foreground.
 */
package com.cynonex.im.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.JWebSocketClient;
import com.cynonex.im.sdk.common.BruteForceCoding;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.entity.IMInfoEntity;

import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

import org.java_websocket.enums.ReadyState;

public class IMScheduler {
    private static final String TAG = "Schd";

    /**
     * Heartbeat period in milliseconds, used as the fixed rate of each account's heartbeat task.
     */
    private static final int TIME_MILL_SECONDS = 29000;
    /**
     * Period of the check loop in milliseconds, 10,000.
     */
    public static final long TIME_SECOND_CLIENT_ACTIVE = 10 * 1000;

    /**
     * The counter must exceed this value, so the fourth tick without a reset forces a reconnect.
     */
    private static final int COUNT_HEART_RECONNECT = 2;
    private static final int MSG_MEETING_RECONNECT = 0;
    private static final int MSG_RECONNECT = 1;

    /**
     * Handle of the running check loop; null means no loop, which doCheckSockets relies on to
     * avoid scheduling a second one.
     */
    private ScheduledFuture<?> mActiveSocketFuture;
    private boolean mIsBackground = false;

    private static volatile IMScheduler mScheduler;
    private final Context mContext;

    /**
     * Double-checked locking on a volatile field; the context matters only on the first call, and
     * later calls return the existing instance whatever they pass.
     */
    public static IMScheduler instance(Context context) {
        if (mScheduler == null) {
            synchronized (IMScheduler.class) {
                if (mScheduler == null)
                    mScheduler = new IMScheduler(context);
            }
        }
        return mScheduler;
    }

    private IMScheduler(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean isBackground() {
        return mIsBackground;
    }

    public void setBackground(boolean background) {
        IMLog.d(TAG, "setBackground :" + background);
        this.mIsBackground = background;
        if (background) {
            if (mActiveSocketFuture != null) {
                IMLog.d(TAG, "setBackground mActiveSocketFuture cancel!");
                mActiveSocketFuture.cancel(true);
                mActiveSocketFuture = null;
            }
        } else {
            // Returning to the foreground restarts the loop only when accounts exist and no loop
            // is running.
            if (mActiveSocketFuture == null && !MessageManager.instance(mContext).getInfoEntity().isEmpty()) {
                doCheckSockets();
            }
        }
    }

    public void doCheckSockets() {
        if (mActiveSocketFuture == null) {
            doReconnectSocket();
        } else {
            IMLog.d(TAG, "mActiveSocketFuture != null");
        }
    }

    public void cancelCheckSockets() {
        // The loop is stopped only once no account entries remain; otherwise this call does
        // nothing.
        if (MessageManager.instance(mContext).getInfoEntity().isEmpty() && mActiveSocketFuture != null) {
            IMLog.d(TAG, "mActiveSocketFuture cancel!");
            mActiveSocketFuture.cancel(true);
            mActiveSocketFuture = null;
        }
    }

    /**
     * Synchronized, so concurrent calls run one after another and each cancels the task the
     * previous one stored, leaving one heartbeat task per account.
     */
    public synchronized void doHeartbeat(int account) {
        IMInfoEntity entity = MessageManager.instance(mContext).getInfoEntity().get(account);
        if(entity == null)
            return;
        ScheduledFuture<?> future = entity.getHeartBeatFuture();
        if(future != null){
            future.cancel(true);
        }
        // Runs at once and then every 29 s; client and entity are looked up again on each tick, so
        // a replaced client is picked up.
        entity.setHeartBeatFuture(ThreadManager.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                JWebSocketClient client = MessageManager.instance(mContext).getClient(account);
                try {
                    IMInfoEntity infoEntity = MessageManager.instance(mContext).getInfoEntity().get(account);
                    boolean isClientOpen = !(infoEntity == null || !infoEntity.isLogin() || client == null);
                    if (isClientOpen) {
                        // Each tick raises the counter before acting: if nothing resets it, ticks
                        // that see 0, 1 and 2 send heartbeats and the tick that sees 3 zeroes it
                        // and reconnects.
                        int heartTimes = infoEntity.getHeartTimes();
                        infoEntity.setHeartTimes(heartTimes + 1);
                        if (heartTimes > COUNT_HEART_RECONNECT) {
                            IMLog.d(TAG, "reconnect heart beat > 6 :, account :" + account);
                            infoEntity.setHeartTimes(0);
                            // Only the user account's client is closed here; other accounts go
                            // straight to doPing, which closes and reconnects the meeting client
                            // itself.
                            if (account == IMSDK.ACCOUNT_USER) {
                                IMLog.d(TAG, "ccccc close");
                                client.close();
                            }
                            doPing(account, false);
                        } else {
                            byte[] dataStr = BruteForceCoding.heartBeatWrite("", account);
                            client.send(dataStr);
                        }
                    } else {
                        IMLog.d(TAG, "doHeartbeat state :" + (infoEntity != null ? infoEntity.isLogin() : "entity is null ")
                                + ", client is " + (client == null));
                    }
                } catch (Exception e) {
                    IMUtil.printErrorLog(TAG, "doHeartbeat", e);
                }
            }
        }, 0, TIME_MILL_SECONDS));

    }

    public void doReconnectSocket() {
        // Every 10 s this times out pending requests, then walks the accounts. It stops the whole
        // pass at the first null entry, so accounts after it are skipped this round. A healthy
        // client is passed over and the walk goes on.
        mActiveSocketFuture = ThreadManager.scheduleAtFixedRate(() -> {
            // Request timeouts are checked on every tick, before the connection walk and whatever
            // it finds.
            MessageManager.instance(mContext).onRequestTimeout();
            try {
                Set<Map.Entry<Integer, IMInfoEntity>> entries = MessageManager.instance(mContext).getInfoEntity().entrySet();

                for (Map.Entry<Integer, IMInfoEntity> entry : entries) {
                    if(entry == null)
                        return;
                    IMInfoEntity entity = entry.getValue();
                    if (entity == null) {
                        IMLog.d(TAG, "doReconnectSocket entity is null");
                        return;
                    }

                    JWebSocketClient client = entity.getClient();

                    // A client counts as dead if it is absent, not open, or closed.
                    if (client == null || !client.isOpen() || client.isClosed()) {
                        if (client != null) {
                            IMLog.d(TAG, "connect error :" + (client.isClosed() ? 1 : 0) + ",isOpen: " + (client.isOpen() ? 1 : 0));
                        }
                        entity.setHeartTimes(0);
                        // The first failure for an account only clears the flag; for the user
                        // account doPing then stays silent, so listeners hear of a reconnect from
                        // the second failed check on.
                        final boolean isFirst = entity.isFirstPing();
                        doPing(entry.getKey(), isFirst);
                        if (isFirst) {
                            entity.setFirstPing(false);
                        }

                    } else {
                        IMLog.d(TAG, "connect well");
                        continue;
                    }
                }
            } catch (Exception e) {
                IMUtil.printErrorLog(TAG, "doReconnectSocket", e);
            }
        }, 0, TIME_SECOND_CLIENT_ACTIVE);
    }

    /**
     * For the user account a first ping is silent and later ones notify listeners; any other
     * account triggers the meeting reconnect, which always works on account 1.
     */
    public void doPing(int account, boolean isFirst) {
        IMLog.d(TAG, "doPing isFirst :" + isFirst);
        if (account == IMSDK.ACCOUNT_USER) {
            if (!isFirst) {
                sendMessageReconnect(account);
            }
        } else {
            mHandler.sendEmptyMessage(MSG_MEETING_RECONNECT);
        }
    }
    /**
     * Posts through mHandler so listeners are called on the handler's thread, with the account
     * carried in arg1.
     */
    private void sendMessageReconnect(int account) {
        Message msg = new Message();
        msg.what = MSG_RECONNECT;
        msg.arg1 = account;
        mHandler.sendMessage(msg);
    }
    // the meeting connection uses account 1
    private void handleMeetingReconnect() {
        IMLog.d(TAG, "reconnect >>>>>>>>>>>>>>>>> account :" + 1);
        IMInfoEntity meetEntity = MessageManager.instance(mContext).getInfoEntity().get(1);
        if(meetEntity == null){
            IMLog.d(TAG, "reconnect IMInfoEntity is null ");
            return;
        }
        // The old heartbeat task is cancelled and its counter zeroed; nothing in this method
        // schedules a new one.
        ScheduledFuture<?> heartBeatFuture = meetEntity.getHeartBeatFuture();
        if(heartBeatFuture != null){
            heartBeatFuture.cancel(true);
            IMLog.d(TAG, "closeHeartBeat !" + 1);
        }
        meetEntity.setHeartTimes(0);
        // Listeners are notified for account 1 before the close and reconnect, which run
        // afterwards on a worker thread.
        sendMessageReconnect(1);
        JWebSocketClient meetClient = meetEntity.getClient();
        if(meetClient == null){
            return;
        }

        // closeBlocking waits for the close to finish, so it runs off the handler's thread;
        // connect then sees the CLOSED state and takes the reconnectBlocking path.
        ThreadManager.execute(() -> {
            try {
                meetClient.closeBlocking();
                connect(meetClient);
            } catch (InterruptedException e) {
                IMUtil.printErrorLog(TAG, "reconnect", e);
            }
        });
    }

    /**
     * Chooses by ready state: a client not yet connected and not closed starts its first connect
     * without blocking, a closed one is reset through reconnectBlocking, and OPEN or CLOSING is
     * left alone; exceptions are logged, not thrown.
     */
    private void connect(JWebSocketClient client) {
        try {
            if (client.getReadyState() == ReadyState.NOT_YET_CONNECTED) {
                if (client.isClosed()) {
                    client.reconnectBlocking();
                } else {
                    client.connect();
                }
            } else if (client.getReadyState() == ReadyState.CLOSED) {
                client.reconnectBlocking();
            } else {
                IMLog.d(TAG, "connect no to do!");
            }
        } catch (Exception e) {
            IMLog.d(TAG, "connectClient Exception : " + e);
        }
    }
    /**
     * Runs connect on a worker thread so a blocking reconnect never holds up the caller.
     */
    public void connectClient(JWebSocketClient client) {

        ThreadManager.execute(() -> connect(client));
    }


    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that first
     * calls instance.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // The base call runs any message callback or the default handleMessage first; the
            // switch then handles the two message kinds.
            super.dispatchMessage(msg);
            switch (msg.what) {

                case MSG_RECONNECT: {
                    IMListenerManage.instance().pushReconnect(msg.arg1);
                }
                break;

                case MSG_MEETING_RECONNECT: {
                    handleMeetingReconnect();
                }
                break;

                default:
                    IMLog.d(TAG, "Unhandled message type: " + msg.what);
            }
        }
    };

}
