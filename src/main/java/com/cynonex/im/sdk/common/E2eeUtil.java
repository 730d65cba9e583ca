package com.cynonex.im.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.IMCtxHolder;
import com.cynonex.im.sdk.db.entity.IMMessage;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.E2eeEntity;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.enums.MsgDecodeState;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.protacol.signal.SignalJNI;

/**
 * Decrypts end-to-end encrypted texts that other users sent, with the local E2EE uuid of the main
 * account. A text that does not decode is left as it is and stays marked undecoded.
 */
public class E2eeUtil {

    private static final String TAG = "E2eeUtil";

    public static void decodeDBE2eeMsgFromOther(IMMessage msg) {
        String localUUID = localUUID();
        String body = decode(msg.getBody(), localUUID);
        if (body == null) {
            return;
        }
        msg.setBody(body);
        String block = decode(msg.getBlockMsgBody(), localUUID);
        if (block != null) {
            msg.setBlockMsgBody(block);
        }
        msg.setDecodeState(MsgDecodeState.DECODED);
    }

    public static void decodeE2eeMsgFromOther(HistoryMsg.MessageItem item) {
        String localUUID = localUUID();
        String body = decode(item.getMsgBody(), localUUID);
        if (body == null) {
            return;
        }
        item.setMsgBody(body);
        String block = decode(item.getBlockMsgBody(), localUUID);
        if (block != null) {
            item.setBlockMsgBody(block);
        }
        item.setDecodeState(MsgDecodeState.DECODED);
    }

    /**
     * Returns the session with its last message decoded, or null when it does not decode.
     */
    public static IMSession decodeE2eeSession(IMSession session) {
        String body = decode(session.getLastMsgBody(), localUUID());
        if (body == null) {
            return null;
        }
        session.setLastMsgBody(body);
        session.setDecodeState(MsgDecodeState.DECODED);
        return session;
    }

    /**
     * This device's key at login while encryption is on: the one kept for this user, else a new one,
     * which is kept; the server is given it when it holds none for the user.
     */
    public static void register(Context context, IMInfoEntity info) {
        String table = IMSPUtil.getTableName(context);
        String uuid = IMUtil.getUUID(context, table);
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(SignalJNI.instance().getBundle(uuid))) {
            uuid = SignalJNI.instance().createLocalBundle(info.getUser(), info.getServer()).split(" ")[0];
            E2eeEntity entity = new E2eeEntity();
            entity.setServer(table);
            entity.setUuid(uuid);
            IMUtil.updateUUID(context, entity);
        }
        info.setLocalE2eeUUID(uuid);
        if (TextUtils.isEmpty(info.getServerE2eeUUID())) {
            MessageManager.instance(context).sendClient(0, MapUtils.e2eeRegister(context, MapUtils.getTransactionid(),
                    uuid, SignalJNI.instance().getBundle(uuid)));
        }
    }

    private static String localUUID() {
        return MessageManager.instance(IMCtxHolder.getContext()).getLocalE2eeUUID(0);
    }

    private static String decode(String encoded, String localUUID) {
        if (TextUtils.isEmpty(encoded) || TextUtils.isEmpty(localUUID)) {
            return null;
        }
        try {
            String decoded = SignalJNI.instance().decodeMsg(encoded, localUUID);
            return TextUtils.isEmpty(decoded) ? null : decoded;
        } catch (Throwable e) {
            IMLog.e(TAG, "decode failed: " + e);
            return null;
        }
    }
}
