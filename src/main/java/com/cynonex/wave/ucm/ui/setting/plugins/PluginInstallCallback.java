/*
 * Reports the outcome of a plugin install or uninstall to the caller.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

public interface PluginInstallCallback {

    void onPluginInstalled(PluginInstallResult installResult);

    void onPluginUninstalled(PluginUninstallResult uninstallResult);
}
