/*
 * Static rules for host codes, passwords and time strings: a 4 to 10 digit pattern, a list of
 * common passwords, a check on the trailing run of characters and a date-time pattern. Host-code
 * generation reuses the run check.
 */
package com.cynonex.wavesdk;

import android.text.TextUtils;

import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WaveScheduleCheck {
    /**
     * The whole string must be 4 to 10 digits.
     */
    private static final String numberRegex = "^\\d{4,10}$";
    /**
     * A four-digit year, a one- or two-digit month and day, a space, an hour from 0 to 23 with an
     * optional leading zero, and a minute from 00 to 59.
     */
    private static final String dataFormatRegex = "^\\d{4}-\\d{1,2}-\\d{1,2} ([0-1]?[0-9]|2[0-3]):([0-5][0-9])$";
    private static final String[] constPwd = new String[]{"123123", "5201314", "7758521", "654321", "1314520",
            "123321", "123654", "5211314", "1230123", "987654321", "147258", "123123123", "7758258", "520520",
            "789456", "159357", "112233", "456123", "110110", "521521", "789456123", "159753", "987654", "115415",
            "123000", "123789", "100200", "121212", "111222", "123654789", "12301230", "456456", "666888", "168168",
            "4655321", "321321"};

    private static final Pattern patternNumber = Pattern.compile(numberRegex);

    private static final Pattern patternDate = Pattern.compile(dataFormatRegex);
    private static final List<String> constPwsList = Arrays.asList(constPwd);

    /**
     * An empty or null value is never treated as common.
     */
    public static boolean isCommonPwd(String pwd) {
        return !TextUtils.isEmpty(pwd) && constPwsList.contains(pwd);
    }

    public static boolean isEquals(String pwd, String pwd2) {
        return !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwd2) && pwd.equals(pwd2);
    }

    public static boolean checkHostCode(String hostCode) {
        Matcher matcher = patternNumber.matcher(hostCode);
        return matcher.matches();
    }

    /**
     * Draws from ScheduleManager.randomPwd until isInvalid returns false, so the result is neither
     * in the common list nor ends in a run.
     */
    public static String generateHostCode() {
        String pswCode;
        do {
            pswCode = ScheduleManager.newInstance().randomPwd();
        } while (isInvalid(pswCode));
        return pswCode;
    }

    // Rejects common passwords and codes ending in a run of repeated or ascending characters
    public static boolean isInvalid(String pwd) {
        if (constPwsList.contains(pwd)) {
            return true;
        }
        // i counts consecutive steps where a character equals the previous one or is one greater,
        // and any other step resets it to zero, so only the run at the end of the string counts.
        // For "7788" the steps give 1, 2, 3 and the result is true. For "12349" the last step
        // resets i to 0 and the result is false.
        char[] charNum = pwd.toCharArray();
        int i = 0;
        for (int index = 0; index < charNum.length; index++) {
            if (index > 0) {
                if (charNum[index] == charNum[index - 1] + 1 || charNum[index] == charNum[index - 1]) {
                    i++;
                } else {
                    i = 0;
                }
            }
        }
        return i >= 3;
    }

    public static boolean checkTimeFormat(String startTime) {
        Matcher matcher = patternDate.matcher(startTime);
        return matcher.matches();
    }
}
