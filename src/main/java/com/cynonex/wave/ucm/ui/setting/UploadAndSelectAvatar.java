/*
 * Full-screen viewer for a user's avatar that can also save the image to the camera folder. The
 * user id and icon timestamp come from intent extras, or, when the id extra is missing, from the
 * current chat account and the cached own account. Both display and save build the same download
 * URL from the IM server info. Display loads through Glide, while save fetches the original file
 * on a ThreadManager worker and copies it. The worker posts result messages to a main-looper
 * Handler. That Handler also shows a loading dialog one second after creation, unless a load
 * result, a save failure or a back press cancels it first.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.chat.bean.ChatUrl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;

import java.io.File;

import okhttp3.HttpUrl;

@Deprecated
public class UploadAndSelectAvatar extends BaseActivity {
    private static final String TAG = "UploadAndSelectAvatar";

    /**
     * Message codes for the main-thread handler; SHOW_LOADING uses a separate value so it never
     * collides with the two save results.
     */
    public static final int MSG_SAVE_IMAGE_SUCCESS = 0;
    public static final int MSG_SAVE_IMAGE_FAIL = 1;


    private static final int SHOW_LOADING = 1002;

    private long userId;

    private long timestamp;

    private UCMLoading loading;

    public static void startActivity(Context context, Long userId, long timestamp) {
        Intent intent = new Intent(context, UploadAndSelectAvatar.class);
        intent.putExtra("userId", userId);
        intent.putExtra("timestamp", timestamp);
        context.startActivity(intent);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, UploadAndSelectAvatar.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_image_activity);

        onIntent(getIntent());
        setSpace(true);

        // A zero id means no "userId" extra was given, so the viewer shows the current account's
        // own avatar and its cached icon timestamp.
        if (userId == 0) {
            userId = IMSDK.instance(this).getUserId(ChatManager.newInstance().getChatAccount());
            timestamp = ContactCache.newCache().getMeAccount().getIconTimestamp();
        }
        // The loading dialog appears only if nothing calls dismissLoading within one second, so
        // fast loads never flash it.
        mHandler.sendEmptyMessageDelayed(SHOW_LOADING, 1000);
        ((ImageView) findViewById(R.id.close_iv)).setOnClickListener(v -> onBackPressed());
        ((ImageView) findViewById(R.id.download_button)).setOnClickListener(v -> saveFile());
        loadAvatar(findViewById(R.id.iv_avatar));
    }

    private void onIntent(Intent intent) {
        userId = intent.getLongExtra("userId", 0);
        // A missing timestamp is sent as -1 in the URL, unless the fallback in onCreate replaces
        // it.
        timestamp = intent.getLongExtra("timestamp", -1);
    }

    /**
     * Loading or failing to load dismisses the loading dialog; with no server info for the account
     * an error is shown instead.
     */
    private void loadAvatar(ImageView view) {
        ChatUrl avatarUrl = getAvatarUrl();
        if (avatarUrl == null) {
            dismissLoading();
            ErrorCode.error(this);
            return;
        }
        Glide.with(this).load(avatarUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                dismissLoading();
                ErrorCode.error(UploadAndSelectAvatar.this);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                dismissLoading();
                return false;
            }
        }).into(view);
    }

    private void saveFile() {
        // Glide's submit().get() blocks, so the download and copy run on a worker thread and
        // report back only through mHandler.
        ThreadManager.execute(() -> {
            ChatUrl avatarUrl = getAvatarUrl();
            if (avatarUrl == null) {
                sendFailedMessage();
                return;
            }
            File srcFile = null;
            try {
                srcFile = Glide.with(this)
                        .asFile()
                        .load(avatarUrl)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
            } catch (Exception e) {
                // Any download failure leaves srcFile null, and the check below turns that into a
                // failure message.
                e.printStackTrace();
            }

            if (srcFile == null || !srcFile.isFile()) {
                sendFailedMessage();
                return;
            }

            // Saves to DCIM/Camera under external storage with the same file name, avatar.jpg, on
            // every save.
            String filePath = Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_DCIM + File.separator + "Camera";
            File targetFilePath = new File(filePath, "avatar.jpg");
            // Creates the Camera folder if it does not exist yet, before the copy.
            targetFilePath.getParentFile().mkdirs();
            if (FileUtil.copyFile(srcFile, targetFilePath)) {
                sendSuccessMessage(targetFilePath);
            } else {
                sendFailedMessage();
            }
        });
    }

    private void sendSuccessMessage(File targetFilePath) {
        Message msg = mHandler.obtainMessage();
        msg.obj = targetFilePath;
        msg.what = MSG_SAVE_IMAGE_SUCCESS;
        mHandler.sendMessage(msg);
    }

    private void sendFailedMessage() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_SAVE_IMAGE_FAIL;
        mHandler.sendMessage(msg);
    }

    private ChatUrl getAvatarUrl() {
        IMInfoEntity info = MessageManager.instance(this).getInfo(ChatManager.newInstance().getChatAccount());

        if (info == null) {
            IMLog.e(TAG, "the account has removed");
            return null;
        }

        HttpUrl parse = HttpUrl.parse("https://" + info.getHttpsAddr());
        HttpUrl url = parse.newBuilder()
                .addPathSegments("gsim/icon/download")
                .addQueryParameter("token", info.getToken())
                .addQueryParameter("userId", String.valueOf(userId))
                .addQueryParameter("preview", "0")
                .addQueryParameter("timestamp", String.valueOf(timestamp))
                .build();
        return new ChatUrl(url.toString());
    }

    /**
     * Bound to the main looper, so messages from the save worker touch views and toasts on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            switch (msg.what) {
                case MSG_SAVE_IMAGE_SUCCESS: {
                    File targetFilePath = (File) msg.obj;
                    // Success does not dismiss the loading dialog; only the load, failure and back
                    // paths do.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.chat_save_image_to_dcim), Toast.LENGTH_SHORT).show();
                    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri fileContentUri = Uri.fromFile(targetFilePath);
                    scannerIntent.setData(fileContentUri);
                    // Asks the media scanner to index the new file so it appears in gallery apps.
                    sendBroadcast(scannerIntent);
                    break;
                }

                case MSG_SAVE_IMAGE_FAIL: {
                    dismissLoading();
                    Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
                    break;
                }
                case SHOW_LOADING:
                    if (loading == null) {
                        loading = new UCMLoading(UploadAndSelectAvatar.this,
                                dialog -> UploadAndSelectAvatar.this.onBackPressed());
                    }
                    // Shows the dialog only while the activity is still alive; showing a dialog
                    // for a finishing or destroyed activity can throw.
                    if (!loading.isShowing() && !isFinishing() && !isDestroyed())
                        loading.show();
                    break;
            }
        }
    };


    private void dismissLoading() {
        // Removing the pending SHOW_LOADING message stops a dialog from appearing after the work
        // it covers has already finished.
        mHandler.removeMessages(SHOW_LOADING);
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Dismisses the loading dialog after starting the back navigation, so the dialog does not
        // outlive the activity.
        super.onBackPressed();
        dismissLoading();
    }

}
