/*
 * Hosts a web-based poll and questionnaire page inside a FrameLayout and connects it to the app's
 * chat, IM and download features. setup creates the web view. loadUrl builds the page address,
 * registers the "onMsgForApp" bridge and loads the page. The page sends JSON messages that arrive
 * in onEvent. On "voteLoaded" the view replies through doPostJs with an "initVote" message holding
 * page and socket info. Share and publish requests open the forward picker, and the chosen targets
 * come back through doShareVote or doPublishVote, which reuse the pollId and fromWhere stored from
 * the request. Export requests download an .xlsx file.
 */
package com.cynonex.wave.ucm.ui.vote;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cynonex.LocaleManage;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.filetask.manager.OKHttpEngine;
import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.cynonex.wave.ucm.bean.json.LoginEntity;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.MediaUtils;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.UserAgentUtil;
import com.cynonex.wave.ucm.common.WrapFile;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.entity.UserInfoLoginEntity;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardExtra;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wavesdk.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives messages from the page through onEvent, as a VoteWebViewEventListener.
 */
public class VoteView extends FrameLayout implements VoteWebViewEventListener {
    public static final String TAG = "VoteView";

    /**
     * These values pick the page that doVoteLoaded opens once the page reports it has loaded.
     */
    public static final int TYPE_OPEN_VOTE_MANAGEMENT = 0;
    public static final int TYPE_OPEN_VOTE_DETAIL = 1;

    private VoteWebView mVoteWebView;

    public static final String HTTPS = "https://";
    public static final String HTTP = "http://";

    /**
     * Each of these strings is matched in onEvent against the "type" field of a message from the
     * page.
     */
    public static final String MESSAGE_UI_MOUNT = "pollUIDidMount";
    public static final String MESSAGE_VOTE_LOADED = "voteLoaded";
    public static final String MESSAGE_SHOW_SHARE_VOTE_OPTION = "showShareVoteOptionsModal";
    public static final String MESSAGE_SHOW_PUBLISH_VOTE_OPTION = "showPublishVoteOptionsModal";
    public static final String MESSAGE_CLOSE_VOTE_MANAGEMENT = "closeVoteManagement";
    public static final String MESSAGE_HIDE_LOADING = "hiddenWebCloseIcon";

    public static final String MESSAGE_EXPORT_RESULT = "exportResult";

    public static final String MESSAGE_COPY_LINK = "copyLink";

    public static final String MESSAGE_VOTE_PUBLISH = "onVotePublish";
    public static final String MESSAGE_QNAIRE_PUBLISH = "onQnairePublish";

    private Activity mActivity;
    /**
     * Stored by loadUrl(int, ...) and read only after the page reports "voteLoaded"; any other
     * value makes doVoteLoaded do nothing.
     */
    private int mType = TYPE_OPEN_VOTE_MANAGEMENT;
    /**
     * Set by loadUrl, then overwritten by showShareOption or showPublishOption with the page's
     * pollId (0 if absent); pageInfo includes it only when positive, but socketInfo always
     * includes it.
     */
    private long mPollId;
    private long mSessionId;
    private boolean mIsChat = false;
    private boolean mIsToDetail = false;

    /**
     * Also used as the event code for hidden-loading messages in onEvent, so it must stay distinct
     * from codes 1 to 9.
     */
    public static final int DEFAULT_VALUE = 0;
    private String mUserName;
    /**
     * Null until setPublicUrl runs. getWebAddress omits "publicUrl" only while this is null, so an
     * empty URL is still sent as "".
     */
    private String mPublicUrl;

    /**
     * Account slot passed to HttpManager for the server, version and login info; when both this
     * and mIMAccountIndex are 1, socketInfo gains the sign, time, confId and extension fields.
     */
    private int mSipAccountIndex;

    private int mIMAccountIndex;

    VoteJavascriptInterfaceImpl mJavascriptInterface;

    /**
     * Copied from the page's share or publish request and sent back unchanged in the Action of the
     * follow-up message.
     */
    private String mFromWhere;

    private VoteCloseCallback mVoteCloseCallback;


