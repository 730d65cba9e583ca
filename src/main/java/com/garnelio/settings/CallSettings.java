/*
 * Caches call-related settings read from NVRAM so call code can query them without repeated native
 * reads. A lazily built singleton loads every value once in its constructor: global flags go into
 * scalar fields and per-account values into six-slot arrays indexed by account 0 to 5. Getters
 * answer from that cache, except a few that read NVRAM live, and accounts out of range fall back
 * to -1, false or an empty string. The two per-account setters write that account's NVRAM key and
 * update the matching cache slot, and the pound-dial setter also tells DialPlan that the account's
 * rule changed.
 */
package com.garnelio.settings;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.jni.NvramJNI;
import com.garnelio.phone.base.DialPlan;

import java.util.Calendar;
import java.util.Date;

/**
 * Values are cached once at construction; reloadCallSettings is private and only the constructor
 * calls it, so later NVRAM changes are seen only through the setters here or the getters that read
 * NVRAM directly.
 */
public class CallSettings {
    public static final String TAG = "CallSettings";

    /**
     * Mode 1 means DND is on all day; any other stored mode makes isDndEnabled apply the start/end
     * time window.
     */
    public static final int DND_PREFERENCE_VALUE_MODE_1 = 1;
    public static final int DND_PREFERENCE_VALUE_MODE_2 = 2;
    /**
     * The encodings written by boolToString; reading is looser, since stringToBool takes any
     * positive integer as true.
     */
    private static final String STRING_FALSE = "0";
    private static final String STRING_TRUE = "1";
    /**
     * Length of every per-account array and the exclusive upper bound that every account index is
     * checked against.
     */
    public static final int MAX_ACCOUNT_NUM = 6;

    /**
     * Returned by setDialplanPrefix for a valid account, whatever prefix was stored.
     */
    public static final String DEFAULT_DIAL_PLAN_GS = "{x+|\\+x+|*x+|*xx*x+|x+*x+*x+*x+|x+*x+*x+*x+#x+}";

    /**
     * volatile so the double-checked locking in instance() never publishes a reference before the
     * constructor's field writes are visible to other threads.
     */
    private static volatile CallSettings mInstance = null;

    private String mOffHookAutoDialNumber;
    private int mOffHookTimeout;
    /**
     * True when the stored flag is not positive; see the inversion in reloadCallSettings.
     */
    private boolean mIsDisplayDTMF;
    private boolean mIsAlwaysRingSpeaker;
    private boolean mIsToggleHeadsetMode;
    private boolean mDndRingDisabled;
    private boolean mIpCallDisabled;
    private boolean mConferenceDisabled;
    private boolean mTransferDisabled;
    private boolean mCallWaitingToneDisabled;
    private boolean mUseQuickIpCallMode;
    private boolean mIsEHSHeadset;
    private boolean mIsAutoConference;
    /**
     * Per-account arrays, each MAX_ACCOUNT_NUM long and indexed by account number; initParams
     * allocates them before reloadCallSettings fills them.
     */
    private boolean[] mEnablePoundDial;
    private boolean[] mIsScaAccount;
    private boolean[] mIsUseCallCenter;
    private String[] mHelpAnswerCode;
    private boolean[] mEnableCallFeature;
    private boolean[] mEarlyDial;
    /**
     * Raw integers from NVRAM; -1 when the key is empty or not a number.
     */
    private int[] mCallLogType;
    /**
     * Seconds as stored; getKeyTimeout converts them to milliseconds.
     */
    private int[] mKeyTimeout;
    private int[] mSpefeature;
    private String[] mDialplanPrefix;
    private String[] mConferenceURI;
    private boolean[] mIsAutoStartVideo;
    private boolean mIsAttendedTransfer;
    private boolean mIsDndEnabled;
    private boolean mUseHeasetAnswerAndDialCall;

    /**
     * The unsynchronized check keeps later calls lock-free, and the second check inside the lock
     * stops two threads that both saw null from each building an instance.
     */
    public static CallSettings instance() {
        if (null == mInstance) {
            synchronized (CallSettings.class) {
                if (null == mInstance) {
                    mInstance = new CallSettings();
                }
            }
        }

        return mInstance;
    }

