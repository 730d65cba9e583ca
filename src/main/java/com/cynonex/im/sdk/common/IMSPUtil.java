/*
 * Stores settings for this code in one private SharedPreferences file. Three typed pairs
 * (setString/getString, setLong/getLong, setBoolean/getBoolean) do the reading and writing. The
 * named accessors wrap those pairs, each with a fixed key and a default value. Every getter
 * returns its default when the Context is null or the key is unset. Every setter does nothing when
 * the Context is null. Two key constants are String.format templates that take an account, so each
 * account gets its own value.
 */
package com.cynonex.im.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

public class IMSPUtil {

    /**
     * The name of the preferences file that every accessor here reads and writes.
     */
    private static final String DEFAULT_SHAREPREFERENCE = "default_im";
    public static final String KEY_SERVER_TIME_DIFF = "server_time_diff";
    public static final String KEY_DEPART_STRATEGY = "departStrategy";
    public static final String KEY_DEPART_IDS = "departIds";
    public static final String KEY_UUID_JSON = "uuid_json";
    public static final String KEY_CLEAN_CHAT_TS = "clean_im_chat_ts";

    public static final String KEY_MAX_FILE_SIZE = "maxFileSize";


    /**
     * A format template, not a key. It becomes "<account>_is_get_session", for example
     * "u1_is_get_session" for account "u1".
     */
    public static final String KEY_NEED_GET_SESSION_LIST = "%s_is_get_session";
    public static final String KEY_USER_TOKEN = "user_token";
    public static final String KEY_PUSH_DATA = "im_push_data";

    public static final String KEY_VPK_LOADED = "vpkLoaded";
    public static final String KEY_VPK_SEQ = "vpkSeq";
    public static final String KEY_VPK_CONTENT = "vpkContent";
    /**
     * Private, so it is read and written only through setUserId and getUserId.
     */
    private static final String KEY_USER_ID = "im_user_id";

    private static final String KEY_IM_TABLE_NAME = "im_table_name";

    /**
     * A format template. It becomes "<account>_remind_seq", which keeps a separate sequence for
     * each account.
     */
    public static final String KEY_REMIND_SEQ = "%s_remind_seq";
    public static final String KEY_SERVER_ID = "server_id";
    public static final String KEY_STATISTICS_ERROR_TIME = "statistics_error_time";

