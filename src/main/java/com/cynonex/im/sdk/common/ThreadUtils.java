/*
 * Tells whether the calling thread is the one running Android's main looper.
 */
package com.cynonex.im.sdk.common;

import android.os.Looper;

public class ThreadUtils
{
    public static boolean isMain()
    {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
