/*
 * Shows the local end-to-end encryption key bundle as a QR code and lets the user synchronize,
 * reset or export it. onCreate binds the views and sets texts that depend on isNewestSecret, then
 * initData creates the E2eeComponent and Handler before the first getLocaleE2eeBundle. That method
 * exports the bundle on a worker thread, builds the QR bitmap into mQrCodeBitmap and posts
 * MESSAGE_BUNDLE, so handleMessage runs updateQrCode on the main thread. Synchronize, reset and
 * the chat listener's key-reset callback all rerun getLocaleE2eeBundle. Export opens a dialog
 * whose file goes to a forward fragment in mContainer, and onForward shares it through
 * ChatShareComponent.
 */
package com.cynonex.wave.ucm.ui.setting.e2ee;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.ChangeConfigEntity;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.protacol.signal.SignalJNI;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.base.BasicAppCompatActivity;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.forward.Forward;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardExtra;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatForwardResultListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatShareComponent;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatForwardEditFragment;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareData;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareFileInfo;
import com.cynonex.wavesdk.R;
import com.garnelio.common.ThreadManager;

import java.io.File;
import java.util.List;

/**
 * E2ee settings of chat
 */
public class E2eeChatSettingsActivity extends BasicAppCompatActivity implements View.OnClickListener,
        Handler.Callback, OnChatForwardResultListener {

    public static final String TAG = "E2eeChatSettingsActivity";

    /**
     * The only message code handled: the worker thread posts it when bundle work ends, and
     * handleMessage then refreshes the QR views.
     */
    public static final int MESSAGE_BUNDLE = 0x02;

    View mActionBar;

    TextView mActionBatTitle;

    View mContainer;

    ChatShareComponent mChatShareComponent;

    E2eeComponent mE2eeComponent;

    ImageView mE2eeQrCodeIv;

    TextView mE2eeSecurityTv;

    TextView mE2eeGenerateTimeTv;

    TextView mE2eeSynchronizeTv;

    Button mE2eeSynchronizeBtn;

    TextView mE2eeInstructionTv;

    /**
     * Written on the worker thread and read by updateQrCode on the main thread; it is only
     * replaced when the exported bundle is non-empty, so an empty export leaves the previous
     * bitmap (null on first load).
     */
    Bitmap mQrCodeBitmap;

    /**
     * Created in initData with this activity as its callback, before the first
     * getLocaleE2eeBundle, whose worker task posts through it.
     */
    Handler mHandler;

    /**
     * Both are the pixel size of the same dimension resource, so the QR bitmap is square.
     */
    int mQrCodeWidth;
    int mQrCodeHeight;

    /**
     * Only its emptiness decides whether a QR code is built; the QR content itself comes from
     * ChatHelper.exportBundle.
     */
    String mE2eeBundle;

    /**
     * Kept so onDestroy can dismiss the menu; each call of showE2eeMenu replaces it with a new
     * one.
     */
    E2eePopupMenu mE2eePopupMenu;

    /**
     * Registered in initData and unregistered in onDestroy, so callbacks only arrive while this
     * screen exists.
     */
    AbstractChatMessageListenerImpl listener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onChangeConfig(int id, ChangeConfigEntity configEntity) {
            super.onChangeConfig(id, configEntity);
            // A config change that leaves E2EE disabled for account index 0 closes this screen.
            if (!ChatHelper.enableE2ee(E2eeChatSettingsActivity.this, 0)) {
                onBackPressed();
            }
        }

        @Override
        public void onE2eeSecretReset(int id) {
            super.onE2eeSecretReset(id);
            L.d(TAG, "onE2eeSecretReset");
            // The key was reset, so the bundle and its QR code are exported again.
            getLocaleE2eeBundle();
        }
    };

    /**
     * Passes no extras; every value shown is loaded from MessageManager and ChatHelper.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, E2eeChatSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e2ee_chat_settings);
        setImmersionMode();

        // findView must come first because initView uses the fields it sets; initData is last
        // because its async result writes into those views.
        findView();
        initView();
        initData();
    }

    private void findView() {
        mActionBatTitle = findViewById(R.id.tv_actionbar_title);
        mActionBar = findViewById(R.id.action_bar);
        mContainer = findViewById(R.id.container);

        mE2eeQrCodeIv = findViewById(R.id.iv_e2ee_secret_key_qr_code);
        mE2eeSecurityTv = findViewById(R.id.tv_e2ee_secret_security_tip);
        mE2eeGenerateTimeTv = findViewById(R.id.tv_e2ee_secret_generate_time);
        mE2eeSynchronizeTv = findViewById(R.id.tv_e2ee_secret_synchronize_tip);
        mE2eeSynchronizeBtn = findViewById(R.id.btn_e2ee_synchronize);
        mE2eeInstructionTv = findViewById(R.id.tv_e2ee_secret_synchronize_instruction);

        // The heading is made bold through the paint's fake-bold flag, not by changing the
        // typeface.
        TextView security = findViewById(R.id.tv_e2ee_secret_text);
        TextPaint tp = security.getPaint();
        tp.setFakeBoldText(true);
    }

    private void initView() {
        findViewById(R.id.btn_call).setVisibility(View.GONE);
        findViewById(R.id.btn_menu).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        mActionBatTitle.setText(getString(R.string.chat_e2ee_settings));

        mE2eeSynchronizeBtn.setOnClickListener(this);
        mE2eeInstructionTv.setOnClickListener(this);

        // Builds the security text, a line break and a tappable "learn more" span that opens a web
        // page.
        SpannableStringBuilder ss = new SpannableStringBuilder();
        ss.append(getString(R.string.chat_e2ee_secret_security));
        ss.append("\n");
        SpannableString learnMoreSs = new SpannableString(getString(R.string.chat_e2ee_secret_learn_more));
        learnMoreSs.setSpan(new E2eeBrowseClickSpan(this,
                        "https://docs.vendor.example/results-page/?wd_asp=1"
                                + "&asp_s=end%20to%20end%20encryption%20chat&exact=true"
                                + "&category=UCM6300%20Ecosystem"),
                0, learnMoreSs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.append(learnMoreSs);
        mE2eeSecurityTv.setText(ss);
        // A transparent highlight hides the tap colour, and LinkMovementMethod is what lets the
        // span receive clicks.
        mE2eeSecurityTv.setHighlightColor(ActivityCompat.getColor(this, R.color.transparent));
        mE2eeSecurityTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Hidden until updateQrCode decides visibility from isNewestSecret.
        mE2eeGenerateTimeTv.setVisibility(View.GONE);
        // When isNewestSecret is true the button reads "add", otherwise "synchronize"; the
        // instruction text follows the same test.
        mE2eeSynchronizeBtn.setText(getString(isNewestSecret() ? R.string.chat_e2ee_button_add : R.string.chat_e2ee_button_synchronize));

        mE2eeInstructionTv.setText(getString(isNewestSecret() ? R.string.chat_e2ee_secret_add_instruction : R.string.chat_e2ee_secret_synchronize_instruction));
    }

    private void initData() {
        mE2eeComponent = new E2eeComponent();
        mE2eeComponent.init(this);
        // Must exist before getLocaleE2eeBundle, since the worker task calls
        // mHandler.sendEmptyMessage.
        mHandler = new Handler(this);
        mQrCodeWidth = getResources().getDimensionPixelSize(R.dimen.margin_220);
        mQrCodeHeight = getResources().getDimensionPixelSize(R.dimen.margin_220);
        ChatManager.newInstance().registerChatMessageListener(listener);
        getLocaleE2eeBundle();
    }

    private void getLocaleE2eeBundle() {
        // Runs off the main thread: fetches the local UUID for account index 0, exports the
        // bundle, and builds a QR code only if it is non-empty. The message is sent in both cases,
        // so the views are always refreshed.
        ThreadManager.execute(() -> {
            String publicKey = MessageManager.instance(this).getLocalE2eeUUID(0);
            mE2eeBundle = SignalJNI.instance().exportBundle(publicKey);
            // only the length is logged, the bundle itself is key material
            L.d_debug(TAG, "e2ee bundle length: %d", mE2eeBundle == null ? 0 : mE2eeBundle.length());
            if (!TextUtils.isEmpty(mE2eeBundle)) {
                String data = ChatHelper.exportBundle(this);
                L.d_debug(TAG, "content length: %d", data == null ? 0 : data.length());
                // Encodes the exported data as black on white, sized mQrCodeWidth by
                // mQrCodeHeight.
                mQrCodeBitmap = E2eeQrCodeGenerate.generateQRCodeBitmap(data, mQrCodeWidth, mQrCodeHeight, "UTF-8", "L", "0",
                        Color.BLACK, Color.WHITE);
            }
            mHandler.sendEmptyMessage(MESSAGE_BUNDLE);
        });
    }

    /**
     * Uses account index 0 like the other E2EE checks; updateQrCode calls it several times and
     * each call checks again.
     */
    private boolean isNewestSecret() {
        return ChatHelper.enableE2eeSecret(this, 0);
    }

    /**
     * Pads the status bar view by the status bar height so content sits below it; skipped when the
     * layout has no such view.
     */
    protected void setImmersionMode() {
        StatusBarUtil.setStatusBar(this, false);
        View statusBar = findViewById(R.id.status_bar);
        L.i(TAG, "statusBar " + statusBar);
        if (null != statusBar) {
            statusBar.setPadding(0, StatusBarUtil.statusBarHeight(this), 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_menu) {
            showE2eeMenu();
        } else if (id == R.id.btn_e2ee_synchronize) {
            synchronizedE2eeSecret();
        } else if (id == R.id.tv_e2ee_secret_synchronize_instruction) {
            // The link depends on the single-argument enableE2eeSecret: true opens the
            // previous-secret-key page, false the synchronize page.
            browseLink(getLink(ChatHelper.enableE2eeSecret(this)));
        }
    }

    private void synchronizedE2eeSecret() {
        // Passes getLocaleE2eeBundle as the completion callback so the QR code is rebuilt after
        // synchronizing.
        mE2eeComponent.synchronizeE2eeSecret(this::getLocaleE2eeBundle);
    }

    private void showE2eeMenu() {
        mE2eePopupMenu = new E2eePopupMenu(this);
        // Index 0 resets and index 1 exports; any other index does nothing.
        mE2eePopupMenu.setOnMenuClickListener(index -> {
                    if (index == 0) {
                        // reset
                        mE2eeComponent.resetE2eeBundle(result -> {
                            L.d(TAG, "showE2eeMenu: %b", result);
                            // Only a successful reset shows the toast and reloads the bundle; on
                            // failure the current QR code stays.
                            if (result) {
                                // toast
                                Toast.makeText(this, getString(R.string.chat_e2ee_reset_toast), Toast.LENGTH_SHORT).show();
                                getLocaleE2eeBundle();
                            }
                        });
                    } else if (index == 1) {
                        // export
                        exportE2eeBundle();
                    }
                });
        mE2eePopupMenu.showAsDropDown(mActionBar);
    }

    private void browseLink(String linkStr) {
        L.d_debug(TAG, "browse link: %s", linkStr);
        Common.openBrowser(this, linkStr);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so the component can handle activities it started.
        mE2eeComponent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleMessage(Message message) {
        L.d(TAG, "msg what: %d", message.what);
        if (message.what == MESSAGE_BUNDLE) {
            updateQrCode();
        }
        // Returns true for every message, marking it handled whatever its code.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mChatShareComponent only exists after onForward, and the other fields may still be
        // unset, hence each null check.
        if (null != mE2eeComponent) {
            mE2eeComponent.onDestroy();
        }
        if (null != mE2eePopupMenu) {
            mE2eePopupMenu.dismiss();
        }
        if (mChatShareComponent != null) {
            mChatShareComponent.destroy();
        }
        ChatManager.newInstance().unregisterChatMessageListener(listener);
    }

    /**
     * Runs on the main thread via handleMessage; it only reads mQrCodeBitmap, which the worker
     * thread has already set.
     */
    private void updateQrCode() {
        // QR code
        mE2eeQrCodeIv.setImageBitmap(mQrCodeBitmap);
        // button
        mE2eeSynchronizeBtn.setText(getString(isNewestSecret() ? R.string.chat_e2ee_button_add : R.string.chat_e2ee_button_synchronize));
        // instruction
        mE2eeInstructionTv.setText(getString(isNewestSecret() ? R.string.chat_e2ee_secret_history_instruction : R.string.chat_e2ee_secret_synchronize_instruction));
        // synchronize tips
        mE2eeSynchronizeTv.setVisibility(isNewestSecret() ? View.GONE : View.VISIBLE);
        // generate time
        mE2eeGenerateTimeTv.setVisibility(isNewestSecret() ? View.VISIBLE : View.GONE);
        // The text is fixed; only its visibility changes with isNewestSecret.
        mE2eeGenerateTimeTv.setText(getString(R.string.chat_e2ee_secret_newest));
    }

    /**
     * The dialog reports the exported file path to shareChat.
     */
    private void exportE2eeBundle() {
        E2eeBundleExportDialog fragment = E2eeBundleExportDialog.newInstance();
        fragment.setOnE2eeExportChatListener(this::shareChat);
        fragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Wraps the exported file in ShareData and opens a forward fragment in mContainer for the
     * user's own account with session id -1. The destroy listener hides the container when the
     * fragment goes away.
     */
    private void shareChat(String filePath) {
        ShareData shareData = new ShareData();
        shareData.addFile(ShareFileInfo.newBuilder().filePath(filePath).fileName(new File(filePath).getName()).build());
        ForwardExtra build = ForwardExtra.newBuilder().forwardedSource(6).shareData(shareData).build();
        ChatForwardEditFragment fragment = ChatForwardEditFragment.newInstance(ContactCache.newCache().getMeAccount(), -1L, build);
        fragment.setOnForwardDestroyListener(() -> mContainer.setVisibility(View.GONE));
        fragment.setOnChatForwardResultListener(this);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, fragment, TAG);
        // On the back stack, so pressing back removes the fragment before leaving the activity.
        ft.addToBackStack(null);
        // Commits even if state was already saved; the transaction may then be lost on restore.
        ft.commitAllowingStateLoss();
        mContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onForward(Forward forward) {
        ForwardExtra forwardExtra = forward.getForwardExtra();
        List<IMSession> forwardSessions = forward.getForwardSessions();
        List<UCMContactAccount> forwardContacts = forward.getForwardContacts();
        // Only the first selected session and contact are used; an empty list gives 0.
        long sessionId = forwardSessions.isEmpty() ? 0L : forwardSessions.get(0).getSessionId();
        long partnerId = forwardContacts.isEmpty() ? 0L : forwardContacts.get(0).getUserId();
        mContainer.setVisibility(View.GONE);
        // A new share component is built for each forward with jump-to-chat turned off; onDestroy
        // destroys the latest one.
        mChatShareComponent = new ChatShareComponent(this, 0);
        mChatShareComponent.setNeedJumpToChat(false);
        mChatShareComponent.shareFile(partnerId, sessionId, forwardExtra.getShareFileList(),
                forward.getLeaveMsg(), forwardExtra.getShareText());
    }

    @Override
    public void onCancel() {
        mContainer.setVisibility(View.GONE);
    }

    /**
     * true returns the search page about the previous secret key, false the page about
     * synchronizing the key.
     */
    private String getLink(boolean isNew) {
        return isNew ? "https://docs.vendor.example/results-page/?wd_asp=1"
                + "&asp_s=previous%20secret%20key&exact=true"
                + "&category=UCM6300%20Ecosystem" :
                "https://docs.vendor.example/results-page/?wd_asp=1&"
                        + "asp_s=sync%20secret%20key&exact=true"
                        + "&category=UCM6300%20Ecosystem";
    }
}
