/*
 * Checks whether an activity or context can still be used, and whether an activity class shows up
 * in the running tasks. The Context overloads treat null as destroyed and any non-Activity
 * context, such as the Application, as alive. An Activity counts as destroyed once it is
 * finishing, not only after onDestroy.
 */
package com.cynonex.wave.ucm.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityUtils {

    public static boolean isNotDestroyed(Context context) {
        if (context == null) {
            return false;
        } else if (!(context instanceof Activity)) {
            return true;
        }
        return isNotDestroyed((Activity) context);
    }

    public static boolean isDestroyed(Context context) {
        if (context == null) {
            return true;
        } else if (!(context instanceof Activity)) {
            return false;
        }
        return isDestroyed((Activity) context);
    }

    public static boolean isNotDestroyed(Activity activity) {
        if (activity == null) {
            return false;
        }
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Compares against the fully qualified class name, so names passed to the String overload must
     * use that form too.
     */
    public static boolean isAlive(Context context, Class<? extends Activity> activityClass) {
        return isAlive(context, activityClass.getName());
    }

    public static boolean isAlive(Context context, String activityName) {
        // Looks at the top or base activity of up to 100 running tasks
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(100);

        for (ActivityManager.RunningTaskInfo info : runningTasks) {
            if (info.topActivity.getClassName().equals(activityName) || info.baseActivity.getClassName().equals(activityName)) {
                return true;
            }
        }
        return false;
    }
}
