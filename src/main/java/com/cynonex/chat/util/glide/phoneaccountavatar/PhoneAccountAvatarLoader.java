/*
 * Glide model loader that turns a PhoneAccountAvatarModel into a PhoneAccountAvatarFetcher, keyed
 * by the model's text form.
 */
package com.cynonex.chat.util.glide.phoneaccountavatar;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

/**
 * the loader of phone contact
 */
public class PhoneAccountAvatarLoader implements ModelLoader<PhoneAccountAvatarModel, InputStream> {
    private final Context mContext;

    public PhoneAccountAvatarLoader(Context context) {
        this.mContext = context;
    }

    @Override
    public LoadData<InputStream> buildLoadData(PhoneAccountAvatarModel model, int width,
                                               int height, Options options) {
        // The cache key is model.toString(), so models with equal uri and photoId share cached
        // results. Changing either field produces a new key.
        return new LoadData<>(new ObjectKey(model.toString()),
                new PhoneAccountAvatarFetcher(mContext, model, width, height));
    }

    @Override
    public boolean handles(PhoneAccountAvatarModel model) {
        // Matches the two sources the fetcher tries. A model with photoId 0 and a null or empty
        // uri is declined, so Glide will not route it here.
        return model.getPhotoId() > 0 || !TextUtils.isEmpty(model.getUri());
    }

}
