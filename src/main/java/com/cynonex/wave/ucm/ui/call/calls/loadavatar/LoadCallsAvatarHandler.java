/*
 * Loads avatars for a list of call records on the thread that built it, taking an image only if
 * Glide already has its file cached. A MSG_LOAD_AVATAR message carries the list. For each entry
 * with a URL, it blocks on a cache-only file lookup, then decodes a circle-cropped square drawable
 * into the entry's avatar config. After the whole list is done, it posts to the main looper,
 * notifies the listener once and then drops it.
 */
package com.cynonex.wave.ucm.ui.call.calls.loadavatar;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.ui.call.calls.CallsData;
import com.cynonex.wave.ucm.ui.chat.bean.ChatUrl;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wavesdk.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class LoadCallsAvatarHandler extends Handler {

  public static final String TAG = LoadCallsAvatarHandler.class.getSimpleName();

  public static final int MSG_LOAD_AVATAR = 1;

  private LoadCallsAvatarListener mListener;

  /**
   * Binds to the constructing thread's looper, so it must be created on a thread that has already
   * called Looper.prepare, as LoadCallsAvatarThread.run does.
   */
  public LoadCallsAvatarHandler() {
    super(Looper.myLooper());
  }

  public LoadCallsAvatarListener getListener() {
    return mListener;
  }

  public void setListener(LoadCallsAvatarListener listener) {
    mListener = listener;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);

    switch (msg.what) {
      case MSG_LOAD_AVATAR:
        loadAvatar(msg);
        break;
      default:
        break;
    }
  }

  private void loadAvatar(Message msg) {

    // The sender must put a List of CallsData in obj, because the cast is unchecked.
    List<CallsData> list = (List<CallsData>) msg.obj;

    Application app = UCMConfig.instance().getAppContext();

    // This one pixel size is used as both width and height, so every decoded avatar is a square.
    int width = app.getResources().getDimensionPixelSize(R.dimen.size_36);

    for (CallsData data : list) {

      AvatarView.Config avatarConfig = data.getAvatarConfig();

      // Entries without a URL keep whatever drawable their config already has.
      if (TextUtils.isEmpty(avatarConfig.getAvatarURL())) {
        continue;
      }

      try {
        ChatUrl chatUrl = new ChatUrl(avatarConfig.getAvatarURL());

        // With onlyRetrieveFromCache, an uncached avatar makes get() throw ExecutionException
        // instead of downloading, and the catch below skips that entry.
        FutureTarget<File> fileFutureTarget = Glide.with(app)
            .asFile()
            .load(chatUrl)
            .onlyRetrieveFromCache(true)
            .submit();

        File file;
        try {
          // get() blocks the current thread, which is why this work runs on the worker looper and
          // not the main thread.
          file = fileFutureTarget.get();
        } finally {
          // Clearing in finally releases the target even when get() throws.
          Glide.with(app).clear(fileFutureTarget);
        }

        if (file == null) {
          continue;
        }

        // A second blocking request decodes the cached image at width by width with a circle crop.
        // DiskCacheStrategy.ALL keeps both the source and the transformed result on disk.
        Drawable drawable = Glide.with(app)
            .asDrawable()
            .load(chatUrl)
            .override(width, width)
            .apply(new RequestOptions().transform(new CircleCrop()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .submit()
            .get();

        avatarConfig.setDrawable(drawable);

      } catch (ExecutionException | InterruptedException e) {
        // A failure on one entry is only printed, and the loop goes on with the rest.
        e.printStackTrace();
      }

    }

    // The listener runs on the main thread, once per message, even if no avatar was loaded.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(this::onAvatarLoaded);
  }

  private void onAvatarLoaded() {
    if (mListener != null) {
      mListener.onAvatarLoaded();

      // Cleared after one call, so each later batch needs setListener again before it can notify
      // anyone.
      mListener = null;
    }
  }
}
