/*
 * Imports an end-to-end encryption key bundle into the IM SDK, and resets the key registration,
 * for the activity passed to init. init must run first: it keeps a weak reference to the activity,
 * creates a main-looper handler and registers a launcher that posts the scanner's result text as a
 * QR-code message. A bundle comes either from the scanner or from a picked file. A picked file is
 * copied into the external cache on a worker thread, checked against its source by MD5, read back
 * as text and posted. On the main thread handleMessage sends both paths into extractBundle, which
 * checks the key, server and user before showing a detail dialog whose confirm calls onE2eeImport.
 */
package com.cynonex.wave.ucm.ui.setting.e2ee;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.filetask.util.MD5Util;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.CloseableUtils;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.welcome.scan.MipcaCaptureActivity;
import com.cynonex.wavesdk.R;
import com.garnelio.common.ThreadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class E2eeComponent implements E2eeBundleDetailDialog.OnE2eeImportClickListener, E2eeBundleImportDialog.OnE2eeDialogInterface {

    public static final String TAG = "E2eeComponent";
    public static final String E2EE_ABOUT = "https://docs.example/results-page/?" +
            "wd_asp=1&asp_s=end%20to%20end%20encryption%20chat&exact=true&category=UCM6300%20Ecosystem";
    public static final String E2EE_HISTORY_ABOUT = "https://docs.example/results-page/?" +
            "wd_asp=1&asp_s=previous%20secret%20key&exact=true&category=UCM6300%20Ecosystem";
    public static final String E2EE_SYNC_ABOUT = "https://docs.example/results-page/?" +
            "wd_asp=1&asp_s=sync%20secret%20key&exact=true&category=UCM6300%20Ecosystem";

    /**
     * Registered in init. Both scan methods start the scanner through it, and its callback turns
     * the returned "result" extra into a MESSAGE_QR_CODE message. onDestroy unregisters it.
     */
    private ActivityResultLauncher<Intent> mLauncher;
    /**
     * Main-looper handler that carries results from worker threads and from the scanner callback
     * back to handleMessage, so dialogs and toasts are shown on the UI thread.
     */
    private E2EETaskHandler mHandler;
    /**
     * Kept in a field so the reset dialog's own button handlers can dismiss it.
     */
    private DefaultDialog mRestDialog;

    /**
     * MESSAGE_QR_CODE and MESSAGE_READ_SECRET_FILE_SUCCESSFUL carry bundle text in obj, and
     * MESSAGE_SUCCESSFUL carries a cached file path. handleMessage reads no payload for the other
     * codes.
     */
    private static final int MESSAGE_FAILED = 0;
    private static final int MESSAGE_SUCCESSFUL = 1;
    private static final int MESSAGE_QR_CODE = 3;
    private static final int MESSAGE_NOT_SECRET_FILE = 4;
    private static final int MESSAGE_READ_SECRET_FILE_SUCCESSFUL = 5;

    /**
     * Size limit in bytes for a picked key file: 1024 * 10 = 10240. A stream that reports 10240 or
     * more available bytes is rejected as not a key file.
     */
    private static final long maxSize = 1024 * 10;

    /**
     * Held weakly so this component alone does not keep the activity reachable.
     */
    private WeakReference<AppCompatActivity> mActivity;
    /**
     * Set by synchronizeE2eeSecret and invoked at the end of every onE2eeImport call, whatever the
     * import's return code.
     */
    private OnSecretSynchronizeCallback mOnSecretSynchronizeCallback;

    public E2eeComponent() {

    }

    /**
     * Must be called while AndroidX still allows registerForActivityResult, which is before the
     * activity is started. The other public methods read the fields set here.
     */
    public void init(AppCompatActivity activity) {
        mHandler = new E2EETaskHandler(this);
        mActivity = new WeakReference<>(activity);
        mLauncher = mActivity.get().registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A result with no Intent is ignored. A missing "result" extra is still
                    // posted, so extractBundle receives null.
                    if (null != result) {
                        L.d(TAG, "result: " + result);
                        Intent data = result.getData();
                        if (null == data) return;
                        String content = data.getStringExtra("result");
                        L.d(TAG, "result data length: %d", content == null ? 0 : content.length());
                        // Posting through mHandler sends the scanned text into the same
                        // handleMessage switch that picked files reach.
                        Message message = Message.obtain(mHandler);
                        message.what = MESSAGE_QR_CODE;
                        message.obj = content;
                        message.sendToTarget();
                    }

                });
    }

    /**
     * Stores the callback for onE2eeImport and opens the source-choice dialog. Its onClick opens
     * the file picker for position 1 and the camera scanner for position 2.
     */
    public void synchronizeE2eeSecret(OnSecretSynchronizeCallback callback) {
        mOnSecretSynchronizeCallback = callback;
        E2eeBundleImportDialog dialog = E2eeBundleImportDialog.newInstance();
        dialog.setOnE2eeDialogInterface(this);
        dialog.show(mActivity.get().getSupportFragmentManager(), TAG);
    }


    public void checkCameraAndScanQrCode() {
        // When hasCameraPermission returns true the scan starts right away below. Otherwise the
        // lambda starts it once it is called with a non-empty granted list.
        boolean hasPermission = PermissionManage.instance().hasCameraPermission(mActivity.get(),
                grantedList -> {
                    if (grantedList.size() > 0) {
                        scanSecretQrCode();
                    }
                });
        L.d(TAG, "checkCameraAndScanQrCode: %b", hasPermission);
        if (hasPermission) {
            scanSecretQrCode();
        }
    }

    public void scanSecretQrCode() {
        Intent intent = new Intent(mActivity.get(), MipcaCaptureActivity.class);
        // The "e2ee" flag and the hint text are extras for the scanner activity. scanAllQrCode
        // sends "isScanAll" instead, with no hint.
        intent.putExtra("e2ee", true);
        intent.putExtra("hintText", getScanHintText());
        mLauncher.launch(intent);
    }

    public void scanAllQrCode() {
        Intent intent = new Intent(mActivity.get(), MipcaCaptureActivity.class);
        intent.putExtra("isScanAll", true);
        mLauncher.launch(intent);
    }

    private CharSequence getScanHintText() {
        // Shows the history hint when ChatHelper.enableE2eeSecret(activity, 0) is true and the
        // newest-key hint otherwise. onE2eeImport uses the same test to choose its toast.
        return ChatHelper.enableE2eeSecret(mActivity.get(), 0) ? mActivity.get().getString(R.string.chat_e2ee_scan_qr_code_hint_history) :
                mActivity.get().getString(R.string.chat_e2ee_scan_qr_code_hint_newest);
    }

    private void chooseSecretFile() {
        // From API 34 the picker opens without checking external storage permission. Below that,
        // it follows the same open-now-or-on-grant pattern as the camera check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            FileUtil.chooseFileFromCache(mActivity.get(), FileUtil.CHOOSE_E2EE_SECRET_CODE);
        } else {
            boolean hasStorage =
                    PermissionManage.instance().hasExternalPermission(mActivity.get(),
                            grantedList -> {
                                if (grantedList.size() > 0) {
                                    FileUtil.chooseFileFromCache(mActivity.get(), FileUtil.CHOOSE_E2EE_SECRET_CODE);
                                }
                            });
            if (hasStorage) {
                FileUtil.chooseFileFromCache(mActivity.get(), FileUtil.CHOOSE_E2EE_SECRET_CODE);
            }
        }
    }

    /**
     * Handles the result of the secret file picker.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity has to forward its results here. Only CHOOSE_E2EE_SECRET_CODE with
        // RESULT_OK is handled; other request codes and cancelled picks do nothing.
        switch (requestCode) {
            case FileUtil.CHOOSE_E2EE_SECRET_CODE:
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    filePath(mActivity.get(), data);
                }
                break;
        }
    }

    /**
     * Runs on a worker thread. It rejects oversized streams and copies the picked document into a
     * timestamped file under the external cache "temp" folder. It posts the copy's path only when
     * its MD5 matches the source, and any exception posts MESSAGE_FAILED.
     */
    private void filePath(Context context, Intent data) {
        if (null == data) return;
        Uri uri = data.getData();
        if (null == uri) return;
        ThreadManager.execute(() -> {
            InputStream stream = null;
            try {
                stream = mActivity.get().getContentResolver().openInputStream(uri);
                // available() is the count readable without blocking, so this compares that
                // estimate with maxSize. A null stream skips the check and goes on to the copy.
                if (null != stream && stream.available() >= maxSize) {
                    mHandler.sendEmptyMessage(MESSAGE_NOT_SECRET_FILE);
                    L.d(TAG, "the secret file is too large");
                    return;
                }

                File temp = new File(context.getExternalCacheDir(), "temp");
                if (!temp.exists()) {
                    // The folder is created only when absent, and the mkdirs result is only
                    // logged.
                    L.d(TAG, "mkdirs : %b", temp.mkdirs());
                }
                // The name has one-second resolution, so two picks within the same second map to
                // the same cache file.
                File cacheFile = new File(temp, E2eeGenerate.e2eeFileName());
                FileUtil.copyUri(context, uri, cacheFile);

                // A mismatch posts MESSAGE_FAILED with an empty obj, so an unverified copy never
                // reaches extractFileBundle.
                boolean compareFileToUri = MD5Util.compareMD5(context, uri, cacheFile);
                L.d(TAG, "compare file and uri result: %b", compareFileToUri);

                Message message = Message.obtain(mHandler);
                message.what = compareFileToUri ? MESSAGE_SUCCESSFUL : MESSAGE_FAILED;
                message.obj = compareFileToUri ? cacheFile.getAbsolutePath() : "";
                message.sendToTarget();
            } catch (Exception e) {
                L.e(TAG, "filePath exception: " + e);
                e.printStackTrace();
                mHandler.sendEmptyMessage(MESSAGE_FAILED);
            } finally {
                try {
                    if (null != stream) {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * E2EETaskHandler calls this on the main looper. A cached file path is read again on a worker
     * thread and comes back as MESSAGE_READ_SECRET_FILE_SUCCESSFUL, which, like MESSAGE_QR_CODE,
     * ends in extractBundle. Failure codes only show a prompt dialog, and unknown codes are
     * ignored.
     */
    public void handleMessage(Message msg) {
        L.d(TAG, "msg what: %d", msg.what);
        switch (msg.what) {
            case MESSAGE_SUCCESSFUL:
                String path = (String) msg.obj;
                L.d_debug(TAG, "the file path: %s", path);
                File file = new File(path);
                extractFileBundle(file);
                break;
            case MESSAGE_FAILED:
                String text = mActivity.get().getString(R.string.chat_file_path_error);
                showE2eeImportPromptDialog(text);
                break;
            case MESSAGE_QR_CODE:
                extractBundle((String) msg.obj);
                break;
            case MESSAGE_READ_SECRET_FILE_SUCCESSFUL:
                extractBundle((String) msg.obj);
                break;
            case MESSAGE_NOT_SECRET_FILE:
                String promptError = mActivity.get().getString(R.string.chat_e2ee_secret_import_file_incorrect);
                showE2eeImportPromptDialog(promptError);
                break;
        }
    }

    /**
     * Checks run in this order. An empty key shows "not detected". A server id that differs from
     * ChatHelper.getImServerId, or a user id that differs from the signed-in user's, shows "not
     * match". Only a bundle that passes all three opens the detail dialog, whose import click
     * calls onE2eeImport with the same text.
     */
    private void extractBundle(String bundle) {
        L.d_debug(TAG, "thread: " + Thread.currentThread());
        L.d_debug(TAG, "bundle content length: %d", bundle == null ? 0 : bundle.length());
        E2eeImportBean certBean = ChatHelper.importE2eeKey(bundle);
        // The user id is compared as a decimal string, so an own id of 42 matches only a bundle
        // userId of exactly "42".
        long selfId = ContactCache.newCache().getMeAccount().getUserId();
        if (TextUtils.isEmpty(certBean.getE2eeKey())) {
            String text = mActivity.get().getString(R.string.chat_e2ee_secret_not_detected);
            showE2eeImportPromptDialog(text);
        } else if (!ChatHelper.getImServerId(mActivity.get()).equals(certBean.getServerId())) {
            String text = mActivity.get().getString(R.string.chat_e2ee_secret_import_not_match);
            showE2eeImportPromptDialog(text);
        } else if (!certBean.getUserId().equals(String.valueOf(selfId))) {
            String text = mActivity.get().getString(R.string.chat_e2ee_secret_import_not_match);
            showE2eeImportPromptDialog(text);
        } else {
            E2eeBundleDetailDialog dialog = E2eeBundleDetailDialog.newInstance(bundle);
            dialog.setOnE2eeImportClickListener(this);
            dialog.show(mActivity.get().getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Single-button information dialog whose button handler adds no action of its own.
     */
    private void showE2eeImportPromptDialog(CharSequence message) {
        new DefaultDialog.Builder(mActivity.get())
                .setMessage(message)
                .setSingle(true)
                .setPositiveButtonText(mActivity.get().getString(R.string.chat_i_know), (view, which) -> {
                    // do nothing
                })
                .build().show();
    }

    /**
     * Reads the cached key file on a worker thread and joins its lines without separators, so
     * lines "ab" and "cd" become "abcd". An IOException posts MESSAGE_FAILED.
     */
    private void extractFileBundle(File file) {
        ThreadManager.execute(() -> {
            FileInputStream inputStream = null;
            InputStreamReader inputStreamReader;
            BufferedReader bufferedReader = null;
            try {
                inputStream = new FileInputStream(file);
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder bundle = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    bundle.append(line);
                }
                bufferedReader.close();
                inputStreamReader.close();
                inputStream.close();
                // Marks the cached copy for deletion when the VM exits rather than deleting it
                // now.
                file.deleteOnExit();

                Message message = Message.obtain(mHandler);
                message.what = MESSAGE_READ_SECRET_FILE_SUCCESSFUL;
                message.obj = bundle.toString();
                message.sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(MESSAGE_FAILED);
            } finally {
                // Covers the exception path. On success the streams were already closed above.
                CloseableUtils.close(bufferedReader, inputStream);
            }
        });
    }

    /**
     * Parses the bundle again and passes its uuid and key to IMSDK.importBundle. Only retCode 0
     * shows a toast, history or synchronize wording by the enableE2eeSecret test, which is read
     * before the import runs. notifyE2eeSecretSync and the stored callback run whatever the return
     * code.
     */
    @Override
    public void onE2eeImport(String bundle) {
        boolean always = ChatHelper.enableE2eeSecret(mActivity.get(), 0);
        E2eeImportBean calBean = ChatHelper.importE2eeKey(bundle);
        int retCode = IMSDK.instance(mActivity.get()).importBundle(calBean.getUuid(), calBean.getE2eeKey());
        L.d(TAG, "import bundle retCode: %d", retCode);

        ChatManager.newInstance().notifyE2eeSecretSync();

        if (retCode == 0) {
            if (always) {
                Toast.makeText(mActivity.get(),
                        mActivity.get().getString(R.string.chat_e2ee_secret_add_history_success),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity.get(),
                        mActivity.get().getString(R.string.chat_e2ee_secret_synchronize_success),
                        Toast.LENGTH_SHORT).show();
            }
        }
        if (null != mOnSecretSynchronizeCallback) {
            mOnSecretSynchronizeCallback.onSecretSynchronized();
        }
    }

    /**
     * Receives the source choice from E2eeBundleImportDialog. Position 1 opens the file picker, 2
     * the camera scanner, and any other position does nothing.
     */
    @Override
    public void onClick(View view, int postion) {
        if (postion == 1) {
            chooseSecretFile();
        } else if (postion == 2) {
            checkCameraAndScanQrCode();
        }
    }


    /**
     * Shows a confirmation dialog. The highlighted reset button dismisses it and calls reset, and
     * cancel only dismisses, so callback fires only after a confirmed reset.
     */
    public void resetE2eeBundle(OnResponseCallback callback) {
        mRestDialog = new DefaultDialog.Builder(mActivity.get())
                .setMessage(mActivity.get().getString(R.string.chat_e2ee_secret_reset_dialog_title))
                .setSubMessage(mActivity.get().getString(R.string.chat_e2ee_secret_reset_dialog_message))
                .setPositiveButtonText(mActivity.get().getString(R.string.chat_e2ee_button_reset), (view, postion) -> {
                    mRestDialog.dismiss();
                    reset(callback);
                })
                .setPositiveButtonTextColor(ActivityCompat.getColor(mActivity.get(), R.color.color_F01F00))
                .setNegativeButtonText(mActivity.get().getString(R.string.chat_cancel), (view, postion) -> mRestDialog.dismiss())
                .setNegativeButtonTextColor(ActivityCompat.getColor(mActivity.get(), R.color.color_2286F0))
                .build();
        mRestDialog.show();
    }

    /**
     * Sends an "e2eeRegister" request for account 0 through IMRequest, whose request step calls
     * IMSDK.resetE2eeRegister with the current time. On a successful response, error code 0 shows
     * the reset toast and any other code a server error message. callback gets isSuccess once a
     * response arrives, and nothing is sent if the activity is gone.
     */
    private void reset(OnResponseCallback callback) {
        if (null != mActivity) {
            AppCompatActivity activity = mActivity.get();
            if (null != activity) {
                new IMRequest.Builder<BaseResponse>()
                        .with(activity)
                        .account(0)
                        .action("e2eeRegister")
                        .response(BaseResponse.class)
                        .failedMsg(activity.getString(R.string.error_im_422))
                        .showFailedToast(true)
                        .showErrorToast(true)
                        .onRequestCallback(() -> IMSDK.instance(activity).resetE2eeRegister(0, System.currentTimeMillis()))
                        .onResponseCallback((isSuccess, reason) -> {
                            if (isSuccess) {
                                BaseResponse response = reason.getResult();
                                if (response != null) {
                                    int errorCode = response.getErrorCode();
                                    if (errorCode == 0) {
                                        Toast.makeText(mActivity.get(), mActivity.get().getString(R.string.chat_e2ee_reset_toast), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mActivity.get(), ErrorCode.getServerErrorCode(mActivity.get(), errorCode), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            if (callback != null) callback.onResponseCallback(isSuccess);
                        })
                        .build()
                        .send();
            }
        }
    }

    /**
     * Unregisters the launcher created in init, so it needs init to have run.
     */
    public void onDestroy() {
        mLauncher.unregister();
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the component reachable.
     * Messages that arrive after it is collected are dropped.
     */
    private static class E2EETaskHandler extends Handler {

        WeakReference<E2eeComponent> reference;

        public E2EETaskHandler(E2eeComponent component) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(component);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (null != reference) {
                E2eeComponent component = reference.get();
                if (null != component) {
                    component.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Receives whether the reset request succeeded.
     */
    public interface OnResponseCallback {
        void onResponseCallback(boolean isSuccess);
    }


    /**
     * Notified at the end of every onE2eeImport call.
     */
    public interface OnSecretSynchronizeCallback {
        void onSecretSynchronized();
    }
}
