/*
 * Shows a full-screen confirmation holding a preview of the default avatar that would replace the
 * current one. onViewCreated picks the preview once from fields that the setters fill: a positive
 * session id draws a combined group avatar, otherwise a live chat draws a text avatar from a
 * chosen name, otherwise the user's own contact is drawn with its avatar URL replaced. OK
 * dismisses and then calls the restore listener, while cancel, back or an outside touch only
 * dismiss. onResume stretches the dialog window to the full screen size.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.factory.CombinedFactoryImpl;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedFactory;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;
import com.garnelio.settings.Settings;

import java.util.List;

import org.json.JSONArray;

/**
 * 恢复默认头像的dialog
 */
public class RestoreAvatarDialog extends DialogFragment {

    public static final String TAG                         = "RestoreAvatarDialog";
    /**
     * Receives a call only from the OK button. No dismissal path notifies it.
     */
    private AvatarDialog.OnRestoreDefaultImageListener onRestoreDefaultImageListener;

    /**
     * 群Id
     */
    private long mSessionId;

    /** 直播链接 **/
    private GetUserLiveChatEntity.LiveChats mLiveChat;
    protected TextView mDialogNegativeTv;
    protected TextView mDialogPositiveTv;
    protected TextView mDialogMessageTv;

    //user
    private AvatarView mAvatarView;
    //group
    protected CombinedView mGroupAvatar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.i(TAG, "onViewCreated");
        findView(view);
        // A session id greater than zero wins even when a live chat is also set. The live chat is
        // used only when the id is zero or negative.
        if (mSessionId > 0) {
            showGroupAvatar();
        } else if (mLiveChat != null) {
            showLiveChatAvatar();
        } else {
            showContactsAvatar();
        }

        // Dismisses first and then notifies, so the listener runs while the dialog is already
        // closing.
        mDialogPositiveTv.setOnClickListener(v -> {
            dismiss();
            if (onRestoreDefaultImageListener != null) {
                onRestoreDefaultImageListener.onRestoreDefaultImage();
            }
        });

