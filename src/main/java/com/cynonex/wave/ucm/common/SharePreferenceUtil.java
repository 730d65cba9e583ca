/*
 * Persists the app's login, session, push, presence, call, notification and UI settings as
 * key-value pairs through Android SharedPreferences. Each setting is exposed as a static getter
 * and setter with no instance state. Most pairs delegate to a few typed helpers such as setString,
 * getInt and setBoolean. These open the private file named by DEFAULT_SHAREPREFERENCE and apply
 * each change through an Editor that commits synchronously, while getSettingBoolean and
 * isDefaultAccountNotify use the framework's default settings file instead. The helpers treat a
 * null Context as a no-op for writes and return the caller's default for reads. String sets and
 * BLF member sets are flattened into one delimited string before storage, and the date and time
 * format values fall back through a chain of keys. A versioned migration copies older keys built
 * from a server id and user id into the shared ones.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.wave.ucm.ui.call.telecom.TelecomUtils;
import com.cynonex.wave.ucm.ui.timedateformat.DateFormatListenerManager;
import com.garnelio.blf.entity.BlfInfo;
import com.garnelio.common.Utils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static and each call looks the preference file up again from the given Context,
 * so any Context of the app can be passed. A write becomes visible to later reads as soon as its
 * commit returns.
 */
public class SharePreferenceUtil {
    /**
     * Log tag passed to the IMLog and UCMLog calls below that take a tag argument.
     */
    public static final String TAG = "SharePreferenceUtil";
    /**
     * Name of the private file that getDefaultSharePreference opens. The typed helpers such as
     * setString, getInt and contains all read and write this file, so renaming it would leave
     * every value already saved on a device unreachable.
     */
    private static final String DEFAULT_SHAREPREFERENCE = "default_sharepreference";
    /** ucm login server */
    public static final String PREFERENCE_KEY_LOGIN_SERVER = "ucm_login_server";
    /** camera on when joining a meeting */
    private static final String KEY_VIDEO_SWITCH = "video_switch";
    /** ucm login account */
    public static final String PREFERENCE_KEY_LOGIN_ACCOUNT = "ucm_login_account";
    /** ucm login password */
    public static final String PREFERENCE_KEY_LOGIN_PASSWORD = "ucm_login_password";
    /** ucm login password cipher */
    public static final String PREFERENCE_KEY_LOGIN_PWD_ENC = "ucm_login_pwd_enc";
    /** ucm login password iv */
    public static final String PREFERENCE_KEY_LOGIN_PWD_IV = "ucm_login_pwd_iv";
    /** ucm login password t len */
    public static final String PREFERENCE_KEY_LOGIN_PWD_T_LEN = "ucm_login_pwd_t_iv";
    /** ucm login password raw */
    public static final String PREFERENCE_KEY_LOGIN_PWD_RAW = "ucm_login_pwd_raw";
    /** ucm encryption provider */
    public static final String PREFERENCE_KEY_LOGIN_PWD_ENC_PROVIDER = "ucm_login_pwd_enc_provider";

    /** ucm cookie */
    public static final String PREFERENCE_KEY_COOKIE = "ucm_cookie";
    /** ucm session name */
    public static final String PREFERENCE_KEY_SESSION_NAME = "ucm_session_name";
    /** ucm api version */
    public static final String PREFERENCE_KEY_API_VERSION = "ucm_api_version";
    /** ucm_mac */
    public static final String PREFERENCE_KEY_MAC = "ucm_mac";
    /** ucm join name */
    public static final String PREFERENCE_KEY_JOIN_NAME = "ucm_join_name";
    /** ucm push token */
    public static final String PREFERENCE_KEY_PUSH_TOKEN = "ucm_push_token";
    /** ucm push tag */
    public static final String PREFERENCE_KEY_PUSH_TAG = "ucm_push_tag";
    /** ucm push platform */
    public static final String PREFERENCE_KEY_PUSH_PLATFORM = "ucm_push_platform";
    /** ucm cloud info */
    public static final String PREFERENCE_KEY_CLOUD_INFO = "ucm_cloud_info";
    /** ucm version */
    public static final String PREFERENCE_KEY_UCM_VERSION = "ucm_version";
    /** dnd mode*/
    private static final String PREFERENCE_KEY_MODE = "dnd_mode";
    /**
     * Value getDNDMode returns when no mode has been saved.
     */
    private static final int PREFERENCE_VALUE_MODE_1 = 1;
    /** dnd start time*/
    private static final String PREFERENCE_KEY_DND_STARTTIME = "dnd_start_time";
    /** dnd end time*/
    private static final String PREFERENCE_KEY_DND_ENDTIME = "dnd_end_time";
    /** enable syslog */
    public static final String KEY_SYSLOG = "enable_syslog";
	/** account status */
    public static final String PREFERENCE_KEY_ACCOUNT_STATUS = "account_status";
	/** work status */
    public static final String PREFERENCE_KEY_WORK_STATUS = "work_status";
    /** custom work status */
    public static final String PREFERENCE_KEY_CUSTOM_WORK_STATUS = "custom_work_status";
    /** cpu status tag */
    public static final String PREFERENCE_KEY_CPU_STATUS_TIME = "cpu_status_time";
    /** save video function status */
    public static final String PREFERENCE_KEY_SUPPORT_VIDEO = "support_video";
	/** me status dnd */
    public static final String ME_STATUS_DND = "me_status_dnd";
    /** dial tone */
    public static final String KEY_DIAL_TONE = "dial_tone";
    /** first running */
    public static final String KEY_FIRST_RUN = "first_run";
    /** first create conference */
    public static final String PREFERENCE_KEY_FIRST_CONF = "first_conference";
    /** navigation restore*/
    public static final String APP_TAB_MEMORY = "app_tab_memory";
    /** date format */
    public static final String DATE_FORMAT = "date_format";
    /** old date format key */
    public static final String DATE_FORMAT_OLD = "date_format_";
    /** time format */
    public static final String TIME_SYSTEM_24_HOUR = "time_system_24_hour";
    /**
     * Prefix of the older per-account 24-hour key. The full key appends the server id, an
     * underscore and the user id, so ucmId 5 and userId 42 give "time_system_24_hour_5_42";
     * DATE_FORMAT_OLD is extended the same way.
     */
    public static final String TIME_SYSTEM_24_HOUR_OLD = "time_system_24_hour_";
    /**
     * Integer recording which key layout the date and time settings use. It reads as 0 until
     * migrateDateTimeSettings writes 1, and nothing else in this class writes it.
     */
    public static final String DATE_TIME_FORMAT_SETTINGS_VERSION = "date_time_format_settings_version";
    /** ucm date format */
    public static final String UCM_DATE_FORMAT = "ucm_date_format";
    /**
     * Fallback source for the 24-hour value: getTimeSystem24Hour and getTimeSystem24HourOld read
     * it when their own key is absent. It reads as 0 when it is unset itself.
     */
    public static final String UCM_TIME_SYSTEM_24_HOUR = "ucm_time_system_24_hour";
    /**
     * Integer sort rule; getContactSortRule returns 0 when nothing is stored.
     */
    public static final String KEY_CONTACTS_SORT = "contacts_sort_rule";
    /**
     * Language string; getLanguage returns an empty string when nothing is stored.
     */
    public static final String KEY_LANGUAGE = "language";

    /** ring by speaker*/
    public static final String RING_BY_SPEAKER = "ring_by_speaker";
    /**
     * Stored choice read by isUseTelecomApi, which defaults it to true but lets
     * TelecomUtils.notAllowUseTelecom override it.
     */
    public static final String USE_TELECOM_API = "use_telecom_api";
    /** save default account notification */
    private static final String KEY_DEFAULTACCOUNT_NOTIFY = "notification_always";
    /** voice mode conversation*/
    public static final String VOICE_MODE_CONVERSATION = "voice_mode_conversation";

    //notification settings
    public static final String APP_DISABLE_NOTIFY_SETTINGS = "app_disable_notify_settings";
    /**
     * Boolean read by getAllowAppNotify, which returns true while the key is absent.
     */
    public static final String ALLOW_APP_NOTIFY = "allow_app_notify";

