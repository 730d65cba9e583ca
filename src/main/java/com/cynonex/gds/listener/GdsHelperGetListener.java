/*
 * Callback for loading one GdsModel, or an error code and message.
 */
package com.cynonex.gds.listener;

import com.cynonex.gds.bean.GdsModel;

public interface GdsHelperGetListener {
    void onLoadSuccess(GdsModel gdsModel);

    void onLoadError(int errorCode, String errorMessage);
}
