/*
 * Gives empty default handlers, so a subclass overrides only the result it needs; unhandled errors
 * are dropped.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

import com.cynonex.wave.ucm.network.HttpManager;

public abstract class PluginListCallback implements HttpManager.ObjectRequestResult {

    @Override
    public void onRequestSuccess(Object obj, int pageNumber) {

    }

    @Override
    public void onRequestError(final String errMsg) {

    }
}
