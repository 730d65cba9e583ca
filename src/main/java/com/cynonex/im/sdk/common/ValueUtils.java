/*
 * Clamps an int into [minValue, maxValue], so limit(15, 0, 10) returns 10 and limit(-3, 0, 10)
 * returns 0.
 */
package com.cynonex.im.sdk.common;

public class ValueUtils
{

    public static int limit(int currentValue, int minValue, int maxValue)
    {
        return Math.min(Math.max(currentValue, minValue), maxValue);
    }
}
