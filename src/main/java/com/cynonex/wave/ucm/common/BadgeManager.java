/*
 * Sets the unread-count badge on the app's launcher icon. setBadgeNumber checks Build.MANUFACTURER
 * and hands the count to one vendor-specific change*Badge method. That method writes to a launcher
 * content provider, sends a launcher broadcast, or, for Xiaomi, re-posts a notification with the
 * count attached by reflection. Several paths need the app's launcher activity name, which
 * getLauncherClassName resolves through the PackageManager and caches in a static field shared by
 * all callers. Most paths catch and log their own failures, and some fall back to a broadcast.
 * Manufacturer checks used elsewhere, including membership in a fixed lock-screen list, live here
 * too.
 */
package com.cynonex.wave.ucm.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BadgeManager {

    /**
     * Holds lower-cased manufacturer names filled by the static block.
     * hasLockedScreenShowPermission lower-cases Build.MANUFACTURER before looking it up, so the
     * mixed-case constants still match. Samsung and Sony are not in it.
     */
    private static final Set<String> LOCKED_MANUFACTURERS;
    /**
     * These brand strings are compared with equalsIgnoreCase in setBadgeNumber, so their case only
     * matters for the lower-cased set.
     */
    public static final String MANUFACTURER_OF_HARDWARE_HUAWEI = "huawei";
    public static final String MANUFACTURER_OF_HARDWARE_HONOR = "HONOR";
    public static final String MANUFACTURER_OF_HARDWARE_LENOVO = "lenovo";
    public static final String MANUFACTURER_OF_HARDWARE_MOTOROLA = "motorola";
    public static final String MANUFACTURER_OF_HARDWARE_NUBIA = "nubia";
    public static final String MANUFACTURER_OF_HARDWARE_OPPO = "OPPO";
    public static final String MANUFACTURER_OF_HARDWARE_OPPO_REALME = "Realme";
    public static final String MANUFACTURER_OF_HARDWARE_ONEPLUS = "OnePlus";
    public static final String MANUFACTURER_OF_HARDWARE_SAMSUNG = "samsung";
    public static final String MANUFACTURER_OF_HARDWARE_SONY = "Sony Ericsson";
    public static final String MANUFACTURER_OF_HARDWARE_VIVO = "vivo";
    public static final String MANUFACTURER_OF_HARDWARE_XIAOMI = "Xiaomi";
    public static final String MANUFACTURER_OF_HARDWARE_ZUK = "ZUK";
    public static final String MANUFACTURER_OF_HARDWARE_HTC = "HTC";

    // we store the fully-qualified class name in a member variable so that
    // we can limit the number of queries to the PackageManager.
    private static String mLauncherClassName;
    /**
     * Created lazily by changeSonyBadge from the first caller's ContentResolver and reused for
     * every later Sony update.
     */
    private static AsyncQueryHandler queryHandler;

    static {
        // Each entry is lower-cased before insertion so lookups match the lower-cased
        // manufacturer. The list is then copied into a HashSet for constant-time contains.
        ArrayList<String> aLockedList = new ArrayList<>();
        //HONOR has the same brand as huawei.
        aLockedList.add(MANUFACTURER_OF_HARDWARE_HONOR.toLowerCase());
        aLockedList.add(MANUFACTURER_OF_HARDWARE_HUAWEI.toLowerCase());
        aLockedList.add(MANUFACTURER_OF_HARDWARE_LENOVO.toLowerCase());
        aLockedList.add(MANUFACTURER_OF_HARDWARE_NUBIA.toLowerCase());
        aLockedList.add(MANUFACTURER_OF_HARDWARE_ONEPLUS.toLowerCase());
        aLockedList.add(MANUFACTURER_OF_HARDWARE_OPPO.toLowerCase());
        aLockedList.add(MANUFACTURER_OF_HARDWARE_OPPO_REALME.toLowerCase());
        aLockedList.add(MANUFACTURER_OF_HARDWARE_VIVO.toLowerCase());
        aLockedList.add(MANUFACTURER_OF_HARDWARE_XIAOMI.toLowerCase());
        aLockedList.add(MANUFACTURER_OF_HARDWARE_ZUK.toLowerCase());
        aLockedList.add(MANUFACTURER_OF_HARDWARE_HTC.toLowerCase());
        aLockedList.add(MANUFACTURER_OF_HARDWARE_MOTOROLA.toLowerCase());

        LOCKED_MANUFACTURERS = new HashSet<>(aLockedList);
    }

    public static final String TAG = "BadgeManager";

    /**
     * Picks one vendor path by a case-insensitive match on Build.MANUFACTURER, and the first
     * matching branch wins. A manufacturer matching none of them, including Motorola, which is
     * only in the lock-screen set, leaves the badge untouched. Realme shares the Oppo path and
     * Honor shares the Huawei one. The number is passed through unchanged, so clearing the badge
     * means calling with 0.
     */
    public static void setBadgeNumber(Context context, int number) {
        String manufacturer = Build.MANUFACTURER;

        //For different manufacturer
        if (MANUFACTURER_OF_HARDWARE_SAMSUNG.equalsIgnoreCase(manufacturer)) {
            changeSamsungBadge(context, number);
        } else if (MANUFACTURER_OF_HARDWARE_HUAWEI.equalsIgnoreCase(manufacturer)
                || MANUFACTURER_OF_HARDWARE_HONOR.equalsIgnoreCase(manufacturer)) {
            changeHuaweiBadge(context, number);
        } else if (MANUFACTURER_OF_HARDWARE_XIAOMI.equalsIgnoreCase(manufacturer)) {
            changeXiaoMiBadge(context, number);
        } else if (MANUFACTURER_OF_HARDWARE_VIVO.equalsIgnoreCase(manufacturer)) {
            changeVivoBadge(context, number);
        } else if (MANUFACTURER_OF_HARDWARE_OPPO.equalsIgnoreCase(manufacturer)) {
            changeOppoBadge(context, number);
        } else if (MANUFACTURER_OF_HARDWARE_NUBIA.equalsIgnoreCase(manufacturer)) {
            changeNubiaBadge(context, number);
        } else if (MANUFACTURER_OF_HARDWARE_ONEPLUS.equalsIgnoreCase(manufacturer)) {
            changeOnePlusBadge(context, number);
        } else if (MANUFACTURER_OF_HARDWARE_OPPO_REALME.equalsIgnoreCase(manufacturer)) {
            changeOppoBadge(context, number);
        } else if (MANUFACTURER_OF_HARDWARE_SONY.equalsIgnoreCase(manufacturer)) {
            changeSonyBadge(context, number);
        } else if (MANUFACTURER_OF_HARDWARE_LENOVO.equalsIgnoreCase(manufacturer)) {
            changeLenovoBadge(context, number);
        } else if (MANUFACTURER_OF_HARDWARE_ZUK.equalsIgnoreCase(manufacturer)) {
            changeZUKBadge(context, number);
        } else if (MANUFACTURER_OF_HARDWARE_HTC.equalsIgnoreCase(manufacturer)) {
            changeHtcBadge(context, number);
        }
    }

    /**
     * Broadcasts the count with the package and launcher activity name. An empty class name is
     * still sent as is. Any exception from resolving the name or sending is logged and swallowed.
     */
    private static void changeHtcBadge(Context context, int number) {
        try {
            Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            badgeIntent.putExtra("badge_count", number);
            badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
            badgeIntent.putExtra("badge_count_class_name", getLauncherClassName(context));
            context.sendBroadcast(badgeIntent);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "changeHtcBadge: %s", e.toString());
        }
    }

    /**
     * Calls setAppBadgeCount on the com.android.badge provider with the count in a Bundle.
     * Throwable is caught, so a missing provider or a linkage error only logs. The ZUK, OnePlus
     * and Oppo paths make the same provider call.
     */
    public static void changeLenovoBadge(Context context, int number) {
        // try Lenovo's implementation
        try {
            Uri localUri = Uri.parse("content://com.android.badge/badge");
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", number);
            context.getContentResolver().call(localUri, "setAppBadgeCount", null, extra);
        } catch (Throwable e) {
            e.printStackTrace();
            L.e(TAG, "changeLenovoBadge failed: %s", e.toString());
        }
    }

    /**
     * Queues an asynchronous insert into the Sony launcher badge provider through queryHandler.
     * The catch only sees exceptions raised before the insert is queued. The outcome of the insert
     * itself is never observed, because Handler overrides no completion callback.
     */
    private static void changeSonyBadge(Context context, int number) {
        // This local shadows the static cache field of the same name; the static field is still
        // filled inside getLauncherClassName.
        String mLauncherClassName = getLauncherClassName(context);
        if (queryHandler == null) {
            queryHandler = new Handler(context.getContentResolver());
        }
        try {
            Uri localUri = Uri.parse("content://com.sonymobile.home.resourceprovider/badge");
            ContentValues contentValues = new ContentValues();
            contentValues.put("badge_count", number);
            contentValues.put("package_name", context.getPackageName());
            contentValues.put("activity_name", mLauncherClassName);
            queryHandler.startInsert(0, null, localUri, contentValues);
        } catch (Exception e) {
            // try Sony's implementation
            e.printStackTrace();
            L.e(TAG, "changeSonyBadge failed: %s", e.toString());
            Intent localIntent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
            // The legacy broadcast shows the badge only for a positive count. The ternary mixes
            // int and String, so String.valueOf gives "3" for 3 and an empty string for 0 or any
            // negative count.
            localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", number > 0);
            localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", mLauncherClassName);
            localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(number > 0 ? number : ""));
            localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
            context.sendBroadcast(localIntent);
        }
    }

    /**
     * Identical to changeLenovoBadge apart from the log message.
     */
    public static void changeZUKBadge(Context context, int number) {
        // try ZUK's implementation
        try {
            Uri localUri = Uri.parse("content://com.android.badge/badge");
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", number);
            context.getContentResolver().call(localUri, "setAppBadgeCount", null, extra);
        } catch (Throwable e) {
            e.printStackTrace();
            L.e(TAG, "changeZUKBadge failed: %s", e.toString());
        }
    }

    /**
     * Same provider call as the Lenovo path, but only Exception is caught, so an Error propagates
     * to the caller. The count is logged on success.
     */
    public static void changeOnePlusBadge(Context context, int number) {
        // try OnePlus's implementation
        try {
            Uri localUri = Uri.parse("content://com.android.badge/badge");
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", number);
            context.getContentResolver().call(localUri, "setAppBadgeCount", null, extra);
            L.i(TAG, "changeOnePlusBadge count: %d", number);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, " changeOnePlusBadge failed: %s", e.toString());
        }
    }

    /**
     * Used for both OPPO and Realme devices. It makes the same provider call as the Lenovo path,
     * with Throwable caught.
     */
    private static void changeOppoBadge(Context context, final int number) {
        // try Oppo's implementation
        try {
            Uri localUri = Uri.parse("content://com.android.badge/badge");
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", number);
            context.getContentResolver().call(localUri, "setAppBadgeCount", null, extra);
        } catch (Throwable e) {
            e.printStackTrace();
            L.e(TAG, "changeOppoBadge failed %s: ", e.toString());
        }
    }

    /**
     * Calls setAppBadgeCount on Nubia's own unread-mark provider rather than com.android.badge.
     * Only Exception is caught.
     */
    private static void changeNubiaBadge(Context context, int number) {
        // try Nubia's implementation
        try {
            Uri localUri = Uri.parse("content://cn.nubia.launcher.unreadMark");
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", number);
            context.getContentResolver().call(localUri, "setAppBadgeCount", null, extra);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "changeNubiaBadge failed: %s", e.toString());
        }
    }

    /**
     * Returns without broadcasting when no launcher activity name was found, because the broadcast
     * carries it. There is no try block here, so an exception from sendBroadcast reaches the
     * caller.
     */
    private static void changeVivoBadge(Context context, int number) {
        // try Vivo's implementation
        String className = getLauncherClassName(context);
        if (TextUtils.isEmpty(className)) {
            L.i(TAG, "setVivoBadgeNumber launcher is null");
            return;
        }
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.addFlags(0x01000000);
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", className);
        intent.putExtra("notificationNum", number);
        context.sendBroadcast(intent);
    }

    /**
     * When NotificationUtils.mNotification holds a notification, its extraNotification object is
     * fetched by reflection and setMessageCount(number) is invoked on it. The same notification is
     * then posted again. Otherwise an APPLICATION_MESSAGE_UPDATE broadcast carries the count. The
     * same broadcast is sent when any step throws, for example when the reflective lookup finds no
     * such field.
     */
    private static void changeXiaoMiBadge(final Context context, int number) {
        // A count of 0 is sent as an empty string and 5 as "5".
        String SHORTCUT_NUMBERS = number == 0 ? "" : String.valueOf(number);
        // Component in package/activity form, e.g. com.example/com.example.MainActivity. When no
        // launcher activity is found the string ends in a bare slash.
        final String name = context.getPackageName() + "/" + getLauncherClassName(context);

        // try Xiaomi's implementation
        try {
            Notification notification = NotificationUtils.mNotification;
            if (notification != null) {
                Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                // A null extraNotification skips the count update, but the notification is still
                // re-posted below.
                if (extraNotification != null) {
                    Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                    method.invoke(extraNotification, number);
                }
                // re-post the notification so the launcher picks up the new count
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The badge count is used as the notification id, so a later post with the same
                // count replaces the earlier one.
                nm.notify(number, notification);
                L.i(TAG, "changeXiaoMiBadge ");
            } else {
                Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
                localIntent.putExtra("android.intent.extra.update_application_component_name", name);
                localIntent.putExtra("android.intent.extra.update_application_message_text", SHORTCUT_NUMBERS);
                context.sendBroadcast(localIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "changeXiaoMiBadge exception: %s", e.toString());
            // This fallback broadcast is the same as the else branch, so a failed reflective
            // update still delivers the count.
            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            localIntent.putExtra("android.intent.extra.update_application_component_name", name);
            localIntent.putExtra("android.intent.extra.update_application_message_text", SHORTCUT_NUMBERS);
            context.sendBroadcast(localIntent);
            L.i(TAG, "send Broadcast for XiaoMi");
        }
    }

    /**
     * Sends change_badge to the Huawei launcher settings provider, or to the Honor one when the
     * Huawei provider reports no type. If neither provider returns a type, nothing is sent. The
     * method returns early without a launcher activity name, because the provider call includes
     * it.
     */
    private static void changeHuaweiBadge(Context context, int number) {
        // huawei
        // try Huawei's implementation
        try {
            Uri uri;
            Bundle extra;
            String launcherClassName = getLauncherClassName(context);
            if (TextUtils.isEmpty(launcherClassName)) {
                L.w(TAG, "setHuaweiBadgeNumber launcherClassName is null !!!");
                return;
            }
            uri = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
            // getType serves as a presence check: an empty or null type means the provider is
            // treated as absent on this device.
            String curHuaweiType = context.getContentResolver().getType(uri);
            if (TextUtils.isEmpty(curHuaweiType)) {
                uri = Uri.parse("content://com.hihonor.android.launcher.settings/badge/");
                curHuaweiType = context.getContentResolver().getType(uri);
                if (TextUtils.isEmpty(curHuaweiType)) {
                    uri = null;
                }
            }

            if (uri != null) {
                extra = new Bundle();
                extra.putString("package", context.getPackageName());
                extra.putString("class", launcherClassName);
                extra.putInt("badgenumber", number);
                context.getContentResolver().call(uri, "change_badge", null, extra);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            L.e(TAG, "changeHuaweiBadge failed: %s", e.toString());
        }
    }

    /**
     * Updates the app's existing row in the Samsung badge provider, found by package name. When no
     * row exists it inserts one with package, launcher class and count. Any exception falls back
     * to the generic BADGE_COUNT_UPDATE broadcast, the same one used for HTC. The cursor is closed
     * in finally on every path.
     */
    private static void changeSamsungBadge(Context context, int number) {
        // samsung
        // try Samsung's implementation
        Uri uri = Uri.parse("content://com.sec.badge/apps");
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, new String[]{"_id"}, "package" + "=?",
                    new String[]{context.getPackageName()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row's _id is updated; any further rows for the same
                // package are left as they are.
                int id = cursor.getColumnIndex("_id");
                ContentValues contentValues = new ContentValues();
                contentValues.put("badgeCount", number);
                resolver.update(uri, contentValues, "_id" + "=?", new String[]{String.valueOf(cursor.getInt(id))});
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("package", context.getPackageName());
                contentValues.put("class", getLauncherClassName(context));
                contentValues.put("badgeCount", number);
                resolver.insert(uri, contentValues);
            }
        } catch (Exception e) {
            // try general implementation
            L.e(TAG, "changeSamsungBadge failed: %s", e.toString());
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", number);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", getLauncherClassName(context));
            context.sendBroadcast(intent);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the cached name when one is set. Otherwise it queries all MAIN/LAUNCHER activities
     * and caches the first whose package equals this app's, ignoring case. When nothing matches or
     * the query throws, it returns an empty string and caches nothing, so the next call queries
     * again.
     */
    public static String getLauncherClassName(Context context) {
        if (!TextUtils.isEmpty(mLauncherClassName)) {
            return mLauncherClassName;
        }
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // choose launcher activity in same package
        try {
            List<ResolveInfo> info = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : info) {
                if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                    mLauncherClassName = resolveInfo.activityInfo.name;
                    L.i(TAG, "launchClassName: %s", mLauncherClassName);
                    return mLauncherClassName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "getLauncherClassName failed: %s", e.toString());
        }
        return "";
    }

    /**
     * True for Huawei and Honor devices alike, matching the branch in setBadgeNumber that calls
     * changeHuaweiBadge.
     */
    public static boolean isHuawei() {
        String manufacturer = Build.MANUFACTURER;
        return MANUFACTURER_OF_HARDWARE_HUAWEI.equalsIgnoreCase(manufacturer)
                || MANUFACTURER_OF_HARDWARE_HONOR.equalsIgnoreCase(manufacturer);
    }

    public static boolean isXiaomi() {
        return MANUFACTURER_OF_HARDWARE_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Overrides none of AsyncQueryHandler's completion callbacks, so results of startInsert are
     * discarded.
     */
    public static class Handler extends AsyncQueryHandler {

        public Handler(ContentResolver cr) {
            super(cr);
        }
    }

    /**
     * Only reports whether the manufacturer is in LOCKED_MANUFACTURERS; no permission is queried.
     * The lower-casing uses the default locale.
     */
    public static boolean hasLockedScreenShowPermission() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        L.d(TAG, "hasLockedScreenPermission manufacturer: %s", manufacturer);

        return LOCKED_MANUFACTURERS.contains(manufacturer);
    }
}
