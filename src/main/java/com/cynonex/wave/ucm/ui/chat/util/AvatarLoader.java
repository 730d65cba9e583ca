/*
 * Loads an avatar either into an ImageView or as a circle-cropped Bitmap, reports the result to an
 * OnAvatarLoadCallback and records failed URLs in AvatarUtil's failed cache. Each loadAvatar call
 * stores its callback, its config and a resolved application context in instance fields. The Glide
 * listeners read those fields when the load completes, so a loader reports whatever the most
 * recent call stored; one instance per request keeps each result matched to its config. Both paths
 * stop without a callback when the context belongs to a destroyed Activity.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.cynonex.base.BaseAbstractRequestListenerImpl;
import com.cynonex.wave.ucm.ui.chat.bean.ChatUrl;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;

public class AvatarLoader {
    AvatarView.Config mConfig;
    Context mContext;
    OnAvatarLoadCallback mCallback;

    public interface OnAvatarLoadCallback {
        void onSuccess(AvatarView.Config config, Bitmap bitmap);
        void onFailed(AvatarView.Config config);
    }

    /**
     * No-op implementation so callers can override only the outcome they need.
     */
    public static abstract class OnBaseAvatarLoadCallback implements OnAvatarLoadCallback {
        @Override
        public void onSuccess(AvatarView.Config config, Bitmap bitmap) {
        }

        @Override
        public void onFailed(AvatarView.Config config) {
        }
    }

    /**
     * Shows the config's ready-made drawable directly when there is one. Otherwise it hands the
     * URL to GlideHelper, and on failure it marks the URL as failed in AvatarUtil and calls
     * onFailed. This path never calls onSuccess.
     */
    public void loadAvatar(ImageView imageView, final AvatarView.Config config, int w, int h, OnAvatarLoadCallback callback) {
        mCallback = callback;
        mConfig = config;
        mContext = getImageViewContext(imageView.getContext());
        // Null means the ImageView's context is a destroyed Activity, so no load is started and no
        // callback runs.
        if (mContext == null) {
            return;
        }
        if (config.getDrawable() != null) {
            imageView.setImageDrawable(config.getDrawable());
        } else {
            GlideHelper.getInstance().loadImage(imageView, config.getAvatarURL(), w, h,
                    new BaseAbstractRequestListenerImpl<Drawable>(mContext) {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Reads the instance fields, so the URL recorded is the one from the
                            // latest loadAvatar call on this loader.
                            AvatarUtil.addFailedCache(AvatarLoader.this.mContext, AvatarLoader.this.mConfig.getAvatarURL());
                            if (AvatarLoader.this.mCallback != null)
                                AvatarLoader.this.mCallback.onFailed(AvatarLoader.this.mConfig);
                            return super.onLoadFailed(e, model, target, isFirstResource);
                        }
                    });
        }
    }


    /**
     * Decodes the avatar URL into a w by h bitmap, crops it to a circle and delivers it through
     * onSuccess. A success clears the URL from AvatarUtil's failed cache, while a failure only
     * calls onFailed and does not add the URL.
     */
    public void loadAvatar(Context context, AvatarView.Config config, int w, int h, OnAvatarLoadCallback callback) {
        mCallback = callback;
        mConfig = config;
        mContext = getImageViewContext(context);
        if (mContext == null) {
            return;
        }
        // The request is built on the caller's context, not on the application context kept in
        // mContext. DiskCacheStrategy.ALL keeps both the fetched data and the transformed result
        // on disk.
        Glide.with(context).asBitmap().load(new ChatUrl(config.getAvatarURL()))
                .override(w, h)
                .diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().transform(new CircleCrop())).listener(new BaseAbstractRequestListenerImpl<Bitmap>(context)).into(new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                AvatarUtil.removeFailedCache(mContext, mConfig.getAvatarURL());
                if (mCallback != null)
                    mCallback.onSuccess(mConfig, resource);
            }

            // The bitmap is handed to the callback rather than held here, so there is nothing to
            // release when Glide clears the target.
            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (mCallback != null)
                    mCallback.onFailed(mConfig);
            }
        });
    }

    /**
     * Returns the application context, or null for a destroyed Activity so that callers can skip
     * the load. A context that is not an Activity is converted without any check.
     */
    public Context getImageViewContext(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() ? activity.getApplicationContext() : null;
        }
        return context.getApplicationContext();

    }
}
