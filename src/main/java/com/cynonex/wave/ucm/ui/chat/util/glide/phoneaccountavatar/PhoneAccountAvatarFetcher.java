package com.cynonex.wave.ucm.ui.chat.util.glide.phoneaccountavatar;

import android.content.Context;

import java.io.File;

/**
 * Where phone contacts' photos are copied, one "contactId.jpg" each, for the avatars to load.
 */
public class PhoneAccountAvatarFetcher {

    private static final String CONTACT_AVATAR_DIR = "contact_avatar";

    public static File getContactAvatarPath(Context context) {
        return new File(context.getCacheDir(), CONTACT_AVATAR_DIR);
    }
}
