/*
 * Stand-in for the Huawei HMS package manager, which no registry here serves: the stand-in HMS
 * service is always present on this machine, so its state is ENABLED.
 */
package com.huawei.hms.utils;

import android.content.Context;

public class HMSPackageManager {

    private static final HMSPackageManager INSTANCE = new HMSPackageManager();

    public static HMSPackageManager getInstance(Context context) {
        return INSTANCE;
    }

    public PackageManagerHelper.PackageStates getHMSPackageStates() {
        return PackageManagerHelper.PackageStates.ENABLED;
    }
}