    private void initParams() {
        mEarlyDial = new boolean[MAX_ACCOUNT_NUM];
        mEnablePoundDial = new boolean[MAX_ACCOUNT_NUM];
        mIsScaAccount = new boolean[MAX_ACCOUNT_NUM];
        mIsUseCallCenter = new boolean[MAX_ACCOUNT_NUM];
        mEnableCallFeature = new boolean[MAX_ACCOUNT_NUM];
        mIsAutoStartVideo = new boolean[MAX_ACCOUNT_NUM];
        mCallLogType = new int[MAX_ACCOUNT_NUM];
        mKeyTimeout = new int[MAX_ACCOUNT_NUM];
        mSpefeature = new int[MAX_ACCOUNT_NUM];
        mHelpAnswerCode = new String[MAX_ACCOUNT_NUM];
        mDialplanPrefix = new String[MAX_ACCOUNT_NUM];
        mConferenceURI = new String[MAX_ACCOUNT_NUM];
    }

    /**
     * initParams must run first, because reloadCallSettings writes into the arrays by index and
     * would throw NullPointerException on arrays not yet allocated.
     */
    private CallSettings() {
        initParams();
        reloadCallSettings();
    }

    public String getOffHookAutoDialNumber() {
        return mOffHookAutoDialNumber;
    }

    public int getOffHookTimeout() {
        return mOffHookTimeout;
    }

    public boolean isIpCallDisabled() {
        return mIpCallDisabled;
    }

    public boolean isConferenceDisabled() {
        return mConferenceDisabled;
    }

    public boolean isTransferDisabled() {
        return mTransferDisabled;
    }

    public boolean isDndRingDisabled() {
        return mDndRingDisabled;
    }

    public boolean isCallWaitingToneDisabled() {
        return mCallWaitingToneDisabled;
    }

    public boolean isQuickIpCallMode() {
        return mUseQuickIpCallMode;
    }

    public boolean isEHSHeadsetConnect() {
        return mIsEHSHeadset;
    }

    public boolean isTempTrnfForRingingOpen() {
        // Read from NVRAM on every call rather than cached, so it always reflects the current
        // ringing_trnf value.
        return stringToBool(nvramSaveGet("ringing_trnf"))
                ;
    }

    public boolean isToggleHeadsetMode() {
        return mIsToggleHeadsetMode;
    }

    public boolean isAlwayRingSpeaker() {
        return mIsAlwaysRingSpeaker;
    }

    public boolean isDisplayDtmf() {
        return mIsDisplayDTMF;
    }

    public boolean isAutoConference() {
        return mIsAutoConference;
    }

    public boolean isDefaultAttendedTrasnfer() {
        return mIsAttendedTransfer;
    }

    /**
     * True if any account has a non-empty conference URI; slots are never null because
     * nvramSaveGet maps a missing value to an empty string.
     */
    public boolean isConfigConferenceURI() {
        for (int i = 0; i < MAX_ACCOUNT_NUM; i++) {
            if (!mConferenceURI[i].equals("")) {
                return true;
            }
        }

        return false;
    }

    public boolean isAutoUseHeadset() {
        return mUseHeasetAnswerAndDialCall;
    }

    /**
     * Stored seconds become milliseconds, e.g. 4 gives 4000; an unset or non-numeric key was
     * cached as -1 and so yields -1000, while an invalid account yields -1.
     */
    public int getKeyTimeout(int account) {
        if (account < MAX_ACCOUNT_NUM && account >= 0) {
            return mKeyTimeout[account] * 1000;
        }

        return -1;
    }

    /**
     * Returns the cached raw integer, which is -1 when unset, or -1 for an account outside 0 to 5.
     */
    public int CallLogType(int account) {
        if (account < MAX_ACCOUNT_NUM && account >= 0) {
            return mCallLogType[account];
        }

        return -1;
    }

    /**
     * The switch picks the account's own NVRAM key and the value is stored as 1 or 0. The cache
     * slot is updated before DialPlan is told that this account's dial rule changed. An invalid
     * account is ignored, with no write and no notification.
     */
    public void setEnablePoundDial(int account, boolean enable) {
        if (account < MAX_ACCOUNT_NUM && account >= 0) {

            String value = boolToString(enable);
            switch (account) {
            case 0:
                NvramJNI.nvramSet("72", value);
                break;
            case 1:
                NvramJNI.nvramSet("492", value);
                break;
            case 2:
                NvramJNI.nvramSet("592", value);
                break;
            case 3:
                NvramJNI.nvramSet("692", value);
                break;
            case 4:
                NvramJNI.nvramSet("1792", value);
                break;
            case 5:
                NvramJNI.nvramSet("1892", value);
                break;
            }
            mEnablePoundDial[account] = enable;
            DialPlan.instance().onDialRuleChange(account);
        }
    }

