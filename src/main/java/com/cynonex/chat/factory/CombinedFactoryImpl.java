/*
 * Builds the Combined avatar descriptions for a chat session or a single contact, each holding
 * background and text colors, an avatar letter, an optional URL and an icon type code. For a group
 * session (type 2), it makes one group Combined per positive member id in the icon list and pads a
 * single member with a grey "＋" tile. For any other session, it makes one Combined for the chat
 * partner found in the contact cache. Negative icon types mark cases: -1 for a group with no
 * icons, -2 for an external contact and -3 when no account was found. The constructors fill the
 * inherited combinedArray and group fields.
 */
package com.cynonex.chat.factory;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.widget.Combined;
import com.cynonex.chat.ui.widget.CombinedFactory;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CombinedFactoryImpl extends CombinedFactory {
    public static final String TAG = "CombinedFactoryImpl";

    /**
     * Matches text made only of CJK Unified Ideographs; avatarLetter tests a single character
     * against it.
     */
    Pattern patternChinese = Pattern.compile("^[\u4e00-\u9fa5]+$");

    public CombinedFactoryImpl() {
        super();
    }

    /**
     * Single-contact form: one Combined that is never a group, so the letter string from
     * ContactHelper is used unchanged.
     */
    public CombinedFactoryImpl(@NonNull Context context, @NonNull UCMContactAccount account) {
        combinedArray = new ArrayList<>();
        combinedArray.add(newCombined(context, account, false));

        group = false;
    }

    public CombinedFactoryImpl(@NonNull Context context, @NonNull IMSession session, @NonNull List<Integer> icons) {
        combinedArray = newCombinedArray(context, session, icons);

        // session type 2 is a group
        group = session.getSessionType() == 2;
    }

    /**
     * Uses the icon ids cached for this session in ChatManager, or an empty list when none are
     * cached.
     */
    public CombinedFactoryImpl(@NonNull Context context, @NonNull IMSession session) {
        this(context, session, getIcons(session));
    }

    protected static List<Integer> getIcons(@NonNull IMSession session) {
        List<Integer> icons = new ArrayList<>();
        if (ChatManager.newInstance().getGroupConversationIcons().containsKey(session.getSessionId())) {
            List<Integer> temp = ChatManager.newInstance().getGroupConversationIcons().get(session.getSessionId());
            if (temp != null) {
                // The ids are copied into a new list, so the removals in newCombinedArray leave
                // the cached list in ChatManager untouched.
                icons.addAll(temp);
            }
        }

        return icons;
    }

    @Override
    public ArrayList<Combined> newCombinedArray(@NonNull Context context, @NonNull IMSession session, @NonNull List<Integer> icons) {
        ArrayList<Combined> combinedArray = new ArrayList<>();

        // session type 2 is a group
        boolean group = session.getSessionType() == 2;

        if (group) {
            // An empty icon list yields one Combined flagged -1 and nothing else.
            if (icons.size() == 0) {
                Combined combined = new Combined();
                // invalid
                combined.setIconType(-1);
                combinedArray.add(combined);
            } else {
                boolean hasIcon = false;

                // Removes ids of zero or below in place and steps i back, so the element shifted
                // into slot i is checked too; [5, 0, -1, 7] becomes [5, 7]. The list passed in is
                // modified, and null entries stay in it to be skipped below.
                for (int i = 0; i < icons.size(); i++) {
                    Integer id = icons.get(i);
                    if (id != null) {
                        if (0 >= id) {
                            icons.remove(i);
                            i--;
                        }
                    }
                }

                for (Integer userId : icons) {
                    if (userId != null) {
                        Combined combined = newCombined(context, session, userId, true);
                        combinedArray.add(combined);

                        hasIcon = true;
                    }
                }

                if (hasIcon) {
                    // If exactly one id remains, such as [5], a grey "＋" tile is appended, so the
                    // result holds two tiles.
                    if (icons.size() == 1) {
                        Combined combined = new Combined();
                        combined.setBackgroundColor(ActivityCompat.getColor(context, R.color.color_ECECEC));
                        combined.setTextColor(ActivityCompat.getColor(context, R.color.color_BDC2C9));
                        combined.setAvatar("＋");

                        combinedArray.add(combined);
                    }
                } else {
                    // If every id was null or not positive, such as [0, -2], a default Combined
                    // with no fields set is added.
                    combinedArray.add(new Combined());
                }
            }
        } else {
            // For a one-to-one session, the only tile is for the partner id that ChatHelper gives
            // for the session.
            Combined combined = newCombined(context, session, ChatHelper.chatId(session), false);
            combinedArray.add(combined);
        }

        return combinedArray;
    }

    @Override
    public Combined newCombined(@NonNull Context context, @NonNull IMSession session, long id, boolean group) {
        UCMContactAccount account = ContactCache.newCache().getImAccounts().get(id);
        // Outside a group, a missing account falls back to a name-based avatar from the session's
        // user name, flagged -3. In a group, the null account goes on to the account overload,
        // which also flags -3.
        if (account == null && !group) {
            Combined combined = newCombined(context, ChatHelper.chatUserName(session), false);
            // invalid
            combined.setIconType(-3);
            return combined;
        }

        return newCombined(context, account, group);
    }

    public Combined newCombined(@NonNull Context context, @Nullable UCMContactAccount account, boolean group) {
        ContactHelper.fullName(context, account);

        // The slots are used as background color (0), text color (1) and the name for the letter
        // (2); the casts fail if the helper returns other types.
        Object[] objects = ContactHelper.avatarImageColorRes(context, account);

        String avatarLetter = avatarLetter((String) objects[2], group);

        Combined combined = new Combined();
        combined.setBackgroundColor((int) objects[0]);
        combined.setTextColor((int) objects[1]);
        combined.setAvatar(avatarLetter);
        combined.setAvatarURL(ContactHelper.avatarURL(context, account));

        // A null account is flagged -3 before the external check, so an external tag needs a
        // resolved account.
        if (account == null) {
            // invalid
            combined.setIconType(-3);
        } else if (ContactHelper.isExternal(account)) {
            // external icon
            combined.setIconType(-2);
        }

        return combined;
    }

    public Combined newCombined(@NonNull Context context, @NonNull String userName, boolean group) {
        Object[] avatarColors = ContactHelper.avatarImageColorRes(context, userName);

        String avatarLetter = avatarLetter((String) avatarColors[2], group);

        Combined combined = new Combined();
        combined.setBackgroundColor((int) avatarColors[0]);
        combined.setTextColor((int) avatarColors[1]);
        combined.setAvatar(avatarLetter);

        return combined;
    }

    /**
     * For groups, keeps only the first character, unless it is a CJK ideograph, in which case it
     * keeps the last one. "Alice" gives "A". Non-group input, and null or empty names, come back
     * unchanged.
     */
    private String avatarLetter(@Nullable String name, boolean group) {
        String avatarLetter = name;
        if (group && !TextUtils.isEmpty(avatarLetter)) {
            char[] charName = avatarLetter.toCharArray();

            avatarLetter = String.valueOf(charName[0]);
            if (patternChinese.matcher(avatarLetter).matches()) {
                avatarLetter = String.valueOf(charName[charName.length - 1]);
            }
        }

        return avatarLetter;
    }

    @Override
    public boolean isSupportCombined(@NonNull IMSession session) {
        // Every session is reported as unsupported, whatever it holds.
        return false;
    }
}
