/*
 * Shows a single-button dialog explaining why live chat cannot be used. The title and the
 * description come from the same test. When the plan supports live chat (queried with argument 0)
 * and the user's live-chat flag is not 1, the invalid strings are used; otherwise the
 * not-supported strings are used.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.app.Activity;
import android.content.Context;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wavesdk.R;

public class UserLivechatDialog {

    public static final String TAG = "UserLivechatDialog";

    public static UserLivechatDialog newDialog() {
        return new UserLivechatDialog();
    }

    /**
     * A null activity shows nothing.
     */
    public void showInvalidDialog(Activity activity) {
        if (activity == null) {
            return;
        }

        new DefaultDialog.Builder(activity)
                .setMessage(getUserLivechatInvalidDialogTitle(activity))
                .setSubMessage(getUserLivechatInvalidDialogDesc(activity))
                .setSingle(true)
                .build()
                .show(activity.getFragmentManager(), TAG);
    }

    private String getUserLivechatInvalidDialogTitle(Context context) {
        String title = context.getString(R.string.chat_live_chat_service_not_support);
        if (IMSDK.instance(context).isPlanSupportLiveChat(0) && this.userLivechatDisable()) {
            title = context.getString(R.string.chat_live_chat_invalid);
        }
        return title;
    }

    private String getUserLivechatInvalidDialogDesc(Context context) {
        String title = context.getString(R.string.chat_live_chat_service_not_support_guide);
        if (IMSDK.instance(context).isPlanSupportLiveChat(0) && this.userLivechatDisable()) {
            title = context.getString(R.string.chat_live_chat_invalid_guide);
        }
        return title;
    }

    /**
     * Any value other than 1, such as 0 or another code, counts as disabled.
     */
    private boolean userLivechatDisable() {
        return ChatManager.newInstance().getUserLivechatEnable() != 1;
    }

}
