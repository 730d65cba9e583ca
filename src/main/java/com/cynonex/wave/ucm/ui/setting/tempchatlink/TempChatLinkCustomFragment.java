/*
 * Lets the user pick a custom path for a temporary chat link. Typed text is checked locally and
 * previewed as the full link built from the public URL, with the custom part colored. Confirm
 * opens a dialog, then requestUpdateCustomLink sends the update through IMSDK and stores its tid;
 * a chat message listener, registered in initView and unregistered in onDestroy, matches replies
 * and timeouts by that tid and closes the page on success or when live chat is disabled. The flags
 * mUrlError and mUrlDuplicated are shared by the text watcher, the focus listener and the server
 * reply to decide which background and tip to show.
 */
package com.cynonex.wave.ucm.ui.setting.tempchatlink;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.im.sdk.entity.UpdateUserLiveChat;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.CustomSpannable;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.setting.gds.base.AbstractTextWatcher;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;

import java.util.Map;

public class TempChatLinkCustomFragment extends AbstractLazyFragment implements View.OnClickListener {
    private static final String TAG = "TempChatLinkCustomFragment";

    /**
     * Set in onAttach and used for strings, toasts and back navigation, so the views below assume
     * the fragment is attached.
     */
    protected Activity mContext;

    private TextView mErrorTipTextView;
    private EditText mLinkEditText;
    private TextView mPreviewTextView;
    private View mLinkBgView;

    private DefaultDialog mConfirmDialog;

    private String mPublicUrl;
    private GetUserLiveChatEntity.LiveChats mLiveChats;

    /**
     * True while the error tip is showing; the focus listener reads it so a focus change does not
     * hide a local error.
     */
    private boolean mUrlError;
    /**
     * Set when the server reports a duplicate link; cleared by the next edit or when the field
     * regains focus.
     */
    private boolean mUrlDuplicated;
    /**
     * Tid of the latest update request; replies and timeouts carrying any other tid are ignored.
     * Defaults to 0 before any request.
     */
    private long mUpdateUrlTid;

    /**
     * The argument keys here must match those read back in parseArgs.
     */
    public static TempChatLinkCustomFragment newInstance(String publicUrl, GetUserLiveChatEntity.LiveChats liveChats) {
        Bundle args = new Bundle();
        TempChatLinkCustomFragment fragment = new TempChatLinkCustomFragment();
        args.putString("public_url", publicUrl);
        args.putParcelable("live_chats", liveChats);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        UCMLog.i(TAG, "onAttach: ");
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UCMLog.i(TAG, "onCreateView: ");

        mRootView = inflater.inflate(R.layout.temp_chat_link_custom_fragment, container, false);

        initView();

        return mRootView;
    }

