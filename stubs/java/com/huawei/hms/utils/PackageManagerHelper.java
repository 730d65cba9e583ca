/*
 * Stand-in for the Huawei HMS package helper, which no registry here serves: the states of the
 * HMS core package.
 */
package com.huawei.hms.utils;

public class PackageManagerHelper {

    public enum PackageStates {
        ENABLED, DISABLED, NOT_INSTALLED
    }
}
