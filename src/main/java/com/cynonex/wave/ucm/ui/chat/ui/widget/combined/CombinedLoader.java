/*
 * Each request starts its own Glide bitmap load, center-cropped to the cell's size. Loads finish
 * in any order, so the listener must place each result by its index. Each request gets one
 * callback, with the bitmap on success or null on failure.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.combined;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.List;

/**
 * Fetches the avatar images of a combined avatar's cells with Glide, each at its cell size, and
 * hands each one back by its cell index as it arrives; a failed fetch gives a null bitmap.
 */
public class CombinedLoader {
    private static final String TAG = "CombinedLoader";

    public interface OnCombinedLoadListener {
        void onLoaded(int index, Bitmap bitmap);
    }

    public void loadCombinedBitmap(Context context, List<CombinedRequest> requests, OnCombinedLoadListener listener) {
        // Null input starts no loads and gives no callbacks.
        if (context == null || requests == null) return;
        for (CombinedRequest request : requests) {
            // Glide needs a positive target size, so a 0×0 cell is loaded at 1×1.
            int width = Math.max(1, request.width);
            int height = Math.max(1, request.height);
            // The application context keeps these loads from being tied to an activity's or
            // fragment's lifecycle.
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(request.combined.getAvatarURL())
                    .centerCrop()
                    .into(new CustomTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            listener.onLoaded(request.index, resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            L.d(TAG, "onLoadFailed: %d", request.index);
                            listener.onLoaded(request.index, null);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }
}
