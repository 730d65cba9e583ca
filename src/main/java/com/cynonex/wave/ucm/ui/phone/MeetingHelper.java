/*
 * Builds the avatar for one meeting member. A contact found by the member's extension supplies its
 * own avatar settings. Otherwise a letter avatar is made from the member's shown name, with
 * background and text colour picked from fixed tables by that name.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.ContactResult;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;

/**
 * Helpers for showing meeting members.
 */
public class MeetingHelper {

    /**
     * A member's avatar: the contact's own when the extension is a known contact, otherwise
     * letters from the name the meeting shows, on a colour chosen by that name.
     */
    public static AvatarView.Config config(Context context, User user) {
        String extension = user.getExtension();
        if (!TextUtils.isEmpty(extension)) {
            // A null result, or one without an account, falls through to the letter avatar.
            ContactResult result = ContactCache.newCache().findContactByFilteredMap(extension, 2, true);
            UCMContactAccount account = result == null ? null : result.getAccount();
            if (account != null) {
                return ContactHelper.avatarConfig(context, account);
            }
        }
        String name = user.getDisplayText();
        if (TextUtils.isEmpty(name)) {
            // With neither a shown name nor an extension, the name is empty.
            name = TextUtils.isEmpty(extension) ? "" : extension;
        }
        // Both colours come from this one value modulo each table's length, so a name always gets
        // the same pair; with 17 and 6 backgrounds, background 5 is used.
        int unicode = ContactHelper.toUnicode(name);
        AvatarView.Config config = new AvatarView.Config();
        config.setAvatarArray(new Object[]{
                ContactHelper.avatarBackgrounds[unicode % ContactHelper.avatarBackgrounds.length],
                ActivityCompat.getColor(context, ContactHelper.avatarColors[unicode % ContactHelper.avatarColors.length]),
                ContactHelper.avatarStr(name)});
        return config;
    }
}