    /** show or hide the share screen */
    public static final String KEY_SHOW_SHARE_SCREEN = "show_share_screen";

    /**
     * This and the other tip keys below hold integers whose getters return 0 when the key is
     * absent.
     */
    public static final String TIP_MEETING_INVITE_MEMBER_TIME = "tip_meeting_invite_member_time";
    public static final String PUSH_TO_TALK_TIP_TIME = "push_to_talk_tip";
    public static final String SPLIT_BUTTON_TIP_TIME = "split_button_tip_time";
    /**
     * Both VPK flags read as false until a value is stored.
     */
    public static final String VPK_ENABLED = "vpk_enabled";
    public static final String VPK_SUPPORT = "vpk_support";
    public static final String BOTTOM_SLIDE_GESTURE_TIP_TIME = "bottom_slide_gesture_tip_time";
    public static final String BOTTOM_SLIDE_GESTURE_TIP_DRAGGED = "bottom_slide_gesture_tip_dragged";
    /** ucm device list */
    public static final String DEVICE_LIST = "device_list";
    /**
     * Car mode flag; isCarModeOn reads true when the key is absent.
     */
    public static final String CAR_MODE_STATUS = "car_mode_status";

    /** first login */
    public static final String KEY_FIRST_LOGIN = "first_login";

    /**
     * String written by setLocalVersionUpdate; both its setter and getter log the value.
     */
    public static final String KEY_LOCAL_VERSION_UPDATE = "local_version_update";


    public static final String CALL_RINGTONE = "call_ringtone"; // Phone call ringtone
    /**
     * Only a prefix: setPublicWebUrl and getPublicWebUrl append an order number, so order 3 uses
     * the key "public_web_url_3".
     */
    public static final String PUBLIC_WEB_URL = "public_web_url_"; // Public web url key prefix

    /** Setting menu run in background*/
    public static final String KEY_USER_SET_RUN_IN_BACKGROUND = "has_set_run_in_background";
    /**
     * Ringtone URI string; getRingtoneUri returns an empty string when unset.
     */
    public static final String RINGTONE_URI = "ringtone_uri";
    /**
     * Integer counter; getFullscreenPermissionTipTimes returns 0 when unset.
     */
    public static final String FULLSCREEN_PERMISSION_TIP_TIMES = "fullscreen_permission_tip_time";

    /**
     * Boolean whose getter returns false when absent; isContainShowRingNotification tells an
     * absent key from a stored false.
     */
    public static final String KEY_NEED_SHOW_RING_NOTIFICATION = "need_show_ring_notification";

    /**
     * Biometric login flag, false until stored.
     */
    public static final String ENABLE_BIOMETRIC_LOGIN = "enable_biometric_login";
    /**
     * Silent mode flag, false until stored.
     */
    public static final String KEY_SILENT_MODE = "is_silent_mode";
    /**
     * Integer audio type, 0 until stored.
     */
    public static final String KEY_AUDIO_TYPE = "audio_type";
    /**
     * Boolean written by setForegroundSettingMode, which also applies it to UCMConfig; the getter
     * returns true when it is absent.
     */
    public static final String FOREGROUND_SETTING_MODE = "foreground_setting_mode";
    /**
     * Boolean read by hasSetBackGroundMode, false until stored.
     */
    public static final String KEY_HAS_SET_BACK_GROUND_MODE = "has_set_back_ground_mode";
    public static final String KEY_NOTIFICATION_PERMISSION_CHECK = "notification_permission_check";
    /**
     * Emergency number flag; isEmergencyNumberEnable returns true when absent.
     */
    public static final String KEY_EMERGENCY_NUMBER = "enable_emergency_number";

    /**
     * Time zone version string; getTimeZoneVersion returns an empty string when absent.
     */
    public static final String KEY_TIME_ZONE_VERSION = "timeZoneVersion";

    /** enable call waiting */
    public static final String KEY_ENABLE_CALL_WAITING = "enable_call_waiting";
    /**
     * Both call waiting flags read as true until a value is stored.
     */
    public static final String KEY_ENABLE_CALL_WAITING_TONE = "enable_call_waiting_tone";

    /**
     * Function version string, empty until stored.
     */
    public static final String KEY_FUNCTION_VERSION = "function_version";
    public static final String PREFERENCE_KEY_OUTPUT_GAIN = "re_output_gain";
    public static final String PREFERENCE_KEY_INPUT_GAIN = "output_gain";
    /**
     * AEC and NS flags both read as true until a value is stored.
     */
    public static final String KEY_AEC = "is_aec";
    public static final String KEY_NS = "is_ns";

    /**
     * User HTTP server string, empty until stored.
     */
    public static final String KEY_USER_HTTP_SERVER = "user_http_server";
    /**
     * Video auto flag; isVideoAuto returns true when absent.
     */
    public static final String KEY_VIDEO_AUTO = "video_auto";

    /**
     * The dial plan enable flag and the out-of-rule flag both read false until stored; the rule
     * itself falls back to a built-in string in getDialPlanRule.
     */
    public static final String DIAL_PLAN_ENABLED = "dial_plan_enabled";
    public static final String DIAL_PLAN_RULE = "dial_plan_rule";
    public static final String DIAL_PLAN_DIAL_OUT_OF_RULE = "dial_plan_dial_out_of_rule";

    /** blf member list */
    public static final String KEY_BLF_MEMBER = "blf_member";
    /**
     * Notification list stored as one string by setNotificationList, empty until written.
     */
    public static final String KEY_NOTIFICATION_LIST = "notification_list";
    /**
     * Push language string; both its setter and getter log the value.
     */
    public static final String KEY_PUSH_LANGUAGE = "push_language";
    public static final String KEY_READ_NOTIFICATION = "read_notification";

    /**
     * Company logo image URI string, empty until stored.
     */
    public static final String COMPANY_LOGO = "company_logo";

    /**
     * Privilege string; getWavePrivilege logs each value it reads.
     */
    public static final String KEY_WAVEPRIVILEGE = "wave_privilege";

    /**
     * These keys hold the last server, its position and HA info as plain strings, all empty until
     * stored.
     */
    public static final String KEY_USER_LAST_SERVER_POS = "user_last_server_pos";
    public static final String KEY_USER_LAST_SERVER = "user_last_server";
    public static final String KEY_USER_HA_INFO = "user_ha_info";
    /**
     * Duplicate-login string; unlike the other string getters here, its getter returns "0" rather
     * than "" when absent.
     */
    public static final String KEY_USER_SUPPORT_DUPLICATE_LOGIN = "support_duplicate_login";


    /**
     * Stores the login server string in the private file with one synchronous commit; a null
     * context makes this a no-op.
     */
    public static void setUCMServer(Context context, String ucmServer) {
        setString(context, PREFERENCE_KEY_LOGIN_SERVER, ucmServer);
    }

    /**
     * Returns an empty string when no server is stored or the context is null, so callers should
     * test for emptiness rather than null.
     */
    public static String getUCMServer(Context context) {
        return getString(context, PREFERENCE_KEY_LOGIN_SERVER, "");
    }

    public static void setUCMAccount(Context context, String account) {
        setString(context, PREFERENCE_KEY_LOGIN_ACCOUNT, account);
    }

    public static String getUCMAccount(Context context) {
        return getString(context, PREFERENCE_KEY_LOGIN_ACCOUNT, "");
    }

    /**
     * Stores the password string exactly as passed, under its own key, in one synchronous commit.
     */
    public static void setUCMPassword(Context context, String password) {
        setString(context, PREFERENCE_KEY_LOGIN_PASSWORD, password);
    }

    public static String getUCMPassword(Context context) {
        return getString(context, PREFERENCE_KEY_LOGIN_PASSWORD, "");
    }

    /**
     * Stores the cipher string under its own key; the IV, length, raw and provider values are kept
     * under separate keys.
     */
    public static void setUCMPwdEnc(Context context, String pwd) {
        setString(context, PREFERENCE_KEY_LOGIN_PWD_ENC, pwd);
    }

