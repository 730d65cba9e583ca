/*
 * Glide factory that hands out PhoneAccountAvatarLoader instances bound to the context given at
 * construction.
 */
package com.cynonex.chat.util.glide.phoneaccountavatar;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class PhoneAvatarLoaderFactory
        implements ModelLoaderFactory<PhoneAccountAvatarModel, InputStream> {
    private final Context mContext;

    public PhoneAvatarLoaderFactory(Context context) {
        this.mContext = context;
    }

    @Override
    public ModelLoader<PhoneAccountAvatarModel, InputStream> build(
            MultiModelLoaderFactory multiFactory) {
        // Each call builds a fresh loader. multiFactory is not consulted because the loader
        // delegates to no other model loaders.
        return new PhoneAccountAvatarLoader(mContext);
    }

    /**
     * Nothing to release, since the factory keeps only the context reference.
     */
    @Override
    public void teardown() {
        // Do nothing.
    }
}
