/*
 * Relays voice-mail events inside the app as a package-scoped broadcast tagged by type and
 * carrying a sequence number. onReceiveSipMsg turns SIP payloads of comma-separated fields into
 * models, and the private send methods put them into extras, as JSON or, for the unread count, a
 * plain int. An instance registered with register decodes those extras in onReceive and forwards
 * each event type to the listener set with setListener. The unread count is a static field shared
 * by every instance; only setUnreadNum refreshes the badge.
 */
package com.cynonex.wave.ucm.ui.call.voicemail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.cynonex.wave.ucm.bean.json.VoiceMailModel;
import com.cynonex.wave.ucm.common.GsonUtils;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class VoiceMailReceiver extends BroadcastReceiver {
    private static final String TAG = "VoiceMailReceiver";

    /**
     * Null until setListener is called; onReceive drops every event while it is null.
     */
    private VoiceMailListenerManager.InnerListener mListener;
    private static int sUnreadNum;

    public void setListener(VoiceMailListenerManager.InnerListener listener){
        mListener = listener;
    }

    public void register(Context context) {
        // Not exported, so only broadcasts from this app arrive; the send methods below use the
        // same action and also pin the package.
        ContextCompat.registerReceiver(context, this, new IntentFilter("com.cynonex.im.sdk.action.voicemail"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregister(Context context) {
        // Android throws IllegalArgumentException if this instance is not currently registered
        // with the context.
        context.unregisterReceiver(this);
    }

    public static int getUnreadNum() {
        return sUnreadNum;
    }

    public static void setUnreadNum(int unreadNum) {
        UCMLog.i(TAG, "setUnreadNum: " + unreadNum);
        VoiceMailReceiver.sUnreadNum = unreadNum;
        // The badge is refreshed through the application context from UCMConfig, so this works
        // without an Activity.
        NotificationUtils.setBadgeNumber(UCMConfig.instance().getAppContext());
    }

    /**
     * Unlike setUnreadNum, this resets the count without refreshing the badge.
     */
    public static void clearUnreadUnm(){
        sUnreadNum = 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (null == extras) {
            return;
        }
        String action = extras.getString("voice_mail_type");

        // getLong yields 0 when the extra is absent; the send methods in this class always pass 0.
        long sendSeq = extras.getLong("voice_mail_seq");
        // Types other than these four are ignored.
        switch (action) {
            case "add":
                if(null != mListener){
                    String string = extras.getString("voice_mail_content");
                    // The content is the JSON array written by sendVoiceMailAdd.
                    mListener.onReceiveVoiceMailAdd(sendSeq, GsonUtils.toList(string, VoiceMailModel.class));
                }
                break;
            case "delete":
                if(null != mListener) {
                    String set = extras.getString("voice_mail_content");
                    // A JSON array of ids becomes a set, so repeated ids collapse into one entry.
                    mListener.onReceiveVoiceMailDelete(sendSeq, GsonUtils.toSet(set, String.class));
                }
                break;
            case "read":
                if(null != mListener) {
                    String set = extras.getString("voice_mail_content");
                    mListener.onReceiveVoiceMailRead(sendSeq, GsonUtils.toList(set, VoiceMailMarkReadApiModel.class));
                }
                break;
            case "update_unread":
                if(null != mListener) {
                    // This type carries an int extra, not JSON, matching sendUpdateUnread; the
                    // count goes to the listener and sUnreadNum is left unchanged here.
                    int numInt = extras.getInt("voice_mail_content");
                    mListener.onReceiveVoiceMailUnreadUpdate(sendSeq, numInt);
                }
                break;
        }

    }

    /**
     * Each non-null argument yields its own broadcast, with the unread count sent before any add,
     * delete or mark event.
     */
    public static void onReceiveSipMsg(VoiceMailNumModel numModel, VoiceMailSipModel sipModel) {
        Application context = UCMConfig.instance().getAppContext();
        if (null != numModel) {
            sendUpdateUnread(context, 0, numModel.getUnread());
        }

        if (null != sipModel) {
            // Both the type and the info list are required; otherwise the SIP event produces no
            // broadcast.
            if (null != sipModel.getType() && null != sipModel.getInfo()) {
                switch (sipModel.getType()) {
                    case "add":
                        List<VoiceMailModel> voiceMailInfoList = new ArrayList<>();
                        for (String str : sipModel.getInfo()) {
                            String[] sipInfo = str.split(",");
                            // Indexes 0 to 8 are read, so a line needs at least nine fields; for
                            // example "a,b,c,d,e,f,g,h" splits into eight and is skipped.
                            if (sipInfo.length <= 8) {
                                continue;
                            }
                            // Fields 3, 6 and 8 are parsed as numbers; a bad value, for example
                            // "x" as the size, drops only that entry and the loop continues.
                            try {
                                VoiceMailModel voiceMailInfo = VoiceMailModel.newBuilder().fileName(sipInfo[0])
                                        .id(sipInfo[1]).time(sipInfo[2]).size(Float.parseFloat(sipInfo[3]))
                                        .type(sipInfo[4]).callerNumber(sipInfo[5]).duration(Integer.parseInt(sipInfo[6]))
                                        .flag(sipInfo[7]).localFlag(Integer.parseInt(sipInfo[8])).build();
                                voiceMailInfoList.add(voiceMailInfo);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // Sent even when every entry was skipped, in which case the content is an
                        // empty JSON array.
                        sendVoiceMailAdd(context, 0, voiceMailInfoList);
                        break;
                    case "delete":
                        Set<String> idSet = new HashSet<>();
                        for (String str : sipModel.getInfo()) {
                            String[] sipInfo = str.split(",");
                            // The first field is the id; split always returns at least one
                            // element, so a line without commas contributes its whole text.
                            idSet.add(sipInfo[0]);
                        }
                        sendVoiceMailDelete(context, 0, idSet);
                        break;
                    // The SIP "mark" type is broadcast as "read".
                    case "mark":
                        List<VoiceMailMarkReadApiModel> markReadList = new ArrayList<>();
                        for (String str : sipModel.getInfo()) {
                            String[] sipInfo = str.split(",");
                            // An entry needs both a message id and a file name; shorter lines are
                            // skipped.
                            if (sipInfo.length < 2) {
                                continue;
                            }
                            VoiceMailMarkReadApiModel markRead = VoiceMailMarkReadApiModel.newBuilder()
                                    .msgId(sipInfo[0]).fileName(sipInfo[1]).build();
                            markReadList.add(markRead);
                        }
                        sendVoiceMailRead(context, 0, markReadList);
                        break;
                }
            }
        }
    }

    /**
     * All four send methods use the action that register listens for and set the package so the
     * broadcast stays inside this app.
     */
    private static void sendVoiceMailAdd(Context context, long sendSeq, List<VoiceMailModel> voiceMailInfoList) {
        UCMLog.i(TAG, "sendVoiceMailAdd: " + voiceMailInfoList.size());
        context.sendBroadcast(new Intent("com.cynonex.im.sdk.action.voicemail")
                .setPackage(context.getPackageName())
                .putExtra("voice_mail_type", "add")
                .putExtra("voice_mail_seq", sendSeq)
                .putExtra("voice_mail_content", GsonUtils.toJson(voiceMailInfoList)));
    }

    private static void sendVoiceMailDelete(Context context, long sendSeq, Set<String> idSet) {
        UCMLog.i(TAG, "sendVoiceMailDelete: " + idSet.size());
        context.sendBroadcast(new Intent("com.cynonex.im.sdk.action.voicemail")
                .setPackage(context.getPackageName())
                .putExtra("voice_mail_type", "delete")
                .putExtra("voice_mail_seq", sendSeq)
                .putExtra("voice_mail_content", GsonUtils.toJson(idSet)));
    }

    private static void sendVoiceMailRead(Context context, long sendSeq, List<VoiceMailMarkReadApiModel> idSet) {
        UCMLog.i(TAG, "sendVoiceMailRead: " + idSet.size());
        context.sendBroadcast(new Intent("com.cynonex.im.sdk.action.voicemail")
                .setPackage(context.getPackageName())
                .putExtra("voice_mail_type", "read")
                .putExtra("voice_mail_seq", sendSeq)
                .putExtra("voice_mail_content", GsonUtils.toJson(idSet)));
    }

    /**
     * The count travels as an int extra, which onReceive reads with getInt rather than through
     * Gson.
     */
    private static void sendUpdateUnread(Context context, long sendSeq, int numInt) {
        UCMLog.i(TAG, "sendUpdateUnread: " + numInt);
        context.sendBroadcast(new Intent("com.cynonex.im.sdk.action.voicemail")
                .setPackage(context.getPackageName())
                .putExtra("voice_mail_type", "update_unread")
                .putExtra("voice_mail_seq", sendSeq)
                .putExtra("voice_mail_content", numInt));
    }

}
