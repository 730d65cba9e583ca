/*
 * Shows a call-transfer screen with three participants: the party starting the transfer, the local
 * user and the transfer target, plus a status line. init inflates the layout and keeps its child
 * views; updateCallerInfo then fills avatars and names from the two call lines, the cached local
 * account and the given name and number, and the updateCallStatus and setStatusColor methods
 * change only the status text.
 */
package com.cynonex.wave.ucm.ui.phone.transfercallerlayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.TransferToNameLineHelper;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.bean.LineObj;

public class TransferCallerLayout extends ConstraintLayout {

    public static final String TAG = "TransferCallerLayout";

    private AvatarView mMeAvatarView;
    private TextView mMeNameTextView;
    private AvatarView mTransferToAvatarView;
    private TextView mTransferToNameTextView;
    private AvatarView mLaunchTransferAvatarView;
    private TextView mStatusTextView;

    private TransferToNameLineHelper mNameLineHelper;

    public TransferCallerLayout(@NonNull Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public TransferCallerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public TransferCallerLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public TransferCallerLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {

        // Inflates the layout into this view, so the lookups below find the children by their ids
        // and each later update method depends on them.
        inflate(context, R.layout.transfer_caller_layout, this);

        mLaunchTransferAvatarView = findViewById(R.id.launch_transfer_avatar_view);
        mMeAvatarView = findViewById(R.id.me_avatar_view);
        mMeNameTextView = findViewById(R.id.me_name_text_view);
        mTransferToAvatarView = findViewById(R.id.transfer_to_avatar_view);
        mTransferToNameTextView = findViewById(R.id.transfer_to_name_text_view);
        mStatusTextView = findViewById(R.id.status_text_view);
    }

    /**
     * Either line may be null; each avatar then gets a config built from no contact and connect
     * type 0 instead of being left unset.
     */
    public void updateCallerInfo(LineObj launchTransferLine, LineObj transferToLine,
                                 String companyName, String number) {

        //Launch transfer account
        AvatarView.Config launchTransferConf = null;
        if (launchTransferLine != null) {
            launchTransferConf = ContactHelper
                    .avatarCallingConfig(getContext(), launchTransferLine.mCompanyContact,
                            launchTransferLine.mConnectType);
        } else {
            launchTransferConf = ContactHelper.avatarCallingConfig(getContext(), null, 0);
        }
        mLaunchTransferAvatarView.setTextAvatar(launchTransferConf);

        //Me account
        UCMContactAccount me = ContactCache.newCache().getMeAccount();
        if (me != null) {
            mMeAvatarView.setTextAvatar(ContactHelper.avatarConfig(getContext(), me));
            String fullName = ContactHelper.fullName(getContext(), me);
            if (TextUtils.isEmpty(fullName)) {
                fullName = me.getFullname();
            }
            boolean empty = TextUtils.isEmpty(fullName);
            mMeNameTextView.setText(empty ? me.getExtension() : fullName);
        } else {
            // Without a local account the text avatar is cleared, a fixed image is shown as
            // background and the name is blanked.
            mMeAvatarView.setTextAvatar(null);
            mMeAvatarView.setBackgroundResource(R.mipmap.ic_chat_user_purple);
            mMeNameTextView.setText("");
        }

        //Transfer to account
        String title = number;
        if (!TextUtils.isEmpty(companyName) && !companyName.equals(number)) {
            // The helper is created lazily on first use and bound to the target name view, then
            // reused by every later update.
            if (mNameLineHelper == null) {
                mNameLineHelper = new TransferToNameLineHelper(mTransferToNameTextView);
            }
            title = mNameLineHelper.getResult(companyName, number);
        }

        // Logs the raw name and number next to the computed title.
        UCMLog.d(TAG, "transferToName: " + companyName + ", " + "number: " + number + ", " + "title: "
                + title);
        mTransferToNameTextView.setText(title);

        AvatarView.Config transferToConf = null;
        if (transferToLine != null) {
            transferToConf = ContactHelper
                    .avatarCallingConfig(getContext(), transferToLine.mCompanyContact,
                            transferToLine.mConnectType);
        } else {
            transferToConf = ContactHelper.avatarCallingConfig(getContext(), null, 0);
        }
        mTransferToAvatarView.setTextAvatar(transferToConf);
    }

    /**
     * Sets the status from literal text; the overload below takes a string resource id.
     */
    public void updateCallStatus(String status) {
        mStatusTextView.setText(status);
    }

    public void updateCallStatus(@StringRes int status) {
        mStatusTextView.setText(status);
    }

    public void setStatusColor(@ColorInt int color) {
        mStatusTextView.setTextColor(color);
    }

}
