/*
 * Stand-in for the Baidu push SDK's receiver for messages that come through its Xiaomi proxy,
 * which no registry here serves: it is the Xiaomi stand-in's receiver, so the app's Xiaomi
 * callbacks run for the Xiaomi stand-in's broadcasts.
 */
package com.baidu.android.pushservice;

public abstract class PushPatchMessageReceiver extends com.xiaomi.mipush.sdk.PushMessageReceiver {
}