    public static String getUCMPwdEnc(Context context) {
        return getString(context, PREFERENCE_KEY_LOGIN_PWD_ENC, "");
    }

    /**
     * Stores the IV string under its own key, separately from the cipher stored by setUCMPwdEnc.
     */
    public static void setUCMPwdIv(Context context, String iv) {
        setString(context, PREFERENCE_KEY_LOGIN_PWD_IV, iv);
    }

    public static String getUCMPwdIv(Context context) {
        return getString(context, PREFERENCE_KEY_LOGIN_PWD_IV, "");
    }

    /**
     * Stored as an int, unlike the string-valued cipher and IV keys, so it must be read back with
     * getInt.
     */
    public static void setUCMPwdTLen(Context context, int t) {
        setInt(context, PREFERENCE_KEY_LOGIN_PWD_T_LEN, t);
    }

    /**
     * Returns 128 when no length has been stored.
     */
    public static int getUCMPwdTLen(Context context) {
        return getInt(context, PREFERENCE_KEY_LOGIN_PWD_T_LEN, 128);
    }

    /**
     * Kept under a key separate from both PREFERENCE_KEY_LOGIN_PASSWORD and the cipher key.
     */
    public static void setUCMPwdRaw(Context context, String pwd) {
        setString(context, PREFERENCE_KEY_LOGIN_PWD_RAW, pwd);
    }

    public static String getUCMPwdRaw(Context context) {
        return getString(context, PREFERENCE_KEY_LOGIN_PWD_RAW, "");
    }

    /**
     * Returns 1 when no provider has been stored.
     */
    public static int getUCMPwdEncProvider(Context context) {
        return getInt(context, PREFERENCE_KEY_LOGIN_PWD_ENC_PROVIDER, 1);
    }

    public static void setUCMPwdEncProvider(Context context, int provider) {
        setInt(context, PREFERENCE_KEY_LOGIN_PWD_ENC_PROVIDER, provider);
    }

    /**
     * Join name string; getUCMJoinName returns an empty string until it is set.
     */
    public static void setUCMJoinName(Context context, String joinName) {
        setString(context, PREFERENCE_KEY_JOIN_NAME, joinName);
    }

    public static String getUCMJoinName(Context context) {
        return getString(context, PREFERENCE_KEY_JOIN_NAME, "");
    }

    /**
     * Returns an empty string when no cookie has been stored.
     */
    public static String getUCMCookie(Context context) {
        return getString(context, PREFERENCE_KEY_COOKIE, "");
    }

    public static void setUCMCookie(Context context, String cookie) {
        setString(context, PREFERENCE_KEY_COOKIE, cookie);
    }

    /**
     * Returns an empty string when no session name has been stored.
     */
    public static String getUCMSessionName(Context context) {
        return getString(context, PREFERENCE_KEY_SESSION_NAME, "");
    }

    public static void setUCMSessionName(Context context, String sessionName) {
        setString(context, PREFERENCE_KEY_SESSION_NAME, sessionName);
    }

    public static String getAPIVersion(Context context) {
        return getString(context, PREFERENCE_KEY_API_VERSION, "");
    }

    /**
     * The parameter holds the API version string despite its name; it is stored under
     * PREFERENCE_KEY_API_VERSION.
     */
    public static void setAPIVersion(Context context, String sessionName) {
        setString(context, PREFERENCE_KEY_API_VERSION, sessionName);
    }

    /**
     * Logs the value through UCMLog before storing it.
     */
    public static void setUCMMac(Context context, String mac) {
        UCMLog.d("setUCMCookie :" + mac);
        setString(context, PREFERENCE_KEY_MAC, mac);
    }

    public static String getUCMMac(Context context) {
        return getString(context, PREFERENCE_KEY_MAC, "");
    }

    /**
     * Push token string; getPushToken returns an empty string until it is set.
     */
    public static void setPushToken(Context context, String pushToken) {
        setString(context, PREFERENCE_KEY_PUSH_TOKEN, pushToken);
    }

    public static String getPushToken(Context context) {
        return getString(context, PREFERENCE_KEY_PUSH_TOKEN, "");
    }

    /**
     * Stored as an int, so getPushTag must read it with getInt.
     */
    public static void setPushTag(Context context, int pushTag) {
        setInt(context, PREFERENCE_KEY_PUSH_TAG, pushTag);

    }

    /**
     * Returns -1 when no tag has been stored, which callers can tell apart from a saved 0.
     */
    public static int getPushTag(Context context) {
        return getInt(context, PREFERENCE_KEY_PUSH_TAG, -1);
    }

    public static void setPushPlatform(Context context, int pushPlantform) {
        setInt(context, PREFERENCE_KEY_PUSH_PLATFORM, pushPlantform);
    }

    /**
     * Returns -1 when no platform has been stored.
     */
    public static int getPushPlatform(Context context) {
        return getInt(context, PREFERENCE_KEY_PUSH_PLATFORM, -1);
    }

    /**
     * Cloud info is kept as a single opaque string and is not parsed here.
     */
    public static void setCloudImInfo(Context context, String cloudInfo) {
        setString(context, PREFERENCE_KEY_CLOUD_INFO, cloudInfo);
    }

    public static String getCloudImInfo(Context context) {
        return getString(context, PREFERENCE_KEY_CLOUD_INFO, "");
    }

    /**
     * Logs the version through UCMLog before storing it.
     */
    public static void setUCMVersion(Context context, String ucmVersion) {
        UCMLog.d("setUCMVersion :" + ucmVersion);
        setString(context, PREFERENCE_KEY_UCM_VERSION, ucmVersion);
    }

    public static String getUCMVersion(Context context) {
        return getString(context, PREFERENCE_KEY_UCM_VERSION, "");
    }

    /**DND Settings*/
    public static int getDNDMode(Context context) {
        // Returns PREFERENCE_VALUE_MODE_1, which is 1, when no mode has been saved.
        return getInt(context, PREFERENCE_KEY_MODE, PREFERENCE_VALUE_MODE_1);
    }

    public static String getDNDStartTime(Context context) {
        // Returns the string "00:00" when unset; the end time uses the same fallback, so an
        // unconfigured start and end are equal.
        return getString(context, PREFERENCE_KEY_DND_STARTTIME, "00:00");
    }

    public static String getDNDEndTime(Context context) {
        return getString(context, PREFERENCE_KEY_DND_ENDTIME, "00:00");
    }

    public static void setDNDMode(Context context, int dndMode) {
        setInt(context, PREFERENCE_KEY_MODE, dndMode);
    }

    public static void setDNDStartTime(Context context, String time) {
        setString(context, PREFERENCE_KEY_DND_STARTTIME, time);
    }

    public static void setDNDEndTime(Context context, String time) {
        setString(context, PREFERENCE_KEY_DND_ENDTIME, time);
    }

    /**UI Settings*/
    /**
     * Saves the foreground setting mode and applies it to the background mode config
     */
    public static void setForegroundSettingMode(Context context, boolean useBackground) {
        // The value is applied to UCMConfig before it is persisted, so the live config changes
        // even though the commit result that follows is not checked.
        UCMConfig.instance().setBackGroundMode(useBackground);
        setBoolean(context, FOREGROUND_SETTING_MODE, useBackground);
    }

    /**
     * Returns true when nothing was saved; isContainBackgroundMode reports whether a choice was
     * actually stored.
     */
    public static boolean getForegroundSettingMode(Context context) { return getBoolean(context, FOREGROUND_SETTING_MODE, true); }

    public static int getTimeSystem24HourOld(Context context, long ucmId, long userId) {
        // Reads the older key for one server id and user id. With ucmId 5 and userId 42 it reads
        // "time_system_24_hour_5_42", and if that key is absent the result falls back through
        // getUcmTimeSystem24Hour.
        return getInt(context, TIME_SYSTEM_24_HOUR_OLD + ucmId + "_" + userId, getUcmTimeSystem24Hour(context));
    }

