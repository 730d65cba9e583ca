/*
 * Runs one IM connection over a WebSocket for a single account and hands what it receives to
 * MessageManager. On open it starts heartbeats through IMScheduler, builds an auth challenge from
 * the account's token and IMInfoEntity, registers it with MessageManager and sends it. Binary
 * frames carry a 16-byte header whose packet type, read big-endian at offset 8, decides whether
 * the body resets the heartbeat count, is passed on as text, is split into several messages or is
 * decompressed first. On close it cancels the entity's heartbeat future and clears its login flag
 * before reporting the close.
 */
package com.cynonex.im.sdk;

import android.content.Context;

import com.cynonex.im.sdk.common.BruteForceCoding;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.common.MapUtils;
import com.cynonex.im.sdk.common.ZlibUtil;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.enums.OperationType;
import com.cynonex.im.sdk.manager.IMScheduler;
import com.cynonex.im.sdk.manager.MessageManager;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import javax.net.ssl.SSLParameters;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * websocket client for the IM connection
 *
 */
@SuppressWarnings("unused")
public class JWebSocketClient extends WebSocketClient {
    private static final String TAG = "JWebSocketClient";

    private final Context mContext;
    /**
     * Login details used to build the auth challenge; onOpen also records the push mode on it.
     */
    private final IMInfoEntity mIMInfoEntity;
    /**
     * Account id passed with every MessageManager and IMScheduler call; it is compared with
     * IMSDK.ACCOUNT_CONF to mark a meeting account.
     */
    private final int mAccount;
    /**
     * Length of the fixed header in front of every binary frame's body; the packet type sits in
     * its bytes 8 to 11.
     */
    public static final int rawHeaderLen = 16;
    /**
     * Distance from the start of each sub-message in a raw packet to its 2-byte header-length
     * field, which follows the 4-byte total length.
     */
    public static final int headerOffset = 4;

    public JWebSocketClient(Context context, int account, IMInfoEntity imInfoEntity, URI serverUri) {
        super(serverUri);
        mContext = context;
        mAccount = account;
        mIMInfoEntity = imInfoEntity;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        IMLog.d(TAG, "JWebSocketClient onOpen()");
        // Heartbeats are scheduled before the auth frame is sent.
        IMScheduler.instance(mContext).doHeartbeat(mAccount);

        boolean isMeetingAccount = (mAccount == IMSDK.ACCOUNT_CONF);
        String token = MessageManager.instance(mContext).getToken(mAccount);
        boolean isFCM = MessageManager.instance(mContext).isFCM();
        Map<String, Object> challengeMap = MapUtils.challenge(mContext, token, mIMInfoEntity.getUser(), mIMInfoEntity.getEnterpriseId(), mIMInfoEntity.getDeviceId(), mIMInfoEntity.getInstance(), isMeetingAccount, mIMInfoEntity.isCloud(), IMUtil.getLanguage(), isFCM);
        mIMInfoEntity.setLoginFCMPush(isFCM);
        String json = IMJSONHelper.toJson(MapUtils.getResultMap(challengeMap));
        IMLog.d(TAG, "challengeMap :" + json);
        IMLog.d(TAG, "locale language: " + IMUtil.getLanguage());
        // Registered before send, so it is already in place when the reply arrives.
        MessageManager.instance(mContext).addRequestTid(mAccount, challengeMap);
        send(BruteForceCoding.auth(json));
    }

    @Override
    protected void onSetSSLParameters(SSLParameters p) {
        // Any failure from the parent is logged and swallowed, so the connection attempt goes on.
        try {
            super.onSetSSLParameters(p);
        } catch (Exception e) {
            IMUtil.printErrorLog(TAG, "onSetSSLParameters", e);
        }
    }

    @Override
    public void onMessage(String s) {
        // Text frames are only logged and never reach MessageManager.
        IMLog.e(TAG, "JWebSClientService onMessage String : " + s);
    }

    @Override
    public void onMessage(ByteBuffer buf) {
        super.onMessage(buf);
        byte[] bytes = BruteForceCoding.decodeValue(buf);
        // Body is everything after the 16-byte header; a 20-byte frame gives a 4-byte body.
        byte[] values = BruteForceCoding.tail(bytes, bytes.length - rawHeaderLen);
        long pktType = BruteForceCoding.decodeIntBigEndian(bytes, 8, 4);
        if (OperationType.OP_HEART_BEAT_RESP == pktType) {
            // heartbeat
            MessageManager.instance(mContext).resetHeartbeatCount(mAccount);
        } else if (OperationType.OP_AUTH_RESP == pktType) {
            IMLog.d(TAG, "authSuccess !");
            // Auth replies go through the same handler as ordinary messages, trimmed of
            // surrounding whitespace.
            MessageManager.instance(mContext).handlerMessage(mAccount, new String(values).trim());
        } else if (OperationType.OP_MESSAGE_RESP == pktType) {
            MessageManager.instance(mContext).handlerMessage(mAccount, new String(values).trim());
        } else if (OperationType.OP_RAW_MESSAGE_RESP == pktType) {
            // packet carries several messages, each with its own length and header offset
            int index = rawHeaderLen;
            // Each sub-message starts with a 4-byte total length and a 2-byte header length, and
            // its JSON runs from the header end to the total length. Example: at index 16 with
            // length 40 and offset 16, bytes 32 to 55 are read and index moves to 56.
            while (index < bytes.length) {
                long coder_len = BruteForceCoding.decodeIntBigEndian(bytes, index, 4);
                long offset = BruteForceCoding.decodeIntBigEndian(bytes, index + headerOffset, 2);
                String json = new String(bytes, index+((int) offset),((int) coder_len)-((int) offset));
                index += coder_len;
                MessageManager.instance(mContext).handlerMessage(mAccount, json);
            }
        } else if (OperationType.OP_ZIP_RESP == pktType) {
            // compressed content
            String json = ZlibUtil.uncompress(values);
            // Unlike the other branches, the inflated text is passed on untrimmed.
            MessageManager.instance(mContext).handlerMessage(mAccount, json);
        } else {
            // Any unrecognised packet type is still treated as a text message.
            MessageManager.instance(mContext).handlerMessage(mAccount, new String(values).trim());
        }
    }

    @Override
    public void onClose(int i, String s, boolean b) {
        IMLog.d(TAG, "JWebSocketClient onClose code : " + i + ", account :" + mAccount + ", reason :" + s);
        // The entity is looked up from MessageManager, not taken from the constructor argument.
        IMInfoEntity entity = MessageManager.instance(mContext).getInfo(mAccount);
        if (null != entity) {
            entity.clearAtReadTid();
            ScheduledFuture<?> heartBeatFuture = entity.getHeartBeatFuture();
            if (null != heartBeatFuture) {
                // cancel(true) also interrupts the heartbeat task if it is running, and the field
                // is then cleared.
                heartBeatFuture.cancel(true);
                entity.setHeartBeatFuture(null);
                IMLog.d(TAG, "entity.getHeartBeatThread().interrupt()!");
            }
            entity.setLogin(false);
        }
        // Runs even when no entity is found for the account.
        MessageManager.instance(mContext).handlerCloseIM(mAccount, i, s);
    }

    @Override
    public void onError(Exception e) {
        IMLog.e(TAG, "JWebSocketClient onError :" + e + " , mAccount :" + mAccount);
        // Unlike onClose, this leaves the heartbeat and login state untouched.
        MessageManager.instance(mContext).handlerOnError(mAccount, e);
    }
}
