/*
 * Holds the manifest plugin_type value that PluginsCache treats as a background plugin.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

public @interface PluginType {
    String BACKGROUND = "background";
}
