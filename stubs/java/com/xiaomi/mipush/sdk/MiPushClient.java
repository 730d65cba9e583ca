/*
 * Stand-in for the Xiaomi push SDK's client, which no registry here serves. It reaches no push
 * server: registerPush makes a registration id on this machine, keeps it for the app, and hands
 * the command result to the app's own PushMessageReceiver subclasses by a broadcast limited to
 * the app's package (action ACTION_COMMAND_RESULT).
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_PAUSE_PUSH = "pause-push";
    public static final String COMMAND_RESUME_PUSH = "resume-push";

    static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.standin.COMMAND_RESULT";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_RESULT_CODE = "result_code";
    static final String EXTRA_REASON = "reason";
    static final String EXTRA_ARGUMENTS = "arguments";

    private static final String PREFS = "mipush_standin";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = prefs(context);
        String regId = sp.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("reg_id", regId).apply();
        }
        Logger.log("registerPush appId: " + appId + ", regId: " + regId);
        sendCommandResult(context, COMMAND_REGISTER, regId);
    }

    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", true).apply();
        Logger.log("pausePush");
        sendCommandResult(context, COMMAND_PAUSE_PUSH, category);
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", false).apply();
        Logger.log("resumePush");
        sendCommandResult(context, COMMAND_RESUME_PUSH, category);
    }

    /** The stand-in service is always present on this machine. */
    public static boolean shouldUseMIUIPush(Context context) {
        return true;
    }

    private static void sendCommandResult(Context context, String command, String argument) {
        ArrayList<String> arguments = new ArrayList<>();
        if (argument != null) {
            arguments.add(argument);
        }
        Intent intent = new Intent(ACTION_COMMAND_RESULT).setPackage(context.getPackageName())
                .putExtra(EXTRA_COMMAND, command)
                .putExtra(EXTRA_RESULT_CODE, 0L)
                .putStringArrayListExtra(EXTRA_ARGUMENTS, arguments);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
