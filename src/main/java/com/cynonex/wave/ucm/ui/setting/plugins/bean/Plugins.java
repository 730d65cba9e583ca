/*
 * Holds a plugin list result: an error code plus three lists of Plugin entries (data, extraPlugin
 * and privatePlugin), whose getters never return null.
 */
package com.cynonex.wave.ucm.ui.setting.plugins.bean;

import java.util.ArrayList;
import java.util.List;

public class Plugins {
    /**
     * Stays 0 unless setErrorCode assigns a value.
     */
    int errorCode;
    List<Plugin> data;
    List<Plugin> extraPlugin;
    List<Plugin> privatePlugin;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * A null list yields a new ArrayList on every call, so changes to it are lost; use setData to
     * keep a list.
     */
    public List<Plugin> getData() {
        return this.data == null ? new ArrayList<>() : data;
    }

    public void setData(List<Plugin> data) {
        this.data = data;
    }

    public List<Plugin> getExtraPlugin() {
        return this.extraPlugin == null ? new ArrayList<>() : extraPlugin;
    }

    public void setExtraPlugin(List<Plugin> extraPlugin) {
        this.extraPlugin = extraPlugin;
    }

    public List<Plugin> getPrivatePlugin() {
        return this.privatePlugin == null ? new ArrayList<>() : privatePlugin;
    }

    public void setPrivatePlugin(List<Plugin> privatePlugin) {
        this.privatePlugin = privatePlugin;
    }
}