    public static boolean hasTimeSystem24HourOld(Context context, long ucmId, long userId) {
        // Tests presence only, so a stored 0 still counts as present and is migrated.
        return contains(context, TIME_SYSTEM_24_HOUR_OLD + ucmId + "_" + userId);
    }

    public static int getDateFormatOld(Context context, long ucmId, long userId) {
        // Reads the older date key, such as "date_format_5_42" for ucmId 5 and userId 42, and
        // falls back to getUcmDateFormat when it is absent.
        return getInt(context, DATE_FORMAT_OLD + ucmId + "_" + userId, getUcmDateFormat(context));
    }

    public static boolean hasDateFormatOld(Context context, long ucmId, long userId) {
        // Tests presence only, the condition migrateDateTimeSettings uses before copying.
        return contains(context, DATE_FORMAT_OLD + ucmId + "_" + userId);
    }

    public static void setTimeSystem24Hour(Context context, int timeSystem) {
        setInt(context, TIME_SYSTEM_24_HOUR, timeSystem);
    }

    public static int getTimeSystem24Hour(Context context) {
        // Fallback chain: this key first, then UCM_TIME_SYSTEM_24_HOUR, then 0. For example, with
        // only the UCM key saved as 1, this returns 1.
        return getInt(context, TIME_SYSTEM_24_HOUR, getUcmTimeSystem24Hour(context));
    }

    public static boolean hasTimeSystem24Hour(Context context) {
        // Presence only, so callers can tell a stored choice from the fallback value returned by
        // getTimeSystem24Hour.
        return contains(context, TIME_SYSTEM_24_HOUR);
    }

    public static void setDateFormat(Context context, int dateFormat) {
        setInt(context, DATE_FORMAT, dateFormat);
    }

    public static int getDateFormat(Context context) {
        // Same fallback chain as getTimeSystem24Hour: DATE_FORMAT first, then UCM_DATE_FORMAT,
        // then 0.
        return getInt(context, DATE_FORMAT, getUcmDateFormat(context));
    }

    public static boolean hasDateFormat(Context context) {
        // Presence only, so a stored choice can be told apart from the fallback.
        return contains(context, DATE_FORMAT);
    }

    /**
     * Private, so migrateDateTimeSettings is the only writer of the version.
     */
    private static void setDateTimeFormatSettingsVersion(Context context, int version) {
        setInt(context, DATE_TIME_FORMAT_SETTINGS_VERSION, version);
    }

    private static int getDateTimeFormatSettingsVersion(Context context) {
        // Returns 0 when the version was never written, which is the state before migration.
        return getInt(context, DATE_TIME_FORMAT_SETTINGS_VERSION, 0);
    }

    public static boolean needMigrateDateTimeSettings(Context context) {
        // Returns true until migrateDateTimeSettings has written version 1.
        return getDateTimeFormatSettingsVersion(context) < 1;
    }

    public static void migrateDateTimeSettings(Context context, long ucmId, long userId) {
        // Acts only at version 0. Once version 1 is written, later calls do nothing, so the copy
        // runs once until the preference file is cleared.
        if(getDateTimeFormatSettingsVersion(context) == 0) {
            UCMLog.i(TAG, "migrateDateTimeSettings: v0->v1");
            // Records whether anything was copied, so listeners are notified only when the
            // effective format can have changed.
            boolean shouldUpdateUI = false;
            // Copies only keys that exist. Otherwise the shared key stays absent and keeps
            // following the UCM fallback, instead of having the current fallback written into it.
            if (hasTimeSystem24HourOld(context, ucmId, userId)) {
                // The older key is known to exist here, so its getter returns the stored value and
                // not its fallback.
                setTimeSystem24Hour(context, getTimeSystem24HourOld(context, ucmId, userId));
                shouldUpdateUI = true;
            }
            if (hasDateFormatOld(context, ucmId, userId)) {
                setDateFormat(context, getDateFormatOld(context, ucmId, userId));
                shouldUpdateUI = true;
            }
            // DateFormatListenerManager sends its change event only after both copies are done, so
            // listeners see the final values.
            if(shouldUpdateUI) {
                DateFormatListenerManager.getInstance().sendChangedEvent();
            }
            // The version is written last, so if the process stops before this line the next call
            // repeats the copy, which only rewrites the same values.
            setDateTimeFormatSettingsVersion(context, 1);
        }
    }

    public static void setUcmTimeSystem24Hour(Context context, int timeSystem) {
        setInt(context, UCM_TIME_SYSTEM_24_HOUR, timeSystem);
    }

    public static int getUcmTimeSystem24Hour(Context context) {
        // Returns 0 when unset; this is the last step of the 24-hour fallback chain.
        return getInt(context, UCM_TIME_SYSTEM_24_HOUR, 0);
    }

    public static void setUcmDateFormat(Context context, int dateFormat) {
        setInt(context, UCM_DATE_FORMAT, dateFormat);
    }

    public static int getUcmDateFormat(Context context) {
        // Returns 0 when unset; this is the last step of the date format fallback chain.
        return getInt(context, UCM_DATE_FORMAT, 0);
    }

    public static void setDialPlanEnabled(Context context, boolean enabled) {
        setBoolean(context, DIAL_PLAN_ENABLED, enabled);
    }

    public static boolean getDialPlanEnabled(Context context) {
        // Returns false until the dial plan has been enabled.
        return getBoolean(context, DIAL_PLAN_ENABLED, false);
    }

    public static void setDialPlanRule(Context context, String rule) {
        setString(context, DIAL_PLAN_RULE, rule);
    }

    public static String getDialPlanRule(Context context) {
        // Reads with a null fallback, so an absent key and a stored empty string both reach the
        // TextUtils.isEmpty check.
        String rule = getString(context, DIAL_PLAN_RULE, null);
        if (TextUtils.isEmpty(rule)) {
            // Built-in rule returned whenever nothing usable is stored, so saving an empty string
            // through setDialPlanRule brings this rule back.
            rule = "{x+|\\+x+|*x+|*xx*x+|x+*x+*x+*x+|x+*x+*x+*x+#x+}";
        }
        return rule;
    }

    public static void setDialPlanDialOutOfRule(Context context, boolean enabled) {
        setBoolean(context, DIAL_PLAN_DIAL_OUT_OF_RULE, enabled);
    }

    public static boolean getDialPlanDialOutOfRule(Context context) {
        // Returns false until a value is stored.
        return getBoolean(context, DIAL_PLAN_DIAL_OUT_OF_RULE, false);
    }

    public static boolean getRingBySpeaker(Context context) {
        return true;
    }

    public static void setRingBySpeaker(Context context, boolean enabled){
        setBoolean(context, RING_BY_SPEAKER, enabled);
    }

    public static boolean isDialEdit(Context context) {
        return true;
    }

    public static void setUseTelecomApi(Context context, boolean enabled) {
        setBoolean(context, USE_TELECOM_API, enabled);
    }

    public static boolean isUseTelecomApi(Context context) {
        // The platform check overrides the stored choice: when TelecomUtils.notAllowUseTelecom()
        // returns true, this returns false even if true was saved.
        if(TelecomUtils.notAllowUseTelecom()) {
           return false;
        }
        // Returns true when nothing has been stored.
        return getBoolean(context, USE_TELECOM_API, true);
    }

    /**
     * get the saved voice mode conversations, or the given values if none are saved
     */
    public static Set<String> getVoiceModeConversation(Context context, Set<String> values) {
        // Returns the caller's values when nothing, or an empty string, is stored; otherwise it
        // returns a set parsed from the stored delimited string.
        return getStringSet(context, VOICE_MODE_CONVERSATION, values);
    }

    public static void setVoiceModeConversation(Context context, Set<String> values) {
        // Flattened through setStringSet into one string, so it can only be read back through
        // getVoiceModeConversation or getStringSet.
        setStringSet(context, VOICE_MODE_CONVERSATION, values);
    }

    public static int getAppTabMemory(Context context) {
        // Returns 1 when no value has been stored.
        return getInt(context, APP_TAB_MEMORY, 1);
    }