    /**
     * Unlike the other methods, this one has no null check. A null Context makes it throw.
     */
    public static SharedPreferences getDefaultSharePreference(Context context) {
        return context.getSharedPreferences(DEFAULT_SHAREPREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * commit writes to disk before returning, so it blocks the calling thread. Its success result
     * is ignored.
     */
    public static void setString(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences.Editor editor = getDefaultSharePreference(context).edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * SharedPreferences getters throw ClassCastException if the key was stored with a different
     * type. Each key should therefore always be used with the same typed pair.
     */
    public static String getString(Context context, String key, String defaultValue) {
        if (context != null) {
            return getDefaultSharePreference(context).getString(key, defaultValue);
        }
        return defaultValue;
    }

    public static void setLong(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences.Editor editor = getDefaultSharePreference(context).edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static long getLong(Context context, String key, long defaultValue) {
        if (context != null) {
            return getDefaultSharePreference(context).getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static void setBoolean(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences.Editor editor = getDefaultSharePreference(context).edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context != null) {
            return getDefaultSharePreference(context).getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * The argument named key is stored as the value under KEY_IM_TABLE_NAME.
     */
    public static void setTableName(Context context, String key) {
        setString(context, KEY_IM_TABLE_NAME, key);
    }

    public static String getTableName(Context context) {
        return getString(context, KEY_IM_TABLE_NAME, "");
    }

    public static void setUserId(Context context, long key) {
        setLong(context, KEY_USER_ID, key);
    }

    /**
     * Returns -1 when no id was stored or the Context is null.
     */
    public static long getUserId(Context context) {
        return getLong(context, KEY_USER_ID, -1);
    }

    public static void setDepartmentStrategy(Context context, String key) {
        setString(context, KEY_DEPART_STRATEGY, key);
    }

    public static void setDepartmentIds(Context context, String key) {
        setString(context, KEY_DEPART_IDS, key);
    }

    /**
     * Defaults to "1" when no strategy has been stored.
     */
    public static String getDepartmentStrategy(Context context) {
        return getString(context, KEY_DEPART_STRATEGY, "1");
    }

    public static String getDepartmentIds(Context context) {
        return getString(context, KEY_DEPART_IDS, "");
    }

    /**
     * IMLog.debug does nothing, so reading does not log. The setter below logs through IMLog.d,
     * which writes to both the file and the console.
     */
    public static String getUUIDJson(Context context) {
        String ret = getString(context, KEY_UUID_JSON, "");
        IMLog.debug("getUUIDJson :" + ret);
        return ret;
    }

    public static void setUUIDJson(Context context, String json) {
        IMLog.d("setUUIDJson :" + json);
        setString(context, KEY_UUID_JSON, json);
    }

    public static String getCleanChatTs(Context context) {
        String ret = getString(context, KEY_CLEAN_CHAT_TS, "");
        IMLog.debug("getUUIDJson :" + ret);
        return ret;
    }

    public static void setCleanChatTs(Context context, String json) {
        IMLog.d("setUUIDJson :" + json);
        setString(context, KEY_CLEAN_CHAT_TS, json);
    }

    /**
     * Defaults to 0, meaning no offset, until a difference is stored.
     */
    public static long getServerTimeDiff(Context context) {
        return getLong(context, KEY_SERVER_TIME_DIFF, 0);
    }

    public static void setServerTimeDiff(Context context, long diff) {
        setLong(context, KEY_SERVER_TIME_DIFF, diff);
    }

    /**
     * The account is formatted into the key. A null account yields "null_is_get_session", so all
     * null-account calls share one flag.
     */
    public static void setNeedGetSessionList(Context context, String account, boolean isTrue) {
        setBoolean(context, String.format(KEY_NEED_GET_SESSION_LIST, account), isTrue);
    }

    public static boolean needGetSessionList(Context context, String account) {
        // Defaults to false for an account that has never been set.
        return getBoolean(context, String.format(KEY_NEED_GET_SESSION_LIST, account), false);
    }

    public static void setUserToken(Context context, String token) {
        setString(context, KEY_USER_TOKEN, token);
    }

    /**
     * Returns null rather than an empty string, so callers can tell that no token was ever stored.
     */
    public static String getUserToken(Context context) {
        return getString(context, KEY_USER_TOKEN, null);
    }

    public static void setPushData(Context context, String pushData) {
        setString(context, KEY_PUSH_DATA, pushData);
    }

    /**
     * Returns null when no push data has been stored.
     */
    public static String getPushData(Context context) {
        return getString(context, KEY_PUSH_DATA, null);
    }

    public static void setVpkLoaded(Context context, boolean loaded) {
        setBoolean(context, KEY_VPK_LOADED, loaded);
    }

    public static boolean getVpkLoaded(Context context) {
        // Defaults to false until setVpkLoaded stores a value.
        return getBoolean(context, KEY_VPK_LOADED, false);
    }

    public static void setVPKSeq(Context context, long seq) {
        setLong(context, KEY_VPK_SEQ, seq);
    }

    public static long getVPKSeq(Context context) {
        // Returns -1 until a sequence has been stored.
        return getLong(context, KEY_VPK_SEQ, -1);
    }

    public static void setVPKContent(Context context, String data) {
        setString(context, KEY_VPK_CONTENT, data);
    }

    public static String getVPKContent(Context context) {
        return getString(context, KEY_VPK_CONTENT, null);
    }

    /**
     * The size is stored as text, and getMaxFileSize returns null if it was never set.
     */
    public static void setMaxFileSize(Context context, String size) {
        setString(context, KEY_MAX_FILE_SIZE, size);
    }

    public static String getMaxFileSize(Context context) {
        return getString(context, KEY_MAX_FILE_SIZE, null);
    }

    public static void setFavoriteRemindSeq(Context context, String account, long seq) {
        // Logs the account and sequence to both the file and the console before saving.
        IMLog.d("sp setFavoriteRemindSeq :" + account + "/" + seq);
        String key = String.format(KEY_REMIND_SEQ, account);
        setLong(context, key, seq);
    }

    public static long getFavoriteRemindSeq(Context context, String account) {
        String key = String.format(KEY_REMIND_SEQ, account);
        // Reads the same per-account key the setter builds, with -1 when unset.
        return getLong(context, key, -1);
    }

    public static void setServerId(Context context, String id) {
        setString(context, KEY_SERVER_ID, id);
    }


    /**
     * Defaults to an empty string, not null.
     */
    public static String getServerId(Context context) {
        return getString(context, KEY_SERVER_ID, "");
    }


    public static void setStatisticsErrorTime(Context context, long time) {
        setLong(context, KEY_STATISTICS_ERROR_TIME, time);
    }

    public static long getStatisticsErrorTime(Context context) {
        // Returns -1 until a time has been recorded.
        return getLong(context, KEY_STATISTICS_ERROR_TIME, -1);
    }

}
