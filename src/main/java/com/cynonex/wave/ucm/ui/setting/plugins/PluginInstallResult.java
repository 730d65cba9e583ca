/*
 * Outcome of one install attempt, filled in by PluginHelper. getErrMsg returns "" instead of null
 * when no error was set.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugin;

public class PluginInstallResult {
    Plugin plugin;
    String errMsg;
    boolean success;

    public boolean isSuccess() {
        return success;
    }

    public String getErrMsg() {
        return null == errMsg ? "" : errMsg;
    }
}