    public static void setAppTabMemory(Context context, int number) {
        setInt(context, APP_TAB_MEMORY, number);
    }

    public static boolean getFirstLogin(Context context) {
        // Returns true until setFirstLogin stores false.
        return getBoolean(context, KEY_FIRST_LOGIN, true);
    }

    public static void setFirstLogin(Context context, boolean first) {
        setBoolean(context, KEY_FIRST_LOGIN, first);
    }

    public static boolean getAppDisableNotifySettings(Context context) {
        return getBoolean(context, APP_DISABLE_NOTIFY_SETTINGS, true);
    }

    public static void setAppDisableNotifySettings(Context context, boolean disable) {
        // Logs the new value before storing it; both notification flags read true when absent.
        IMLog.i(TAG, "disableNotify: setAppDisableNotifySettings: " + disable);
        setBoolean(context, APP_DISABLE_NOTIFY_SETTINGS, disable);
    }

    public static boolean getAllowAppNotify(Context context) {
        // Returns true when the key is absent.
        return getBoolean(context, ALLOW_APP_NOTIFY, true);
    }

    public static void setAllowAppNotify(Context context, boolean disable) {
        // Logs the new value, then stores it as passed even though the parameter is named disable.
        IMLog.i(TAG, "disableNotify: setAllowAppNotify: " + disable);
        setBoolean(context, ALLOW_APP_NOTIFY, disable);
    }

