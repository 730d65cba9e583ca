/*
 * Shows the user's temporary chat link with an on/off switch, the link text, a QR code and copy
 * and edit buttons. onCreate wires mEnableHelper to the same list manager and URL prefix manager
 * that this activity reads. It registers mChatMessageListener and starts two loads: the public URL
 * prefix and the user's live chat list. Each answer comes back through the chat listener callbacks
 * or the InnerListener methods, which update mListManager or mEnableHelper and then post
 * updateView to the UI thread. updateView redraws the switch, link and QR code from the two
 * managers alone, and the listener is unregistered in onDestroy.
 */
package com.cynonex.wave.ucm.ui.setting.tempchatlink;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.CreateUserLiveChat;
import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.im.sdk.entity.UpdateUserLiveChat;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;

/**
 * The temporary chat link: a switch that turns the link on or off, the link with its QR code, and
 * the operations sheet (random link, custom link, service name and avatar).
 */
public class TempChatLinkActivity extends BaseActivity implements TempLinkEnableHelper.InnerListener,
        TempLinkUrlPrefixManager.InnerListener {

    private static final String TAG = TempChatLinkActivity.class.getSimpleName();

    /**
     * Holds the enabled flag and the live chat entries that updateView and currentLink read;
     * mEnableHelper gets the same instance, so its changes show up here.
     */
    private final TempLinkListManager mListManager = new TempLinkListManager();
    /**
     * Gives the public URL that goes in front of the link id; currentLink returns null until it is
     * non-empty.
     */
    private final TempLinkUrlPrefixManager mPrefixManager = new TempLinkUrlPrefixManager();
    /**
     * Handles the switch turning on or off; it reports back through onLinkCreated and the other
     * InnerListener methods below.
     */
    private final TempLinkEnableHelper mEnableHelper = new TempLinkEnableHelper();

    private Switch mEnableSwitch;
    private TextView mLinkTextView;
    private ImageView mQrCodeImageView;
    private View mLinkLayout;

    public static void toTempChatLink(Context context) {
        context.startActivity(new Intent(context, TempChatLinkActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temp_chat_link_activity);
        setSpace();
        UCMActionBar actionBar = findViewById(R.id.temp_chat_link_action_bar);
        actionBar.setTitle(R.string.temp_chat_link);
        actionBar.setBrightTheme();
        actionBar.setDividerVisible(true);
        actionBar.setLeftOption(R.mipmap.icon_back_black, v -> onBackPressed());

        mEnableSwitch = findViewById(R.id.temp_chat_link_switch);
        mLinkTextView = findViewById(R.id.temp_chat_link_text_view);
        mQrCodeImageView = findViewById(R.id.temp_chat_link_qr_code_image_view);
        mLinkLayout = findViewById(R.id.temp_chat_link_layout);
        findViewById(R.id.temp_chat_link_copy_button).setOnClickListener(v -> copyLink());
        findViewById(R.id.temp_chat_link_edit_button).setOnClickListener(v -> showEditOperation());

        // The helper needs the context, this listener and both managers before the switch listener
        // can reach startEnabled or startDisabled.
        mEnableHelper.setContext(this);
        mEnableHelper.setListener(this);
        mEnableHelper.setTempLinkListManager(mListManager);
        mEnableHelper.setUrlPrefixManager(mPrefixManager);
        mPrefixManager.setListener(this);

        // Registered before the loads below start, so the getUserLiveChat answer reaches
        // mChatMessageListener.
        ChatManager.newInstance().registerChatMessageListener(mChatMessageListener);
        mPrefixManager.startRequest(TempLinkRequestScenes.GET_URL);
        TempChatLinkEntityHolder.getInstance().getUserLiveChat();
        // First draw uses whatever the managers hold now; the link area stays hidden until both
        // the prefix and a live chat entry are there.
        updateView();
    }

    @Override
    protected void onDestroy() {
        ChatManager.newInstance().unregisterChatMessageListener(mChatMessageListener);
        super.onDestroy();
    }

    private final CompoundButton.OnCheckedChangeListener mSwitchListener = (buttonView, isChecked) -> {
        if (isChecked) {
            mEnableHelper.startEnabled();
        } else {
            mEnableHelper.startDisabled();
        }
    };

    private final AbstractChatMessageListenerImpl mChatMessageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void getUserLiveChat(int account, GetUserLiveChatEntity entity) {
            super.getUserLiveChat(account, entity);
            // A null entity leaves the state unchanged; otherwise the list is marked loaded and
            // successful and takes the server's enabled flag and entries.
            if (entity == null) return;
            mListManager.setLoaded(true);
            mListManager.setSuccess(true);
            mListManager.setEnabled(entity.isEnable());
            mListManager.setData(entity.getLiveChats());
            // runOnUiThread is used because updateView touches views.
            runOnUiThread(TempChatLinkActivity.this::updateView);
        }

        @Override
        public void setUserLiveChatEnable(int account, GetUserLiveChatEntity entity) {
            super.setUserLiveChatEnable(account, entity);
            // Entities whose type is "resp" are skipped, as is null; only other types replace the
            // enabled flag and entries.
            if (entity == null || "resp".equals(entity.getType())) return;
            mListManager.setEnabled(entity.isEnable());
            mListManager.setData(entity.getLiveChats());
            runOnUiThread(TempChatLinkActivity.this::updateView);
        }

        @Override
        public void updateUserLiveChat(int account, UpdateUserLiveChat entity) {
            super.updateUserLiveChat(account, entity);
            // Skipped when null, of type "resp" or with a non-zero error code; otherwise only the
            // matching entry is changed through updateData.
            if (entity == null || "resp".equals(entity.getType()) || entity.getErrorCode() != 0) return;
            mListManager.updateData(entity);
            runOnUiThread(TempChatLinkActivity.this::updateView);
        }
    };

    /** The link of the first live chat: its custom alias if it has one, else its token.*/
    private String currentLink() {
        GetUserLiveChatEntity.LiveChats liveChats = mListManager.getOne();
        String publicUrl = mPrefixManager.getPublicUrl();
        if (liveChats == null || TextUtils.isEmpty(publicUrl)) {
            return null;
        }
        // Example: with an empty alias and access token abc, the link is
        // createCustomLink(publicUrl, "abc"); with alias sales it uses "sales".
        String id = TextUtils.isEmpty(liveChats.getAlias()) ? liveChats.getAccessToken() : liveChats.getAlias();
        return TempChatLinkUtils.createCustomLink(publicUrl, id);
    }

    private void updateView() {
        // The listener is taken off while setChecked runs so that redrawing from server state
        // doesn't call startEnabled or startDisabled again.
        mEnableSwitch.setOnCheckedChangeListener(null);
        mEnableSwitch.setChecked(mListManager.isEnabled());
        mEnableSwitch.setOnCheckedChangeListener(mSwitchListener);
        String link = currentLink();
        // With no link the whole link area is hidden and the text and QR code keep their old
        // content.
        mLinkLayout.setVisibility(link == null ? View.GONE : View.VISIBLE);
        if (link == null) {
            return;
        }
        mLinkTextView.setText(link);
        // The QR code is drawn as a 200 dp square, converted to pixels for this screen.
        int size = ScreenUtils.dp2px(this, 200);
        Bitmap qrCode = TempChatLinkUtils.createQRCode(link, size, size, null);
        mQrCodeImageView.setImageBitmap(qrCode);
    }

    private void copyLink() {
        String link = currentLink();
        // Nothing is copied and no toast shows when there is no link yet.
        if (link == null) return;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, link));
        Utils.showToast(this, R.string.copied);
    }

    private void showEditOperation() {
        GetUserLiveChatEntity.LiveChats liveChats = mListManager.getOne();
        // The operations sheet only opens when there is a live chat entry to edit.
        if (liveChats == null) return;
        TempChatLinkEditOperationFragment.newInstance(mPrefixManager.getPublicUrl(), liveChats)
                .show(getFragmentManager(), TempChatLinkEditOperationFragment.TAG);
    }

    /**
     * Asks before replacing the link with a new random one, since the old link stops working.
     */
    public void confirmRandomLink() {
        new DefaultDialog.Builder(this)
                .setMessage(getString(R.string.old_temp_link_will_be_invaild))
                .setNegativeButtonText(getString(R.string.cancel), null)
                .setPositiveButtonText(getString(R.string.ok), (dialog, which) -> requestRandomLink())
                .build().show();
    }

    private void requestRandomLink() {
        // Asks the server for a new live chat with the settings passed to createUserLiveChat,
        // showing a loading view and a toast on error or failure.
        new IMRequest.Builder<CreateUserLiveChat>()
                .with(this)
                .action("createUserLiveChat")
                .account(0)
                .response(CreateUserLiveChat.class)
                .showErrorToast(true)
                .showFailedToast(true)
                .showLoading(true)
                .onRequestCallback(() -> IMSDK.instance(this).createUserLiveChat(0, true, false, true))
                .onResponseCallback((success, response) -> {
                    // A failed request or an empty result leaves the list and view as they were.
                    CreateUserLiveChat entity = success ? response.getResult() : null;
                    if (entity == null) {
                        UCMLog.i(TAG, "requestRandomLink: failed");
                        return;
                    }
                    // The new entry has no alias, so currentLink builds the link from the new
                    // access token.
                    GetUserLiveChatEntity.LiveChats liveChats = new GetUserLiveChatEntity.LiveChats();
                    liveChats.setLiveChatUuid(entity.getLiveChatUuid());
                    liveChats.setAccessToken(entity.getAccessToken());
                    // The list is emptied before adding, so it holds only the new entry and the
                    // old link is no longer shown.
                    mListManager.setData(null);
                    mListManager.addData(liveChats);
                    Utils.showToast(this, R.string.temp_chat_link_new_link_created);
                    updateView();
                })
                .build()
                .send();
    }

    /** Shows a screen of the link (the custom link editor) over this one.*/
    public void startFragment(Fragment fragment) {
        // Adds the fragment over the screen with a back stack entry, so onBackPressed can pop it;
        // commitAllowingStateLoss lets the commit go ahead even after the state is saved.
        getFragmentManager().beginTransaction()
                .add(R.id.temp_chat_link_fragment_container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // When a fragment is on top, back pops it and reloads the live chat list so changes made
        // there show; with none it closes the activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            TempChatLinkEntityHolder.getInstance().getUserLiveChat();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Nothing is done with the switch request id here.
     */
    @Override
    public void onCreateSwitchTid(long tid) {
    }

    /**
     * Nothing is done with the create URL request id here.
     */
    @Override
    public void onCreateCreateUrlTid(long tid) {
    }

    @Override
    public void onLinkCreated(boolean success) {
        // A failed creation shows a toast, and the view is redrawn in both cases so the switch
        // matches mListManager again.
        runOnUiThread(() -> {
            if (!success) {
                Utils.showToast(this, R.string.operated_fail);
            }
            updateView();
        });
    }

    @Override
    public void onUrlPrefixLoaded(TempLinkRequestScenes scenes, boolean success) {
        // The helper is told first so it can act on the prefix result before the view is redrawn
        // on the UI thread.
        mEnableHelper.onUrlPrefixLoaded(success);
        runOnUiThread(this::updateView);
    }
}
