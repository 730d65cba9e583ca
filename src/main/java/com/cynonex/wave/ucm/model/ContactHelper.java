/*
 * Provides stateless helpers for showing contacts. They highlight a search keyword inside a name,
 * compose display names, pick avatar initials and colors, and map presence status to icon
 * drawables. Avatar lookups by IM uid read ContactCache's imAccounts. The own account's online
 * state comes from the registration of AccountManager account 0 rather than from its status
 * string.
 */
package com.cynonex.wave.ucm.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.app.ActivityCompat;

import com.cynonex.chat.manager.ChatManager;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.account.Account;
import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wave.ucm.common.AccountType;
import com.cynonex.wave.ucm.entity.json.UCMContactAccount;
import com.cynonex.wave.ucm.enums.UCMContactStatusEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ContactHelper {

    private static final String NEW_CHAR = "";
    private static final String SPACE_CHAR = " ";
    private static final String TAG = "ContactHelper";
    /**
     * Three parallel arrays indexed by the same avatar slot: icon, background and text color.
     * avatarImageRes reads backgrounds and colors with one index, so they must keep the same
     * length and order.
     */
    public static final int[] avatarIcons = {
            R.mipmap.ic_chat_user_purple,
            R.mipmap.ic_chat_user_yellow,
            R.mipmap.ic_chat_user_green,
            R.mipmap.ic_chat_user_pink};
    public static final int[] avatarBackgrounds = {
            R.drawable.chat_user_avatar_purple_background,
            R.drawable.chat_user_avatar_yellow_background,
            R.drawable.chat_user_avatar_green_background,
            R.drawable.chat_user_avatar_pink_background};

    public static final int[] avatarColors = {
            R.color.color_474780,
            R.color.color_B35A1B,
            R.color.color_198069,
            R.color.color_B31515
    };

    /**
     * The match test ignores case, and ignores spaces in source but not in the keyword, so "Jo hn"
     * matches "joh". computeIndex finds J at 0, O at 1, skips the space, and finds H at 3, giving
     * [0,3]. end becomes 4 because the span end is exclusive, so "Jo h" is colored. An empty
     * source or keyword returns the text unstyled.
     */
    public static SpannableString highlight(Context context, String source, String modify) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(modify)) {
            return new SpannableString(source);
        }
        String upperSource = source.toUpperCase().replace(SPACE_CHAR, NEW_CHAR);
        String upperModify = modify.toUpperCase();
        if (upperSource.contains(upperModify)) {
            int[] index = computeIndex(source, modify);
            int start = index[0], end = Math.min(index[1] + 1, source.length());
            SpannableString spannableString = new SpannableString(source);
            spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.color_4795ED)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
        return new SpannableString(source);
    }

    // Finds the first and last index in source of the matched keyword, ignoring spaces in source.
    private static int[] computeIndex(String source, String modify) {
        char[] sourceArray = source.toUpperCase().toCharArray();
        char[] modifyArray = modify.toUpperCase().toCharArray();
        ArrayList<Integer> temp = new ArrayList<>();
        int index = 0;
        int length = sourceArray.length;
        for (int i = 0; i < length; i++) {
            // Stops once every keyword character has matched; temp then holds the source positions
            // of the match.
            if (index == modifyArray.length) {
                break;
            }
            // When a previous mismatch reset index to 0, the stale partial positions are discarded
            // here at the start of the next iteration.
            if (index == 0) {
                temp.clear();
            }
            if (index < modifyArray.length) {
                boolean equals = sourceArray[i] == modifyArray[index];
                // Spaces in source neither match nor break a partial match; they are skipped, so
                // matched positions can span gaps.
                boolean isNotEmpty = sourceArray[i] != ' ';
                if (isNotEmpty) {
                    if (equals) {
                        temp.add(i);
                        index++;
                    } else {
                        // After a run of identical matched characters, moves i back by size minus
                        // one and restarts with that position as a one-character match.
                        if (repeat(source, temp)) {
                            i = i - temp.size() + 1;
                            temp.clear();
                            temp.add(i);
                            index = 1;
                        } else {
                            // A mismatching character that equals the first keyword character
                            // starts a new one-character match instead of being dropped.
                            if (sourceArray[i] == modifyArray[0]) {
                                temp.clear();
                                temp.add(i);
                                index = 1;
                            } else {
                                index = 0;
                            }
                        }
                    }
                }
            }
        }
        boolean notEmpty = temp.size() > 0;
        if (notEmpty) {
            return new int[]{temp.get(0), temp.get(temp.size() - 1)};
        }
        // With no matched position the range collapses to [0,0].
        return new int[]{0, 0};
    }

    // True when the last two matched positions hold the same character.
    private static boolean repeat(String source, ArrayList<Integer> temp) {
        char[] sourceArray = source.toUpperCase().toCharArray();
        int size = temp.size();
        return size >= 2 && sourceArray[temp.get(size - 1)] == sourceArray[temp.get(size - 2)];
    }

    /**
     * Falls back to the extension when both name parts are empty; a null account gives "".
     */
    public static String fullName(Context context, UCMContactAccount account) {
        if (account == null) {
            return "";
        }
        String name = fullName(account.getFirst_name(), account.getLast_name());
        return !TextUtils.isEmpty(name) ? name : account.getExtension();
    }

    public static String fullName(Context context, String firstName, String lastName) {
        return fullName(firstName, lastName);
    }

    /**
     * If the last name starts with a CJK ideograph (U+4E00 to U+9FA5), it joins last then first
     * with no space; otherwise it joins first, a space, then last. Nulls count as empty, and trim
     * drops the space when one side is empty, e.g. ("Ann", null) gives "Ann".
     */
    public static String fullName(String firstName, String lastName) {
        firstName = firstName == null ? "" : firstName;
        lastName = lastName == null ? "" : lastName;
        String last = TextUtils.isEmpty(lastName) ? "" : lastName.substring(0, 1);
        if (Pattern.compile("^[\u4e00-\u9fa5]+$").matcher(last).matches()) {
            return (lastName + firstName).trim();
        } else {
            return (firstName + " " + lastName).trim();
        }
    }

    public static boolean isOnline(UCMContactAccount account) {
        // The own account follows SIP registration and LDAP entries always report online. Any
        // other account is online unless its status is exactly Unavailable, so a null status
        // counts as online.
        if (AccountType.isMe(account)) {
            return isMeOnline();
        }
        boolean isOnline = !UCMContactStatusEnum.STATUS_UNAVAILABLE.equals(account.getStatus());
        return AccountType.isLdap(account) ? true : isOnline;
    }

    public static Object[] avatarImageRes(Context context, long uid) {
        return avatarImageRes(context, ContactCache.newCache().getImAccounts().get(uid));
    }

    public static Object[] avatarImageRes(Context context, HistoryMsg.MessageItem item) {
        // When the chat account is 0, the sender is looked up by IM user id in the cache;
        // otherwise ChatManager supplies a display name.
        if (ChatManager.newInstance().getChatAccount() == 0) {
            return avatarImageRes(context, ContactCache.newCache().getImAccounts().get(item.getFromToLong()));
        }
        return avatarImageRes(context, ChatManager.newInstance().confUsername(item));
    }

    /**
     * Returns {background drawable id, resolved color int, initials}. The slot is the sum of char
     * codes mod 4, e.g. "AB" gives 65+66=131 and 131 % 4 = 3, the pink entry, so a given name
     * always gets the same color. A null account gets the first icon, first color and empty text.
     */
    public static Object[] avatarImageRes(Context context, UCMContactAccount account) {
        if (account != null) {
            String name = fullName(context, account);
            if (TextUtils.isEmpty(name)) {
                name = account.getExtension();
            }
            String avatar = avatarStr(name);
            int index = toUnicode(name) % avatarBackgrounds.length;
            return new Object[]{avatarBackgrounds[index], ActivityCompat.getColor(context, avatarColors[index]), avatar};
        }
        return new Object[]{avatarIcons[0], ActivityCompat.getColor(context, avatarColors[0]), ""};
    }

    public static Object[] avatarImageRes(Context context, String dName) {
        if (!TextUtils.isEmpty(dName)) {
            String avatar = avatarStr(dName);
            int index = toUnicode(dName) % avatarBackgrounds.length;
            return new Object[]{avatarBackgrounds[index], ActivityCompat.getColor(context, avatarColors[index]), avatar.toUpperCase()};
        }
        return new Object[]{avatarIcons[0], ActivityCompat.getColor(context, avatarColors[0]), ""};
    }

    /**
     * For a name starting with a Latin letter, a name with spaces gives the first letters of its
     * first and last word ("John Smith" gives "JS"). Without spaces it gives the first two
     * characters ("johnny" gives "JO"). Any other start removes spaces and keeps the last two
     * characters ("4001" gives "01"). Null or empty input is returned unchanged.
     */
    public static String avatarStr(String username) {
        if (TextUtils.isEmpty(username)) {
            return username;
        }
        String head = username.substring(0, 1);
        boolean enMatch = Pattern.compile("^[a-zA-Z].*").matcher(head).matches();
        if (enMatch) {
            if (username.contains(SPACE_CHAR)) {
                String[] strings = username.split(SPACE_CHAR);
                String first = strings[0];
                String last = strings[strings.length - 1];
                first = first.length() > 0 ? first.substring(0, 1) : first;
                last = last.length() > 0 ? last.substring(0, 1) : last;
                username = first + last;
            } else {
                if (username.length() > 2) {
                    username = username.substring(0, 2);
                }
            }
        } else {
            username = username.replace(SPACE_CHAR, NEW_CHAR);
            if (username.length() > 2) {
                username = username.substring(username.length() - 2);
            }
        }
        return username.replace(SPACE_CHAR, NEW_CHAR).toUpperCase();
    }

    /**
     * Adds UTF-16 char values, not code points, and serves as a stable hash for the avatar slot.
     */
    public static int toUnicode(String usernameReal) {
        char[] charArray = usernameReal.toCharArray();
        int sum = 0;
        for (char c : charArray) {
            sum = sum + c;
        }
        return sum;
    }

    /**
     * Null or Unavailable gives offline, and Busy, InUse or Ringing give busy. Any other status,
     * including Idle or null, gives online. The own account gets no special case here, unlike
     * statusDetailRes.
     */
    public static int statusRes(UCMContactAccount account) {
        if (account == null) {
            return R.drawable.chat_status_offline;
        }
        boolean isOffline = UCMContactStatusEnum.STATUS_UNAVAILABLE.equals(account.getStatus());
        boolean isOnline = !isOffline;
        boolean isBusy = UCMContactStatusEnum.STATUS_BUSY.equals(account.getStatus());
        isBusy = isBusy || UCMContactStatusEnum.STATUS_INUSE.equals(account.getStatus());
        boolean isRinging = UCMContactStatusEnum.STATUS_RINGING.equals(account.getStatus());
        if (isOnline) {
            if (isRinging || isBusy) {
                return R.drawable.chat_status_busy;
            }
            return R.drawable.chat_status_online;
        }
        return R.drawable.chat_status_offline;
    }

    public static int statusDetailRes(UCMContactAccount account) {
        if (account == null) {
            return R.drawable.chat_status_offline_detail;
        }
        boolean isOffline = UCMContactStatusEnum.STATUS_UNAVAILABLE.equals(account.getStatus());
        boolean isOnline = !isOffline;
        boolean isBusy = UCMContactStatusEnum.STATUS_BUSY.equals(account.getStatus());
        isBusy = isBusy || UCMContactStatusEnum.STATUS_INUSE.equals(account.getStatus());
        boolean isRinging = UCMContactStatusEnum.STATUS_RINGING.equals(account.getStatus());
        // For the own account, online or offline comes from registration, while busy still comes
        // from the status string and shares the list's busy drawable.
        if (AccountType.isMe(account)) {
            if (isMeOnline()) {
                if (isRinging || isBusy) {
                    return R.drawable.chat_status_busy;
                }
                return R.drawable.chat_status_online_detail;
            } else {
                return R.drawable.chat_status_offline_detail;
            }
        } else {
            if (isOnline) {
                if (isRinging || isBusy) {
                    return R.drawable.chat_status_busy;
                }
                return R.drawable.chat_status_online_detail;
            }
            return R.drawable.chat_status_offline_detail;
        }
    }

    /**
     * Removes in place and steps back after each removal, so the element shifted into slot i is
     * also checked; the list must support remove(int).
     */
    public static void filterLdap(List<UCMContactAccount> contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            if (AccountType.isLdap(contacts.get(i))) {
                contacts.remove(i);
                i--;
            }
        }
    }

    /**
     * Online only when account 0 exists and is registered.
     */
    public static boolean isMeOnline() {
        Account account = AccountManager.instance().getAccountByAccountID(0);
        return !(account == null || !account.getRegistered());
    }

    public static int statusMeRes() {
        return isMeOnline() ? R.drawable.chat_status_online_me : R.drawable.chat_status_offline_me;
    }
}
