/*
 * Takes an incoming share, either text or a list of URIs, and prepares it for the chat share
 * screens. Checks run first, in order: network, server support, chat and file privileges, a count
 * of at most nine, and a directory mime type. Each URI is then measured on a worker thread and
 * copied into the cache directory, where its MD5 is verified and a HEIF image may become a JPG.
 * Results come back on the UI thread and are collected in the ShareData info list. Once every file
 * is handled, the helper waits for IM login and a non-empty contact cache, with a 60-second
 * timeout, before handing ShareData to a share activity. Every failure goes through
 * onHandleFailed, and every end path calls onDestroy, which unregisters the listener and deletes
 * cached copies unless a share screen took them over.
 */
package com.cynonex.wave.ucm.ui.chat.util.shareintent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.MimeTypeMap;

import com.cynonex.bus.MessageBus;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMSPUtil;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.filetask.util.MD5Util;
import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.common.ActivityManage;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatTransitionActivity;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MediaFileUtil;
import com.cynonex.wave.ucm.ui.chat.util.ShareIntentUtils;
import com.cynonex.wave.ucm.view.dialog.BaseTitleDialog;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * As a Handler.Callback it receives the timeout message and the two debug messages on the main
 * looper, so they see the same fields as the UI-thread callbacks.
 */
public class ShareIntentHelper implements Handler.Callback {

    public static final String TAG = "ShareIntentHelper";
    public static final String KEY_SHOW_CHAT_LIST = "showChatList";
    /**
     * A share with more URIs than this shows an information dialog and stops before any file is
     * measured.
     */
    public static final int SHARE_MAX_COUNT = 9;
    /**
     * Posted 60 seconds after startCheckIMPrepared; if login or contacts are still missing when it
     * fires, the share is abandoned.
     */
    public static final int MSG_START_HOME = 10;
    /**
     * Debug messages that set the login or contacts flag in the same way the listener callbacks
     * do.
     */
    public static final int MSG_DEBUG_LOGIN_IM = 11;
    public static final int MSG_DEBUG_CONTACT_LOAD = 12;

    private final Handler mHandler;
    private final Activity mContext;
    private final ShareData mShareData;
    /**
     * Cached result of getExtension; mHasGetExtension lets a null result be cached too, so the
     * lookup runs once per helper.
     */
    private String mExtension;
    private boolean mHasGetExtension;

    private UCMLoading mUCMLoading;
    private boolean mShowLoading;

    /**
     * Number of measured files; onHandledFile waits until the info list reaches this size.
     */
    private int mShareFileCount;
    /**
     * True only while checkIMPrepared is waiting; the listener callbacks and the timeout act only
     * while it is set.
     */
    private boolean mWaitingIMPrepared;
    /**
     * Set when the max file size preference was empty; onSendMaxFileSizeChanged clears it and
     * resumes through startCheckUri.
     */
    private boolean mWaitingGetMaxFileSize;
    private boolean mImLogin;
    private boolean mHasContacts;

    /**
     * Turned off once ShareData is handed to a share activity, so onDestroy keeps the cached
     * copies that activity will send.
     */
    private boolean mClearCache = true;

    /**
     * Each callback resumes the flow only when its wait flag is set and its condition is not
     * already met, so repeated events do not re-run the checks.
     */
    private final AbstractChatMessageListenerImpl mMessageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onSendMaxFileSizeChanged(int account, String maxFileSize) {
            super.onSendMaxFileSizeChanged(account, maxFileSize);
            if (mWaitingGetMaxFileSize) {
                mWaitingGetMaxFileSize = false;
                startCheckUri();
            }
        }

        @Override
        public void onLoginSuccess(int account, boolean backup) {
            super.onLoginSuccess(account, backup);
            if (mWaitingIMPrepared && !mImLogin) {
                mImLogin = true;
                checkIMPrepared();
            }
        }