    public boolean isEnableCallFeature(int account) {
        if (account < MAX_ACCOUNT_NUM && account >= 0) {
            return mEnableCallFeature[account];
        }

        return false;
    }

    public boolean isEarlyDial(int account) {
        if (account < MAX_ACCOUNT_NUM && account >= 0) {
            return mEarlyDial[account];
        }

        return false;
    }

    public boolean isEnablePoundDial(int account) {
        return false;
    }

    /**
     * Empty string both when the key is unset and when the account is invalid.
     */
    public String getHelpAnswerCode(int account) {
        if (account < MAX_ACCOUNT_NUM && account >= 0) {
            return mHelpAnswerCode[account];
        }

        return "";
    }

    public boolean isScaAccount(int account) {
        if (account < MAX_ACCOUNT_NUM && account >= 0) {
            return mIsScaAccount[account];
        }

        return false;
    }

    public boolean isUseCallCenter(int account) {
        if (account < MAX_ACCOUNT_NUM && account >= 0) {
            return mIsUseCallCenter[account];
        }

        return false;
    }

    public boolean isAutoStartVideo(int account) {
        if (account < MAX_ACCOUNT_NUM && account >= 0) {
            return mIsAutoStartVideo[account];
        }

        return false;
    }

    public boolean isBaseModeGXP2200() {
        return false;
    }

