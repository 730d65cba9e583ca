/*
 * Supplies the keys and file locations behind the combined-avatar cache. A cache key is either a
 * fixed name for a single-cell special type or a SHA-256 of the server, icon type and icon id. An
 * update key hashes the factory's icon fields plus each cell's avatar, icon type and avatar URL
 * query values, so a changed cell yields a different key. The factory type checks all read the
 * cell list through getCombinedArray, and combinedSafeKey and getSafeKey test them in the same
 * order. getCacheDir creates the current cache folder and moves files out of the older one on each
 * call.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.combined;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.ui.widget.Combined;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class CombinedHelper
{
    public static final String TAG = "CombinedHelper";
    public static final String CACHE_DIR = "chat_avatar_manager_disk_cache";
    public static final String CACHE_NEW_DIR = "chat_avatar_manager_disk";

    /**
     * Converts dp to pixels using the display density; the added 0.5 rounds to the nearest pixel
     * when a caller casts to int. For example, 1 dp at density 2.75 gives 3.25, which casts to 3
     * instead of truncating 2.75 to 2.
     */
    public static float dip2px(Context context, final float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    /**
     * Hashes the UTF-8 bytes of text into a 64-character lowercase hex string. If SHA-256 is
     * unavailable it returns the input unchanged, so keys still differ per input but no longer
     * have a fixed length.
     */
    public static String sha256(String text)
    {
        try {
            byte[] hash = getMessageDigest().digest(text.getBytes(StandardCharsets.UTF_8));
            return toHexString(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Each byte is masked to 0..255 and written as exactly two hex digits, keeping leading zeros:
     * byte 10 becomes "0a" and byte -1 becomes "ff". Null or empty input gives "".
     */
    public static String toHexString(byte[] binaryData)
    {
        if (binaryData == null || binaryData.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder(binaryData.length * 2);
        char[] chars = new char[2];
        int decimal;
        for (byte binaryDatum : binaryData) {
            decimal = binaryDatum & 0xFF;

            chars[0] = Character.forDigit(decimal / 16, 16);
            chars[1] = Character.forDigit(decimal % 16, 16);

            builder.append(chars);
        }
        return builder.toString();
    }

    private static MessageDigest mMessageDigest;

    /**
     * Lazily creates one SHA-256 digest that every call shares; digest() resets it after each use,
     * so no state carries over between hashes.
     */
    public static MessageDigest getMessageDigest() throws NoSuchAlgorithmException
    {
        if (mMessageDigest == null) {
            mMessageDigest = MessageDigest.getInstance("SHA-256");
        }
        return mMessageDigest;
    }

    /**
     * Builds "avatar|iconType" and, when the cell has an avatar URL, appends its userId and
     * timestamp query values. For example, avatar "A", type 0 and a URL ending in
     * ?userId=7&timestamp=99 give "A|0|7|99". A missing parameter appends an empty field.
     */
    public static String combinedCellSafeKey(Combined combined)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(combined.avatar).append("|");
        builder.append(combined.iconType);

        if (!TextUtils.isEmpty(combined.getAvatarURL())) {
            String userId = queryParameter(combined.getAvatarURL(), "userId");
            String timestamp = queryParameter(combined.getAvatarURL(), "timestamp");
            builder.append("|").append(userId);
            builder.append("|").append(timestamp);
        }

        return builder.toString();
    }

    /**
     * Looks only after the first '?', splits on '&' and returns the value of the first pair that
     * is exactly key=value. Pairs with no '=' or with a second '=' are skipped, and no URL
     * decoding is done. Returns "" when nothing matches.
     */
    private static String queryParameter(final String url, final String key)
    {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return "";
        }
        final int index = url.indexOf("?");
        if (index != -1) {
            final String result = url.substring(index + 1);
            String[] parts = result.split("&");
            String[] split;
            for (String part : parts) {
                split = part.split("=");
                if (split.length == 2 && split[0].equals(key)) {
                    return split[1];
                }
            }
        }

        return "";
    }

    /**
     * Special types are tested first, in this order, so a single special cell maps to a fixed
     * name. A disabled account gets no key until its data is ready, and an empty cell list falls
     * into the unknown case.
     */
    public static String combinedSafeKey(Context context, final CombinedFactory factory)
    {
        if (isAssistant(factory)) {
            return "cache_meeting_assistant";
        } else if (isDisabled(factory)) {
            return factory.isDataReady ? "cache_disabled_account" : "";
        } else if (isOldGroup(factory)) {
            return "cache_old_group";
        } else if (isBroadcastAssistant(factory)) {
            return "cache_broadcast_assistant";
        } else if (isLiveChat(factory)) {
            return "cache_live_chat";
        } else if (isUserLiveChat(factory)) {
            return "cache_user_live_chat";
        } else if (isUnknown(factory)) {
            return "cache_unknown";
        }

        // Every other factory is keyed by the hash of server, icon type and icon id, so the same
        // conversation on another server gets a separate cache entry.
        String cacheServer = CombinedCache.newCache().getServer(context);
        long combinedIconId = factory.combinedIconId;
        String sha256 = sha256(cacheServer + "|" + factory.combinedIconType + "|" + combinedIconId);
        return sha256;
    }

    /**
     * Returns "" when no cell has a non-blank avatar. Otherwise it hashes the icon id, the type,
     * the session icon flag and its timestamp, then each cell key in list order, so reordering the
     * cells also changes the result.
     */
    public static String computeUpdateKey(final CombinedFactory factory)
    {
        if (isCombinedNotReady(factory)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(factory.combinedIconId).append("|");
        builder.append(factory.combinedIconType).append("|");
        builder.append(factory.sessionIcon).append("|");
        builder.append(factory.sessionIconTimestamp);
        for (Combined combined : factory.getCombinedArray()) {
            String cellKey = combinedCellSafeKey(combined);
            builder.append("|").append(cellKey);
        }

        String sha256 = sha256(builder.toString());
        return sha256;
    }

    /**
     * True when the avatars of all cells, joined and trimmed, are empty; this includes the case of
     * no cells at all.
     */
    private static boolean isCombinedNotReady(final CombinedFactory factory)
    {
        ArrayList<Combined> combinedArray = factory.getCombinedArray();
        StringBuilder avatar = new StringBuilder();
        for (Combined combined : combinedArray) {
            avatar.append(combined.getAvatar());
        }

        return TextUtils.isEmpty(avatar.toString().trim());
    }

    /**
     * Looks up the session by the factory's icon id. Groups (type 2) use the group name,
     * one-to-one chats (type 1) use the name of whichever side is not the current user, and types
     * 3 and 8 use fixed strings. Any other type, or a missing session, returns "".
     */
    public static String combinedName(final Context context, final CombinedFactory factory)
    {
        IMSession session = IMSDK.instance(context).getSession(0, factory.combinedIconId);
        long userId = IMSDK.instance(context).getUserId(0);
        if (session != null) {
            int sessionType = session.getSessionType();
            if (2 == sessionType) {
                return session.getGroupName();
            } else if (1 == sessionType) {
                // The current user is compared with the bigger user id: if they match, the other
                // party is the smaller side, otherwise the bigger one.
                return userId == session.getUserIDBigger() ? session.getUserNameSmaller() : session.getUserNameBigger();
            } else if (3 == sessionType) {
                return context.getString(R.string.assistant_meeting);
            } else if (8 == sessionType) {
                return context.getString(R.string.chat_broadcast_assistant);
            }
        } else {
            L.w(TAG, "combinedName: the session is null, factory type: %d, id: %d",
                    factory.combinedIconType, factory.combinedIconId);
        }

        return "";
    }

    /**
     * The current folder is a sibling of the base cache folder, not inside it. It is created
     * before moveCacheFiles runs so that the renames have a target.
     */
    public static File getCacheDir(Context context)
    {
        final File baseDir = getBaseCacheDir(context);
        File newCacheDir = new File(baseDir.getParentFile(), CACHE_NEW_DIR);
        if (!newCacheDir.exists()) {
            L.d(TAG, "getCacheDir: %b", newCacheDir.mkdirs());
        }

        // Runs on every call; once the old folder is gone, it only checks whether that folder
        // exists.
        moveCacheFiles(context);

        return newCacheDir;
    }

    @NonNull
    private static File getBaseCacheDir(Context context)
    {
        // Prefers external cache storage and falls back to internal storage when external is
        // unavailable.
        final File cacheDir = context.getExternalCacheDir();
        return cacheDir == null ? context.getCacheDir() : cacheDir;
    }

    /**
     * Renames each file from the old folder into the new one, then deletes the old folder.
     * File.delete fails on a non-empty folder, so any file that could not be moved keeps the old
     * folder in place for the next call. Errors are logged and swallowed so that getting the cache
     * folder still succeeds.
     */
    private static void moveCacheFiles(Context context)
    {
        try {
            final File baseDir = getBaseCacheDir(context);
            File oldCacheDir = new File(baseDir, CACHE_DIR);
            File newCacheDir = new File(baseDir.getParentFile(), CACHE_NEW_DIR);
            if (oldCacheDir.exists()) {
                File[] files = oldCacheDir.listFiles();
                if (files != null) {
                    L.d(TAG, "moveCacheFiles: %d", files.length);
                    boolean renameTo;
                    for (File file : files) {
                        renameTo = file.renameTo(new File(newCacheDir, file.getName()));
                        Log.d(TAG, "moveCacheFiles: " + renameTo);
                    }
                }
                L.d(TAG, "moveCacheFiles: %b", oldCacheDir.delete());
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "moveCacheFiles: %s", e.toString());
        }
    }

    /**
     * Each factory check below matches a list of exactly one cell with one specific icon type; a
     * list with more cells never matches.
     */
    public static boolean isAssistant(final CombinedFactory factory)
    {
        ArrayList<Combined> combinedArray = factory.getCombinedArray();
        return combinedArray.size() == 1 && combinedArray.get(0).iconType == 1;
    }

    public static boolean isOldGroup(final CombinedFactory factory)
    {
        ArrayList<Combined> combinedArray = factory.getCombinedArray();
        return combinedArray.size() == 1 && combinedArray.get(0).iconType == -1;
    }

    public static boolean isDisabled(final CombinedFactory factory)
    {
        ArrayList<Combined> combinedArray = factory.getCombinedArray();
        return combinedArray.size() == 1 && combinedArray.get(0).iconType == -3;
    }

    /**
     * Also true for an empty cell list, so a factory with no cells gets the unknown key.
     */
    public static boolean isUnknown(final CombinedFactory factory)
    {
        ArrayList<Combined> combinedArray = factory.getCombinedArray();
        if (combinedArray.isEmpty()) {
            return true;
        }

        return combinedArray.size() == 1 && combinedArray.get(0).iconType == -100;
    }

    public static boolean isBroadcastAssistant(final CombinedFactory factory)
    {
        ArrayList<Combined> combinedArray = factory.getCombinedArray();
        return combinedArray.size() == 1 && combinedArray.get(0).iconType == 2;
    }

    /**
     * Checks a single cell rather than the whole factory's list.
     */
    public static boolean isDisabled(final Combined combined)
    {
        return combined.iconType == -3;
    }

    public static boolean isLiveChat(final CombinedFactory factory)
    {
        ArrayList<Combined> combinedArray = factory.getCombinedArray();
        return combinedArray.size() == 1 && combinedArray.get(0).iconType == 3;
    }

    public static boolean isUserLiveChat(final CombinedFactory factory)
    {
        ArrayList<Combined> combinedArray = factory.getCombinedArray();
        return combinedArray.size() == 1 && combinedArray.get(0).iconType == 4;
    }

    /**
     * Uses the same order as combinedSafeKey, but keeps the factory's cacheKey instead of hashing
     * when no special type matches. It also keeps that key when a disabled account's data is not
     * ready.
     */
    public static String getSafeKey(final CombinedFactory factory)
    {
        String safeKey = factory.getCacheKey();
        if (isAssistant(factory)) {
            safeKey = "cache_meeting_assistant";
        } else if (isDisabled(factory)) {
            safeKey = factory.isDataReady ? "cache_disabled_account" : safeKey;
        } else if (isOldGroup(factory)) {
            safeKey = "cache_old_group";
        } else if (isBroadcastAssistant(factory)) {
            safeKey = "cache_broadcast_assistant";
        } else if (isLiveChat(factory)) {
            safeKey = "cache_live_chat";
        } else if (isUserLiveChat(factory)) {
            safeKey = "cache_user_live_chat";
        } else if (isUnknown(factory)) {
            safeKey = "cache_unknown";
        }

        return safeKey;
    }

    /**
     * Maps an icon type straight to its fixed key using the same names. The disabled type yields
     * "" until data is ready, and any other type yields "".
     */
    public static String getSafeKey(int iconType, boolean isDataReady)
    {
        if (1 == iconType) {
            return "cache_meeting_assistant";
        } else if (-3 == iconType) {
            return isDataReady ? "cache_disabled_account" : "";
        } else if (-1 == iconType) {
            return "cache_old_group";
        } else if (2 == iconType) {
            return "cache_broadcast_assistant";
        } else if (3 == iconType) {
            return "cache_live_chat";
        } else if (4 == iconType) {
            return "cache_user_live_chat";
        } else if (-100 == iconType) {
            return "cache_unknown";
        }

        return "";
    }

    /**
     * True only when the session icon flag is 1 and a URL is present.
     */
    public static boolean hasSessionIcon(final CombinedFactory factory)
    {
        return factory.sessionIcon == 1 && !TextUtils.isEmpty(factory.sessionIconUrl);
    }
}
