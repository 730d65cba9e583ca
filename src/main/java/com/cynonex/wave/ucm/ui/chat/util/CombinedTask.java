/*
 * Loads one avatar image by URL at a requested width and height through GlideHelper, and reports
 * the bitmap to a callback along with the task's cacheKey and index. Those two values play no part
 * in loading; they only let the receiver match each result to its request. Tasks are built with
 * Builder. A failed load is re-issued while retries remain, and only after that is the failure
 * callback invoked.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class CombinedTask {
    public static final String TAG = "CombinedTask";

    Context context;

    String cacheKey, avatarURL;

    /**
     * index is echoed back in both callbacks; width and height are the requested target size.
     */
    int width, height, index;

    /**
     * Remaining retry attempts; it defaults to 0 (no retries) and is decremented once per
     * re-issued load.
     */
    int retry;

    OnCombinedBitmapCallback combinedBitmapCallback;
    OnFailedBitmapCallback failedBitmapCallback;

    public CombinedTask(Builder builder) {
        this.context = builder.context;
        this.cacheKey = builder.cacheKey;
        this.avatarURL = builder.avatarURL;
        this.width = builder.width;
        this.height = builder.height;
        this.index = builder.index;
        this.retry = builder.retry;
        this.combinedBitmapCallback = builder.combinedBitmapCallback;
        this.failedBitmapCallback = builder.failedBitmapCallback;
    }

    public void execute() {
        GlideHelper.getInstance().loadBitmap(context, avatarURL, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // With no success callback set, a loaded bitmap is silently dropped.
                if (combinedBitmapCallback != null) {
                    combinedBitmapCallback.onCombined(cacheKey, index, resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                L.d(TAG, "onLoadFailed: ");
                // The failure callback fires only once retries run out. With retry 2 and failures
                // reported after retry() returns, the count goes 2→1→0, so the task loads at most
                // three times and then calls onFailed.
                if (isRetryEnabled()) {
                    retry();
                } else {
                    if (failedBitmapCallback != null) {
                        failedBitmapCallback.onFailed(cacheKey, index);
                    }
                }
            }
        }, width, height);
    }

    private boolean isRetryEnabled() {
        L.d_debug(TAG, "isRetryEnabled: %d", retry);
        return retry > 0;
    }

    private void retry() {
        if (retry > 0) {
            execute();
            // The count is lowered only after the new load has been issued.
            retry--;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Unset fields keep Java defaults: null references and zero for index, size and retry.
     */
    public static class Builder {
        Context context;
        String cacheKey;
        String avatarURL;
        int index;
        int width, height;
        int retry;

        OnCombinedBitmapCallback combinedBitmapCallback;
        OnFailedBitmapCallback failedBitmapCallback;
        
        public Builder() {
        }

        public Builder with(Context context) {
            this.context = context;

            return this;
        }

        public Builder cacheKey(String key) {
            this.cacheKey = key;

            return this;
        }

        public Builder avatarURL(String url) {
            this.avatarURL = url;

            return this;
        }

        public Builder index(int index) {
            this.index = index;

            return this;
        }

        public Builder width(int width) {
            this.width = width;

            return this;
        }

        public Builder height(int height) {
            this.height = height;

            return this;
        }

        public Builder retry(int count) {
            this.retry = count;

            return this;
        }

        public Builder combinedBitmapCallback(OnCombinedBitmapCallback combinedBitmapCallback) {
            this.combinedBitmapCallback = combinedBitmapCallback;

            return this;
        }

        public Builder failedCallback(OnFailedBitmapCallback failedCallback) {
            this.failedBitmapCallback = failedCallback;

            return this;
        }

        /**
         * build() copies the fields as they are, with no validation.
         */
        public CombinedTask build() {
            return new CombinedTask(this);
        }
    }

    /**
     * Receives the loaded bitmap together with the task's key and index.
     */
    public interface OnCombinedBitmapCallback {
        void onCombined(String key, int index, Bitmap bitmap);
    }

    /**
     * Receives the key and index of a task whose loads all failed.
     */
    public interface OnFailedBitmapCallback {
        void onFailed(String key, int index);
    }
}