        @Override
        public void onAccountsChanged() {
            super.onAccountsChanged();
            if (mWaitingIMPrepared && !mHasContacts) {
                mHasContacts = true;
                checkIMPrepared();
            }
        }
    };

    /**
     * The listener is registered at once, and the handler is bound to the main looper, so
     * UI-thread work and timeout messages change state on one thread.
     */
    public ShareIntentHelper(Activity context, ShareData shareData) {
        mContext = context;
        mShareData = shareData;
        ChatManager.newInstance().registerChatMessageListener(mMessageListener);
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Has effect only if called before gotoShare or before the wait for the max file size starts.
     */
    public void setShowLoading(boolean show) {
        mShowLoading = show;
    }

    /**
     * Entry point; the order of checks decides which tip the user sees when several conditions
     * fail together.
     */
    public void gotoShare() {
        if (!NetWorkStatusHelper.isNetAvailable(mContext)) {
            onHandleFailed(ShareFileFailedType.NO_NETWORK);
            return;
        }
        if (!HttpManager.instance(mContext).isUCMFp8()) {
            onHandleFailed(ShareFileFailedType.UCM_NOT_SUPPORT);
            return;
        }
        if (!WavePrivilegeHelper.enableChat(0)) {
            onHandleFailed(ShareFileFailedType.NOT_ALLOW_CHAT);
            return;
        }
        // Already-resolved data skips the URI checks, because its info list is filled in already.
        if (mShareData.isDataResolved()) {
            handleResolvedData();
            return;
        }
        UCMLog.i(TAG, "gotoShare type=" + mShareData.getType() + ", mimeType = " + mShareData.getMimeType());
        List<Uri> uriList = mShareData.getUriList();
        // With no URIs the share can only be text.
        if (uriList == null || uriList.isEmpty()) {
            tryShareText();
            return;
        }
        // The file-sending privilege is checked only when URIs are present, so a text share does
        // not need it.
        if (!WavePrivilegeHelper.enableChatSendFile(0)) {
            onHandleFailed(ShareFileFailedType.NOT_ALLOW_SEND_FILE);
            return;
        }
        L.i(TAG, "gotoShare: size: " + uriList.size());
        // For example, 10 URIs show the dialog; dismissing it calls onDestroy directly, with no
        // toast and no HomeActivity.
        if (uriList.size() > SHARE_MAX_COUNT) {
            if (mContext instanceof ChatTransitionActivity) {
                ((ChatTransitionActivity) mContext).hideProgressBar();
            }
            BaseTitleDialog dialog = new BaseTitleDialog(mContext);
            dialog.setTitle(R.string.app_name);
            dialog.setContent(mContext.getString(R.string.most_share_max_file_new, SHARE_MAX_COUNT), Gravity.CENTER);
            dialog.setSureEvent(false, R.string.chat_i_know, v -> {
                dialog.dismiss();
                onDestroy();
            });
            dialog.show();
            return;
        }
        if (DocumentsContract.Document.MIME_TYPE_DIR.equals(mShareData.getMimeType())) {
            onHandleFailed(ShareFileFailedType.FILE_TYPE_ILLEGAL);
            return;
        }
        if (mShowLoading) {
            showLoading();
        }
        // With no stored limit the flow pauses here; the listener calls startCheckUri once the
        // server reports the limit.
        if (TextUtils.isEmpty(IMSPUtil.getMaxFileSize(mContext))) {
            mWaitingGetMaxFileSize = true;
            UCMLog.i(TAG, "gotoShare: waiting get max file size");
            return;
        }
        startCheckUri();
    }

    private void handleResolvedData() {
        UCMLog.i(TAG, "handleResolvedData: ");
        List<ShareFileInfo> infoList = mShareData.getInfoList();
        // Fails only when there is neither text nor any file entry.
        if (TextUtils.isEmpty(mShareData.getShareText()) && infoList.isEmpty()) {
            onHandleFailed(ShareFileFailedType.SHARE_NOTHING);
            return;
        }
        // Text-only resolved data passes without the file-sending privilege.
        boolean notAllowSendFile = !infoList.isEmpty() && !WavePrivilegeHelper.enableChatSendFile(0);
        if (notAllowSendFile) {
            onHandleFailed(ShareFileFailedType.NOT_ALLOW_SEND_FILE);
            return;
        }
        if (TextUtils.isEmpty(IMSPUtil.getMaxFileSize(mContext))) {
            if (mShowLoading) {
                showLoading();
            }
            mWaitingGetMaxFileSize = true;
            return;
        }
        startCheckUri();
    }

    /**
     * Can be reached from the message listener after a delay, so the activity is checked again
     * before any work starts.
     */
    private void startCheckUri() {
        if (ActivityUtils.isDestroyed(mContext)) {
            UCMLog.i(TAG, "startCheckUri: onDestroy");
            onDestroy();
            return;
        }
        // Must run before fetchFilesSize, which compares each length against getMaxFileBytes.
        calcMaxFileSize();
        L.i(TAG, "checkUri: maxFileBytes: " + mShareData.getMaxFileBytes());

        if (mShareData.isDataResolved()) {
            startCheckIMPrepared();
            return;
        }
        // Resolved data goes straight to the IM wait; otherwise lengths are read off the UI
        // thread.
        ThreadManager.execute(() -> fetchFilesSize(mShareData.getUriList()));
    }

    private void showLoading() {
        if (mUCMLoading == null) {
            mUCMLoading = new UCMLoading(mContext);
        }
        if (!mUCMLoading.isShowing()) {
            UCMLog.i(TAG, "showLoading: ");
            mUCMLoading.show();
        }
    }

    private void dismissLoading() {
        if (mUCMLoading != null && mUCMLoading.isShowing()) {
            UCMLog.i(TAG, "dismissLoading: ");
            mUCMLoading.dismiss();
        }
    }

    /**
     * The preference holds megabytes: "20" becomes 20 * 1024 * 1024 = 20971520 bytes. An empty
     * value keeps 52428800 bytes (50 MB) and the text "50". If parsing throws, the assignment does
     * not complete, so the bytes stay at that default.
     */
    public void calcMaxFileSize() {
        String maxFileSize = IMSPUtil.getMaxFileSize(mContext);
        long maxFileBytes = 52428800L;
        if (!TextUtils.isEmpty(maxFileSize)) {
            try {
                maxFileBytes = IMUtil.safeLong(maxFileSize) * 1024L * 1024L;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // default limit in MB
                maxFileSize = "50";
            }
        } else {
            maxFileSize = "50";
        }
        // The string form feeds the FILE_SIZE_LIMIT tip, and the byte form feeds the size checks.
        mShareData.setMaxFileSize(maxFileSize);
        mShareData.setMaxFileBytes(maxFileBytes);
    }

    /**
     * Runs on a worker thread. failedType codes: 0 accepted, 1 over the limit, 3 length read
     * failed, 4 path is a directory; code 2 is set later when the copy fails.
     */
    private void fetchFilesSize(List<Uri> uriList) {
        int reachMaxCount = 0;
        long acceptedBytes = 0;
        int size = uriList.size();
        int unauthorizedCount = 0;
        List<ShareFileInfo> shareInfo = new ArrayList<>();
        // Free space is compared against the running total of accepted lengths, not against each
        // file alone.
        long availableBytes = FileUtil.getAvailableBytes();
        UCMLog.i(TAG, "fetchFilesSize: availableSpace: " + availableBytes);
        for (int i = 0; i < size; i++) {
            Uri uri = uriList.get(i);

            FileNameInfo fileNameInfo = fetchFileNameInfo(uri, i);
            long fileLength = 0;

            int failedType = 0;

            // A URI that resolves to a directory path is detected only below Android 14 and only
            // with write-external permission; in other cases its length is read from the URI.
            boolean uriError = (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                    PermissionUtil.hasWriteExternalPermission(mContext)
                    && !TextUtils.isEmpty(fileNameInfo.getFilePath())
                    && new File(fileNameInfo.getFilePath()).isDirectory());

            boolean needGetUriSize = !uriError;

            if (needGetUriSize) {
                try {
                    fileLength = FileUtil.fileLength(mContext, uri);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed read leaves fileLength at 0, so the entry passes the size check and
                    // adds nothing to the total.
                    failedType = 3;
                }
            } else {
                unauthorizedCount++;
                failedType = 4;
            }

            // Oversized files are kept as entries with code 1 but do not count toward the space
            // total.
            if (fileLength > mShareData.getMaxFileBytes()) {
                reachMaxCount++;
                failedType = 1;
            } else {
                acceptedBytes += fileLength;
                // For example, with 100 MB free, files of 60 MB and 50 MB push the total to 110
                // MB; the whole share fails and the remaining URIs are not examined.
                if (acceptedBytes > availableBytes) {
                    String msg = "fetchFilesSize: reach availableSpace: " + acceptedBytes;
                    UCMLog.i(TAG, msg);
                    mContext.runOnUiThread(() -> onHandleFailed(ShareFileFailedType.STORAGE_NOT_ENOUGH));
                    // Returning here skips the result callback, because onHandleFailed already
                    // ends the share.
                    return;
                }
            }
            //Build output: XXX/cache
            File outputFile = new File(mContext.getCacheDir(), fileNameInfo.getCacheFileName());
            // Each entry pairs the cache destination with the display name from fetchFileNameInfo;
            // nothing has been copied yet.
            ShareFileInfo fileInfo = ShareFileInfo.newBuilder()
                    .failedType(failedType)
                    .filePath(outputFile.getPath())
                    .uri(uri)
                    .fileName(fileNameInfo.getOriginName())
                    .build();
            shareInfo.add(fileInfo);
        }
        // Final copies are needed for the lambda that runs on the UI thread.
        int finalReachMaxCount = reachMaxCount;
        int finalUnauthorizedCount = unauthorizedCount;
        mContext.runOnUiThread(() -> {
            // Set before any copy starts, so the count check in onHandledFile compares against the
            // full number of files.
            mShareFileCount = shareInfo.size();
            UCMLog.i(TAG, "checkUri: shareFileCount: " + mShareFileCount + ", reachMaxCount: " + finalReachMaxCount);
            // Fails only when every file is too large: with 3 files and 3 over the limit it stops;
            // with 1 over, it continues and that entry keeps code 1.
            if (mShareFileCount == finalReachMaxCount) {
                onHandleFailed(ShareFileFailedType.FILE_SIZE_LIMIT);
                return;
            }
            // Likewise, the share fails only when every URI was a directory.
            if (mShareFileCount == finalUnauthorizedCount) {
                onHandleFailed(ShareFileFailedType.FILE_TYPE_ILLEGAL);
                return;
            }
            // Entries that already carry a failure code finish at once in startCopyFile; the
            // others are copied asynchronously.
            for (ShareFileInfo info : shareInfo) {
                startCopyFile(info);
            }
        });
    }

    /**
     * Maps the failure to a tip that is queued with toastOnNextResume rather than shown here, then
     * ends the share.
     */
    private void onHandleFailed(ShareFileFailedType failedType) {
        if (ActivityUtils.isDestroyed(mContext)) {
            UCMLog.i(TAG, "onHandleFailed: onDestroy");
            onDestroy();
            return;
        }
        UCMLog.i(TAG, "onHandleFailed: " + failedType);

        String tip = null;
        switch (failedType) {
            case NO_NETWORK:
                tip = mContext.getString(R.string.tip_network_error);
                break;
            case UCM_NOT_SUPPORT:
                tip = mContext.getString(R.string.server_not_support_the_operation);
                break;
            case STORAGE_NOT_ENOUGH:
                tip = mContext.getString(R.string.storage_space_not_enough);
                break;
            case FILE_SIZE_LIMIT:
                tip = mContext.getString(R.string.chat_selected_all_files_size_too_much, mShareData.getMaxFileSize());
                break;
            case SEND_FAILED:
                tip = mContext.getString(R.string.send_file_failed);
                break;
            case COPY_FAILED:
                tip = mContext.getString(R.string.share_file_copy_failed);
                break;
            case SHARE_NOTHING:
                tip = mContext.getString(R.string.share_path_error);
                break;
            case NOT_ALLOW_SEND_FILE:
                tip = mContext.getString(R.string.no_send_file_permission);
                break;
            case NOT_ALLOW_CHAT:
                tip = mContext.getString(R.string.no_chat_permission);
                break;
            case FILE_TYPE_ILLEGAL:
                tip = mContext.getString(R.string.share_file_not_support_file_type);
                break;
        }

        ActivityManage.toastOnNextResume(tip);
        // When a stored session cookie exists, HomeActivity is opened; a missing chat privilege
        // adds CLEAR_TOP and subMessageType 16. Without a cookie the helper only ends.
        String ucmCookie = SharePreferenceUtil.getUCMCookie(mContext);
        if (!TextUtils.isEmpty(ucmCookie)) {
            Intent intent = new Intent(mContext, HomeActivity.class);
            if (failedType == ShareFileFailedType.NOT_ALLOW_CHAT) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("subMessageType", 16);
            }
            mContext.startActivity(intent);
            onDestroy();
            return;
        }
        onDestroy();
    }

    /**
     * Each entry reaches onHandledFile exactly once, whether it skips the copy, fails the copy,
     * fails the MD5 check, or succeeds; each path reports on the UI thread.
     */
    private void startCopyFile(ShareFileInfo fileInfo) {
        if (fileInfo.getFailedType() != 0) {
            onHandledFile(fileInfo);
            return;
        }
        ThreadManager.execute(() -> {
            File outputFile = new File(fileInfo.getFilePath());
            Uri fileUri = fileInfo.getUri();
            if (!FileUtil.copyUri(mContext, fileUri, outputFile)) {
                mContext.runOnUiThread(() -> {
                    // Code 2 marks a copy or checksum failure and is counted together with code 3
                    // as a copy failure.
                    fileInfo.setFailedType(2);
                    onHandledFile(fileInfo);
                });
                return;
            }
            if (!MD5Util.compareMD5(mContext, fileUri, outputFile)) {
                mContext.runOnUiThread(() -> {
                    fileInfo.setFailedType(2);
                    onHandledFile(fileInfo);
                });
                return;
            }

            // A non-null result means the file was converted: the display name keeps its base with
            // a ".jpg" suffix, and the path points to the converted file.
            File needSendFile = MediaFileUtil.transformHeifToJpg(outputFile);
            mContext.runOnUiThread(() -> {
                if (needSendFile != null) {
                    String[] names = FileUtil.getFileSuffix(fileInfo.getFileName());
                    fileInfo.setFileName(names[0] + ".jpg");
                    fileInfo.setFilePath(needSendFile.getPath());
                    UCMLog.i(TAG, "startCopyFile: update fileName: " + fileInfo.getFileName());
                }
                onHandledFile(fileInfo);
            });
        });
    }

    /**
     * The cache name is an index-based default name plus a suffix, taken from the real file name
     * when a path resolves and otherwise from the shared mime type. The display name is the real
     * file name, or the cache name when no path resolves.
     */
    private FileNameInfo fetchFileNameInfo(Uri fileUri, int i) {
        String cacheFileName = FileUtil.getDefFileName(i);
        String originPath = ShareIntentUtils.getFilePath(mContext, fileUri, mShareData.getMimeType());
        String originName;
        UCMLog.i(TAG, "fetchPath uri: " + fileUri + ", originPath: " + originPath);
        if (!TextUtils.isEmpty(originPath)) {
            File originFile = new File(originPath);
            String[] names = FileUtil.getFileSuffix(originFile.getName());
            if (names.length > 1) {
                cacheFileName += "." + names[1];
            }
            originName = originFile.getName();
        } else {
            String extension = getExtension();
            if (!TextUtils.isEmpty(extension)) {
                cacheFileName += "." + extension;
            }
            originName = cacheFileName;
        }
        UCMLog.i(TAG, "fetchPath originName: " + originName + ", cacheFileName: " + cacheFileName);
        return FileNameInfo.newBuilder().cacheFileName(cacheFileName)
                .originName(originName)
                .filePath(originPath).build();
    }

    /**
     * Every finished entry is appended to the shared info list, and nothing happens until that
     * list reaches mShareFileCount.
     */
    private void onHandledFile(ShareFileInfo fileInfo) {
        //add handled file
        mShareData.getInfoList().add(fileInfo);
        int handledSize = mShareData.getInfoList().size();
        if (handledSize < mShareFileCount) {
            return;
        }
        if (ActivityUtils.isDestroyed(mContext)) {
            UCMLog.i(TAG, "onHandledFile: onDestroy");
            onDestroy();
            return;
        }
        int copyFailedCount = 0;
        int sendSuccessCount = 0;
        // Codes 2 and 3 count as copy failures and 0 as a success; codes 1 and 4 count as neither.
        for (ShareFileInfo info : mShareData.getInfoList()) {
            if (info.getFailedType() == 3 || info.getFailedType() == 2) {
                copyFailedCount++;
            } else if (info.getFailedType() == 0) {
                sendSuccessCount++;
            }
        }
        UCMLog.i(TAG, "onHandledFile: copyFailedCount: " + copyFailedCount + ", successCount: " + sendSuccessCount);
        // For example, 3 files that all fail to copy give COPY_FAILED. Two copy failures plus one
        // oversized file give 2 ≠ 3 and no success, so the result is SEND_FAILED.
        if (copyFailedCount > 0 && copyFailedCount == mShareFileCount) {
            onHandleFailed(ShareFileFailedType.COPY_FAILED);
            return;
        }
        // At least one good file is enough to go on; failed entries stay in the list for the share
        // screen.
        if (sendSuccessCount <= 0) {
            onHandleFailed(ShareFileFailedType.SEND_FAILED);
            return;
        }
        startCheckIMPrepared();
    }

    /**
     * Marking the data resolved means a later gotoShare skips measuring and copying. The current
     * login and contact state is read before the 60-second timeout is armed.
     */
    private void startCheckIMPrepared() {
        mShareData.setDataResolved(true);
        mImLogin = IMSDK.instance(mContext).isLoginSuccess(0);
        mHasContacts = getHasContacts();
        mHandler.sendEmptyMessageDelayed(MSG_START_HOME, 60 * 1000);
        checkIMPrepared();
    }

    private void checkIMPrepared() {
        if (ActivityUtils.isDestroyed(mContext)) {
            UCMLog.i(TAG, "checkFilesAnyError: onDestroy");
            onDestroy();
            return;
        }
        if (!NetWorkStatusHelper.isNetAvailable(mContext)) {
            onHandleFailed(ShareFileFailedType.NO_NETWORK);
            return;
        }
        // Both conditions are required; meeting them cancels the pending timeout.
        if (mImLogin && mHasContacts) {
            mWaitingIMPrepared = false;
            mHandler.removeMessages(MSG_START_HOME);
            if (mShareData.getInfoList().isEmpty() && TextUtils.isEmpty(mShareData.getShareText())) {
                onHandleFailed(ShareFileFailedType.SHARE_NOTHING);
                return;
            }

            UCMLog.i(TAG, "checkIMPrepared: ok");
            // A ChatTransitionActivity opens the share screen itself, and a HomeActivity goes
            // through startShareOnHome; both keep the cached copies.
            if (mContext instanceof ChatTransitionActivity) {
                mClearCache = false;
                ((ChatTransitionActivity) mContext).startShareActivity(mShareData);
                onDestroy();
            } else if (mContext instanceof HomeActivity) {
                startShareOnHome();
            }
            return;
        }
        // Leaving the flag set lets the listener callbacks, or the timeout, finish the wait.
        mWaitingIMPrepared = true;
        UCMLog.i(TAG, "checkIMPrepared: ImLogin: " + mImLogin + ", HasContacts: " + mHasContacts);
    }

    /**
     * Without a session cookie the share ends; otherwise ChatForwardActivity takes ShareData and
     * the cached files are kept.
     */
    private void startShareOnHome() {
        String ucmCookie = SharePreferenceUtil.getUCMCookie(mContext);
        if (TextUtils.isEmpty(ucmCookie)) {
            UCMLog.i(TAG, "startShareOnHome: cookie empty");
            onDestroy();
            return;
        }
        mClearCache = false;
        ChatForwardActivity.startShare(mContext, mShareData);
        onDestroy();
    }

    /**
     * Contacts count as loaded as soon as the cache holds at least one account.
     */
    private boolean getHasContacts() {
        ContactCache instance = ContactCache.newCache();
        return instance.getAllAccounts().size() > 0;
    }

    /**
     * Computed once, because every URI shares the same mime type. MimeTypeMap is tried first; an
     * unmapped type falls back on its prefix, so an unknown image subtype gives "jpg". Any other
     * prefix leaves null, and no suffix is added.
     */
    private String getExtension() {
        if (mHasGetExtension) {
            return mExtension;
        }
        mHasGetExtension = true;

        String mime = mShareData.getMimeType();
        mExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        UCMLog.i(TAG, "getExtension guess1.extension=" + mExtension);
        if (mExtension == null) {
            if (!TextUtils.isEmpty(mime)) {
                if (mime.startsWith("image/")) {
                    mExtension = "jpg";
                } else if (mime.startsWith("text/")) {
                    mExtension = "txt";
                } else if (mime.startsWith("audio/")) {
                    mExtension = "wav";
                } else if (mime.startsWith("video/")) {
                    mExtension = "mp4";
                } else if (mime.startsWith("application/")) {
                    mExtension = "data";
                }
                UCMLog.i(TAG, "getExtension guess2.extension=" + mExtension);
            }
        }
        return mExtension;
    }

    /**
     * A text-only share skips every file step and goes straight to the IM wait.
     */
    private void tryShareText() {
        if (!TextUtils.isEmpty(mShareData.getShareText())) {
            UCMLog.i(TAG, "tryShareText has text");
            startCheckIMPrepared();
        } else {
            UCMLog.i(TAG, "tryShareText empty");
            onHandleFailed(ShareFileFailedType.SHARE_NOTHING);
        }
    }

    /**
     * Can run more than once: it clears pending messages, unregisters the listener, posts the
     * finish event for the transition activity, and deletes copied files unless they were handed
     * off.
     */
    private void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        ChatManager.newInstance().unregisterChatMessageListener(mMessageListener);
        MessageBus.getDefault().post("finish_chat_transition_activity");
        dismissLoading();

        if (mClearCache) {
            ShareFileUtils.clearCache(mShareData.getInfoList());
        }
    }

    /**
     * The timeout acts only while still waiting. It opens HomeActivity only from a
     * ChatTransitionActivity with a cookie, then ends the share. Returning true marks every
     * message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_START_HOME) {
            if (mWaitingIMPrepared) {
                L.d(TAG, "waiting login or account: start home");
                String ucmCookie = SharePreferenceUtil.getUCMCookie(mContext);
                if (!TextUtils.isEmpty(ucmCookie) && mContext instanceof ChatTransitionActivity) {
                    Intent intent = new Intent(mContext, HomeActivity.class);
                    intent.putExtra("subMessageType", -1);
                    intent.putExtra("sessionId", -1);
                    mContext.startActivity(intent);
                }
                onDestroy();
            }
        } else if (msg.what == MSG_DEBUG_LOGIN_IM) {
            if (mWaitingIMPrepared && !mImLogin) {
                mImLogin = true;
                checkIMPrepared();
            }
        } else if (msg.what == MSG_DEBUG_CONTACT_LOAD) {
            if (mWaitingIMPrepared && !mHasContacts) {
                mHasContacts = true;
                checkIMPrepared();
            }
        }
        return true;
    }
}
