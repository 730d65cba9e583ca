/*
 * Adapter with empty defaults, so a subclass overrides only the install or uninstall callback it
 * needs.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

public abstract class PluginInstallCallbackImpl implements PluginInstallCallback {

    @Override
    public void onPluginInstalled(PluginInstallResult installResult) {

    }

    @Override
    public void onPluginUninstalled(PluginUninstallResult uninstallResult) {

    }
}
