/*
 * Glide request listener base that keeps a Context and returns false from both callbacks, so Glide
 * applies its normal handling of the loaded resource or the error to the target.
 */
package com.cynonex.base;

import android.content.Context;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public abstract class AbstractRequestListenerImpl<T> implements RequestListener<T> {
    public static final String TAG = "AbstractRequestListenerImpl";
    Context mContext;

    public AbstractRequestListenerImpl(Context context) {
        mContext = context;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        // A subclass returns true only when it has updated the target itself.
        return false;
    }

    @Override
    public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
