/*
 * Turns voice mail change messages into models, fans them out to registered listeners, and keeps
 * an unread count for the app badge. onReceiveSipMsg first forwards the unread number from the
 * count model. It then parses each comma-separated info entry by message type: add builds
 * VoiceMailModel records, delete collects file names and mark builds read markers. The send
 * methods call each InnerListener in registration order on the calling thread, and every caller
 * passes account id 0. The unread count is a static field, separate from the listener list held by
 * the single instance.
 */
package com.cynonex.wave.ucm.ui.call.voicemail;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.bean.json.VoiceMailModel;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VoiceMailListenerManager {
    public static final String TAG = "VoiceMailListenerManager";
    private final List<InnerListener> mListenerList = new ArrayList<>();
    private static VoiceMailListenerManager sInstance = null;
    /**
     * Static and shared by all callers; only setUnreadNum refreshes the badge after changing it.
     */
    private static int sUnreadNum = 0;

    private VoiceMailListenerManager() {
    }

    /**
     * Creates the instance lazily on the first call and returns that same instance afterwards.
     */
    public static VoiceMailListenerManager getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceMailListenerManager();
        }
        return sInstance;
    }

    public static int getUnreadNum() {
        return sUnreadNum;
    }

    public static void setUnreadNum(int unreadNum) {
        UCMLog.i(TAG, "setUnreadNum: " + unreadNum);
        sUnreadNum = unreadNum;
        // After the count is stored, refreshes the app badge through NotificationUtils with the
        // application context from UCMConfig.
        NotificationUtils.setBadgeNumber(UCMConfig.instance().getAppContext());
    }

    /**
     * Resets the count to 0 without logging or refreshing the badge, unlike setUnreadNum.
     */
    public static void clearUnreadUnm() {
        sUnreadNum = 0;
    }

    /**
     * Duplicates are ignored through an equals-based contains check, and listeners are notified in
     * the order they registered.
     */
    public void register(@NonNull InnerListener listener) {
        if (mListenerList.contains(listener)) {
            return;
        }
        mListenerList.add(listener);
    }

    public void unregister(@NonNull InnerListener listener) {
        mListenerList.remove(listener);
    }

    public void onReceiveSipMsg(@Nullable VoiceMailNumModel apiModel, @Nullable VoiceMailSipModel modelList) {
        if (apiModel != null) {
            // The unread update is sent before the list is inspected, so it still goes out when
            // modelList is null or incomplete.
            sendUpdateUnread(0, apiModel.getUnread());
        }

        if (modelList == null || modelList.getType() == null || modelList.getInfo() == null) return;

        String type = modelList.getType();
        // Types other than add, delete and mark are ignored without notifying anyone.
        switch (type) {
            case "add":
                List<VoiceMailModel> list = new ArrayList<>();
                for (String info : modelList.getInfo()) {
                    // Format: file_name,msg_id,time,size,type,caller,duration,flag,local_flag[,...]
                    String[] split = info.split(",");
                    // Entries need at least nine fields, and shorter ones are dropped silently.
                    // For example, "a.wav,7,t,1.5,m,100,30,0,1" yields fileName a.wav, id 7, size
                    // 1.5, duration 30 and localFlag 1.
                    if (split.length > 8) {
                        VoiceMailModel.Builder builder = VoiceMailModel.newBuilder()
                                .fileName(split[0])
                                .id(split[1])
                                .time(split[2])
                                .type(split[4])
                                .callerNumber(split[5])
                                .flag(split[7]);
                        // Each numeric field is parsed on its own: a malformed value leaves only
                        // that field unset on the builder, and the record is still added.
                        try {
                            builder.size(Float.parseFloat(split[3]));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        try {
                            builder.duration(Integer.parseInt(split[6]));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        try {
                            builder.localFlag(Integer.parseInt(split[8]));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // optional vm group and vm group name
                        if (split.length > 10) {
                            builder.vmGroup(split[10]);
                        }
                        if (split.length > 11) {
                            builder.vmGroupName(split[11]);
                        }
                        VoiceMailModel model = builder.build();
                        list.add(model);
                    }
                }
                // Sent even when no entry parsed, so listeners may receive an empty list.
                sendVoiceMailAdd(0, list);
                break;
            case "delete":
                Set<String> fileNameSet = new HashSet<>();
                for (String info : modelList.getInfo()) {
                    String[] split = info.split(",");
                    // String.split returns at least one element, so split[0] always exists; the
                    // set collapses repeated file names.
                    String fileName = split[0];
                    fileNameSet.add(fileName);
                }

                sendVoiceMailDelete(0, fileNameSet);
                break;
            case "mark":
                List<VoiceMailMarkReadApiModel> markReadApiModelList = new ArrayList<>();
                for (String info : modelList.getInfo()) {
                    String[] split = info.split(",");
                    // Mark entries put the message id first and the file name second, the reverse
                    // of add entries; entries with fewer than two fields are skipped.
                    if (split.length < 2) {
                        continue;
                    }
                    VoiceMailMarkReadApiModel model = VoiceMailMarkReadApiModel.newBuilder()
                            .msgId(split[0])
                            .fileName(split[1])
                            .build();
                    markReadApiModelList.add(model);
                }

                sendVoiceMailRead(0, markReadApiModelList);
                break;
        }
    }

    private void sendVoiceMailAdd(long accountId, @NonNull List<VoiceMailModel> list) {
        UCMLog.i(TAG, "sendVoiceMailAdd: " + list.size());
        for (InnerListener listener : mListenerList) {
            listener.onReceiveVoiceMailAdd(accountId, list);
        }
    }

    private void sendVoiceMailDelete(long accountId, @NonNull Set<String> set) {
        UCMLog.i(TAG, "sendVoiceMailDelete: " + set.size());
        for (InnerListener listener : mListenerList) {
            listener.onReceiveVoiceMailDelete(accountId, set);
        }
    }

    private void sendVoiceMailRead(long accountId, @NonNull List<VoiceMailMarkReadApiModel> set) {
        UCMLog.i(TAG, "sendVoiceMailRead: " + set.size());
        for (InnerListener listener : mListenerList) {
            listener.onReceiveVoiceMailRead(accountId, set);
        }
    }

    private void sendUpdateUnread(long accountId, int unread) {
        UCMLog.i(TAG, "sendUpdateUnread: " + unread);
        for (InnerListener listener : mListenerList) {
            listener.onReceiveVoiceMailUnreadUpdate(accountId, unread);
        }
    }

    public interface InnerListener {
        void onReceiveVoiceMailUnreadUpdate(long accountId, int unread);

        void onReceiveVoiceMailAdd(long accountId, @NonNull List<VoiceMailModel> list);

        void onReceiveVoiceMailDelete(long accountId, @NonNull Set<String> fileNameSet);

        void onReceiveVoiceMailRead(long accountId, @NonNull List<VoiceMailMarkReadApiModel> fileNameSet);
    }
}