    public static SharedPreferences getDefaultSharePreference(Context context){
        // Opens the private file. Android caches SharedPreferences instances by name within the
        // process, so repeated calls return the same in-memory state.
        return context.getSharedPreferences(DEFAULT_SHAREPREFERENCE, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSettingsSharePreference(Context context) {
        // Framework default settings file, separate from the private one, so a key written with
        // setBoolean is not visible here.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getSettingBoolean(Context context, String key, boolean dValue){
        if(context != null){
            // Reads the framework settings file, so this returns values written through
            // getSettingsSharePreference, not through setBoolean.
            return getSettingsSharePreference(context).getBoolean(key, dValue);
        }
        return dValue;
    }

    public static String getSettingString(Context context, String key, String dValue){
        if(context != null){
            // Unlike getSettingBoolean, this reads the private file, the same file setString
            // writes.
            SharedPreferences sp = getDefaultSharePreference(context);
            return sp.getString(key, dValue);
        }
        return dValue;
    }

    /**
     * Removes a value written for getSettingInt, from the same private file.
     */
    public static void removeSettingInt(Context context, String key) {
        // Delegates to removeInt, which removes the key from the private file whatever type was
        // stored under it.
        removeInt(context, key);
    }

    public static void setVideoSwitch(Context context, boolean on) {
        setBoolean(context, KEY_VIDEO_SWITCH, on);
    }

    /**
     * Returns true when no choice has been saved.
     */
    public static boolean iSVideoSwitch(Context context) {
        return getBoolean(context, KEY_VIDEO_SWITCH, true);
    }

    public static int getSettingInt(Context context, String key, int dValue){
        if(context!=null){
            // Reads the private file, so values come from setInt.
            return getDefaultSharePreference(context).getInt(key, dValue);
        }
        return dValue;
    }

    public static void removeSetting(Context context, String key) {
        // A null context is a no-op; otherwise the single key is removed and committed
        // synchronously.
        if (context != null) {
            SharedPreferences sp = getDefaultSharePreference(context);
            Editor edit=sp.edit();
            edit.remove(key);
            edit.commit();
        }
    }

    public static void removeSetting(Context context,List<String> keys){
        // A null context or a null or empty list does nothing; all removals share one editor and
        // are committed together.
        if (context != null && keys!=null && !keys.isEmpty()) {
            SharedPreferences sp = getDefaultSharePreference(context);
            Editor edit=sp.edit();
            for(String key : keys){
                edit.remove(key);
            }
            edit.commit();
        }
    }

    public static void setString(Context c, String key, String v) {
        // Every typed setter follows the same steps: open the private file, put the value, and
        // commit synchronously on the calling thread. Passing a null v removes the key, following
        // the SharedPreferences.Editor contract, so a later getString returns its fallback.
        if(c != null){
            SharedPreferences sp = getDefaultSharePreference(c);
            Editor edit=sp.edit();
            edit.putString(key, v);
            edit.commit();
        }
    }

    public static void setStrings(Context c, Map<String,String> keyValues){
        // Writes every entry in one commit; a null map is ignored, and an entry with a null value
        // removes that key.
        if(c != null && keyValues != null){
            SharedPreferences sp = getDefaultSharePreference(c);
            Editor edit = sp.edit();
            for(Map.Entry<String, String> entry : keyValues.entrySet()){
                edit.putString(entry.getKey(), entry.getValue());
            }
            edit.commit();
        }
    }

    public static void removeString(Context c, List<String> keys) {
        // Same batching as removeSetting(List): one commit for all keys, and nothing happens for a
        // null or empty list.
        if(c != null && keys != null && !keys.isEmpty()){
            SharedPreferences sp = getDefaultSharePreference(c);
            Editor edit=sp.edit();
            for(String key : keys){
                edit.remove(key);
            }
            edit.commit();
        }
    }

    public static void removeString(Context c, String key){
        // Ignores a null or empty key, as well as a null context.
        if(c != null && key != null && !key.isEmpty()){
            SharedPreferences sp = getDefaultSharePreference(c);
            Editor edit = sp.edit();
            edit.remove(key);
            edit.commit();
        }
    }

    public static void removeString(Context c, String keys[]) {
        // Array form of the list overload: one commit, and nothing happens for a null or empty
        // array.
        if (c != null && keys != null &&  keys.length > 0) {
            SharedPreferences sp = getDefaultSharePreference(c);
            Editor edit = sp.edit();
            for (String str : keys) {
                edit.remove(str);
            }
            edit.commit();
        }
    }

    public static void setBoolean(Context c, String key, boolean v) {
        if(c != null){
            SharedPreferences sp = getDefaultSharePreference(c);
            Editor edit=sp.edit();
            edit.putBoolean(key, v);
            edit.commit();
        }
    }

    public static void setBoolean(Context c, Map<String,Boolean> keyValues){
        // Each value is unboxed for putBoolean, so an entry holding null throws
        // NullPointerException; all entries go into one commit.
        if(c != null && keyValues != null && !keyValues.isEmpty()){
            SharedPreferences sp = getDefaultSharePreference(c);
            Editor edit = sp.edit();
            for(Map.Entry<String,Boolean> keyValue : keyValues.entrySet()){
                edit.putBoolean(keyValue.getKey(), keyValue.getValue());
            }
            edit.commit();
        }
    }

    public static void setStringSet(Context context, String key,
                              Set<String> values) {
        if(context != null){
            // Joins the members with "@#$%" through Utils.join and stores the result with
            // setString, so the set can only be read back through getStringSet and not through
            // SharedPreferences.getStringSet.
            setString(context, key, Utils.join(values, "@#$%"));
        }
    }

    public static Set<String> getStringSet(Context context, String key,
                            Set<String> defaultValue){
        if(context != null){
            String value = getString(context, key, "");
            // An absent key or a stored empty string returns defaultValue, not an empty set.
            if(TextUtils.isEmpty(value)){
                return defaultValue;
            }

            // Splits on the same four delimiter characters, passed here in backslash-escaped form,
            // and returns the set Utils.parserSet builds.
            return Utils.parserSet(value, "\\@\\#\\$\\%");
        }
        return defaultValue;
    }

    public static String getString(Context c,String key,String defaultValue){
        if(c != null){
            SharedPreferences sp = getDefaultSharePreference(c);
            // SharedPreferences throws ClassCastException if the key holds another type, so each
            // key must always be written and read with one type.
            return sp.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean getBoolean(Context c,String key,boolean defaultValue){
        if(c != null){
            SharedPreferences sp = getDefaultSharePreference(c);
            // Returns defaultValue for an absent key and throws ClassCastException if the key
            // holds another type.
            return sp.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static void setInt(Context c,String key,int value){
        if(c != null){
            SharedPreferences sp = getDefaultSharePreference(c);
            Editor edit=sp.edit();
            // Stored as an int, so reading the same key with getLong or getString would throw
            // ClassCastException.
            edit.putInt(key, value);
            edit.commit();
        }
    }

    public static int getInt(Context c,String key,int defaultValue){
        if(c != null){
            SharedPreferences sp = getDefaultSharePreference(c);
            // The fallback is returned both for a null context and for an absent key.
            return sp.getInt(key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * Returns false for a null context, so a missing context reads as an absent key.
     */
    public static boolean contains(Context c, String key){
        if(c != null){
            SharedPreferences sp = getDefaultSharePreference(c);
            return sp.contains(key);
        }
        return false;
    }

    public static void setLong(Context c,String key,long value){
        if(c != null){
            SharedPreferences sp = getDefaultSharePreference(c);
            Editor edit=sp.edit();
            // Long values go through the same private file and synchronous commit as the other
            // setters.
            edit.putLong(key, value);
            edit.commit();
        }
    }

    public static long getLong(Context c,String key,long defaultValue){
        if(c != null){
            SharedPreferences sp = getDefaultSharePreference(c);
            // Returns defaultValue for a null context or an absent key.
            return sp.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static void removeInt(Context c, String key) {
        if(c != null){
            SharedPreferences sp = getDefaultSharePreference(c);
            Editor edit=sp.edit();
            // Removes the key whatever type was stored under it.
            edit.remove(key);
            edit.commit();
        }
    }

    public static boolean isDefaultAccountNotify(Context c){
        if(c != null){
            // Uses the framework settings file, not the private one.
            SharedPreferences sp = getSettingsSharePreference(c);
            // On the first call, true is written into the settings file and the method falls
            // through to return true; later calls read the stored value.
            if(!sp.contains(KEY_DEFAULTACCOUNT_NOTIFY)){
                Editor e = sp.edit();
                e.putBoolean(KEY_DEFAULTACCOUNT_NOTIFY, true);
                e.commit();
            }else{
                // getSettingBoolean reads the same settings file, so this returns whatever value
                // is stored there.
                return getSettingBoolean(c, KEY_DEFAULTACCOUNT_NOTIFY, true);
            }
        }
        // Also reached when the context is null, in which case nothing is written.
        return true;
    }

    public static void isSaveLog(Context mContext, boolean value){
        // Writing overload despite its is- name; the one-argument isSaveLog reads the value back.
        setBoolean(mContext,KEY_SYSLOG, value);
    }

    public static boolean isSaveLog(Context mContext){
        // Returns true when nothing has been stored.
        return getBoolean(mContext, KEY_SYSLOG,true);
    }

    public static long isCPUFullTime(Context mContext){
        // The context must be non-null: this calls getDefaultSharePreference directly, without the
        // null check the helpers make. It returns 0 when unset.
        SharedPreferences preferences = getDefaultSharePreference(mContext);
        return preferences.getLong(PREFERENCE_KEY_CPU_STATUS_TIME ,0);
    }

    public static void isCPUFullTime(Context mContext,long time){
        // Writing overload under the same name; it also calls getDefaultSharePreference directly,
        // so it needs a non-null context.
        SharedPreferences sp = getDefaultSharePreference(mContext);
        Editor edit=sp.edit();
        edit.putLong(PREFERENCE_KEY_CPU_STATUS_TIME, time);
        edit.commit();
    }

    public static void videoFunEnable(Context mContext, boolean enabled) {
        // Writing overload; the one-argument form reads the value back and returns true when it is
        // absent.
        setBoolean(mContext,PREFERENCE_KEY_SUPPORT_VIDEO, enabled);
    }

    public static boolean videoFunEnable(Context mContext) {
        // Returns true when nothing has been stored.
        return getBoolean(mContext, PREFERENCE_KEY_SUPPORT_VIDEO, true);
    }

    /*Setup me status*/
    public static void setMeAccountStatus(Context mContext, String status){
        // A null or empty status is ignored, so the previously stored status remains.
        if(TextUtils.isEmpty(status)){
            return;
        }
        setString(mContext, PREFERENCE_KEY_ACCOUNT_STATUS, status);
    }

    public static void setMeWorkStatus(Context mContext, String status){
        // Same rule as setMeAccountStatus: an empty value keeps the old work status.
        if(TextUtils.isEmpty(status)){
            return;
        }
        setString(mContext, PREFERENCE_KEY_WORK_STATUS, status);
    }

    public static void setCustomMeWorkStatus(Context mContext, String status){
        // Has no emptiness check: an empty string is stored as is and null removes the key, and
        // either way getCustomWorkStatus then returns "".
        setString(mContext, PREFERENCE_KEY_CUSTOM_WORK_STATUS,status);
    }

    public static String getMeAccountStatus(Context mContext){
        return getString(mContext, PREFERENCE_KEY_ACCOUNT_STATUS, "");
    }

    public static String getMeWorkStatus(Context mContext){
        return getString(mContext, PREFERENCE_KEY_WORK_STATUS, "");
    }

    public static String getCustomWorkStatus(Context mContext){
        return getString(mContext, PREFERENCE_KEY_CUSTOM_WORK_STATUS, "");
    }

    public static void setPushDND(Context mContext, boolean dnd){
        setBoolean(mContext, ME_STATUS_DND, dnd);
    }

    public static boolean getPushDND(Context mContext){
        // Returns false when nothing has been stored.
        return getBoolean(mContext, ME_STATUS_DND, false);
    }

    public static void setCompanyLogo(Context mContext, String imageUri){
        setString(mContext, COMPANY_LOGO, imageUri);
    }

    public static String getCompanyLogo(Context mContext){
        return getString(mContext, COMPANY_LOGO, "");
    }

    public static void setFirstConference(Context mContext, boolean value) {
        setBoolean(mContext, PREFERENCE_KEY_FIRST_CONF, value);
    }

    public static boolean isFirstConference(Context mContext) {
        // Returns true until setFirstConference stores false.
        return getBoolean(mContext, PREFERENCE_KEY_FIRST_CONF, true);
    }

    public static void setDialTone(Context mContext, boolean value) {
        setBoolean(mContext, KEY_DIAL_TONE, value);
    }

    public static boolean isDialTone(Context mContext) {
        // Returns true when nothing has been stored.
        return getBoolean(mContext, KEY_DIAL_TONE, true);
    }

    public static void setShowShareScreen(Context mContext, boolean value) {
        setBoolean(mContext, KEY_SHOW_SHARE_SCREEN, value);
    }

    public static boolean isShowShareScreen(Context mContext) {
        // Returns true when nothing has been stored.
        return getBoolean(mContext, KEY_SHOW_SHARE_SCREEN, true);
    }

    public static void setTipMeetingInviteMemberTime(Context mContext, int tipTime) {
        setInt(mContext, TIP_MEETING_INVITE_MEMBER_TIME, tipTime);
    }

    public static int getTipMeetingInviteMemberTime(Context mContext) {
        // Returns 0 when nothing has been stored; the other tip getters below use the same
        // fallback.
        return getInt(mContext, TIP_MEETING_INVITE_MEMBER_TIME, 0);
    }

    public static void setPushToTalkTipTime(Context mContext, int tipTime) {
        setInt(mContext, PUSH_TO_TALK_TIP_TIME, tipTime);
    }

    public static int getPushToTalkTipTime(Context mContext) {
        return getInt(mContext, PUSH_TO_TALK_TIP_TIME, 0);
    }

    public static void setBottomSlideGestureTipTime(Context mContext, int tipTime) {
        setInt(mContext, BOTTOM_SLIDE_GESTURE_TIP_TIME, tipTime);
    }

    public static int getBottomSlideGestureTipTime(Context mContext) {
        return getInt(mContext, BOTTOM_SLIDE_GESTURE_TIP_TIME, 0);
    }

    public static void setSplitButtonTipTime(Context mContext, int tipTime) {
        setInt(mContext, SPLIT_BUTTON_TIP_TIME, tipTime);
    }

    public static int getSplitButtonTipTime(Context mContext) {
        return getInt(mContext, SPLIT_BUTTON_TIP_TIME, 0);
    }

    public static void setBottomSlideGestureTipDragged(Context mContext, boolean value) {
        setBoolean(mContext, BOTTOM_SLIDE_GESTURE_TIP_DRAGGED, value);
    }

    public static boolean isBottomSlideGestureTipDragged(Context mContext) {
        // Returns false until a value is stored.
        return getBoolean(mContext, BOTTOM_SLIDE_GESTURE_TIP_DRAGGED, false);
    }

    public static void setVpkEnabled(Context mContext, boolean value) {
        setBoolean(mContext, VPK_ENABLED, value);
    }

    public static boolean isVpkEnabled(Context mContext) {
        // Returns false until a value is stored.
        return getBoolean(mContext, VPK_ENABLED, false);
    }

    public static void setVpkSupport(Context mContext, boolean value) {
        setBoolean(mContext, VPK_SUPPORT, value);
    }

    public static boolean isVpkSupport(Context mContext) {
        // Returns false until a value is stored.
        return getBoolean(mContext, VPK_SUPPORT, false);
    }

    public static void setEnableBiometricLogin(Context mContext, boolean value) { setBoolean(mContext, ENABLE_BIOMETRIC_LOGIN, value); }

    /**
     * Returns false until biometric login has been enabled.
     */
    public static boolean isEnableBiometricLogin(Context mContext) { return getBoolean(mContext, ENABLE_BIOMETRIC_LOGIN, false); }

    public static void setFullscreenPermissionTipTimes(Context mContext, int tipTime) {
        setInt(mContext, FULLSCREEN_PERMISSION_TIP_TIMES, tipTime);
    }

    public static int getFullscreenPermissionTipTimes(Context mContext) {
        return getInt(mContext, FULLSCREEN_PERMISSION_TIP_TIMES, 0);
    }

    public static void isFirstRun(Context mContext,boolean value){
        // Writing overload of isFirstRun.
        setBoolean(mContext,KEY_FIRST_RUN,value);
    }

    public static boolean isFirstRun(Context mContext){
        // Returns true until false is stored through the writing overload.
        return getBoolean(mContext, KEY_FIRST_RUN,true);
    }

    public static void setLocalVersionUpdate(Context mContext,String value){
        // Logs the value through UCMLog.debug before storing it.
        UCMLog.debug("setLocalVersionUpdate :" + value);
        setString(mContext,KEY_LOCAL_VERSION_UPDATE,value);
    }

    public static String getLocalVersionUpdate(Context mContext){
        String value = getString(mContext,KEY_LOCAL_VERSION_UPDATE,"");
        // Logs every value read, including the empty string returned when nothing is stored.
        UCMLog.debug("getLocalVersionUpdate :" + value);
        return value;
    }

    public static void setCarModeStatus(Context mContext, boolean enabled) {
        setBoolean(mContext, CAR_MODE_STATUS, enabled);
    }

    public static boolean isCarModeOn(Context mContext) {
        // Returns true when nothing has been stored.
        return getBoolean(mContext, CAR_MODE_STATUS, true);
    }

    public static String getWavePrivilege(Context mContext){
        String value = getString(mContext,KEY_WAVEPRIVILEGE,"");
        // Logs every value read before returning it.
        UCMLog.d("getWavePrivilege :" + value);
        return value;
    }

    public static void setWavePrivilege(Context mContext,String value){
        setString(mContext,KEY_WAVEPRIVILEGE,value);
    }

    public static int getCallRingtone(Context mContext){
        // Returns 0 when no ringtone index has been stored.
        return getInt(mContext,CALL_RINGTONE,0);
    }

    public static void setCallRingtone(Context mContext,int value){
        setInt(mContext,CALL_RINGTONE,value);
    }

    public static String getDeviceList(Context mContext){
        // Logs the raw device list string; the string is not parsed here.
        String value = getString(mContext, DEVICE_LIST, "");
        UCMLog.d("getDeviceList :" + value);
        return value;
    }

    public static void setDeviceList(Context mContext, String value){
        setString(mContext, DEVICE_LIST,value);
    }

    public static String getPublicWebUrl(Context mContext, int order){
        // The key is built from the prefix and the order number, so order 2 reads
        // "public_web_url_2" and each order number is stored independently.
        String value = getString(mContext, PUBLIC_WEB_URL + order, "");
        UCMLog.d("getDeviceList :" + value);
        return value;
    }

    public static void setPublicWebUrl(Context mContext, int order, String value){
        setString(mContext, PUBLIC_WEB_URL + order,value);
    }

    public static void setRunInBackground(Context mContext, boolean value) {
        setBoolean(mContext,KEY_USER_SET_RUN_IN_BACKGROUND, value);
    }

    public static boolean hasSetInBackground(Context mContext) {
        // Returns true when nothing has been stored.
        return getBoolean(mContext,KEY_USER_SET_RUN_IN_BACKGROUND,true);
    }

    public static void setSilentMode(Context mContext, boolean value) {
        setBoolean(mContext,KEY_SILENT_MODE, value);
    }

    /**
     * Returns false when nothing has been stored.
     */
    public static boolean isSilentMode(Context mContext) { return getBoolean(mContext,KEY_SILENT_MODE, false); }

    public static void setHasSetBackGroundMode(Context mContext, boolean value) {
        setBoolean(mContext, KEY_HAS_SET_BACK_GROUND_MODE, value);
    }

    public static boolean hasSetBackGroundMode(Context mContext) {
        // Returns false until a value is stored.
        return getBoolean(mContext,KEY_HAS_SET_BACK_GROUND_MODE, false);
    }

    public static String getRingtoneUri(Context mContext) {
        return getString(mContext,RINGTONE_URI, "");
    }

    public static void setRingtoneUri(Context mContext, String value) {
        setString(mContext,RINGTONE_URI, value);
    }

    public static boolean isContainBackgroundMode(Context context) {
         // Presence check on the key setForegroundSettingMode writes, needed because
         // getForegroundSettingMode returns true either way when the key is missing; it requires a
         // non-null context.
         return getDefaultSharePreference(context).contains(FOREGROUND_SETTING_MODE);
    }

    public static void setNeedShowRingNotification(Context mContext, boolean needShow) {
        setBoolean(mContext, KEY_NEED_SHOW_RING_NOTIFICATION, needShow);
    }

    public static boolean needShowRingNotification(Context mContext) {
        // Returns false when nothing has been stored.
        return getBoolean(mContext, KEY_NEED_SHOW_RING_NOTIFICATION, false);
    }

    public static boolean isContainShowRingNotification(Context mContext) {
        // Presence check that tells an absent key from a stored false; it requires a non-null
        // context.
        return getDefaultSharePreference(mContext).contains(KEY_NEED_SHOW_RING_NOTIFICATION);
    }

    public static void setEmergencyNumberEnable(Context mContext, boolean enable) {
        setBoolean(mContext, KEY_EMERGENCY_NUMBER, enable);
    }

    public static boolean isEmergencyNumberEnable(Context mContext) {
        // Returns true when nothing has been stored.
        return getBoolean(mContext, KEY_EMERGENCY_NUMBER, true);
    }

    public static void updateTimeZoneVersion(Context mContext, String versionId) { setString(mContext, KEY_TIME_ZONE_VERSION, versionId); }

    /**
     * Returns an empty string when no version has been stored.
     */
    public static String getTimeZoneVersion(Context mContext) { return getString(mContext, KEY_TIME_ZONE_VERSION, ""); }

    public static void setEnableCallWaiting(Context mContext, boolean enable) {
        setBoolean(mContext, KEY_ENABLE_CALL_WAITING, enable);
    }

    public static boolean isEnableCallWaiting(Context mContext) {
        // Returns true when nothing has been stored.
        return getBoolean(mContext, KEY_ENABLE_CALL_WAITING, true);
    }

    public static void setEnableCallWaitingTone(Context mContext, boolean enable) {
        setBoolean(mContext, KEY_ENABLE_CALL_WAITING_TONE, enable);
    }

    public static boolean isEnableCallWaitingTone(Context mContext) {
        // Returns true when nothing has been stored.
        return getBoolean(mContext, KEY_ENABLE_CALL_WAITING_TONE, true);
    }

    public static void setContactsSortRule(Context mContext, int sortRule) { setInt(mContext, KEY_CONTACTS_SORT, sortRule); }

    public static int getContactSortRule(Context mContext) {
        // Returns 0 when no rule has been stored.
        return getInt(mContext, KEY_CONTACTS_SORT, 0);
    }

    public static void setLanguage(Context mContext, String language) { setString(mContext, KEY_LANGUAGE, language); }

    public static String getLanguage(Context mContext) { return getString(mContext, KEY_LANGUAGE, ""); }

    /**
     * Returns true when nothing has been stored; isEnableNS uses the same fallback.
     */
    public static boolean isEnableAEC(Context mContext) { return getBoolean(mContext, KEY_AEC, true); }

    public static void setEnableAEC(Context mContext, boolean isEnable) {setBoolean(mContext, KEY_AEC, isEnable);}

    public static boolean isEnableNS(Context mContext) { return getBoolean(mContext, KEY_NS, true); }

    public static void setEnableNS(Context mContext, boolean isEnable) {setBoolean(mContext, KEY_NS, isEnable);}

    public static void setFunctionVersion(Context mContext, String version) {
        setString(mContext, KEY_FUNCTION_VERSION, version);
    }

    public static String getFunctionVersion(Context mContext) { return getString(mContext, KEY_FUNCTION_VERSION, ""); }

    public static void setPushLanguage(Context mContext, String pushLanguage) {
        UCMLog.d(TAG, "setPushLanguage :" + pushLanguage);
        setString(mContext, KEY_PUSH_LANGUAGE, pushLanguage);
    }

    public static String getPushLanguage(Context mContext) {
        // Logs every value read, including the empty fallback.
        String pushLanguage = getString(mContext, KEY_PUSH_LANGUAGE, "");
        UCMLog.d(TAG, "getPushLanguage :" + pushLanguage);
        return pushLanguage;
    }

    public static void setAudioType(Context mContext, int audioType) {
        // Logs the value before storing it.
        UCMLog.d(TAG, "setAudioType :" + audioType);
        setInt(mContext, KEY_AUDIO_TYPE, audioType);
    }

    public static int getAudioType(Context mContext) {
        // Returns 0 when nothing has been stored.
        return getInt(mContext, KEY_AUDIO_TYPE, 0);
    }

    public static void setUserHttpServer(Context mContext, String server) {
        setString(mContext, KEY_USER_HTTP_SERVER, server);
    }

    public static String getUserHttpServer(Context mContext) {
        return getString(mContext, KEY_USER_HTTP_SERVER, "");
    }

    public static boolean isVideoAuto(Context mContext){
        // Returns true when nothing has been stored.
        return getBoolean(mContext, KEY_VIDEO_AUTO, true);
    }

    public static void setVideoAuto(Context mContext, boolean value){
        setBoolean(mContext, KEY_VIDEO_AUTO, value);
    }

    public static Set<BlfInfo> getBLFMembersWithAccount(Context context, Set<BlfInfo> defaultValue){
        if(context != null){
            String value = getString(context, KEY_BLF_MEMBER, "");
            // An absent key or an empty string returns defaultValue, not an empty set.
            if(TextUtils.isEmpty(value)){
                return defaultValue;
            }
            // Splits with the same escaped delimiter that getStringSet uses.
            Set<String> members = Utils.parserSet(value,"\\@\\#\\$\\%");
            // A LinkedHashSet keeps the members in the order they were parsed.
            Set<BlfInfo> blfInfolist = new LinkedHashSet<>();
            for(String member : members){
                // A fresh BlfInfo is created for each member, and the value that fromString
                // returns is what gets added to the set.
                BlfInfo blfInfo = new BlfInfo();
                blfInfolist.add(blfInfo.fromString(context, member));
            }
            return blfInfolist;
        }
        return defaultValue;
    }

    public static void setBlfMembers(Context context, Set<BlfInfo> blfMembers){
        if(context != null){
            // Joined with the same delimiter used by setStringSet; for getBLFMembersWithAccount to
            // rebuild the set, each member's joined text must be something BlfInfo.fromString can
            // parse.
            String value = Utils.join(blfMembers, "@#$%");
            setString(context, KEY_BLF_MEMBER, value);
            // Logs the joined string only when the context is non-null, after it has been stored.
            UCMLog.d(TAG, "setBlfMembers \uff1a" + value);
        }
    }

    public static void setNotificationList(Context context, String infoList){
        // Logs the whole list string before storing it.
        UCMLog.debug(TAG, "setNotificationList :" + infoList);
        setString(context, KEY_NOTIFICATION_LIST, infoList);
	}

    public static String getNotificationList(Context context){
        return getString(context, KEY_NOTIFICATION_LIST, "");
	}

    public static void setReadNotification(Context mContext, String readId) {
        // Logs the id before storing it.
        UCMLog.d(TAG, "setReadNotification :" + readId);
        setString(mContext, KEY_READ_NOTIFICATION, readId);
    }

    public static String getReadNotification(Context mContext) {
        return getString(mContext, KEY_READ_NOTIFICATION, "");
    }

    public static void setUserLastServer(Context mContext,String lastServer){
        // Logs the server string before storing it; the HA info and server position setters below
        // do the same.
        UCMLog.d(TAG,"setUserLastServer :" + lastServer);
        setString(mContext,KEY_USER_LAST_SERVER,lastServer);
    }

    public static String getUserLastServer(Context mContext){
        return getString(mContext,KEY_USER_LAST_SERVER,"");
    }

    public static void setUserHAInfo(Context mContext, String haInfo){
        UCMLog.d(TAG,"setUserHAInfo :" + haInfo);
        setString(mContext,KEY_USER_HA_INFO, haInfo);
    }

    public static String getUserHAInfo(Context mContext){
        return getString(mContext,KEY_USER_HA_INFO,"");
    }

    public static void setUserLastServerPos(Context mContext,String lastServerPos){
        UCMLog.d(TAG,"setUserLastServerPos :" + lastServerPos);
        setString(mContext,KEY_USER_LAST_SERVER_POS,lastServerPos);
    }

    public static String getUserLastServerPos(Context mContext){
        return getString(mContext,KEY_USER_LAST_SERVER_POS,"");
    }

    public static void setUserSupportDuplicateLogin(Context mContext, String haInfo){
        UCMLog.d(TAG,"setUserSupportDuplicateLogin :" + haInfo);
        setString(mContext,KEY_USER_SUPPORT_DUPLICATE_LOGIN, haInfo);
    }

    public static String getUserSupportDuplicateLogin(Context mContext){
        // Returns the string "0" when nothing is stored, not the empty string most getters here
        // return.
        return getString(mContext,KEY_USER_SUPPORT_DUPLICATE_LOGIN,"0");
    }

    public static boolean haseUserSupportDuplicateLogin(Context mContext){
        // Presence check, so a stored "0" can be told apart from an absent key.
        return contains(mContext,KEY_USER_SUPPORT_DUPLICATE_LOGIN);
    }

    public static void removeUserSupportDuplicateLogin(Context mContext){
        // Removes the key in one commit. After that, haseUserSupportDuplicateLogin reads false and
        // getUserSupportDuplicateLogin falls back to "0".
        removeSetting(mContext,KEY_USER_SUPPORT_DUPLICATE_LOGIN);
        String support = getUserSupportDuplicateLogin(mContext);
        boolean hasSupport = haseUserSupportDuplicateLogin(mContext);
        // Logs whether the key is still present after the removal.
        UCMLog.d(TAG, "userSupportDuplicateLogin :" + hasSupport);
    }

}
