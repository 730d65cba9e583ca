/*
 * Callback for loading a list of GdsModel entries, or an error code and message.
 */
package com.cynonex.gds.listener;

import com.cynonex.gds.bean.GdsModel;

import java.util.List;

public interface GdsHelperLoadListener {
    void onLoadSuccess(List<GdsModel> gdsModelList);

    void onLoadError(int errorCode, String errorMessage);
}
