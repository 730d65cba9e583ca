/*
 * Shows the local user's avatar in a frame holding two stacked AvatarViews inflated from a layout.
 * setAvatar chooses between a text avatar built from the "me" contact account and an icon loaded
 * from a URL built from the live chat's uuid and icon timestamp. In the icon case the second view
 * is prepared with the contact-based text avatar but kept hidden, and a load listener swaps the
 * two views if the URL load fails.
 */
package com.cynonex.wave.ucm.ui.setting.tempchatlink;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wavesdk.R;

public class TempChatLinkAvatarView extends FrameLayout {
    public static final String TAG = "TempChatLinkAvatarView";

    private AvatarView mAvatarView;

    private AvatarView mUcmAvatarView;

    private AvatarView.LoadListener mAvatarLoadListener;

    // --------------------------------Constructor--------------------------------
    public TempChatLinkAvatarView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public TempChatLinkAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public TempChatLinkAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public TempChatLinkAvatarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflating attaches the layout to this frame, so the findViewById calls below only work
        // after this line.
        inflate(context, R.layout.temp_chat_link_avatar_view, this);

        mAvatarView = (AvatarView) findViewById(R.id.custom_avatar_view);
        mUcmAvatarView = (AvatarView) findViewById(R.id.ucm_avatar_view);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TempChatLinkAvatarView, defStyleAttr, defStyleRes);
        // Falls back to -1 when the attribute is absent; the same size goes to both views so the
        // fallback avatar matches the primary one.
        float textSizePx = typedArray.getDimension(R.styleable.TempChatLinkAvatarView_avatar_textSize, -1);
        mAvatarView.setTextSizePx(textSizePx);
        mUcmAvatarView.setTextSizePx(textSizePx);
        typedArray.recycle();
    }

    public void setAvatar(GetUserLiveChatEntity.LiveChats liveChats, String avatarKey) {
        AvatarView.Config avatarConfig;
        Object[] avatarRes = ContactHelper.avatarImageRes(getContext(), avatarKey);

        // A null entity or an icon timestamp of 0 means there is no uploaded icon, so only the
        // text avatar is shown.
        if (liveChats == null || liveChats.getIconTimestamp() == 0) {
            UCMLog.i(TAG, "setupAvatar: text");

            UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
            avatarConfig = ContactHelper.avatarConfig(getContext(), meAccount);

            // Clearing the listener keeps one left from an earlier icon call from hiding this view
            // and revealing the second one.
            mAvatarView.setListener(null);
            mUcmAvatarView.setVisibility(GONE);
        } else {
            UCMLog.i(TAG, "setupAvatar: icon");

            String avatarURL = ChatHelper.userLivechatIconUrl(getContext(), liveChats.getLiveChatUuid(), liveChats.getIconTimestamp(), true);
            avatarConfig = new AvatarView.Config();
            avatarConfig.setAvatarURL(avatarURL);

            // 加载本地 avatar，custom url avatar 加载失败时显示本地 avatar
            UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
            AvatarView.Config ucmContactConfig = ContactHelper.avatarConfig(getContext(), meAccount);
            ucmContactConfig.setAvatarArray(avatarRes);
            mUcmAvatarView.setTextAvatar(ucmContactConfig);
            mUcmAvatarView.setVisibility(GONE);

            // 加载 custom url avatar 逻辑
            if (mAvatarLoadListener == null) {
                mAvatarLoadListener = () -> {
                    UCMLog.i(TAG, "setupAvatar: load failed");
                    mAvatarView.setVisibility(GONE);
                    mUcmAvatarView.setVisibility(VISIBLE);
                };
            }
            mAvatarView.setListener(mAvatarLoadListener);
        }

        // Both branches end here, so the same image resources from avatarKey apply to whichever
        // config was chosen; setting VISIBLE also undoes a GONE left by an earlier failed load.
        avatarConfig.setAvatarArray(avatarRes);
        mAvatarView.setTextAvatar(avatarConfig);
        mAvatarView.setVisibility(VISIBLE);
    }
}
