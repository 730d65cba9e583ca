/*
 * Same-package code sets the fields directly; getErrMsg turns a null message into "".
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugin;

public class PluginUninstallResult {
    Plugin plugin;
    boolean success;
    String errMsg;

    public boolean isSuccess() {
        return success;
    }

    public String getErrMsg() {
        return errMsg == null ? "" : errMsg;
    }
}
