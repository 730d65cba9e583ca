/*
 * Full-screen activity that shows a user's avatar in a zoomable GestureImageView and can save it
 * to the gallery. The avatar URL is built from the chat account's server info plus the userId and
 * timestamp passed to toAvatar; with no userId it uses the signed-in user. A loading dialog is
 * scheduled one second after start, and dismissLoading cancels it once Glide succeeds or fails, so
 * fast loads never show it. Saving downloads the file on a background thread and reports back
 * through the main-thread handler, which shows a toast and asks the media scanner to index the
 * copy.
 */
package com.cynonex.wave.ucm.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cynonex.chat.bean.ChatUrl;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.util.FileUtil;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.BaseActivity;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;

import java.io.File;

import okhttp3.HttpUrl;

public class UploadAndSelectAvatar extends BaseActivity {

  private static final String TAG = UploadAndSelectAvatar.class.getSimpleName();
  /**
   * Handler code for the delayed loading dialog; codes 0 and 1 report a successful or failed save.
   */
  private static final int SHOW_LOADING = 1002;
  private long userId;
  private long timestamp;
  private UCMLoading loading;
  /**
   * Bound to the main looper, so messages sent from the save thread can touch views and show
   * toasts.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void dispatchMessage(Message msg) {
      super.dispatchMessage(msg);
      Object obj = msg.obj;
      switch (msg.what) {
        case 0:
          File file = (File) obj;
          Toast.makeText(getApplicationContext(),
              getResources().getString(R.string.chat_save_image_to_dcim), 0).show();
          // Tells the media scanner about the saved file so it appears in the gallery.
          Intent intentBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
          Uri uri = Uri.fromFile(file);
          intentBroadcast.setData(uri);
          sendBroadcast(intentBroadcast);
          break;
        case 1:
          dismissLoading();
          Toast.makeText(getApplicationContext(), R.string.sava_fail, 0).show();
          break;
        case SHOW_LOADING:
          if (loading == null) {
            // Cancelling the loading dialog leaves the activity, just as the close button does.
            loading = new UCMLoading(UploadAndSelectAvatar.this, dialog -> {
              onBackPressed();
            });
          }
          // Shows the dialog only if it is still hidden and the activity is not closing or
          // destroyed.
          if (!loading.isShowing() && !UploadAndSelectAvatar.this.isFinishing()
              && !UploadAndSelectAvatar.this.isDestroyed()) {
            loading.show();
          }
          break;
      }
    }
  };

  public static void toAvatar(Context context, Long userId, long timestamp) {
    Intent intent = new Intent(context, UploadAndSelectAvatar.class);
    intent.putExtra("userId", userId);
    intent.putExtra("timestamp", timestamp);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.avatar_image_activity);
    onIntent(getIntent());
    setSpace(true);

    // A userId of 0, the default when the extra is missing, means the signed-in user. Their id
    // comes from IMSDK and the timestamp from the cached own account, replacing the -1 default.
    if (userId == 0) {
      IMSDK imsdk = IMSDK.instance(this);
      userId = imsdk.getUserId(ChatManager.newInstance().getChatAccount());
      timestamp = ContactCache.newCache().getMeAccount().getIconTimestamp();
    }
    // Delayed by 1000 ms; dismissLoading removes this message, so the dialog appears only when
    // loading takes longer than a second.
    mHandler.sendEmptyMessageDelayed(SHOW_LOADING, 1000);
    findViewById(R.id.close_iv).setOnClickListener(view -> {
      onBackPressed();
    });
    findViewById(R.id.image_detail_save).setOnClickListener(v -> saveFile());
    loadAvatar(findViewById(R.id.image_view));
  }

  private void onIntent(Intent intent) {
    userId = intent.getLongExtra("userId", 0);
    // -1 marks a missing timestamp; onCreate replaces it only when userId is missing too.
    timestamp = intent.getLongExtra("timestamp", -1);
  }

  private void saveFile() {
    // Runs off the main thread because Glide's submit().get() blocks until the file has
    // downloaded.
    ThreadManager.execute(() -> {
      ChatUrl url = getAvatarUrl();
      if (url == null) {
        sendFailedMessage();
        return;
      }

      File srcFile = null;
      try {
        // Fetches the image at its original size; any exception leaves srcFile null, and that is
        // reported as a failure.
        srcFile = Glide.with(this).asFile().load(url)
            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (srcFile == null || !srcFile.isFile()) {
        sendFailedMessage();
        return;
      }
      // Every save targets DCIM/Camera/avatar.jpg on external storage, so each save uses the same
      // path.
      String filePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
      String fileName = "avatar.jpg";
      File destFile = new File(filePath, fileName);
      // Creates the Camera folder when it is absent.
      destFile.getParentFile().mkdirs();
      if (FileUtil.copyFile(srcFile, destFile)) {
        sendSuccessMessage(destFile);
      } else {
        sendFailedMessage();
      }
    });
  }

  private void sendSuccessMessage(File destFile) {
    Message message = mHandler.obtainMessage();
    message.obj = destFile;
    message.what = 0;
    mHandler.sendMessage(message);
  }

  private void sendFailedMessage() {
    Message message = mHandler.obtainMessage();
    message.what = 1;
    mHandler.sendMessage(message);
  }

  private void loadAvatar(GestureImageView view) {
    view.getController().getSettings()
        //最大缩放倍数
        .setMaxZoom(10)
        //双击方法缩放倍数 设置为负数会采用双击两倍缩放
        .setDoubleTapZoom(-1)
        //平移控制
        .setPanEnabled(true)
        // 缩放控制
        .setZoomEnabled(true)
        //双击控制 设置为true 支持双击缩放;对应上面的双击缩放参数
        .setDoubleTapEnabled(true)
        //旋转控制
        .setRotationEnabled(false)
        //是否限制旋转角度
        .setRestrictRotation(false)
        .setOverscrollDistance(0, 0)
        // 回弹距离 2f
        .setOverzoomFactor(2f)
        //设置是缩放类型 宽度或者高度充满显示;
        .setFillViewport(true)
        //设置图片初始显示 Fit.INSIDE 全图显示或者Fit.OUTSIDE 充满屏幕
        .setFitMethod(Settings.Fit.INSIDE)
        .setGravity(Gravity.CENTER);

    // With no server info nothing can load, so the pending spinner is cancelled and an error is
    // shown.
    ChatUrl url = getAvatarUrl();
    if (url == null) {
      dismissLoading();
      ErrorCode.error(this);
      return;
    }

    // DiskCacheStrategy.ALL keeps both the downloaded data and the decoded image in Glide's disk
    // cache.
    RequestBuilder<Drawable> requestBuilder = Glide.with(this)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.ALL);
    requestBuilder.listener(new RequestListener<Drawable>() {
      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        dismissLoading();
        ErrorCode.error(UploadAndSelectAvatar.this);
        // Returning false leaves Glide's own handling of the target in place after the spinner is
        // cancelled.
        return false;
      }

      @Override
      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        dismissLoading();
        return false;
      }
    }).into(view);
  }

  private ChatUrl getAvatarUrl() {
    IMInfoEntity serverInfo = MessageManager.instance(this).getInfo(ChatManager.newInstance().getChatAccount());
    if (serverInfo == null) {
      IMLog.e(TAG, "the account has removed");
      return null;
    }

    HttpUrl.Builder builder =
        HttpUrl.parse("https://" + serverInfo.getHttpsAddr()).newBuilder();
    builder.addPathSegments("gsim/icon/download");
    builder.addQueryParameter("token", serverInfo.getToken());
    builder.addQueryParameter("userId", String.valueOf(userId));
    builder.addQueryParameter("preview", "0");
    builder.addQueryParameter("timestamp", String.valueOf(timestamp));
    return new ChatUrl(builder.build().toString());
  }

  private void dismissLoading() {
    // Removing the pending SHOW_LOADING message stops the dialog from appearing after loading has
    // already ended.
    mHandler.removeMessages(SHOW_LOADING);
    if (loading != null && loading.isShowing()) {
      loading.dismiss();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    dismissLoading();
  }
}