        mDialogNegativeTv.setOnClickListener(v -> {
            dismiss();
        });

    }

    /**
     * Builds the config from the current user's own contact, but overrides its avatar URL with an
     * empty string before drawing the text avatar. It then shows only the single avatar view.
     */
    private void showContactsAvatar() {
        UCMContactAccount contactAccount = ContactCache.newCache().getMeAccount();
        AvatarView.Config avatarConfig = ContactHelper.avatarConfig(getActivity(), contactAccount);
        avatarConfig.setAvatarURL("");
        mAvatarView.setTextAvatar(avatarConfig);
        mAvatarView.setVisibility(View.VISIBLE);
        mGroupAvatar.setVisibility(View.GONE);
    }

    /**
     * Keeps the group view visible even when no factory could be built, in which case nothing is
     * drawn into it.
     */
    private void showGroupAvatar() {
        CombinedFactory combinedFactory = buildCombinedFactoryImpl();
        if (combinedFactory != null) {
            mGroupAvatar.drawCombined(combinedFactory);
        }
        mGroupAvatar.setVisibility(View.VISIBLE);
        mAvatarView.setVisibility(View.GONE);
    }

    /**
     * Picks the name for the generated avatar in this order: the customer service name if it is
     * not empty, then the own contact's full name, then the account name from settings. For
     * example, an empty service name and a null contact give the account name. The contact,
     * possibly null, is still passed to avatarConfig.
     */
    private void showLiveChatAvatar() {
        UCMContactAccount contactAccount = null;
        String CSServiceName = mLiveChat.getCustomerServiceName();
        // Read before the branches, so it is fetched even when the service name is used.
        String accountName = Settings.getNvram(AccountService.ACCOUNT_NVRAM[0][8]);
        contactAccount = ContactCache.newCache().getMeAccount();
        String name = null;
        if (TextUtils.isEmpty(CSServiceName)) {
            if (contactAccount != null) {
                name = ContactHelper.fullName(getActivity(), contactAccount);
                if (TextUtils.isEmpty(name)) {
                    name = accountName;
                }
            } else {
                name = accountName;
            }
        } else {
            name = CSServiceName;
        }

        AvatarView.Config avatarConfig = ContactHelper.avatarConfig(getActivity(), contactAccount);
        // The avatar images come from the chosen name, not from the contact's own picture.
        avatarConfig.setAvatarArray(ContactHelper.avatarImageRes(getActivity(), name));
        mAvatarView.setTextAvatar(avatarConfig);
        mAvatarView.setVisibility(View.VISIBLE);
        mGroupAvatar.setVisibility(View.GONE);
    }

    private void findView(View rootView) {
        mDialogMessageTv = rootView.findViewById(R.id.tv_dialog_message);
        mDialogPositiveTv = rootView.findViewById(R.id.tv_dialog_ok);
        mDialogNegativeTv = rootView.findViewById(R.id.tv_dialog_cancel);

        mAvatarView = rootView.findViewById(R.id.avatar_view);
        mGroupAvatar = rootView.findViewById(R.id.group_avatar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        L.i(TAG, "onCreateView");
        return inflater.inflate(R.layout.dialog_restore_avatar, container, false);
    }

    @Override
    public int getTheme() {
        return R.style.FullscreenDialogTheme;
    }

    /**
     * Returns early if the activity, dialog or window is missing. Otherwise it makes the status
     * bar translucent and sizes the window to the full screen width and height, anchored at the
     * top. This is reapplied on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        L.i(TAG, "onResume");
        Activity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        StatusBarUtil.setTranslucentStatus(window);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.getScreenWidth(mActivity);
        params.height = ScreenUtils.getScreenHeight(mActivity);
        params.gravity = Gravity.TOP;
        window.setAttributes(params);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Cancelling by back or by an outside touch closes the dialog without calling the restore
        // listener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Returns null when the session is not in SessionCache. Otherwise it uses the cached group
     * icon list. When that list is empty and the session has an icon title, it parses the title as
     * a JSON array of ints: "[3,7]" adds 3 and 7, and any non-integer entry adds 0 through optInt.
     * A parse error is logged, and the list keeps whatever entries were added before the error.
     */
    private CombinedFactory buildCombinedFactoryImpl() {
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        CombinedFactory combinedFactory = null;
        if (session != null) {
            List<Integer> iconList = SessionCache.newCache().getGroupIconList(mSessionId);
            if (iconList.isEmpty() && !TextUtils.isEmpty(session.getIconTitle())) {
                try {
                    JSONArray array = new JSONArray(session.getIconTitle());
                    for (int i = 0, len = array.length(); i < len; i++) {
                        iconList.add(array.optInt(i));
                    }
                } catch (Exception e) {
                    L.e(TAG, "buildCombinedFactoryImpl: %s", e);
                }
            }

            // sessionIcon and sessionIconUrl are overwritten right after construction, so whatever
            // the constructor set for them is not used when drawing.
            combinedFactory = new CombinedFactoryImpl(getActivity(), session, iconList);
            ((CombinedFactoryImpl) combinedFactory).sessionIcon = 0;
            ((CombinedFactoryImpl) combinedFactory).sessionIconUrl = "";
        }
        return combinedFactory;
    }

    public void setOnRestoreDefaultImageListener(AvatarDialog.OnRestoreDefaultImageListener
        onRestoreDefaultImageListener) {
        this.onRestoreDefaultImageListener = onRestoreDefaultImageListener;
    }

    /**
     * Set these before the view is created, because onViewCreated reads them only once.
     */
    public void setSessionId(long sessionId) {
        this.mSessionId = sessionId;
    }

    public void setLiveChat(GetUserLiveChatEntity.LiveChats liveChat) {
        this.mLiveChat = liveChat;
    }
}
