/*
 * Keeps a set of avatar URLs whose loads failed, in a static in-memory list backed by a JSON array
 * stored in private SharedPreferences. The list is loaded lazily from preferences on first use and
 * written back in full after each add or remove. URLs are reduced to a SHA-256 key of the URL with
 * its token and timestamp values masked, so different signed URLs for the same avatar share one
 * entry.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AvatarUtil {

    public static final String TAG = "AvatarUtil";
    private static SharedPreferences mPreferences;
    public static final String PREFERENCES_KEY_AVATAR = "key_avatar_preferences";
    public static final String PREFERENCES_NAME = "avatar_preferences";
    /**
     * Holds hashed keys, never raw URLs, and stays null until getFailedQueue first reads
     * preferences.
     */
    private static List<String> mFailedQueue;

    public static void addFailedCache(Context context, String url) {
        url = uniqueKey(url);
        // Skips duplicates, so repeated failures of the same URL write preferences only once.
        if (!getFailedQueue(context).contains(url)) {
            getFailedQueue(context).add(url);
            updateFailedCache(context);
        }
    }

    public static void removeFailedCache(Context context, String url) {
        url = uniqueKey(url);
        // Preferences are rewritten even when the key was not in the list.
        getFailedQueue(context).remove(url);
        updateFailedCache(context);
    }

    public static boolean isFailed(Context context, String url) {
        url = uniqueKey(url);
        return getFailedQueue(context).contains(url);
    }

    private static void updateFailedCache(Context context) {
        // Serialises a copy of the list; apply() stores the string asynchronously.
        List<String> failedQueue = new ArrayList<>(getFailedQueue(context));
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < failedQueue.size(); i++) {
            jsonArray.put(failedQueue.get(i));
        }
        getPreferences(context).edit().putString(PREFERENCES_KEY_AVATAR, jsonArray.toString()).apply();
    }

    private static synchronized SharedPreferences getPreferences(Context context) {
        if (mPreferences == null) {
            mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    private static synchronized List<String> getFailedQueue(Context context) {
        if (mFailedQueue == null) {
            mFailedQueue = new ArrayList<>();
            mFailedQueue.addAll(getCacheData(context));
        }
        return mFailedQueue;
    }

    private static List<String> getCacheData(Context context) {
        List<String> result = new ArrayList<>();
        try {
            // A missing or empty stored string yields an empty list. Malformed JSON is logged, and
            // the method returns whatever entries were read before the error.
            String json = getPreferences(context).getString(PREFERENCES_KEY_AVATAR, "");
            if (!TextUtils.isEmpty(json)) {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String url = jsonArray.getString(i);
                    result.add(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "getCacheData: " + e);
        }
        return result;
    }

    // Masks the changing token and timestamp values so the same avatar url always hashes to one key
    private static String uniqueKey(String url) {
        return CombinedHelper.sha256(replace(replace(url, "token", "1"), "timestamp", "2"));
    }

    private static String replace(String url, String key, String value) {
        // A null or empty url is returned unchanged, so the hash is taken of the original value.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        // Replaces every key=value up to the next & or the end of the string. For example,
        // a?token=xyz&timestamp=9 becomes a?token=1&timestamp=2 after both calls.
        return url.replaceAll("(" + key + "=[^&]*)", key + "=" + value);
    }

}
