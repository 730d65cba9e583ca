/*
 * Records app usage events and feature states as statistics rows, and uploads them per server, mac
 * and account once a row's start time is at least seven days old. Event and state methods write
 * rows through StatisticsDBCommon under the current ids. A fixed-rate task, started and stopped by
 * setBackground, scans the stored start rows and calls doUpload. doUpload groups rows into a JSON
 * trackLog, encrypts the identity fields and posts it with a signed URL. The post outcome either
 * marks the data uploaded or stores an error time that holds back uploads for a day.
 */
package com.cynonex.wave.statistics.manager;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.R;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.IMSPUtil;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.common.SHA256;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.filetask.manager.OKHttpEngine;
import com.cynonex.wave.statistics.been.InsertStatisticsErrorEntity;
import com.cynonex.wave.statistics.common.AES256Encryptor;
import com.cynonex.wave.statistics.common.StatisticsDBCommon;
import com.cynonex.wave.statistics.db.bean.StatisticsEntity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsManager {

    public static final String TAG = "StatisticsManager";

    /**
     * Volatile so the double-checked lock in instance() never hands another thread a partly built
     * object.
     */
    private static volatile StatisticsManager mInstance = null;

    /**
     * The application context, so the singleton does not keep an Activity alive.
     */
    private final Context mContext;

    private String mMac;

    private String mClientId;

    private String mClientSecret;

    private String mAccount;

    private String mServerId;

    /**
     * Sent as the "os" field of each upload; setPad switches it between phone and pad.
     */
    private String mOS = "Android phone";

    /**
     * Seven days in milliseconds (604,800,000); a start row must be at least this old before its
     * data is uploaded.
     */
    public static final long MAX_TIME = 1000L * 60 * 60 * 24 * 7;

    /**
     * last reported feature states, DEFAULT_STATE when not set.
     */
    private int mPersonalState = DEFAULT_STATE;

    /**
     * Holds the last VPK state, or -1 while unset, so setState can replay it when the mac changes.
     */
    private int mVPKState = DEFAULT_STATE;

    /**
     * Holds the last dial-rule state, or -1 while unset, for the same replay.
     */
    private int mDialRuleState = DEFAULT_STATE;

    /**
     * check rate of time to upload interval.
     */
    private static final long TIME_CHECK_UPLOAD_INTERVAL = 1000L * 60 * 10;

    /**
     * if upload error update the time to check the last upload error time
     */
    private static final long TIME_UPDATE_ERROR_INTERVAL = 1000L * 60 * 60 * 24;

    /**
     * Marks a state as never set; setState skips states that still hold it and logout resets all
     * three to it.
     */
    private static final int DEFAULT_STATE = -1;

    /**
     * set time out
     */
    private static final long TIME_OUT_POST = 30000L;

    /**
     * the first upload delay
     */
    private static final long FIRST_UPLOAD_DELAY = 3000L;

    private static final boolean IS_DEBUG = false;

    public static final boolean IS_TEST = false;

    /**
     * time future to upload.
     */
    private ScheduledFuture<?> mFuture;

    private static final String KEY_S = "KEY_PLACEHOLDER";

    /**
     * Holds state rows that could not be tied to a server yet; copy-on-write so the flush loop in
     * setServerId iterates a snapshot while other calls may still add.
     */
    private final List<InsertStatisticsErrorEntity> mErrorList = new CopyOnWriteArrayList<>();

    /**
     * Builds the AES key by appending the constant to a string resource and dropping every ninth
     * character. Index 0 is always kept, then each index i with (i + 1) divisible by 9 is dropped,
     * so a 20-character input loses indices 8 and 17 and yields 18 characters.
     */
    private String getKey(Context context) {
        String keyR = context.getString(R.string.statistics_upload) + KEY_S;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keyR.length(); i++) {
            if (i <= 0 || (i + 1) % 9 != 0) {
                builder.append(keyR.charAt(i));
            }
        }
        return builder.toString();
    }

    private StatisticsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking: the outer check skips the lock once built, and the inner check stops
     * two racing threads from each creating an instance.
     */
    public static StatisticsManager instance(Context context) {
        if (mInstance == null) {
            synchronized (StatisticsManager.class) {
                if (null == mInstance) {
                    mInstance = new StatisticsManager(context);
                }
            }
        }
        return mInstance;
    }

    public void setClientInfo(String id, String secret) {
        mClientId = id;
        mClientSecret = secret;
        IMLog.d(TAG, "setClientInfo");
    }

    /**
     * Always records a new start time; a changed mac also replays the known feature states so rows
     * exist under the new mac.
     */
    public void updateLoginInfo(String mac, String account) {
        IMLog.i(TAG, "updateLoginInfo mac:" + mac + " account:" + account);
        mAccount = account;
        if (!TextUtils.equals(mac, mMac)) {
            mMac = mac;
            setState();
        }
        updateStartTime();
    }

    /**
     * Re-sends each feature state that has been set, under the current ids.
     */
    private void setState() {
        if (mVPKState != DEFAULT_STATE) {
            setVPKState(mVPKState);
        }

        if (mPersonalState != DEFAULT_STATE) {
            // Personal state is reset before replay because setPersonalContactsState only writes
            // when the value differs from the stored one.
            int personalState = mPersonalState;
            mPersonalState = DEFAULT_STATE;
            setPersonalContactsState(personalState);
        }

        if (mDialRuleState != DEFAULT_STATE) {
            setDialRuleState(mDialRuleState);
        }
    }

    public void setPad(boolean pad) {
        mOS = pad ? "Android pad" : "Android phone";
    }

    /**
     * Clears identity, states and the pending queue so nothing from this login is written under
     * the next one.
     */
    public void logout() {
        mMac = null;
        mAccount = null;
        mPersonalState = DEFAULT_STATE;
        mDialRuleState = DEFAULT_STATE;
        mVPKState = DEFAULT_STATE;
        mServerId = null;
        mErrorList.clear();
        IMLog.i(TAG, "logout");
    }

    /**
     * Writes a root/startTs row holding the current time; the scheduled check parses these values
     * as the start of the seven-day upload window.
     */
    public void updateStartTime() {
        IMLog.d(TAG, "updateStartTime");
        long startTs = System.currentTimeMillis();
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "root", "startTs", String.valueOf(startTs));
    }

    /**
     * Records a chat/sent row with no value under the current ids. The event methods below follow
     * the same pattern with their own mode and key, and they write even when canInsert() is false.
     */
    public void sendChat() {
        IMLog.i(TAG, "sendChat");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "chat", "sent", null);
    }

    public void sendE2eeChat() {
        IMLog.i(TAG, "sendE2eeChat");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "chat", "e2ee", null);
    }

    public void publishSurvery() {
        IMLog.i(TAG, "publishSurvery: ");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "chat", "survey", null);
    }

    public void publishPoll() {
        IMLog.i(TAG, "publishPoll: ");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "chat", "poll", null);
    }

    public void createChatMeeting() {
        IMLog.i(TAG, "createChatMeeting");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "chat", "conf", null);
    }

    public void createGroupChat() {
        IMLog.i(TAG, "createGroupChat");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "chat", "group", null);
    }

    public void createSingleChat() {
        IMLog.i(TAG, "createSingleChat");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "chat", "single", null);
    }

    public void sendLiveChat() {
        IMLog.i(TAG, "sendLiveChat");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "liveChat", "sent", null);
    }

    public void receptionLiveChat() {
        IMLog.i(TAG, "receptionLiveChat");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "liveChat", "recv", null);
    }

    public void callLiveChat() {
        IMLog.i(TAG, "callLiveChat");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "liveChat", "call", null);
    }

    public void sendUserLiveChat() {
        IMLog.d(TAG, "sendUserLiveChat");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "tempChat", "sent", null);
    }

    public void callOutsideContacts() {
        IMLog.i(TAG, "callOutsideContacts");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "p2p", "out", null);
    }

    public void callInternalCall() {
        IMLog.i(TAG, "callInternalCall");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "p2p", "in", null);
    }

    public void callVideo() {
        IMLog.i(TAG, "callVideo");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "p2p", "video", null);
    }

    public void callGDS() {
        IMLog.i(TAG, "callGDS");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "p2p", "gds", null);
    }

    public void callMonitor() {
        IMLog.i(TAG, "callMonitor");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "p2p", "ipc", null);
    }

    /**
     * Stores the state, queues it for later while ids are incomplete, and also writes the row
     * straight away.
     */
    public void setDialRuleState(int state) {
        IMLog.i(TAG, "setDialRuleState: " + state);
        mDialRuleState = state;
        if (!canInsert()) {
            insertStatistics(true, "p2p", "rule", String.valueOf(state));
        }
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "p2p", "rule", String.valueOf(state));
    }

    public void createInstantMeeting() {
        IMLog.i(TAG, "createInstantMeeting");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "conf", "now", null);

    }

    public void scheduleOnlineMeeting() {
        IMLog.i(TAG, "scheduleOnlineMeeting");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "conf", "virtual", null);

    }

    public void scheduleOfflineMeeting() {
        IMLog.i(TAG, "scheduleOfflineMeeting");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "conf", "onsite", null);

    }

    public void callMeeting() {
        IMLog.i(TAG, "callMeeting");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "conf", "call", null);
    }

    /**
     * Writes only when the state changed. The check compares against the stored value, so 1 then 1
     * writes once, while 1 then 0 writes twice.
     */
    public void setPersonalContactsState(int state) {
        IMLog.d(TAG, "setPersonalContactsState: " + state);
        if (mPersonalState != state) {
            IMLog.d(TAG, "updatePersonalContactsState: " + state);
            insertStatistics(true, "contact", "personal", String.valueOf(state));
            StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                    "contact", "personal", String.valueOf(state));
        }
        mPersonalState = state;
    }

    /**
     * True only when server id, account and mac are all non-empty.
     */
    public boolean canInsert() {
        return !TextUtils.isEmpty(mServerId) && !TextUtils.isEmpty(mAccount) && !TextUtils.isEmpty(mMac);
    }

    public void playVoiceMail() {
        IMLog.i(TAG, "playVoiceMail: ");
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "cdr", "playVm", null);
    }

    /**
     * Writes on every call, unlike the personal state, and queues the value while ids are
     * incomplete.
     */
    public void setVPKState(int state) {
        IMLog.i(TAG, "setVPKState: " + state);
        mVPKState = state;
        insertStatistics(true, "ext", "vpk", String.valueOf(state));
        StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                "ext", "vpk", String.valueOf(state));
    }

    /**
     * Ignores empty or unchanged ids. A new id starts a fresh window and replays each queued state
     * under it. The queue is cleared afterwards, so each queued entry is written once.
     */
    public void setServerId(String id) {
        IMLog.i(TAG, "setServerId: " + id);
        if (!TextUtils.isEmpty(id) && !id.equals(mServerId)) {
            mServerId = id;
            IMLog.d(TAG, "setServerId ready :" + mServerId);
            updateStartTime();
            for (InsertStatisticsErrorEntity entity : mErrorList) {
                StatisticsDBCommon.insertStatistics(mContext, mServerId, mMac, mAccount,
                        entity.getMode(), entity.getKey(), entity.getValue());
            }
            mErrorList.clear();
        }
    }

    /**
     * The first flag tells StatisticsDBCommon whether the uploaded data belongs to the login still
     * active. The error time is reset to -1 so the next doUpload is not held back.
     */
    public void uploadSuccess(String serverId, String mac, String account) {
        IMLog.d(TAG, "uploadSuccess serverId: " + serverId + " , account :" + account);
        boolean currentAccount = (serverId.equals(mServerId) && account.equals(mAccount));
        StatisticsDBCommon.threadUploadSuccess(mContext, currentAccount, serverId, mac, account);
        IMSPUtil.setStatisticsErrorTime(mContext, -1);
    }

    /**
     * Stores the failure time; doUpload skips uploads while this is within 24 hours.
     */
    private void updateLoadError() {
        long update = System.currentTimeMillis();
        IMSPUtil.setStatisticsErrorTime(mContext, update);
    }

    /**
     * is background to stop the method scheduleAtFixedRate
     *
     * @param isBackground if is true background stop method
     */
    public void setBackground(boolean isBackground) {
        IMLog.d(TAG, "setBackground :" + isBackground);
        // Going to background stops the periodic check; coming back starts it, and startFuture
        // does nothing when a task already runs.
        if (isBackground) {
            if (mFuture != null) {
                cancelFuture();
            }
        } else {
            startFuture();
        }
    }

    private void startFuture() {
        if (null == mFuture) {
            IMLog.d(TAG, "startFuture");
            // Runs first after 3 seconds, then every 10 minutes, checking each stored start row.
            mFuture = ThreadManager.scheduleAtFixedRate(() -> {
                long currentTs = System.currentTimeMillis();
                try {
                    List<StatisticsEntity> timeList = StatisticsDBCommon.getTimeList(mContext);
                    IMLog.d(TAG, "scheduleAtFixedRate :" + Thread.currentThread().getName() + ", list :" + timeList.size());
                    for (StatisticsEntity entity : timeList) {
                        String serverId = entity.getServerId();
                        String mac = entity.getMac();
                        String account = entity.getAccount();
                        long startTs = IMUtil.safeLong(entity.getValue());
                        // A start time at or after now, such as after the clock moved back, is
                        // reset to now and the error time is cleared instead of uploading.
                        if (currentTs <= startTs) {
                            IMLog.d(TAG, "time error: " + entity.getMac() + " ,serverId :" + serverId + " ,account :" + entity.getAccount() + " ,currentTs :" + currentTs + " , startTs: " + startTs);
                            IMSPUtil.setStatisticsErrorTime(mContext, -1);
                            String update = String.valueOf(currentTs);
                            StatisticsDBCommon.updateValue(mContext, false, serverId, mac, account,
                                    "root", "startTs", update);
                            continue;
                        }

                        // For example, a start of day 0 checked at day 7 plus one minute gives a
                        // gap of at least 604,800,000 ms, so all rows for that server, mac and
                        // account are uploaded.
                        boolean contain = (currentTs - startTs >= MAX_TIME);
                        if (contain) {
                            doUpload(serverId, mac, account, StatisticsDBCommon.getStatisticsList(mContext, serverId, mac, account));
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends this run only; the next run comes ten minutes later.
                    IMUtil.printErrorLog(TAG, "scheduleAtFixedRate", e);
                }
            }, FIRST_UPLOAD_DELAY, TIME_CHECK_UPLOAD_INTERVAL);
        }
    }

    /**
     * Formats a millisecond time in local time as yyyyMMdd_HHmmss.
     */
    private String pastTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return formater.format(date);
    }

    /**
     * cancel(true) interrupts a run in progress; clearing mFuture lets startFuture schedule again.
     */
    private void cancelFuture() {
        if (mFuture != null) {
            IMLog.d(TAG, "setBackground cancel!");
            mFuture.cancel(true);
            mFuture = null;
        }
    }

    private void doUpload(String serverId, String mac,
                          String account, List<StatisticsEntity> list) {
        long lastTimeError = IMSPUtil.getStatisticsErrorTime(mContext);
        long nowTime = System.currentTimeMillis();
        // Blocks uploads for 24 hours after a failure in either direction of the clock. An error
        // at T blocks an attempt at T+5h but allows one at T+25h; -1 or 0 never blocks.
        boolean isLastError = (lastTimeError > 0 && (Math.abs(nowTime - lastTimeError)) <= TIME_UPDATE_ERROR_INTERVAL);
        if (isLastError) {
            IMLog.d(TAG, "last upload error!");
            return;
        }
        Map<String, Object> uploadData = new HashMap<>();
        Map<String, Map<String, Object>> modeMap = new HashMap<>();
        for (StatisticsEntity entity : list) {
            // The root/startTs row supplies the header fields: the window times, the identity
            // fields, the version and the os.
            if ("root".equals(entity.getMode())) {
                if ("startTs".equals(entity.getKey())) {
                    uploadData.put("startTs", IMUtil.safeLong(entity.getValue()));
                    uploadData.put("endTs", System.currentTimeMillis());
                    String key = getKey(mContext);
                    String account1 = AES256Encryptor.getAESEncode(key, entity.getAccount());
                    // When encryption returns empty, the plain value is sent instead.
                    uploadData.put("uid", TextUtils.isEmpty(account1) ? entity.getAccount() : account1);

                    String mac1 = AES256Encryptor.getAESEncode(key, entity.getMac());
                    uploadData.put("s", TextUtils.isEmpty(mac1) ? entity.getMac() : mac1);

                    String serverId1 = AES256Encryptor.getAESEncode(key, entity.getServerId());
                    uploadData.put("sId", TextUtils.isEmpty(serverId1) ? entity.getServerId() : serverId1);
                    uploadData.put("version", entity.getVersion());
                    uploadData.put("os", mOS);
                }
            } else if (("contact".equals(entity.getMode()) && "personal".equals(entity.getKey()))
                    || ("p2p".equals(entity.getMode()) && "rule".equals(entity.getKey()))
                    || ("ext".equals(entity.getMode()) && "vpk".equals(entity.getKey()))) {
                // The three toggle states are sent only when their value is 1. A value that is not
                // an integer throws here, and the scheduled task catches and logs it.
                int value = Integer.parseInt(entity.getValue());
                if (value != 1) {
                    continue;
                }
                // Rows are grouped by mode, then key. For example, chat/sent "3", p2p/rule "0" and
                // ext/vpk "1" give {chat:{sent:3}, ext:{vpk:1}}.
                Map<String, Object> map = modeMap.get(entity.getMode());
                if (null == map) {
                    map = new HashMap<>();
                    map.put(entity.getKey(), value);
                    modeMap.put(entity.getMode(), map);
                } else {
                    map.put(entity.getKey(), value);
                }
            } else {
                Map<String, Object> map = modeMap.get(entity.getMode());
                // Numeric values go in as numbers; other values, including null, go in as stored.
                // A later row with the same mode and key overwrites an earlier one.
                Long aLong = parseLong(entity.getValue());
                if (null == map) {
                    map = new HashMap<>();
                    map.put(entity.getKey(), null == aLong ? entity.getValue() : aLong);
                    modeMap.put(entity.getMode(), map);
                } else {
                    map.put(entity.getKey(), null == aLong ? entity.getValue() : aLong);
                }
            }
        }
        // With nothing to report, the rows are marked uploaded without any network call.
        if (modeMap.isEmpty()) {
            IMLog.d(TAG, "doUpload modeMap is empty!");
            uploadSuccess(serverId, mac, account);
            return;
        }
        uploadData.put("trackLog", modeMap);
        String json = IMJSONHelper.toJson(uploadData);
        IMLog.d(TAG, "doUpload json :" + json);
        // The current time is the first timestamp used in the signed URL.
        postStatisticsData(serverId, mac, account, json, String.valueOf(System.currentTimeMillis()));
    }

    private void postStatisticsData(String serverId, String mac, String account, String json, String ts) {
        // The same JSON is reused on a timestamp retry, and only the URL signature is recomputed.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        String statisticsUrl = getStatisticsUrl(json, ts);
        IMLog.d(TAG, "postStatisticsData url :" + statisticsUrl);
        OKHttpEngine.newInstance()
                .postRequest(statisticsUrl, requestBody, mContext, TIME_OUT_POST)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        IMLog.d(TAG, "post fail :" + e);
                        updateLoadError();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once, so it is kept for both the log and the
                        // parse.
                        String body = response.body().string();
                        IMLog.d(TAG, "post code :" + response.code() + " , body :" + body);
                        // Success needs HTTP 200, a JSON body and retCode 0; any other outcome,
                        // including a JSON error, records an error time.
                        if (response.code() == 200) {
                            if (IMJSONHelper.isJson(body)) {
                                try {
                                    JSONObject object = new JSONObject(body);
                                    int code = object.optInt("retCode", -1);
                                    if (code == 0) {
                                        uploadSuccess(serverId, mac, account);
                                    } else if (code == 82004) {
                                        // server rejected the timestamp; retry with the server's time
                                        object = new JSONObject(body);
                                        // The server time is read from the nested "data" object;
                                        // if it is missing, the retry is signed with an empty
                                        // timestamp.
                                        object = new JSONObject(object.getString("data"));
                                        String ts = object.optString("currentTimestamp", "");
                                        postStatisticsData(serverId, mac, account, json, ts);
                                    } else {
                                        updateLoadError();
                                    }
                                } catch (JSONException e) {
                                    updateLoadError();
                                    IMUtil.printErrorLog(TAG, "postStatisticsData", e);
                                }
                            } else {
                                updateLoadError();
                            }
                        } else {
                            updateLoadError();
                        }
                    }
                });
    }

    /**
     * Builds the report URL with client_id, timestamp and a signature over the same JSON and
     * timestamp that are sent.
     */
    public String getStatisticsUrl(String json, String ts) {
        String path = "data/trace/report";
        HttpUrl.Builder builder = HttpUrl.parse("https://data.stats.example")
                .newBuilder();
        builder.addPathSegments(path)
                .addQueryParameter("client_id", mClientId)
                .addQueryParameter("timestamp", ts)
                .addQueryParameter("signature", getSignature(json, ts, mClientId, mClientSecret));
        return builder.build().toString();
    }

    /**
     * Hashes the JSON, embeds that hash with id, secret and timestamp in a fixed "&"-separated
     * string, and hashes that string again. Any change to field order or separators changes the
     * digest.
     */
    private String getSignature(String json, String ts, String id, String secret) {
        String signature = "&client_id=" + id + "&client_secret=" + secret
                + "&timestamp=" + ts + "&" + SHA256.getSHA256(json) + "&";
        return SHA256.getSHA256(signature);
    }

    /**
     * Returns null instead of throwing for null or non-numeric input, so doUpload can fall back to
     * the raw string.
     */
    private Long parseLong(String value) {
        Long fromLong = null;
        try {
            fromLong = Long.parseLong(value);
        } catch (Exception ignored) {
        }
        return fromLong;
    }

    /**
     * Acts only while ids are incomplete. It adds a new entry for an unseen mode and key;
     * otherwise, when isUpdate is set, it overwrites the first matching entry's value, so each
     * pair is queued at most once with its latest value.
     */
    private void insertStatistics(boolean isUpdate, String mode, String key, String value) {
        if (!canInsert()) {
            int index = mErrorList.stream()
                    .filter(entity -> mode.equals(entity.getMode()) && key.equals(entity.getKey()))
                    .mapToInt(mErrorList::indexOf)
                    .findFirst()
                    .orElse(-1);
            if (index == -1) {
                mErrorList.add(new InsertStatisticsErrorEntity(mode, key, value));
            } else if (isUpdate) {
                InsertStatisticsErrorEntity entity = mErrorList.get(index);
                entity.setValue(value);
            }
        }
    }
}
