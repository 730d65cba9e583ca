/*
 * Saves the VPK list to the IM SDK for account 0: each model's seq is set to its list position,
 * the list is sent as JSON through an IMRequest, and the optional listener hears only of success.
 */
package com.cynonex.wave.ucm.ui.vpk;

import android.content.Context;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.VPKConfig;
import com.cynonex.wave.ucm.common.GsonUtils;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.vpk.data.VpkModel;

import java.util.List;

public class VpkImUtils {

    public static final String TAG = VpkImUtils.class.getSimpleName();

    public static void setVpkConfig(Context context, List<VpkModel> models, HelperListener listener) {
        // This changes the caller's models in place, so seq 0, 1, 2 and so on follows list order
        // before serialization.
        for (int i = 0, size = models.size(); i < size; i++) {
            VpkModel data = models.get(i);
            data.setSeq(i);
        }
        new IMRequest.Builder<VPKConfig>()
                .with(context)
                .action("setVPKConfig")
                .account(0)
                .response(VPKConfig.class)
                .showErrorToast(true)
                .showFailedToast(true)
                .showLoading(true)
                .excepted(1)
                .onRequestCallback(() -> {
                    // Serializes models when the request runs, after the renumbering above.
                    return IMSDK.instance(context).setVPKConfig(0, GsonUtils.toJson(models));
                })
                .onResponseCallback((success, vpkConfig) -> {
                    L.d(TAG, "ACTION_SET_VPK_CONFIG response success: %b", success);
                    // A failed response leaves the listener uncalled.
                    if (success && (null != listener)) {
                        listener.onSetConfigSuccess();
                    }
                })
                .build()
                .send();

    }

    public interface HelperListener {
        void onSetConfigSuccess();
    }


}
