/*
 * Wraps Glide requests for the chat screens: bitmaps delivered to custom targets, and
 * circle-cropped avatars loaded into ImageViews with a fixed placeholder, all using
 * DiskCacheStrategy.ALL. One instance is created on the first getInstance call and reused
 * afterwards, and it also keeps the timestamp that throttles disk-cache clearing.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cynonex.base.BaseAbstractRequestListenerImpl;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.bean.ChatUrl;
import com.cynonex.wave.ucm.ui.chat.util.glide.phoneaccountavatar.PhoneAccountAvatarModel;

public class GlideHelper {
    public static final String TAG = "GlideHelper";
    static GlideHelper instance;

    private GlideHelper() {

    }

    public static GlideHelper getInstance() {
        if (instance == null) {
            instance = new GlideHelper();
        }
        return instance;
    }

    /**
     * Resizes to w by h, then center-crops; the path is wrapped in ChatUrl before loading.
     */
    public void loadBitmap(final Context context, String path, SimpleTarget<Bitmap> simpleTarget, int w, int h) {
        Glide.with(context).asBitmap()
                .override(w, h)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(
                        new RequestOptions().transform(
                                new CenterCrop()
                        )
                )
                .listener(new BaseAbstractRequestListenerImpl<Bitmap>(context))
                .load(new ChatUrl(path))
                .into(simpleTarget);
    }

    public void loadCircleBitmap(final Context context, String path, SimpleTarget<Bitmap> simpleTarget, int w, int h) {
        Glide.with(context).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(
                        new RequestOptions().transform(
                                new CircleCrop()
                        )
                )
                .listener(new BaseAbstractRequestListenerImpl<Bitmap>(context))
                .load(new ChatUrl(path))
                .into(simpleTarget);
    }

    /**
     * 加载圆形头像
     */
    public void loadImage(ImageView imageView, String url, int defaultImage, int defaultErrorImage, BaseAbstractRequestListenerImpl<Drawable> simpleTarget) {
        // A null result means the view belongs to a destroyed activity or has no context, and the
        // request is skipped entirely.
        Context targetContext = getImageViewContext(imageView.getContext());
        if (targetContext == null) {
            return;
        }

        // Glide is bound to the application context returned above, so the request is not tied to
        // an activity lifecycle.
        RequestManager with = Glide.with(targetContext);
        RequestBuilder<Drawable> requestBuilder = with
                .load(new ChatUrl(url))
                .placeholder(R.drawable.chat_user_avatar_default_background);
        requestBuilder
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(
                        new RequestOptions().transform(
                                new CircleCrop()
                        )
                )
                .listener(simpleTarget)
                .into(imageView);
    }

    /**
     * Returns the application context for a live Activity (FragmentActivity included) or any other
     * context, and null for a destroyed Activity or null input; a wrapper around an activity is
     * not itself an Activity and takes the else branch.
     */
    public Context getImageViewContext(Context imageViewContext) {
        if (imageViewContext == null) {
            return null;
        }

        Context targetContext;
        if (imageViewContext instanceof FragmentActivity || imageViewContext instanceof Activity) {
            Activity activity = (Activity) imageViewContext;
            if (!activity.isDestroyed()) {
                targetContext = activity.getApplicationContext();
            } else {
                targetContext = null;
            }
        } else {
            targetContext = imageViewContext.getApplicationContext();
        }
        return targetContext;
    }

    /**
     * 加载圆形头像
     */
    public void loadImage(ImageView imageView, PhoneAccountAvatarModel phoneAccountAvatarModel, int w, int h, BaseAbstractRequestListenerImpl<Drawable> simpleTarget) {
        // Unlike the URL overload, this uses the view's own context directly and loads the model's
        // path without ChatUrl.
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView.getContext())
                .load(phoneAccountAvatarModel.getPath())
                .placeholder(R.drawable.chat_user_avatar_default_background);
        requestBuilder
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(
                        new RequestOptions().transform(
                                new CircleCrop()
                        )
                )
                .listener(simpleTarget)
                .into(imageView);
    }

    /**
     * 圆形裁剪显示联系人头像
     *
     * @param imageView 图片控件
     * @param path      图片路径
     */
    public void loadContactAvatar(ImageView imageView, String path) {
        // Loads a plain path with the contact placeholder; the listener is built from the view's
        // context.
        Glide.with(imageView.getContext())
                .load(path)
                .placeholder(R.drawable.contacts_detail_user)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(
                        new RequestOptions().transform(
                                new CircleCrop()
                        )
                )
                .listener(new BaseAbstractRequestListenerImpl<Drawable>(imageView.getContext()))
                .into(imageView);
    }

    /**
     * Time of the last accepted clear, in elapsedRealtime milliseconds; starting at 0 lets the
     * first call through.
     */
    private long mLastClearCacheTime = 0L;
    /**
     * Serializes clears that run on background threads.
     */
    private final Object mLock = new Object();

    /**
     * Accepts at most one clear per 60 seconds; calls inside that window are dropped, not queued.
     * The timestamp is set before the work starts, so a call during a slow clear is dropped too.
     * Glide's clearDiskCache must not run on the main thread, hence the ThreadManager task.
     */
    public void clearDiskCache(Context context) {
        long time = SystemClock.elapsedRealtime();
        if (time - mLastClearCacheTime < (60 * 1000)) {
            return;
        }
        mLastClearCacheTime = time;

        IMLog.i(TAG, "clearDiskCache");
        ThreadManager.execute(() -> {
            synchronized (mLock) {
                Glide.get(context).clearDiskCache();
            }
        });
    }
}