    /**
     * Returns false at once when the NVRAM dnd flag is off, whatever the stored mode. In mode 1
     * DND is on all the time; otherwise it holds only inside the start/end window, whose strings
     * must be hours and minutes split by a colon or parsing throws.
     */
    public boolean isDndEnabled(Context context) {
        if (!mIsDndEnabled) {
            return false;
        }

        if (SharePreferenceUtil.getDNDMode(context) == DND_PREFERENCE_VALUE_MODE_1) {
            return true;
        } else {
            String start = SharePreferenceUtil.getDNDStartTime(context);
            String end = SharePreferenceUtil.getDNDEndTime(context);
            // Both times are set on today's date with seconds and milliseconds zeroed, and then,
            // like the current time, reduced modulo one day to milliseconds so that only the time
            // of day is compared.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end.split(":")[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(end.split(":")[1]));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date end_d = calendar.getTime();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(start.split(":")[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(start.split(":")[1]));
            Date start_d = calendar.getTime();
            Date now = new Date();
            long end_time = end_d.getTime() % (86400 * 1000);
            long start_time = start_d.getTime() % (86400 * 1000);
            long now_time = now.getTime() % (86400 * 1000);
            // A start later than the end means the window spans midnight: with start 22:00 and end
            // 06:00 in a zero-offset zone, start_time is 79,200,000 and end_time is 21,600,000, so
            // a now_time of 82,800,000 (23:00) returns true and 12:00 returns false. Both ends are
            // exclusive.
            if (start_time > end_time) {
                if (now_time > start_time || now_time < end_time) {
                    return true;
                } else {
                    return false;
                }
            } else if (start_time < end_time) {
                if (now_time > start_time && now_time < end_time) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The raw NVRAM dnd flag, without the mode or the time window applied.
     */
    public boolean isDndNvram() {
        return mIsDndEnabled;
    }

    /**
     * Accounts outside 0 to 5 and unset values cached as -1 always give false.
     */
    public boolean isBroadsoftFeature(int account) {
        if (account < MAX_ACCOUNT_NUM && account >= 0) {

            // 102 is the value of SpecialFeatureEnum.FEATURE_BROADSOFT
            if (mSpefeature[account] == 102) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the account's prefix by storing an empty string; the value returned by
     * setDialplanPrefix is dropped.
     */
    public void setDialplanPrefixDefault(int account) {
        setDialplanPrefix(account, "");
    }

    /**
     * Writes the prefix to the account's NVRAM key and cache, then returns DEFAULT_DIAL_PLAN_GS;
     * an invalid account writes nothing and returns an empty string.
     */
    public String setDialplanPrefix(int account, String prefix) {
        if (account < MAX_ACCOUNT_NUM && account >= 0) {
            switch (account) {
            case 0:
                NvramJNI.nvramSet("66", prefix);
                break;
            case 1:
                NvramJNI.nvramSet("419", prefix);
                break;
            case 2:
                NvramJNI.nvramSet("519", prefix);
                break;
            case 3:
                NvramJNI.nvramSet("619", prefix);
                break;
            case 4:
                NvramJNI.nvramSet("1719", prefix);
                break;
            case 5:
                NvramJNI.nvramSet("1819", prefix);
                break;
            }

            mDialplanPrefix[account] = prefix;
            return DEFAULT_DIAL_PLAN_GS;
        }

        return "";
    }

    public String getDialplanPrefix(int account) {
        if (account < MAX_ACCOUNT_NUM && account >= 0) {
            return mDialplanPrefix[account];
        }

        return "";
    }

    /**
     * Read live from NVRAM through the key AccountService holds for this account; never null
     * because getSafeNvram maps null to an empty string.
     */
    public String getAutoAnswerMode(int account) {
        if (account < MAX_ACCOUNT_NUM && account >= 0) {
            return Settings.getSafeNvram(AccountService.AUTO_ANSWER_MODE[account]);
        }

        return "";
    }

    /**
     * Null becomes an empty string, so every cached string field and every stringToInt call get
     * non-null input.
     */
    private String nvramSaveGet(String id) {
        String value = NvramJNI.nvramGet(id);
        return value == null ? "" : value;
    }

    /**
     * Unlike the one-argument form, an empty value also falls back to defaultValue.
     */
    private String nvramSaveGet(String id, String defaultValue) {
        String value = NvramJNI.nvramGet(id);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * Empty or non-numeric input gives -1, so unset integer settings read as -1 and parsing never
     * throws.
     */
    private int stringToInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Only positive integers count as true: 1 or 2 is true, while 0, -1, empty and text such as
     * yes are false.
     */
    private boolean stringToBool(String value) {
        return (stringToInt(value) > 0);
    }

    /**
     * Reads each NVRAM key once into the cache. Each per-account block lists the keys for accounts
     * 0 to 5 in order, so the blocks and the setter switches must stay in step with
     * MAX_ACCOUNT_NUM.
     */
    private void reloadCallSettings() {
        mIsAlwaysRingSpeaker = stringToBool(nvramSaveGet("1439"));
        // Inverted: a positive stored value turns DTMF display off.
        mIsDisplayDTMF = !stringToBool(nvramSaveGet("338"));
        mOffHookAutoDialNumber = nvramSaveGet("71");
        mIsToggleHeadsetMode = stringToBool(nvramSaveGet("1312"));
        mDndRingDisabled = stringToBool(nvramSaveGet("1486"));
        mIpCallDisabled = stringToBool(nvramSaveGet("277"));
        mConferenceDisabled = stringToBool(nvramSaveGet("1311"));
        mTransferDisabled = stringToBool(nvramSaveGet("1341"));
        mCallWaitingToneDisabled = stringToBool(nvramSaveGet("186"));
        mUseQuickIpCallMode = stringToBool(nvramSaveGet("184"));
        mIsEHSHeadset = stringToBool(nvramSaveGet("1487"));
        mIsAutoConference = stringToBool(nvramSaveGet("1682"));
        // -1 when the key is unset or not a number.
        mOffHookTimeout = stringToInt(nvramSaveGet("1485"));
        mIsAttendedTransfer = stringToBool(nvramSaveGet("1685"));
        mIsDndEnabled = stringToBool(nvramSaveGet("dnd"));
        mUseHeasetAnswerAndDialCall = stringToBool(nvramSaveGet("1547"));

        mEarlyDial[0] = stringToBool(nvramSaveGet("29"));
        mEarlyDial[1] = stringToBool(nvramSaveGet("422"));
        mEarlyDial[2] = stringToBool(nvramSaveGet("522"));
        mEarlyDial[3] = stringToBool(nvramSaveGet("622"));
        mEarlyDial[4] = stringToBool(nvramSaveGet("1722"));
        mEarlyDial[5] = stringToBool(nvramSaveGet("1822"));

        mCallLogType[0] = stringToInt(nvramSaveGet("182"));
        mCallLogType[1] = stringToInt(nvramSaveGet("442"));
        mCallLogType[2] = stringToInt(nvramSaveGet("542"));
        mCallLogType[3] = stringToInt(nvramSaveGet("642"));
        mCallLogType[4] = stringToInt(nvramSaveGet("1742"));
        mCallLogType[5] = stringToInt(nvramSaveGet("1842"));

        mEnablePoundDial[0] = stringToBool(nvramSaveGet("72"));
        mEnablePoundDial[1] = stringToBool(nvramSaveGet("492"));
        mEnablePoundDial[2] = stringToBool(nvramSaveGet("592"));
        mEnablePoundDial[3] = stringToBool(nvramSaveGet("692"));
        mEnablePoundDial[4] = stringToBool(nvramSaveGet("1792"));
        mEnablePoundDial[5] = stringToBool(nvramSaveGet("1892"));

        mEnableCallFeature[0] = stringToBool(nvramSaveGet("191"));
        mEnableCallFeature[1] = stringToBool(nvramSaveGet("420"));
        mEnableCallFeature[2] = stringToBool(nvramSaveGet("520"));
        mEnableCallFeature[3] = stringToBool(nvramSaveGet("620"));
        mEnableCallFeature[4] = stringToBool(nvramSaveGet("1720"));
        mEnableCallFeature[5] = stringToBool(nvramSaveGet("1820"));

        mKeyTimeout[0] = stringToInt(nvramSaveGet("85"));
        mKeyTimeout[1] = stringToInt(nvramSaveGet("491"));
        mKeyTimeout[2] = stringToInt(nvramSaveGet("591"));
        mKeyTimeout[3] = stringToInt(nvramSaveGet("691"));
        mKeyTimeout[4] = stringToInt(nvramSaveGet("1791"));
        mKeyTimeout[5] = stringToInt(nvramSaveGet("1891"));

        mHelpAnswerCode[0] = nvramSaveGet("1347");
        mHelpAnswerCode[1] = nvramSaveGet("481");
        mHelpAnswerCode[2] = nvramSaveGet("581");
        mHelpAnswerCode[3] = nvramSaveGet("681");
        mHelpAnswerCode[4] = nvramSaveGet("1781");
        mHelpAnswerCode[5] = nvramSaveGet("1881");

        mIsScaAccount[0] = stringToBool(nvramSaveGet("1363"));
        mIsScaAccount[1] = stringToBool(nvramSaveGet("1365"));
        mIsScaAccount[2] = stringToBool(nvramSaveGet("1367"));
        mIsScaAccount[3] = stringToBool(nvramSaveGet("1369"));
        mIsScaAccount[4] = stringToBool(nvramSaveGet("1371"));
        mIsScaAccount[5] = stringToBool(nvramSaveGet("1373"));

        mIsUseCallCenter[0] = stringToBool(nvramSaveGet("2341"));
        mIsUseCallCenter[1] = stringToBool(nvramSaveGet("2441"));
        mIsUseCallCenter[2] = stringToBool(nvramSaveGet("2541"));
        mIsUseCallCenter[3] = stringToBool(nvramSaveGet("2641"));
        mIsUseCallCenter[4] = stringToBool(nvramSaveGet("2741"));
        mIsUseCallCenter[5] = stringToBool(nvramSaveGet("2841"));

        mSpefeature[0] = stringToInt(nvramSaveGet("198"));
        mSpefeature[1] = stringToInt(nvramSaveGet("424"));
        mSpefeature[2] = stringToInt(nvramSaveGet("524"));
        mSpefeature[3] = stringToInt(nvramSaveGet("624"));
        mSpefeature[4] = stringToInt(nvramSaveGet("1724"));
        mSpefeature[5] = stringToInt(nvramSaveGet("1824"));

        mDialplanPrefix[0] = nvramSaveGet("66");
        mDialplanPrefix[1] = nvramSaveGet("419");
        mDialplanPrefix[2] = nvramSaveGet("519");
        mDialplanPrefix[3] = nvramSaveGet("619");
        mDialplanPrefix[4] = nvramSaveGet("1719");
        mDialplanPrefix[5] = nvramSaveGet("1819");

        mConferenceURI[0] = nvramSaveGet("2318");
        mConferenceURI[1] = nvramSaveGet("2418");
        mConferenceURI[2] = nvramSaveGet("2518");
        mConferenceURI[3] = nvramSaveGet("2618");
        mConferenceURI[4] = nvramSaveGet("2718");
        mConferenceURI[5] = nvramSaveGet("2818");

        mIsAutoStartVideo[0] = stringToBool(nvramSaveGet("2314"));
        mIsAutoStartVideo[1] = stringToBool(nvramSaveGet("2414"));
        mIsAutoStartVideo[2] = stringToBool(nvramSaveGet("2514"));
        mIsAutoStartVideo[3] = stringToBool(nvramSaveGet("2614"));
        mIsAutoStartVideo[4] = stringToBool(nvramSaveGet("2714"));
        mIsAutoStartVideo[5] = stringToBool(nvramSaveGet("2814"));
    }

    /**
     * Produces the 1/0 form that stringToBool reads back as true/false.
     */
    private String boolToString(boolean value) {
        return value ? STRING_TRUE : STRING_FALSE;
    }
}
