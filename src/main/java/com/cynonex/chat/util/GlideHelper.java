/*
 * Wraps Glide requests for chat images and avatars, each caching both source and transformed data
 * on disk, and offers a disk-cache clear limited to once a minute. One instance is created lazily
 * and shared. Its lock and last-clear time serve only clearDiskCache.
 */
package com.cynonex.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cynonex.base.BaseAbstractRequestListenerImpl;
import com.cynonex.chat.bean.ChatUrl;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.util.glide.phoneaccountavatar.PhoneAccountAvatarModel;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.ThreadManager;

public class GlideHelper {
    public static final String TAG = "GlideHelper";
    static GlideHelper instance;
    private final Object mLock = new Object();
    private long mLastClearCacheTime = 0;

    private GlideHelper() {
    }

    public static GlideHelper getInstance() {
        if (instance == null) {
            instance = new GlideHelper();
        }
        return instance;
    }

    /**
     * Glide's override takes width first, so height here sets the decoded width and overWidth sets
     * the height, before the center crop.
     */
    public void loadBitmap(Context context, String url, SimpleTarget<Bitmap> simpleTarget, int height, int overWidth) {
        Glide.with(context)
                .asBitmap()
                .override(height, overWidth)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(new RequestOptions().transform(new CenterCrop()))
                .listener(new BaseAbstractRequestListenerImpl<Bitmap>(context))
                .load(new ChatUrl(url))
                .into(simpleTarget);
    }

    /**
     * Circle-cropped bitmap load at Glide's default size, with no override.
     */
    public void loadCircleBitmap(Context context, String url, SimpleTarget<Bitmap> simpleTarget, int height, int overWidth) {
        Glide.with(context)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(new RequestOptions().transform(new CircleCrop()))
                .listener(new BaseAbstractRequestListenerImpl<Bitmap>(context))
                .load(new ChatUrl(url))
                .into(simpleTarget);
    }

    /**
     * Shows the default avatar background while the circle-cropped image loads; the caller's
     * listener receives the outcome.
     */
    public void loadImage(ImageView view, String url, int height, int overWidth, BaseAbstractRequestListenerImpl<Drawable> listener) {
        Glide.with(view.getContext())
                .load(new ChatUrl(url))
                .placeholder(R.drawable.chat_user_avatar_default_background)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(new RequestOptions().transform(new CircleCrop()))
                .listener(listener)
                .into(view);
    }

    public void loadImage(ImageView view, PhoneAccountAvatarModel model, int height, int overWidth, BaseAbstractRequestListenerImpl<Drawable> listener) {
        Glide.with(view.getContext())
                .load(model)
                .placeholder(R.drawable.chat_user_avatar_default_background)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(new RequestOptions().transform(new CircleCrop()))
                .listener(listener)
                .into(view);
    }

    public void clearDiskCache(Context context) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // 一分钟内最多清理一次
        if (elapsedRealtime - mLastClearCacheTime < (1000 * 60)) {
            return;
        }
        // The stamp is set before the clear is queued, so a second call during a slow clear is
        // still rejected.
        mLastClearCacheTime = elapsedRealtime;

        IMLog.i(TAG, "clearDiskCache");
        // Glide's clearDiskCache must run off the main thread, hence the executor. The lock keeps
        // two queued clears from running at once.
        ThreadManager.execute(() -> {
            synchronized (mLock) {
                Glide.get(context).clearDiskCache();
            }
        });
    }

}
