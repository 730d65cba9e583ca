/*
 * Builds display labels and lookup keys for meeting entries taken from AssistantMeetingEntity. The
 * host label combines the contact account map in ContactCache, the local dial prefix and area from
 * HttpManager, and ChatManager's check for the current user.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.AssistantMeetingEntity;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class MeetingHelper {
    private static final String TAG = "MeetingHelper";


    /**
     * Looks the host up as given first, then with the local prefix removed. With prefix 9 and host
     * 9100, a miss on 9100 leads to a lookup of 100; the label shows 100 when the meeting area
     * equals the local area, otherwise 9100. The current user gets the chat_me text followed by a
     * name or extension. A host with no account falls back to the raw host, or to a dash when the
     * host is empty.
     */
    public static String getDisplayNameFromId(Context context, AssistantMeetingEntity offer) {
        String prefix = HttpManager.instance(context).getLocalPrefix(0);
        String meArea = HttpManager.instance(context).getMeArea(0);
        String host = offer.getHost();
        String extension = host;
        UCMContactAccount account = ContactCache.newCache().getEnableAccountMap().get(host);
        if (account == null && host.startsWith(prefix)) {
            extension = host.substring(prefix.length());
            account = ContactCache.newCache().getEnableAccountMap().get(extension);
            if (!meArea.equals(offer.getArea())) {
                extension = host;
            }
        }
        L.d(TAG, "fixed extension: %s, prefix: %s", extension, prefix);

        if (account != null) {
            String name = ContactHelper.fullName(account.getFirstName(), account.getLast_name());
            long userId = account.getUser_id();
            boolean isMe = ChatManager.newInstance().isMe(userId);
            if (isMe) {
                return TextUtils.isEmpty(name) ? context.getString(R.string.chat_me) + "(" + extension + ")" : context.getString(R.string.chat_me) + "(" + name + ")";
            } else {
                if (TextUtils.isEmpty(name)) {
                    return extension;
                } else {
                    return name + "(" + extension + ")";
                }
            }
        } else {
            return TextUtils.isEmpty(host) ? "—" : host;
        }
    }


    /**
     * Uses the reservation id when there is one. Otherwise it joins the conference id and begin
     * time with an underscore, so conference 42 beginning at 1000 gives 42_1000, and entries with
     * the same conference id but different begin times get distinct keys.
     */
    public static String uniqueIdForConf(AssistantMeetingEntity offer) {
        if (!TextUtils.isEmpty(offer.getReservation_id())) {
            return offer.getReservation_id();
        } else {
            return offer.getConfId() + "_" + offer.getBegTime();
        }
    }


}
