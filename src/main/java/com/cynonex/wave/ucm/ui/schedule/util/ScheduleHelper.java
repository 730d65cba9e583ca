/*
 * Static helpers for the scheduling screens: resolving and validating invitee email addresses,
 * mapping repeat-cycle strings to and from list positions and display text, and a weak-password
 * test. Email lookups use a non-empty edited address from a map keyed by the contact's unique key
 * in place of the contact's own address; by default that map comes from InviteCache. The cycle
 * helpers read the current cycle, the audio flag and the custom cycle through
 * ScheduleParameter.newInstance(), and edit state through ScheduleManager.newInstance(), so their
 * answers depend on what those objects hold at call time. Cycle strings are compared
 * case-sensitively with equals, so the values produced by selectedCycle and customCycleType must
 * match the constants tested in the other methods exactly.
 */
package com.cynonex.wave.ucm.ui.schedule.util;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.schedule.entity.CustomCycle;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wavesdk.R;
import com.cynonex.wavesdk.WaveScheduleCheck;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class ScheduleHelper {

    public static final String TAG = "ScheduleHelper";

    // Used to check whether the email is valid
    public static String regEmail = "^[-a-zA-Z\\d.!#$%&'*+/=?^_`{|}~]+@([-a-zA-Z\\d]+\\.)+[a-zA-Z\\d]{2,}$";
    /**
     * Compiled once from regEmail when the class loads, so later assignments to regEmail do not
     * change it. The pattern needs one or more allowed characters before '@', one or more labels
     * that each end in a dot, and a last label of at least two letters or digits.
     */
    public static Pattern patternEmail = Pattern.compile(regEmail);
    /**
     * Date-only and date-plus-minutes formats with an English locale, so their text does not
     * follow the device locale.
     */
    public static SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static SimpleDateFormat simpleConfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    /**
     * 获取邮箱地址
     *
     * @param account UCM好友
     */
    public static String getEmail(UCMContactAccount account) {
        // The edits come from the InviteCache instance, so this overload sees whatever edited
        // addresses that cache holds when it is called.
        Map<String, String> editEmailMap = InviteCache.newCache().getEditEmailMap();

        return getEmail(account, editEmailMap);
    }

    /**
     * 获取邮箱地址
     *
     * @param account UCM好友
     */
    public static String getEmail(UCMContactAccount account, Map<String, String> editEmailMap) {

        String email = account.getEmail();
        String key = ContactHelper.uniqueKey(account);

        // The account's own address is the default. An entry under its unique key replaces it only
        // when that entry is non-empty, so an empty or null edit falls back to the original.
        if (editEmailMap.containsKey(key)) {
            String editEmail = editEmailMap.get(key);
            if (!TextUtils.isEmpty(editEmail)) {
                email = editEmail;
            }
        }
        return email;
    }

    /**
     * 获取邮箱地址
     *
     * @param userInfo 手机联系人
     */
    public static String getEmail(UCMContactInfo userInfo) {
        Map<String, String> editEmailMap = InviteCache.newCache().getEditEmailMap();
        return getEmail(userInfo, editEmailMap);
    }

    /**
     * 获取邮箱地址
     *
     * @param userInfo 手机联系人
     */
    public static String getEmail(UCMContactInfo userInfo, Map<String, String> editEmailMap) {

        String email = userInfo.getEmail();
        // Phone contacts are looked up by ContactHelper.uniqueContactId instead of uniqueKey.
        // Otherwise the override rule is the same as in the UCM overload.
        String key = ContactHelper.uniqueContactId(userInfo);

        if (editEmailMap.containsKey(key)) {
            String editEmail = editEmailMap.get(key);
            if (!TextUtils.isEmpty(editEmail)) {
                email = editEmail;
            }
        }
        return email;
    }

    /**
     * Checks UCM contacts first and then phone contacts, using each one's effective address (the
     * edit or the original), and stops at the first that fails. Both lists must be non-null. Empty
     * lists, or contacts whose addresses are all empty, give true.
     */
    public static boolean checkEmailFormat(List<UCMContactAccount> ucmContacts, List<UCMContactInfo> phoneContacts, Map<String, String> editEmailMap) {
        for (UCMContactAccount contactAccount : ucmContacts) {

            String email = ScheduleHelper.getEmail(contactAccount, editEmailMap);

            if (!checkEmailFormat(email)) {
                L.d(TAG, "checkEmailFormat: ucm contacts email format is error");
                return false;
            }
        }

        for (UCMContactInfo phoneContact : phoneContacts) {
            String email = ScheduleHelper.getEmail(phoneContact, editEmailMap);
            if (!checkEmailFormat(email)) {
                L.d(TAG, "checkEmailFormat: phone contacts email format is error");
                return false;
            }
        }
        return true;
    }

    // 检查邮箱地址合法性
    public static boolean checkEmailFormat(String str) {
        // Null or empty text returns true, so a contact with no address passes. Only non-empty
        // text must match the whole pattern.
        if (!TextUtils.isEmpty(str)) {
            return patternEmail.matcher(str).matches();
        }
        return true;
    }

    /**
     * Returns "" for text that fails the pattern and the input otherwise, so null and empty input
     * come back unchanged.
     */
    public static String checkEmail(String str) {
        if (!checkEmailFormat(str)) {
            return "";
        }
        return str;
    }

    // 周期循环匹配相同的值
    public static int cycleIndex(String cycle) {
        // Inverse of selectedCycle for positions 1 to 3. The seven weekday values listed below
        // also map to the weekly position 2. Any other value, including null, "none" and "COMMON",
        // gives 0.
        if ("DAILY".equals(cycle)) {
            return 1;
        } else if ("WEEKlY".equals(cycle) || "Fmonday".equals(cycle) || "Esunday".equals(cycle)
                || "Gtuesday".equals(cycle) || "Hwednesday".equals(cycle) || "Ithursday".equals(cycle)
                || "Jfriday".equals(cycle) || "Ksaturday".equals(cycle)) {
            return 2;
        } else if ("MONTHLY".equals(cycle)) {
            return 3;
        }
        L.d(TAG, "cycleIndex: %d", 0);
        return 0;
    }

    // 根据选择position发送给服务器值
    public static String selectedCycle(int position) {
        String cycle = "none";
        // Position 0 gives "COMMON" only when ScheduleParameter reports audio, otherwise "none".
        // Positions outside 0 to 3 also give "none". Example: position 2 gives "WEEKlY", and
        // cycleIndex("WEEKlY") returns 2 again.
        if (position == 0) {
            if (ScheduleParameter.newInstance().isAudio())
                cycle = "COMMON";
        } else if (position == 1) {
            cycle = "DAILY";
        } else if (position == 2) {
            cycle = "WEEKlY";
        } else if (position == 3) {
            cycle = "MONTHLY";
        }
        L.d(TAG, "selectedCycle index: %d, cycle: %s", position, cycle);
        return cycle;
    }

    // 自定义是否为周循环
    public static String customCycleType(String cycle) {
        // Folds any of the weekday values into "WEEKlY", so callers can branch on one weekly
        // constant. Every other value, including null, is returned unchanged.
        if ("Fmonday".equals(cycle) || "Esunday".equals(cycle)
                || "Gtuesday".equals(cycle) || "Hwednesday".equals(cycle)
                || "Ithursday".equals(cycle) || "Jfriday".equals(cycle)
                || "Ksaturday".equals(cycle)) {
            cycle = "WEEKlY";
        }
        L.d(TAG, "customCycleType: %s", cycle);
        return cycle;
    }

    public static String customCycle(Context context) {
        String cycleText = "";
        CustomCycle customCycle = ScheduleParameter.newInstance().getCustomCycle();
        // Text is produced only when a CustomCycle is set and the stored cycle resolves to daily
        // or weekly. Monthly, or any other cycle, leaves the empty string.
        if (isCustomCycle(customCycle)) {
            String cycle = customCycleType(ScheduleParameter.newInstance().getConferenceCycle());
            if ("DAILY".equals(cycle)) {
                // cycleValue turns the repeat count into the format argument: a value of 3 fills
                // in "3", while 1 or less fills in an empty string.
                cycleText = String.format(context.getString(R.string.conference_cycles_custom_daily), cycleValue(customCycle.getValue()));
            } else if ("WEEKlY".equals(cycle)) {
                cycleText = String.format(context.getString(R.string.conference_cycles_custom_weekly), cycleValue(customCycle.getValue()));
            }
        }
        L.d(TAG, "customCycle: %s", cycleText);
        return cycleText;
    }

    public static String cycleValue(int count) {
        // Counts of 1 or less, including 0 and negatives, give an empty string rather than a
        // number.
        return count > 1 ? String.valueOf(count) : "";
    }

    public static String meetingCycle(Context context) {
        String cycle = ScheduleParameter.newInstance().getConferenceCycle();
        // The resource array is read at indexes 0 to 3, so it needs at least four entries. Index 0
        // is the label for any cycle other than daily, weekly or monthly.
        String[] arrays = context.getResources().getStringArray(R.array.conference_cycles);
        String cycleText = arrays[0];
        if ("DAILY".equals(cycle)) {
            cycleText = arrays[1];
        } else if ("WEEKlY".equals(cycle)) {
            cycleText = arrays[2];
        } else if ("MONTHLY".equals(cycle)) {
            cycleText = arrays[3];
        }
        // A custom cycle replaces the plain label with customCycle's text, which is empty when the
        // stored cycle is neither daily nor a weekly value.
        if (isCustomCycle()) {
            cycleText = customCycle(context);
        }
        L.d(TAG, "meetingCycle: %s", cycleText);
        return cycleText;
    }

    public static boolean isCycle(String cycle) {
        // Anything other than "none" and "COMMON" counts as repeating, including null and the
        // weekday values.
        return !"none".equals(cycle) && !"COMMON".equals(cycle);
    }

    public static boolean isCustomCycle() {
        CustomCycle customCycle = ScheduleParameter.newInstance().getCustomCycle();
        return isCustomCycle(customCycle);
    }

    public static boolean isEditCycle() {
        boolean isEdit = ScheduleManager.newInstance().isEditable();
        boolean isEditOnce = ScheduleManager.newInstance().isEditOnce();
        // True only when ScheduleManager reports the schedule as editable and not in edit-once
        // mode.
        return isEdit && !isEditOnce;
    }

    public static int customCycleValue() {
        CustomCycle customCycle = ScheduleParameter.newInstance().getCustomCycle();
        return customCycleValue(customCycle);
    }

    public static int customCycleValue(CustomCycle customCycle) {
        // Returns 0 when no custom cycle is set, so a caller cannot tell a missing cycle from a
        // stored value of 0.
        int value = 0;
        if (customCycle != null) {
            value = customCycle.getValue();
        }
        return value;
    }

    public static boolean isCustomCycle(CustomCycle customCycle) {
        // Presence alone decides: any non-null CustomCycle counts, whatever its value.
        return customCycle != null;
    }

    /**
     * A password is weak when it is a common one or ends in a run of repeated or ascending
     * characters, the same rules the SDK scheduling check applies.
     */
    public static boolean verifyWeakPassword(CharSequence password) {
        // Null is turned into the empty string before either SDK check runs.
        String pwd = password == null ? "" : password.toString();
        return WaveScheduleCheck.isCommonPwd(pwd) || WaveScheduleCheck.isInvalid(pwd);
    }

}