    /**
     * 1 means vote and any other value means questionnaire; it decides page names, the forward
     * poll type and the export file label.
     */
    private int mVorQType;

    /**
     * Both cloud fields are filled as a side effect of getImLoginServer, which getSocketInfo calls
     * before it reads them.
     */
    private boolean mIsCloudImOpen = false;
    private String mRealCloudIMURL;

    public VoteView(Context context) {
        this(context, null);
    }

    public VoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Must run before loadUrl, setType and setWebViewClient, because each of those skips the web
     * view while it is null.
     */
    public void setup(Activity activity, int sipAccountIndex, int imAccountIndex) {
        mActivity = activity;
        mSipAccountIndex = sipAccountIndex;
        mIMAccountIndex = imAccountIndex;

        initWebView();
    }

    public interface InnerListener {
        void onHideLoading();
    }

    private InnerListener mListener;

    public void setListener(InnerListener listener) {
        mListener = listener;
    }

    /**
     * The web view is only created here; onAttachedToWindow adds it to this layout.
     */
    public void initWebView() {
        mVoteWebView = new VoteWebView(mActivity);
        mVoteWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The type is always kept for isVote, but it reaches the web view only if setup already
     * created it.
     */
    public void setType(int type) {
        mVorQType = type;
        if (mVoteWebView != null) {
            mVoteWebView.setType(type);
        }
    }

    private void loadUrl() {
        String server = getServer();
        UCMLog.d(TAG, "server :" + server);
        HttpUrl.Builder builder = HttpUrl.parse(server).newBuilder();
        if (server.endsWith("8089")) {
            builder.addPathSegment("gswave");
        }
        builder.addPathSegment("vote");
        builder.addPathSegment("");
        builder.addQueryParameter("v", Common.getVersionName(mActivity));
        builder.addQueryParameter("uv", HttpManager.instance(mActivity).getUcmVersion(mSipAccountIndex));
        UCMLog.d(TAG, "loadUrl :" + builder.build());
        if (mVoteWebView != null) {
            mJavascriptInterface = new VoteJavascriptInterfaceImpl(this);
            mVoteWebView.addJavascriptInterface(mJavascriptInterface, "onMsgForApp");
            mVoteWebView.loadUrl(builder.build().toString());
        }
    }

    /**
     * Stores the request so that doVoteLoaded and getPageInfo can use it when the page reports it
     * has loaded; the page itself is loaded the same way for every request.
     */
    public void loadUrl(int type, long pollId, long sessionId, boolean isChat, boolean toDetail, String userName) {

        mType = type;
        mPollId = pollId;
        mSessionId = sessionId;
        mIsChat = isChat;
        mIsToDetail = toDetail;
        mUserName = userName;
        loadUrl();
    }

    public void setPublicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            mPublicUrl = "";
            return;
        }
        if (!(url.startsWith(HTTPS) || url.startsWith(HTTP))) {
            mPublicUrl = HTTPS + url;
        } else {
            mPublicUrl = url;
        }
    }

    private String getServer() {
        String url = HttpManager.instance(getContext()).getServer(mSipAccountIndex);
        if (!(url.startsWith(HTTPS) || url.startsWith(HTTP))) {
            url = HTTPS + url;
        }
        return url;
    }

    public void doVoteLoaded() {
        switch (mType) {
            case TYPE_OPEN_VOTE_MANAGEMENT:
                doOpenVoteList();
                break;
            case TYPE_OPEN_VOTE_DETAIL:
                doOpenVoting();
                break;
        }
    }

    /**
     * The target page comes from two flags. For a vote, toDetail gives "voteDetail" and otherwise
     * "voting"; for a questionnaire, it gives "qnaireDetail" or "qnaire". sessionId and pollId are
     * sent only when positive.
     */
    private void doOpenVoting() {
        JSONObject pageInfo = getPageInfo();
        try {
            pageInfo.put("toPage", !isVote() ? (mIsToDetail ? "qnaireDetail" : "qnaire") : (mIsToDetail ? "voteDetail" : "voting"));
            if (mSessionId > 0) {
                pageInfo.put("sessionId", mSessionId);
            }
            if (mPollId > 0) {
                pageInfo.put("pollId", mPollId);
            }

            // confId is added only for IM account slot 1.
            if (mIMAccountIndex == 1) {
                pageInfo.put("confId", IMSDK.instance(getContext()).getInfo(mIMAccountIndex).getConfId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        doPostJs(getParameters(pageInfo));
    }

    /**
     * Opens "voteList" or "qnaireList", adding sessionId only when it is positive.
     */
    public void doOpenVoteList() {
        JSONObject pageInfo = getPageInfo();
        try {
            pageInfo.put("toPage", isVote() ? "voteList" : "qnaireList");
            if (mSessionId > 0) {
                pageInfo.put("sessionId", mSessionId);
            }
            if (mIMAccountIndex == 1) {
                pageInfo.put("confId", IMSDK.instance(getContext()).getInfo(mIMAccountIndex).getConfId());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        doPostJs(getParameters(pageInfo));
    }


    /**
     * Builds the envelope {"type":"initVote","data":{"pageInfo":...,"socketInfo":...}}, which
     * every outgoing message in this class uses.
     */
    private String getParameters(JSONObject pageInfo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "initVote");
        map.put("data", getData(pageInfo));

        return new JSONObject(map).toString();
    }

    private JSONObject getData(JSONObject pageInfo) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("pageInfo", pageInfo);
        data.put("socketInfo", getSocketInfo());

        return new JSONObject(data);
    }

    /**
     * When no IM info exists, the account fields fall back to 0 or "", so the page still receives
     * every key.
     */
    private JSONObject getSocketInfo() {
        IMInfoEntity info = IMSDK.instance(getContext()).getInfo(mIMAccountIndex);
        long deviceId = null == info ? 0 : info.getDeviceId();
        long enterpriseId = null == info ? 0 : info.getEnterpriseId();
        String password = null == info ? "" : info.getPassword();
        String userName = null == info ? "" : info.getUser();
        // Must run before the cloud fields are put below, because it refreshes mIsCloudImOpen and
        // mRealCloudIMURL.
        String server = getImServer();

        HashMap<String, Object> map = new HashMap<>();
        map.put("account", userName);
        map.put("password", password);
        map.put("url", server);
        map.put("enterpriseId", enterpriseId);
        map.put("deviceId", deviceId);
        map.put("devInfo", UserAgentUtil.getDevInfo(getContext()));
        map.put("version", IMUtil.getVersionName(getContext()));
        map.put("pollId", mPollId);

        map.put("isCloudImOpen", mIsCloudImOpen);
        map.put("realCloudIMURL", mRealCloudIMURL);

        // These extra credential fields are sent only when both account indexes are 1.
        if (mIMAccountIndex == 1 && mSipAccountIndex == 1) {
            map.put("sign", null == info ? "" : info.getSign());
            map.put("time", null == info ? 0L : info.getTime());
            map.put("confId", null == info ? "" : info.getConfId());
            map.put("extension", null == info ? "" : info.getExtension());
        }

        return new JSONObject(map);
    }


    /**
     * Works in two stages: the "type" string is first turned into a code (-1 when unknown), and
     * the code is then dispatched. Invalid JSON is caught and printed, and the message is dropped.
     */
    @Override
    public void onEvent(String data) {
        try {
            JSONObject json = new JSONObject(data);
            UCMLog.d(TAG, json.toString());
            String type = json.optString("type", "");
            // Null when "data" is not a JSON object; the export and copy cases read "data" as a
            // string instead.
            JSONObject param = json.optJSONObject("data");
            int blevent = 0;
            switch (type) {
                case MESSAGE_HIDE_LOADING:
                    blevent = DEFAULT_VALUE;
                    break;
                case MESSAGE_UI_MOUNT:
                    blevent = 1;
                    break;
                case MESSAGE_VOTE_LOADED:
                    blevent = 2;
                    break;
                case MESSAGE_SHOW_PUBLISH_VOTE_OPTION:
                    blevent = 3;
                    break;
                case MESSAGE_CLOSE_VOTE_MANAGEMENT:
                    blevent = 4;
                    break;
                case MESSAGE_SHOW_SHARE_VOTE_OPTION:
                    blevent = 5;
                    break;
                case MESSAGE_EXPORT_RESULT:
                    blevent = 6;
                    break;
                case MESSAGE_COPY_LINK:
                    blevent = 7;
                    break;
                case MESSAGE_VOTE_PUBLISH:
                    blevent = 8;
                    break;
                case MESSAGE_QNAIRE_PUBLISH:
                    blevent = 9;
                    break;
                default:
                    blevent = -1;
                    break;
            }

            switch (blevent) {
                case DEFAULT_VALUE:
                case 1:
                    // Both the hidden-loading and mount messages run the listener through post, so
                    // it runs on this view's UI thread queue.
                    post(() -> {
                        if (mListener != null) {
                            mListener.onHideLoading();
                        }
                    });
                    break;
                case 2:
                    doVoteLoaded();
                    break;
                case 3:
                    showPublishOption(param);
                    break;
                case 4:
                    doClose();
                    break;
                case 5:
                    // In chat mode the forward picker is skipped, and the poll is published
                    // straight to the current session.
                    if (mIsChat) {
                        doPublishVote(null, new long[]{mSessionId}, null);
                    } else {
                        showShareOption(param);
                    }
                    break;
                case 6:
                    // For export, "data" holds the download URL of the results file.
                    String url = json.optString("data");
                    doDownloadResult(url);
                    break;
                case 7:
                    String link = json.optString("data");
                    doCopyLink(link);
                    break;
                case 8:
                    StatisticsManager.instance(mActivity).publishPoll();
                    break;
                case 9:
                    StatisticsManager.instance(mActivity).publishSurvery();
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Records pollId and fromWhere for the later doShareVote call, then opens the picker in share
     * mode (1).
     */
    private void showShareOption(JSONObject param) {
        int pollId = param.optInt("pollId");
        String fromWhere = param.optString("fromWhere");
        mFromWhere = fromWhere;
        mPollId = pollId;

        forward(1);

    }

    /**
     * Called with the forward picker's choice. It wraps a "shareVote" Action as pageInfo.action,
     * returns the page to the list and posts it as an "initVote" message.
     */
    public void doShareVote(long[] userIds, long[] sessionIds, String message) {
        Action action = new Action();
        Params params = new Params();
        action.setActionType("shareVote");
        action.setFromWhere(mFromWhere);

        params.setLeaveMsgBody(message);
        params.setPollId(mPollId);
        params.setDestUserIds(userIds);
        params.setDestSessionIds(sessionIds);
        action.setParams(params);

        try {
            // IMJSONHelper.toJson serializes the Action; parsing the result back lets it be nested
            // as a JSONObject and not as a quoted string.
            JSONObject json = new JSONObject(IMJSONHelper.toJson(action));
            JSONObject pageInfo = getPageInfo();
            pageInfo.put("toPage", isVote() ? "voteList" : "qnaireList");
            pageInfo.put("action", json);

            if (mIMAccountIndex == 1) {
                pageInfo.put("confId", IMSDK.instance(getContext()).getInfo(mIMAccountIndex).getConfId());
            }
            doPostJs(getParameters(pageInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Closing is left to the registered callback; without one, the close request is only logged.
     */
    private void doClose() {
        UCMLog.i(TAG, "doClose: ");
        if (mVoteCloseCallback != null) {
            mVoteCloseCallback.doClose();
        }

    }

    /**
     * Same as showShareOption, but opens the picker in publish mode (0).
     */
    private void showPublishOption(JSONObject param) {
        int pollId = param.optInt("pollId");
        String fromWhere = param.optString("fromWhere");
        mFromWhere = fromWhere;
        mPollId = pollId;

        forward(0);
    }


    /**
     * shareType 0 means publish and 1 means share; the poll type is 1 for a vote and 2 for a
     * questionnaire; 555 is the request code passed to ChatForwardActivity.start.
     */
    private void forward(int shareType) {
        ForwardExtra extra = ForwardExtra.newBuilder()
                .forwardedSource(8)
                .forwardedPollId(mPollId)
                .forwardedPollShare(shareType)
                .forwardedPollType(isVote() ? 1 : 2)
                .build();

        ChatForwardActivity.start(mActivity, extra, 555);
    }

    /**
     * Unlike doShareVote, null target arrays are left unset, so chat mode can pass only a session
     * id.
     */
    public void doPublishVote(long[] userIds, long[] sessionIds, String message) {
        Action action = new Action();
        Params params = new Params();
        action.setActionType("publishVote");
        action.setFromWhere(mFromWhere);

        params.setLeaveMsgBody(message);
        params.setPollId(mPollId);
        if (null != userIds) {
            params.setDestUserIds(userIds);
        }
        if (null != sessionIds) {
            params.setDestSessionIds(sessionIds);
        }
        action.setParams(params);

        try {
            JSONObject json = new JSONObject(IMJSONHelper.toJson(action));
            JSONObject pageInfo = getPageInfo();
            pageInfo.put("toPage", isVote() ? "voteList" : "qnaireList");
            pageInfo.put("action", json);

            if (mIMAccountIndex == 1) {
                pageInfo.put("confId", IMSDK.instance(getContext()).getInfo(mIMAccountIndex).getConfId());
            }
            doPostJs(getParameters(pageInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void doDownloadResult(String url) {
        mActivity.runOnUiThread(() -> {
            download(url);
        });
    }

    private void download(String url) {
        // Tagging with this view lets the request be identified by its owner.
        Request request = new Request.Builder().url(url).tag(this).build();
        final OkHttpClient client = OKHttpEngine.newInstance().getClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                exportFail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A failed status closes the response, which releases its connection, and shows
                // the failure toast.
                if (!response.isSuccessful()) {
                    response.close();
                    exportFail();
                    return;
                }
                // The body is written on a separate thread, and any exception there is reported as
                // an export failure.
                new Thread() {
                    public void run() {
                        try {
                            downloadFile(getContext(), response);
                        } catch (Exception e) {
                            exportFail();
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * The file name is the localized vote or questionnaire result label, "_", a 14-digit
     * yyyyMMddHHmmss timestamp and ".xlsx". Below Android 14 the file is written into
     * FileTaskHelper's directory; on 14 and later MediaUtils saves it in Downloads.
     */
    public void downloadFile(Context context, Response response) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String format = dateFormat.format(new Date());
        String name = context.getString(mVorQType == 1 ? R.string.vote_result : R.string.questionnaire_result) + "_" + format + ".xlsx";

        UCMLog.d(TAG, "format :" + name);
        File file = FileTaskHelper.getDir(context, name);

        // Removes a file with the same name first, so the new export replaces it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && file.exists()) {
            file.delete();
        }

        // Save the file
        try (InputStream inputStream = response.body().byteStream()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try (OutputStream outputStream = Files.newOutputStream(file.toPath())) {
                    int bytesRead;
                    // Copies the stream in 1024-byte chunks until read returns -1.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        if (!((bytesRead = inputStream.read(buffer)) != -1)) break;
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
            } else {
                WrapFile wrapFile = MediaUtils.saveInDownload(getContext(), inputStream, name);
                if (wrapFile == null) {
                    exportFail();
                    return;
                }
                // The saved name can differ from the requested one, so the toast uses the name
                // that MediaUtils returns.
                name = wrapFile.getName();
            }
            final String finalFileName = name;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same SDK check as the save step, so the path shown matches where
                    // the file was written.
                    String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? MediaUtils.getDownloadFullPath(finalFileName) : file.getAbsolutePath();
                    com.cynonex.wave.ucm.common.Toast.makeText(getContext(), getContext().getString(R.string.message_file_download_success_hint) + path, com.cynonex.wave.ucm.common.Toast.LENGTH_SHORT).show();
                }
            });
            UCMLog.d(TAG, "download success");
        } catch (Exception e) {
            exportFail();
        }
    }

    /**
     * Skipped in layout preview. Index 0 places the web view beneath any other children, and the
     * parent check prevents adding it twice.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) return;
        if (mVoteWebView != null && mVoteWebView.getParent() == null) {
            addView(mVoteWebView, 0);
        }
    }

    /**
     * Destroys the web view and clears the bridge and close callback; after this, every method
     * that checks for the web view skips it until setup runs again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mVoteWebView != null) {
            removeView(mVoteWebView);
            mVoteWebView.removeJavascriptInterface("onMsgForApp");
            mVoteWebView.clear();
            mVoteWebView.destroy();
        }
        mVoteWebView = null;
        mVoteCloseCallback = null;
        mJavascriptInterface = null;
    }

    private String getImServer() {
        String url = getImLoginServer();
        String server = "";
        if (url.startsWith(HTTP)) {
            server = url.substring(HTTP.length());
        } else if (url.startsWith(HTTPS)) {
            server = url.substring(HTTPS.length());
        } else {
            server = url;
        }
        return server;
    }

    /**
     * Returns "" when there is no login info, and the cloud fields then keep their earlier values.
     * When cloud IM is on, the cloud address replaces the login server. mRealCloudIMURL prefers
     * cloud_im and falls back to cloud_im_address when cloud_im is empty.
     */
    private String getImLoginServer() {
        String server = "";
        UserInfoLoginEntity info = HttpManager.instance(getContext()).getInfo(mSipAccountIndex);
        if (null != info) {
            server = info.getServer();
            if (server.startsWith(HTTPS)) {
                server = server.replaceFirst(HTTPS, "");
            }
            LoginEntity.CloudImInfo cloudImInfo = info.getCloudImInfo();
            mIsCloudImOpen = cloudImInfo != null && HttpManager.isCloudOn(cloudImInfo);
            if (cloudImInfo != null) {
                mRealCloudIMURL = TextUtils.isEmpty(cloudImInfo.getCloud_im()) ? cloudImInfo.getCloud_im_address() : cloudImInfo.getCloud_im();
            }
            if (mIsCloudImOpen) {
                server = cloudImInfo.getCloud_im_address();
            }
        }
        UCMLog.d(TAG, "im server: %s", server);
        return server;
    }

    public void setCloseCallBack(VoteCloseCallback voteCloseCallback) {
        mVoteCloseCallback = voteCloseCallback;
    }


    /**
     * Wraps the escaped message in a postMsgForApp call. The logged copy hides the password: the
     * text between the colon after "password" and the next comma, for example "secret" in
     * "password":"secret",, is replaced with "....". The script actually loaded is unchanged.
     */
    public void doPostJs(String str) {
        String js = String.format("javascript:postMsgForApp('%s')", VoteUtils.convertToJs(str));
        int passwordIndex = js.indexOf("password");
        int temp = js.indexOf(",", passwordIndex);
        int passwordValueIndex = js.indexOf(":", passwordIndex) + 1;
        String password = js.substring(passwordValueIndex, temp);
        String replacePassword = js.replace(password, "\"....\"");
        UCMLog.d(TAG, "vote debug js: ", replacePassword);
        if (mVoteWebView != null) {
            // Posting queues loadUrl on the web view's own thread, whatever thread calls this
            // method.
            mVoteWebView.post(new Runnable() {
                @Override
                public void run() {
                    mVoteWebView.loadUrl(js);
                }
            });
        }
    }

    /**
     * dateFormat is upper-cased, and timeFormat is "24" or "12" based on the device's 24-hour
     * setting.
     */
    public JSONObject getTimeDisplay() {
        JSONObject json = new JSONObject();
        try {
            json.put("dateFormat", TimeUtils.getDateFormat(getContext()).toUpperCase(Locale.ROOT));
            json.put("timeFormat", TimeUtils.use24HourFormat(getContext()) ? "24" : "12");   // {'12','24'}
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * userName is sent only when loadUrl received a non-null name.
     */
    public JSONObject getPageInfo() {
        JSONObject pageInfo = new JSONObject();

        try {
            pageInfo.put("localLanguage", getLanguage());
            pageInfo.put("timeDisplay", getTimeDisplay());
            if (mUserName != null) {
                pageInfo.put("userName", mUserName);
            }

            pageInfo.put("webAddress", getWebAddress());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pageInfo;
    }


    public JSONObject getWebAddress() {
        JSONObject json = new JSONObject();
        try {
            if (null != mPublicUrl) {
                json.put("publicUrl", mPublicUrl);
            }
            json.put("localUrl", getServer());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public VoteWebView getVoteWebView() {
        return mVoteWebView;
    }

    /**
     * Only type 1 counts as a vote; every other value, including the default 0, is treated as a
     * questionnaire.
     */
    public boolean isVote() {
        return mVorQType == 1;
    }

    private void doCopyLink(String url) {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The URL is used as both the clip label and its text.
        ClipData clip = ClipData.newPlainText(url, url);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Runs the toast on the UI thread, so the download callbacks and worker thread can call it.
     */
    private void exportFail() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.cynonex.wave.ucm.common.Toast.makeText(getContext(), getContext().getString(R.string.message_file_download_fail), com.cynonex.wave.ucm.common.Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps the app locale's language code to the tag the page expects, and returns "en-US" for any
     * unlisted language.
     */
    private String getLanguage() {
        Locale locale = LocaleManage.instance().getLocale();
        String language = locale.getLanguage();
        String script = locale.getScript();
        String country = locale.getCountry();
        UCMLog.d(TAG, "getLanguage :" + language + ", country: " + country + ", script: " + script);

        switch (language) {
            case "en":
                return "en-US";
            case "nl":
                return "nl-NL";
            case "pl":
                return "pl-PL";
            case "fr":
                return "fr-FR";
            case "de":
                return "de-DE";
            // Java's Locale reports Hebrew with the legacy code "iw".
            case "iw":
                return "he-IL";
            case "it":
                return "it-IL";
            case "pt":
                return "pt-PT";
            case "es":
                return "es-ES".equals(country) ? "es-ES" : "es-LA";
            case "tr":
                return "tr-TR";
            case "vi":
                return "vi-VN";
            case "ru":
                return "ru-RU";
            case "zh":
                // Traditional Chinese, as judged by IMUtil.isHant, maps to "zh-TW"; other Chinese
                // maps to "zh-CN".
                return IMUtil.isHant(locale) ? "zh-TW" : "zh-CN";
            case "el":
                return "el-GR";
            case "cs":
                return "cs-CZ";
            case "ar":
                return "ar-EG";
            case "th":
                return "th-TH";
            case "sl":
                return "sl-SI";

            default:
                return "en-US";
        }
    }

    public void setWebViewClient(VoteWebViewClient client) {
        if (mVoteWebView != null) {
            mVoteWebView.setWebViewClient(client);
        }
    }

    /**
     * Serialized by IMJSONHelper.toJson into the "action" object of pageInfo for share and publish
     * messages.
     */
    private class Action {

        private Params params;
        private String actionType;
        private String fromWhere;

        public Params getParams() {
            return params;
        }

        public void setParams(Params params) {
            this.params = params;
        }

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public String getFromWhere() {
            return fromWhere;
        }

        public void setFromWhere(String fromWhere) {
            this.fromWhere = fromWhere;
        }
    }


    /**
     * Holds the targets and message of a share or publish; a null array stays unset on this
     * object.
     */
    private class Params {
        private String leaveMsgBody;
        private long[] destUserIds;
        private long[] destSessionIds;
        private long pollId;

        public String getLeaveMsgBody() {
            return leaveMsgBody;
        }

        public void setLeaveMsgBody(String leaveMsgBody) {
            this.leaveMsgBody = leaveMsgBody;
        }

        public long[] getDestUserIds() {
            return destUserIds;
        }

        public void setDestUserIds(long[] destUserIds) {
            this.destUserIds = destUserIds;
        }

        public long[] getDestSessionIds() {
            return destSessionIds;
        }

        public void setDestSessionIds(long[] destSessionIds) {
            this.destSessionIds = destSessionIds;
        }

        public long getPollId() {
            return pollId;
        }

        public void setPollId(long pollId) {
            this.pollId = pollId;
        }
    }

}
