/*
 * Stand-in for the Baidu push SDK's notification builder, which no registry here serves. The app
 * only passes one on to PushManager.setDefaultNotificationBuilder.
 */
package com.baidu.android.pushservice;

public class BasicPushNotificationBuilder {
}