    private void initView() {
        // Must run first: showEmptyPreviewUrl below builds the preview from mPublicUrl.
        parseArgs();

        setSpace(mRootView, false);

        final UCMActionBar actionBar = (UCMActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.custom_link);
        actionBar.setDividerVisible(true);
        actionBar.setBrightTheme();
        actionBar.setLeftOption(R.mipmap.icon_back_black, view -> {
            UCMLog.i(TAG, "action bar left button click");
            if (mContext != null) mContext.onBackPressed();
        });

        mErrorTipTextView = (TextView) findViewById(R.id.error_tip_text_view);
        mErrorTipTextView.setVisibility(View.GONE);

        mPreviewTextView = (TextView) findViewById(R.id.preview_text_view);
        showEmptyPreviewUrl();

        mRootView.setOnClickListener(v -> {
            Common.hideSoft(mContext);
        });

        mLinkBgView = findViewById(R.id.link_bg_view);
        mLinkBgView.setBackgroundResource(R.drawable.chang_pwd_edit_shape);
        mLinkBgView.setOnClickListener(this);

        mLinkEditText = (EditText) findViewById(R.id.link_edit_text);
        mLinkEditText.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Any edit clears the duplicate flag, since the server's answer was about the
                // previous text.
                if (mUrlDuplicated) {
                    mUrlDuplicated = false;
                }

                String customContent = s.toString();
                // Empty text shows an error and the placeholder preview; illegal text below shows
                // an error but leaves the last preview in place.
                if (TextUtils.isEmpty(customContent)) {
                    showLinkError(mContext.getString(R.string.temp_chat_link_at_least_one, 1));
                    showEmptyPreviewUrl();
                    return;
                }

                // 本地校验链接是否合法
                boolean isLegal = !TempChatLinkLegalTextUtils.isLinkIllegal(customContent);
                if (!isLegal) {
                    showLinkError(R.string.temp_chat_link_illegal_char);
                    return;
                }

                showNormalEditBg();
                CharSequence charSequence = buildUrlSpannable(customContent);
                mPreviewTextView.setText(charSequence);
            }
        });
        // With a duplicate error showing, losing focus keeps the error and it clears only when
        // focus returns; otherwise a focus change just refreshes the background unless a local
        // error is showing.
        mLinkEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (mUrlDuplicated) {
                if (hasFocus) {
                    mUrlDuplicated = false;
                    showNormalEditBg();
                }
            } else {
                if (!mUrlError) showNormalEditBg();
            }
        });

        findViewById(R.id.confirm_button).setOnClickListener(this);

        registerChatMessageListener();
    }

    private void showLinkError(int stringResId) {
        String errorStr = mContext.getString(stringResId);
        showLinkError(errorStr);
    }

    private void showLinkError(String error) {
        mUrlError = true;
        mErrorTipTextView.setText(error);
        mErrorTipTextView.setVisibility(View.VISIBLE);
        mLinkBgView.setBackgroundResource(R.drawable.chang_pwd_edit_error_shape);
    }

    private void showNormalEditBg() {
        mUrlError = false;
        mErrorTipTextView.setVisibility(View.GONE);
        // The normal background still reflects focus, so it must be recomputed whenever focus
        // changes.
        mLinkBgView.setBackgroundResource(mLinkEditText.isFocused() ? R.drawable.chang_pwd_edit_focus_shape : R.drawable.chang_pwd_edit_shape);
    }

    /**
     * The placeholder is wrapped in braces so the preview shows where the custom part goes.
     */
    private void showEmptyPreviewUrl() {
        // 添加 {}
        String emptyStr = "{"
                + mContext.getString(R.string.temp_chat_link_custom_char)
                + "}";

        CharSequence charSequence = buildUrlSpannable(emptyStr);
        mPreviewTextView.setText(charSequence);
    }

    /**
     * The colored span covers the last customContent.length() characters of the link, so the
     * custom part is expected to end it; for a 20-character link and a 3-character custom part,
     * characters 17 to 20 are colored.
     */
    private CharSequence buildUrlSpannable(String customContent) {
        CustomSpannable customSpannable = new CustomSpannable();
        String textUrl = TempChatLinkUtils.createCustomLink(mPublicUrl, customContent);
        customSpannable.appendText(textUrl);

        int colorId = mContext.getColor(R.color.color_C4C7CC);
        customSpannable.setSpan(new ForegroundColorSpan(colorId), textUrl.length() - customContent.length(), textUrl.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return customSpannable;
    }

    // --------------------------------传值，页面数据初始化--------------------------------

    private void parseArgs() {
        Bundle bundle = getArguments();
        // Without arguments mPublicUrl and mLiveChats stay null, and onClick then reports failure
        // instead of sending.
        if (bundle == null) return;

        mPublicUrl = bundle.getString("public_url");

        Parcelable parcelable = bundle.getParcelable("live_chats");
        // The instanceof check also covers a missing key, which leaves mLiveChats null.
        if (parcelable instanceof GetUserLiveChatEntity.LiveChats) {
            mLiveChats = (GetUserLiveChatEntity.LiveChats) parcelable;
        }
    }


    // --------------------------------注册和注销系统回调事件--------------------------------

    private void registerChatMessageListener() {
        ChatManager.newInstance().registerChatMessageListener(mChatMessageListener);
    }

    private void unregisterChatMessageListener() {
        ChatManager.newInstance().unregisterChatMessageListener(mChatMessageListener);
    }

    private final AbstractChatMessageListenerImpl mChatMessageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onTimeout(int account, Map<Long, IMTimeoutEntity> timeouts) {
            super.onTimeout(account, timeouts);

            if (timeouts == null) return;

            // Only a timeout for the pending update ends the loading state and reports failure.
            if (timeouts.containsKey(mUpdateUrlTid)) {
                dismissLoadingDialog();
                Utils.showToast(mContext, R.string.operated_fail);
            }
        }

        @Override
        public void setUserLiveChatEnable(int account, GetUserLiveChatEntity entity) {
            super.setUserLiveChatEnable(account, entity);

            if (entity == null) return;
            // Stops here once the activity is destroyed, since the code below navigates back on
            // it.
            if (ActivityUtils.isDestroyed(mContext)) return;

            // When live chat is turned off, any open confirm dialog is closed and the page is
            // left.
            if (!entity.isEnable()) {
                dismissConfirmDialog();

                mContext.onBackPressed();
            }
        }

        @Override
        public void updateUserLiveChat(int account, UpdateUserLiveChat entity) {
            super.updateUserLiveChat(account, entity);

            if (entity == null) return;
            // Ignores replies that belong to a different request.
            if (mUpdateUrlTid != entity.getTid()) return;

            int code = entity.getErrorCode();
            // A "resp" message with code 0 is only an acknowledgment, so the loading dialog stays
            // until a later message; a non-zero "resp" code ends the request with an error.
            if ("resp".equals(entity.getType())) {
                if (code == 0) return;

                dismissLoadingDialog();

                // 链接重复
                if (607 == code) {
                    mUrlDuplicated = true;
                    showLinkError(R.string.temp_chat_link_duplicate);
                } else {
                    Utils.showToast(mContext, R.string.operated_fail);
                }
            } else {
                // A non-"resp" message with code 0 finishes the update: the loading dialog is
                // closed, success is shown and the page closes.
                if (code == 0) {
                    dismissLoadingDialog();
                    Utils.showToast(mContext, R.string.temp_chat_link_new_link_created);

                    mContext.onBackPressed();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in initView so the manager no longer calls back into a
        // destroyed fragment.
        unregisterChatMessageListener();
    }

    // --------------------------------点击事件处理--------------------------------

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_button) {
            String link = mLinkEditText.getText().toString();
            // Confirm silently repeats the local checks, since the text watcher already shows the
            // matching error.
            if (TextUtils.isEmpty(link)) return;

            boolean isLegal = !TempChatLinkLegalTextUtils.isLinkIllegal(link);
            if (!isLegal) return;

            // The live chat entity supplies the uuid and service name the request needs.
            if (mLiveChats == null) {
                Utils.showToast(mContext, R.string.operated_fail);
                return;
            }

            mConfirmDialog = new DefaultDialog
                    .Builder(mContext)
                    .setMessage(getString(R.string.old_temp_link_will_be_invaild))
                    .setPositiveButtonText(getText(R.string.sure), (dialog, which) -> requestUpdateCustomLink(link))
                    .build();
            mConfirmDialog.show();
        } else if (id == R.id.link_bg_view) {
            // 修改 focus bg 逻辑 使用 bg view
            Common.showSoft(mLinkEditText, mContext);
        }
    }

    private void dismissConfirmDialog() {
        if (mConfirmDialog == null) return;
        // The reference is cleared only when the dialog was showing and is dismissed here.
        if (mConfirmDialog.isDialogFragmentShowing()) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    public void requestUpdateCustomLink(String link) {
        UCMLog.i(TAG, "requestUpdateCustomLink: ");

        IMRequestEntity request = IMSDK.instance(mContext).updateUserLiveChat(0,
                true,
                false,
                mLiveChats.getLiveChatUuid(),
                link,
                mLiveChats.getCustomerServiceName());
        // The tid is saved before the isRequested check; when the request was not sent, failure is
        // shown and no loading dialog appears.
        mUpdateUrlTid = request.tid;
        if (!request.isRequested) {
            Utils.showToast(mContext, R.string.operated_fail);
            return;
        }

        // The listener dismisses this loading dialog on timeout, on an error reply, or on final
        // success.
        showLoadingDialog();
    }
}
