/*
 * Builds the Combined entries a CombinedFactory uses for a contact or chat session avatar, taking
 * colours, a letter or name, an avatar URL and an icon type from the contact cache. Each public
 * constructor fills combinedArray, then the id fields, then isDataReady, which reads
 * combinedIconType and combinedIconId, and sets the cache key last. Negative icon types mark
 * special cases: -1 an empty group id list, -2 an external account, -3 a missing account.
 */
package com.cynonex.wave.ucm.ui.chat.factory;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.CharacterHelper;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.widget.Combined;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedFactory;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedHelper;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class CombinedFactoryImpl extends CombinedFactory {

    public static final String TAG = "CombinedFactoryImpl";

    private CombinedFactoryImpl() {
    }

    /**
     * Single-contact form: icon type 0 keyed by user id, so readiness means that id is positive.
     */
    public CombinedFactoryImpl(Context context, UCMContactAccount userSimply) {
        combinedArray = new ArrayList<>();
        combinedArray.add(newCombined(context, userSimply, false));
        combinedIconType = 0;
        combinedIconId = userSimply.getUser_id();
        group = false;
        isDataReady = isDataReady();
        setCacheKey(CombinedHelper.combinedSafeKey(context, this));
    }

    /**
     * Session form: icon type 1 keyed by session id; group is true only for session type 2, and
     * the session icon, timestamp and URL are kept.
     */
    public CombinedFactoryImpl(Context context, IMSession session, List<Integer> icons) {
        combinedArray = newCombinedArray(context, session, icons);
        group = session.getSessionType() == 2;
        combinedIconType = 1;
        combinedIconId = session.getSessionId();
        sessionIcon = session.getIcon();
        sessionIconTimestamp = session.getIconTimestamp();
        sessionIconUrl = ChatHelper.sessionIconUrl(context, session);
        isDataReady = isDataReady();
        setCacheKey(CombinedHelper.combinedSafeKey(context, this));
    }
    /**
     * Get instance from session info.
     * @param context
     * @param session
     */
    public CombinedFactoryImpl(Context context, IMSession session) {
        // Member ids come from the session cache's group icon list, which newCombinedArray may
        // shorten in place.
        this(context, session, getIcons(session));
    }

    /**
     * Special form: one entry whose icon type is the release value, with the cache key built from
     * that value and readiness.
     */
    public CombinedFactoryImpl(IMSession session, int release) {
        combinedArray = newSpecialCombinedArray(release);
        group = false;
        combinedIconType = 1;
        combinedIconId = session.getSessionId();
        isDataReady = isDataReady();
        setCacheKey(CombinedHelper.getSafeKey(release, isDataReady));
    }

    private ArrayList<Combined> newSpecialCombinedArray(int specialType) {
        ArrayList<Combined> combinedArrayList = new ArrayList<>();
        Combined combined = new Combined();
        combined.setIconType(specialType);
        combinedArrayList.add(combined);
        return combinedArrayList;
    }

    protected static List<Integer> getIcons(IMSession session) {
        return SessionCache.newCache().getGroupIconList(session.getSessionId());
    }

    @Override
    public boolean isSupportCombined(IMSession session) {
        return false;
    }

    @Override
    public ArrayList<Combined> newCombinedArray(Context context, IMSession session, List<Integer> userIdList) {
        ArrayList<Combined> combinedArray = new ArrayList<>();
        // An empty id list gives one entry of icon type -1; this check runs before filtering, so a
        // list of only non-positive ids ends in a default entry instead.
        if (ChatHelper.isChatGroup(session)) {
            if (userIdList.size() == 0) {
                Combined combined = new Combined();
                combined.setIconType(-1);
                combinedArray.add(combined);
            } else {
                boolean hasLoad = false;
                for (int i = 0; i < userIdList.size(); i++) {
                    Integer userId = userIdList.get(i);
                    // Removes non-positive ids from the caller's own list; stepping i back
                    // rechecks the element shifted into slot i, e.g. [5, 0, -1, 7] becomes [5, 7].
                    if (userId != null && userId <= 0) {
                        userIdList.remove(i);
                        i--;
                    }
                }
                for (Integer userId : userIdList) {
                    if (userId != null) {
                        Combined combined = newCombined(context, session, userId, true);
                        combinedArray.add(combined);
                        hasLoad = true;
                    }
                }
                // No usable id leaves one default entry; exactly one remaining member gets a grey
                // ＋ filler as a second entry.
                if (!hasLoad) {
                    combinedArray.add(new Combined());
                } else {
                    if (userIdList.size() == 1) {
                        Combined combined = new Combined();
                        combined.setBackgroundColor(ActivityCompat.getColor(context, R.color.color_ECECEC));
                        combined.setTextColor(ActivityCompat.getColor(context, R.color.color_BDC2C9));
                        combined.setAvatar("＋");
                        combinedArray.add(combined);
                    }
                }
            }
        } else {
            combinedArray.add(newCombined(context, session, ChatHelper.chatId(session), false));
        }
        return combinedArray;
    }

    @Override
    public Combined newCombined(Context context, IMSession session, long userId, boolean group) {
        // A missing one-to-one peer falls back to the session's chat user name with icon type -3;
        // a missing group member goes on as null to the account overload, which also sets -3.
        UCMContactAccount account = ContactCache.newCache().getImAccounts().get(userId);
        if (account == null && !group) {
            Combined combined = newCombined(context, ChatHelper.chatUserName(session), false);
            combined.setIconType(-3);
            return combined;
        }

        return newCombined(context, account, group);
    }

    public Combined newCombined(Context context, UCMContactAccount userSimply, boolean group) {
        ContactHelper.fullName(context, userSimply);
        // Indexes 0, 1 and 2 are read as background colour, text colour and display name.
        Object[] result = ContactHelper.avatarImageColorRes(context, userSimply);
        String text = avatarLetter((String) result[2], group);

        Combined combined = new Combined();
        combined.setBackgroundColor((int) result[0]);
        combined.setTextColor((int)result[1]);
        combined.setAvatar(text);
        combined.setAvatarURL(ContactHelper.avatarURL(context, userSimply));
        if (userSimply == null) {
            combined.setIconType(-3);
        } else if (ContactHelper.isExternal(userSimply)) {
            combined.setIconType(-2);
        }
        return combined;
    }

    public Combined newCombined(Context context, String chatUserName, boolean group) {
        Object[] result = ContactHelper.avatarImageColorRes(context, chatUserName);
        String text = avatarLetter((String) result[2], group);

        Combined combined = new Combined();
        combined.setBackgroundColor((int) result[0]);
        combined.setTextColor((int)result[1]);
        combined.setAvatar(text);
        return combined;
    }

    private String avatarLetter(String userName, boolean group) {
        String text = userName;
        // Only group avatars are cut to one character, e.g. "Alice" gives "A"; one-to-one avatars
        // keep the full name, and an empty name passes through.
        if (group && !TextUtils.isEmpty(userName)) {
            char[] chars = userName.toCharArray();
            text = String.valueOf(chars[0]);
            // Chinese names use the last character
            if (CharacterHelper.isChinese(text)) {
                text = String.valueOf(chars[chars.length - 1]);
            }
        }
        return text;
    }

    private boolean isDataReady() {
        // Type 0 is ready once the id is positive, e.g. id 0 gives false; session types are ready
        // once any IM account is cached.
        if (combinedIconType == 0) {
            return !(combinedIconId <= 0);
        } else {
            return !ContactCache.newCache().getImAccounts().isEmpty();
        }
    }
}
