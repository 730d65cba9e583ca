/*
 * Hosts the chat home tab: a header with the user's avatar, name, extension and login-platform
 * icon, a menu, search and saved-messages buttons, and a container that swaps between the chat
 * list and the saved-messages child fragments. onViewCreated binds the views, shows the chat list,
 * and subscribes to the message bus and the SIP/IM connection manager; onDestroy undoes both. Bus
 * events, account callbacks and privilege changes feed back into the header, the network error bar
 * and the menu. Tab switches hide and show child fragments, which are looked up by their class
 * simple name so that restored instances are reused. Saved-message detail views are stacked in a
 * second container and popped on back press.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.MessageExtra;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.ConfInfoEntity;
import com.cynonex.im.sdk.entity.ForwardConfHistoryEntity;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.remind.RemindCache;
import com.cynonex.wave.ucm.common.ActivityManage;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.packageexpired.PackageExpiredDialogCtrl;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.model.WavePrivilegeChangedData;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.factory.CombinedFactoryImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.task.MessageSaveTask;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatLivechatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatSavedMessageActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatSearchActivity;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatDeleteConfirmDialog;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatMenuPopup;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.bean.InviteData;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wave.ucm.ui.setting.e2ee.E2eeComponent;
import com.cynonex.wave.ucm.view.CpuNetWorkErrorView;
import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The connection manager calls callBack with the SIP/IM connection states; the states are not
 * read, and each call just refreshes the network error view.
 */
public class ChatTabFragment extends ChatBaseFragment implements SipIMConnectManager.ISipIMStatusCallBack {
    public static final String TAG = "ChatTabFragment";

    FrameLayout mFragmentFrame;
    private AvatarView avatarView;
    private CombinedView combinedView;
    private TextView tvExtension;
    private TextView tvUsername;
    private ImageButton btnMenu;
    private ImageButton btnSearch;
    private CpuNetWorkErrorView mNetWorkErrorView;
    private ChatMenuPopup popupWindow;
    /**
     * The child fragment now shown under R.id.container; it stays null until the first
     * switchFragment call, which is how switchFragment tells a first show from a swap.
     */
    private Fragment mCurrentFragment;
    private E2eeComponent mE2eeComponent;
    private ChatListFragment mChatListFragment;
    private ChatSavedMessageFragment mChatFavoritesFragment;
    private ChatMergedDetailFragment mChatMergedDetailFragment;
    private ChatMessageHistoryDetailFragment mChatMessageHistoryDetailFragment;
    /**
     * Starts at -1, which matches no TAB_ constant, so the first switchTab(TAB_CHAT_LIST) from
     * onViewCreated passes the same-tab check.
     */
    private int mTab = -1;
    public static final int TAB_CHAT_LIST = 0; // 聊天列表
    public static final int TAB_CHAT_AT = 1; // AT 消息
    public static final int TAB_CHAT_SAVED = 2; // 聊天收藏
    public static final int TAB_CHAT_FILE = 3; // 文件列表
    private final List<View> tabLines = new ArrayList<>(); // tab 选中状态条，仅用于切换显示
    private final List<ChatMenuPopup.MenuBean> mMenuBeans = new ArrayList<>(); // 弹出菜单数据
    private TextView mReminderOverdueTv; // 备忘录逾期提醒
    private ImageButton btnFav;

    public ChatTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView must run first: every later step, including the immediate callBack in
        // registerNetworkChanged, touches the bound views, and those would still be null.
        findView(view);
        setupViewClickListener(view);
        setupLoginPlatform();
        switchTab(TAB_CHAT_LIST);
        showUserAvatar();
        checkSupportVersion();
        registerLauncher();
        registerNetworkChanged();
        MessageBus.getDefault().register(this);
    }

    private void findView(View view) {
        tvUsername = view.findViewById(R.id.tv_username);
        tvExtension = view.findViewById(R.id.tv_extension);
        combinedView = view.findViewById(R.id.combinedAvatar);
        avatarView = view.findViewById(R.id.tv_avatar);
        btnMenu = view.findViewById(R.id.btn_menu);
        btnSearch = view.findViewById(R.id.btn_search);
        mNetWorkErrorView = view.findViewById(R.id.dial_no_network);
        mFragmentFrame = view.findViewById(R.id.container_dialog);
        mReminderOverdueTv = view.findViewById(R.id.tv_reminder_overdue);
        // The order of these adds matters, because switchIndicator treats the list index as the
        // tab constant: index 0 is TAB_CHAT_LIST through index 3 is TAB_CHAT_FILE.
        tabLines.add(view.findViewById(R.id.tab_line_1));
        tabLines.add(view.findViewById(R.id.tab_line_2));
        tabLines.add(view.findViewById(R.id.tab_line_3));
        tabLines.add(view.findViewById(R.id.tab_line_4));
        // Sets the error bar's starting visibility from the current network state; after this,
        // updateView calls from the bus and connection callbacks keep it current.
        mNetWorkErrorView.setVisibility(NetWorkStatusHelper.isNetAvailable(mActivity) ? View.GONE : View.VISIBLE);
        // The error view asks this callback whether it may show its horizontal loading; it gets
        // the opposite of the chat list's own loading flag, and getChatListFragment creates that
        // fragment if it does not exist yet.
        mNetWorkErrorView.setOnHorizontalLoadingCallback(() -> !getChatListFragment().isShowLoading());
    }

    private void setupViewClickListener(View view) {
        // personal center
        view.findViewById(R.id.layout_avatar).setOnClickListener(view1 -> toPersonalCenter());
        view.findViewById(R.id.layout_user).setOnClickListener(view1 -> toPersonalCenter());
        view.findViewById(R.id.btn_search).setOnClickListener(view12 -> toSearch());
        view.findViewById(R.id.btn_menu).setOnClickListener(this::showMenu);

        // tab category switch
        view.findViewById(R.id.tab_chat_list).setOnClickListener(view1 -> switchTab(TAB_CHAT_LIST));
        view.findViewById(R.id.tab_chat_favorite).setOnClickListener(view1 -> switchTab(TAB_CHAT_SAVED));
        // The tab row is hidden even though its two tabs get click listeners above, so tab changes
        // from this row only happen if the layout is shown again.
        view.findViewById(R.id.tab_chat_layout).setVisibility(View.GONE);
        L.d(TAG, "setupViewClickListener: %b", ChatHelper.isFP13(mActivity));
        btnFav = view.findViewById(R.id.btn_fav);
        btnFav.setOnClickListener(view1 -> toMessageFavorites());
        // Needs btnFav to be bound just above; the visibility rule is shared with onLoginSuccess
        // and onUpdateWavePrivilege.
        updateFavButtonVisible();
    }

    private void registerLauncher() {
        mE2eeComponent = new E2eeComponent();
        // init is called only when the host is an AppCompatActivity; any exception is caught and
        // logged so the rest of view setup still runs, and the component object stays assigned
        // either way.
        try {
            if (this.getActivity() instanceof AppCompatActivity) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                mE2eeComponent.init(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "registerLauncher: %s", e);
        }
    }

    private void registerNetworkChanged() {
        SipIMConnectManager.instance().addSipIMConnectListener(this);
        // Fires the callback once right away with the current state, so the error bar is correct
        // without waiting for the next connection change.
        callBack(SipIMConnectManager.instance().getResumeConnectedState());
    }

    private void toMessageFavorites() {
        mActivity.startActivity(new Intent(mActivity, ChatSavedMessageActivity.class));
    }

    private void toPersonalCenter() {
        // Clicks that come within 500 ms of the previous one are dropped, so a double tap does not
        // open the settings tab twice.
        if (Utils.isFastDoubleClick(500L)) {
            return;
        }

        // Only a HomeActivity host can switch to its settings tab; with any other host the click
        // does nothing.
        if (mActivity instanceof HomeActivity) {
            ((HomeActivity) mActivity).showSettingsTab();
        }
    }

    private void toSearch() {
        Intent intent = new Intent(mActivity, ChatSearchActivity.class);
        startActivity(intent);
    }

    private void showMenu(View view) {

        // dismissPopupMenu
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }

        // A new popup is built on each open, so the items always reflect the privileges and
        // live-chat state at that moment.
        popupWindow = new ChatMenuPopup(mActivity, getMenuList());
        popupWindow.setOnMenuItemClickListener((v, bean) -> {
            // These ids must match the ones given in getMenuList: 0 scan, 1 new conversation, 2
            // processed live chats, 3 delete all history.
            int id = bean.getId();
            if (id == 0) {
                qrCodeScan();
            } else if (1 == id) {
                createChat();
            } else if (3 == id) {
                deleteAllSessions();
            } else if (2 == id) {
                mActivity.startActivity(new Intent(mActivity, ChatLivechatActivity.class));
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Drops the popup as a dropdown under the button, moved up by 14 dp converted to pixels
        // for the device density.
        popupWindow.showAsDropDown(view, 0, EmojiUtil.dip2px(mActivity, -14));
    }

    private List<ChatMenuPopup.MenuBean> getMenuList() {
        // The same list object is cleared and refilled on each call, so any popup holding the
        // earlier list sees the new contents.
        mMenuBeans.clear();
        mMenuBeans.add(new ChatMenuPopup.MenuBean(0, mActivity.getString(R.string.chat_popup_menu_scan), R.mipmap.ic_chat_list_menu_scan));
        // Scan is always offered; conversation and processed-live-chat items need the chat
        // privilege for account 0, and the live-chat item also needs IMSDK to report a finished
        // live chat.
        if (WavePrivilegeHelper.enableChat(0)) {
            mMenuBeans.add(new ChatMenuPopup.MenuBean(1, mActivity.getString(R.string.chat_popup_menu_conversation), R.mipmap.ic_chat_list_menu_conversation));
        }
        if (WavePrivilegeHelper.enableChat(0) && IMSDK.instance(mActivity).hasFinishedLiveChat(0)) {
            mMenuBeans.add(new ChatMenuPopup.MenuBean(2, mActivity.getString(R.string.chat_popup_menu_processed_livechat), R.mipmap.ic_chat_list_menu_livechat_processed));
        }

        // Delete-all has its own privilege check, separate from enableChat, so it can appear even
        // when the chat items do not.
        if (WavePrivilegeHelper.enableChatDelete(0)) {
            mMenuBeans.add(new ChatMenuPopup.MenuBean(3, mActivity.getString(R.string.chat_popup_menu_delete_all_history), R.mipmap.ic_chat_list_menu_delete_all));
        }

        return mMenuBeans;
    }

    private void deleteAllSessions() {
        // With an empty session cache there is nothing to delete, so no confirm dialog is shown;
        // the dialog itself is shown on the activity's fragment manager, not the child one.
        if (!enableDelete()) {
            L.d(TAG, "deleteAllSessions: has no group sessions");
            return;
        }

        ChatDeleteConfirmDialog.newInstance().show(mActivity.getFragmentManager(), TAG);
    }

    private void createChat() {
        // Both invite stores are cleared before a new invite flow starts, so picks from an earlier
        // flow are not carried over.
        InviteCache.newCache().clear();
        InviteComponent.newInstance().clear();

        ArrayList<UCMContactAccount> disAccounts = new ArrayList<>();
        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
        // The user's own account goes in the disAccounts list passed to the invite screen, in mode
        // 0.
        disAccounts.add(meAccount);

        InviteData inviteData = new InviteData.Builder().mode(0).disAccounts(disAccounts).build();
        InviteContactActivity.start(mActivity, inviteData);
    }

    private void qrCodeScan() {
        // hasCameraPermission returning true lets the scan start at once; when it returns false,
        // the method exits and the callback starts the scan later, but only if the granted list is
        // not empty.
        if (!PermissionManage.instance().hasCameraPermission(mActivity, grantedList -> {
            if (grantedList.isEmpty()) {
                return;
            }

            toScanQRCode();
        })) {
            return;
        }

        toScanQRCode();
    }

    protected boolean enableDelete() {
        // Counts every cached session; any count above zero enables delete-all.
        int size = SessionCache.newCache().getAllSession().size();
        L.d(TAG, "enableDelete session size: %d", size);
        return size > 0;
    }

    private void toScanQRCode() {
        if (mE2eeComponent != null) {
            mE2eeComponent.scanAllQrCode();
        }
    }

    public void checkSupportVersion() {
        boolean enableChat = WavePrivilegeHelper.enableChat(0);
        L.d(TAG, "checkSupportVersion: enableChat = %b", enableChat);
        // Without the chat privilege only search is hidden and the method returns early, so the
        // menu button keeps whatever visibility it had.
        if (!enableChat) {
            // 无权限，搜索隐藏
            btnSearch.setVisibility(View.GONE);
            return;
        }

        double version = HttpManager.instance(mActivity).getVersion(0);
        // The server version for account 0 must be at least 2.0: for example 1.9 hides both the
        // menu and search buttons, while 2.0 or higher shows both.
        boolean isSupport = version >= 2d;
        L.i(TAG, "version: %f, isSupport: %b", version, isSupport);
        if (isSupport) {
            btnMenu.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.VISIBLE);
        } else {
            btnMenu.setVisibility(View.GONE);
            btnSearch.setVisibility(View.GONE);
        }
    }

    private void showUserAvatar() {
        // The fragment can be detached when account callbacks arrive, and mActivity-based lookups
        // are skipped in that case.
        if (!isAdded()) return;
        UCMContactAccount meAccount = ChatManager.newInstance().getMeAccount();
        if (meAccount != null) {
            CombinedFactoryImpl factory = new CombinedFactoryImpl(mActivity, meAccount);
            String fullName = ContactHelper.fullName(mActivity, meAccount);
            // The display name falls back in steps: the ContactHelper full name, then the
            // account's own full name, then the extension, so an account with no names shows its
            // extension on both lines.
            if (TextUtils.isEmpty(fullName)) {
                fullName = meAccount.getFullname();
            }
            boolean isFullNameEmpty = TextUtils.isEmpty(fullName);
            combinedView.drawCombined(factory);
            combinedView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
            tvUsername.setText(isFullNameEmpty ? meAccount.getExtension() : fullName);
            tvExtension.setText(meAccount.getExtension());

        } else {
            // With no own account, the combined avatar is swapped for a plain purple placeholder
            // and both text lines are cleared.
            combinedView.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setTextAvatar(null);
            avatarView.setBackgroundResource(R.mipmap.ic_chat_user_purple);
            tvUsername.setText("");
            tvExtension.setText("");
        }
    }

    /**
     * 判断登录平台，若有 web 或 desktop 登录，则显示图标
     */
    private void setupLoginPlatform() {
        // Shows the platform icon when the device list from IMSDK has "web" or "desktop";
        // onLoginPlatform uses the same test for later updates.
        List<String> deviceList = IMSDK.instance(mActivity).getDeviceList();
        updateLoginPlatform(deviceList.contains("web") || deviceList.contains("desktop"));
    }

    @Subscribe(action = "forwardConfChatHistory")
    public void onForwardConfChatHistory(MessageExtra event) {
        L.d(TAG, "onForwardConfChatHistory: %s", event);
        // The event carries the conference feature id and chat session id; a missing feature id
        // means there is nothing to look up, while a missing session id defaults to 0.
        String featureId = event.get("featureId", "");
        long sessionId = event.get("sessionId", 0L);
        if (TextUtils.isEmpty(featureId)) {
            return;
        }

        new IMRequest.Builder<ConfInfoEntity>()
                .with(mActivity)
                .account(0)
                .action("getConfChatInfo")
                .response(ConfInfoEntity.class)
                .onRequestCallback(() -> {
                    // Only this one feature id is queried for account 0, so the response lists at
                    // most the conferences tied to it.
                    ArrayList<String> featureIds = new ArrayList<>();
                    featureIds.add(featureId);
                    return IMSDK.instance(mActivity).getConfInfo(0, featureIds);
                })
                .onResponseCallback((isSuccess, response) -> {
                    ConfInfoEntity result = response.getResult();
                    // A failed or empty response gives a null result and no dialog.
                    if (result == null) {
                        return;
                    }
                    L.d(TAG, "onEvent confSessionId: %d", sessionId);
                    List<ConfInfoEntity.ConfBean> confList = result.getConfList();
                    for (ConfInfoEntity.ConfBean conf : confList) {
                        // The dialog is offered only when the matching conference session has at
                        // least one message; break keeps it to one dialog even if several entries
                        // match.
                        if (conf.getSessionId() == sessionId && conf.getMsgCount() > 0) {
                            showForwardHistoryDialog(event);
                            break;
                        }
                    }
                })
                .build()
                .send();
    }

    @Subscribe(action = "show_horizontal_loading")
    public void onShowHorizontalLoading(String tag) {
        L.d(TAG, "onShowHorizontalLoading tag: %s", tag);
        // Only loading events tagged "ChatListFragment" refresh the error bar, since that is the
        // fragment the loading callback in findView asks about.
        if ("ChatListFragment".equals(tag)) {
            mNetWorkErrorView.updateView();
        }
    }

    @Subscribe(action = "network_changed")
    public void onNetworkConnectedChanged() {
        L.d(TAG, "onNetworkConnectedChanged available: %b", NetWorkStatusHelper.isNetAvailable(mActivity));
        // The view can still be null if this event arrives before findView has run.
        if (mNetWorkErrorView != null) {
            mNetWorkErrorView.updateView();
        }
    }

    @Subscribe(action = "update_wave_privilege")
    public void onUpdateWavePrivilege(WavePrivilegeChangedData data) {
        L.d(TAG, "onUpdateWavePrivilege: ");
        // An open menu is closed and rebuilt in place, so items added or removed by the privilege
        // change show up without another tap.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            showMenu(btnMenu);
        }

        checkSupportVersion();
        updateFavButtonVisible();
    }

    /**
     * sip im connection changed
     *
     * @param status : connection states
     */
    @Override
    public void callBack(boolean[] status) {
        // The passed states are ignored; updateView decides what to show.
        if (mNetWorkErrorView != null) mNetWorkErrorView.updateView();
    }

    @Override
    public void onAccountsChanged() {
        super.onAccountsChanged();
        // Account changes and status changes both redraw the header from the current own account.
        showUserAvatar();
    }

    @Override
    public void onAccountStatusChanged() {
        super.onAccountStatusChanged();
        showUserAvatar();
    }

    @Override
    public void onLoginPlatform(int account, List<String> deviceList) {
        super.onLoginPlatform(account, deviceList);
        // Recomputes the platform icon from the pushed device list with the same web/desktop test
        // used at setup.
        updateLoginPlatform(deviceList.contains("web") || deviceList.contains("desktop"));
    }

    @Override
    public void onLoginSuccess(int account, boolean isSuccess) {
        super.onLoginSuccess(account, isSuccess);
        // After login the privileges and reminder cache may have changed, so the fav button and
        // the overdue marker are recomputed.
        updateFavButtonVisible();
        updateReminderOverdue();
    }

    @Override
    public void onMessageReminderList(int account, List<MsgFavoriteList.MsgFavoriteItem> list) {
        super.onMessageReminderList(account, list);
        // Reminder list callbacks can arrive while detached; updateReminderOverdue needs mActivity
        // and the bound views, so it only runs when added.
        if (isAdded()) {
            updateReminderOverdue();
        }
    }

    @Override
    public void onMessageReminderShowList(int account, List<MsgFavoriteList.MsgFavoriteItem> list) {
        super.onMessageReminderShowList(account, list);
        if (isAdded()) {
            updateReminderOverdue();
        }
    }

    private void updateReminderOverdue() {
        // Collects the cached reminders whose timestamp ChatHelper.isReminderOverdue reports as
        // overdue; only whether this list is empty is used.
        List<?> overdueList = RemindCache.instance(UCMConfig.instance().getAppContext()).getRemindList().stream().filter(remind -> ChatHelper.isReminderOverdue(remind.getRemindTs())).collect(Collectors.toList());
        // All three conditions must hold; for example with chat enabled and isFP14 true but no
        // overdue reminder, the marker is hidden by the fallthrough below.
        if (WavePrivilegeHelper.enableChat(0) && ChatHelper.isFP14(mActivity) && !overdueList.isEmpty()) {
            //备忘录显示逾期状态
            mReminderOverdueTv.setVisibility(View.VISIBLE);
            return;
        }

        mReminderOverdueTv.setVisibility(View.GONE);
    }

    private void updateFavButtonVisible() {
        boolean enableChat = WavePrivilegeHelper.enableChat(0);
        L.d(TAG, "updateFavButtonVisible: enableChat = %b", enableChat);
        if (enableChat) {
            // With chat enabled the button also needs isFP13; without chat it is always hidden.
            btnFav.setVisibility(ChatHelper.isFP13(mActivity) ? View.VISIBLE : View.GONE);
        } else {
            btnFav.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the overdue marker each time the fragment resumes, since a reminder can become
        // overdue while the user is away.
        updateReminderOverdue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the listener and bus registration made in onViewCreated, so neither keeps calling
        // into this destroyed fragment.
        SipIMConnectManager.instance().removeSipIMConnectListener(this);
        MessageBus.getDefault().unregister(this);
        dismissPopupMenu();
        destroyComponent();
    }

    private void dismissPopupMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void destroyComponent() {
        // Destroy errors from the component are caught and logged, so they do not break the rest
        // of the fragment teardown.
        if (mE2eeComponent != null) {
            try {
                mE2eeComponent.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "onDestroyView: " + e);
            }
        }
    }

    /**
     * 将登录 platform，显示到个人信息设备图标处
     */
    public void updateLoginPlatform(boolean isWebLogin) {
        if (isWebLogin) {
            // setCompoundDrawablesRelative only draws drawables that already have bounds, so the
            // intrinsic size is set first; the icon goes at the end side of the extension text.
            Drawable drawable = ActivityCompat.getDrawable(mActivity, R.mipmap.ic_chat_login_windows);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tvExtension.setCompoundDrawablesRelative(null, null, drawable, null);
            }
        } else {
            tvExtension.setCompoundDrawablesRelative(null, null, null, null);
        }
    }

    private void showForwardHistoryDialog(MessageExtra extra) {
        L.d_debug(TAG, "showForwardHistoryDialog: ");
        // The dialog opens 500 ms later through a Handler on the calling thread's looper, and it
        // is shown on the activity returned by ActivityManage.getForwardTargetActivity, not on
        // this fragment's activity.
        new Handler().postDelayed(() -> {
            String theme = extra.get("theme", "");
            String featureId = extra.get("featureId", "");
            long innerSessionId = extra.get("fromSessionId", 0L);
            String sessionName = extra.get("fromSessionName", "");

            Activity activity = ActivityManage.getForwardTargetActivity();
            L.d(TAG, "showForwardHistoryDialog: " + activity);
            // With no target activity there is nowhere to show the dialog, so nothing happens.
            if (activity == null) return;
            // The theme and group name are wrapped in double quotes before being put into the
            // subtitle format string.
            String conferenceTheme = "\"" + theme + "\"";
            String groupName = "\"" + sessionName + "\"";

            String title = activity.getString(R.string.chat_forward_meeting_history_title);
            String subTitle = String.format(activity.getString(R.string.chat_forward_conference_chat_history), conferenceTheme, groupName);
            DefaultDialog dialog = new DefaultDialog.Builder(activity).setMessage(title).setSubMessage(subTitle).setPositiveClickListener((view, resId) -> {

                // Only the source session id is forwarded; the empty string and empty list are
                // passed as the other forwardConfHistory arguments.
                ArrayList<Long> ids = new ArrayList<>();
                ids.add(innerSessionId);

                new IMRequest.Builder<ForwardConfHistoryEntity>()
                        .with(activity)
                        .account(0)
                        .action("forwardConfChat")
                        .response(ForwardConfHistoryEntity.class)
                        .showErrorToast(true)
                        .onRequestCallback(() -> IMSDK.instance(activity).forwardConfHistory(0, featureId, "", ids, new ArrayList<>()))
                        .onResponseCallback((response, entity) -> {
                            L.d(TAG, "showForwardHistoryDialog: %b", response);
                            // On success the forwarded session is looked up in the cache and
                            // opened read-only: session type 2, input hidden, and message sequence
                            // checking on.
                            if (response) {
                                IMSession session = SessionCache.newCache().findSession(mActivity, innerSessionId);
                                if (session == null) {
                                    return;
                                }
                                ChatActivity.toChat(mActivity, new IntentExtra()
                                        .setSessionType(2)
                                        .setSessionId(session.getSessionId())
                                        .setSessionName(session.getGroupName())
                                        .setLastMsgSeq(session.getLastMsgSeq())
                                        .setShowInput(false)
                                        .setCheckMsgSeq(true));
                            }
                        })
                        .build()
                        .send();
            }).build();
            dialog.show();
        }, 500);
    }

    // tab 切换
    private void switchTab(int tab) {
        // Tapping the tab already shown is ignored; mTab is updated before any branch runs.
        if (mTab == tab) {
            L.w(TAG, "switchTab: current tab is target tab");
            return;
        }
        mTab = tab;

        if (tab == TAB_CHAT_LIST) {
            switchFragment(getChatListFragment());
        } else if (TAB_CHAT_AT == tab) {
            L.d_debug(TAG, "switchTab: ");
        } else if (TAB_CHAT_SAVED == tab) {
            switchFragment(getChatFavoriteFragment());
        } else if (TAB_CHAT_FILE == tab) {
            L.d_debug(TAG, "switchTab: ");
        }

        switchIndicator(tab);
    }

    /**
     * Shows a child fragment under R.id.container. The first call adds it, or shows it if it was
     * restored with the child fragment manager. Later calls hide the
     * current fragment and then either show the target, if it was added before, or add it. Because
     * fragments are hidden rather than replaced, each tab keeps its state. The state-loss commit
     * lets a switch happen after the host has saved its state.
     */
    private void switchFragment(Fragment targetFragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // mCurrentFragment is null only before the first switch. Tab fragments restored from
        // saved state are reused, and a restored saved-messages tab is hidden.
        if (mCurrentFragment == null) {
            Fragment restoredSaved = fragmentManager.findFragmentByTag(ChatSavedMessageFragment.class.getSimpleName());
            if (restoredSaved != null && restoredSaved != targetFragment) {
                transaction.hide(restoredSaved);
            }
            if (targetFragment.isAdded()) {
                transaction.show(targetFragment);
            } else {
                transaction.add(R.id.container, targetFragment, targetFragment.getClass().getSimpleName());
            }
        } else {
            if (targetFragment.isAdded()) {
                transaction.hide(mCurrentFragment).show(targetFragment);
            } else {
                transaction.hide(mCurrentFragment).add(R.id.container, targetFragment, targetFragment.getClass().getSimpleName());
            }
        }
        transaction.commitAllowingStateLoss();
        // Recorded right after the commit is scheduled, so the next switch hides this fragment
        // even before the transaction has run.
        mCurrentFragment = targetFragment;
    }

    private void switchIndicator(int tab) {
        // Shows only the line whose index equals the tab: for TAB_CHAT_SAVED (2) only the third
        // line is visible; a tab outside 0 to 3 hides all four.
        for (int i = 0; i < tabLines.size(); i++) {
            tabLines.get(i).setVisibility(tab == i ? View.VISIBLE : View.GONE);
        }
    }

    private ChatSavedMessageFragment getChatFavoriteFragment() {
        if (mChatFavoritesFragment == null) {
            // Looks up a fragment restored by the child manager under the same tag switchFragment
            // adds it with, so a recreated host does not add a second copy.
            mChatFavoritesFragment = (ChatSavedMessageFragment) getChildFragmentManager().findFragmentByTag(ChatSavedMessageFragment.class.getSimpleName());
        }
        if (mChatFavoritesFragment == null) {
            mChatFavoritesFragment = new ChatSavedMessageFragment();
        }
        return mChatFavoritesFragment;
    }


    private ChatListFragment getChatListFragment() {
        if (mChatListFragment == null) {
            // Same restore lookup as the saved-messages getter; the tag must stay the class simple
            // name used in switchFragment.
            mChatListFragment = (ChatListFragment) getChildFragmentManager().findFragmentByTag(ChatListFragment.class.getSimpleName());
        }
        if (mChatListFragment == null) {
            mChatListFragment = new ChatListFragment();
        }
        return mChatListFragment;
    }

    public void onDoubleClick() {
        // Forwarded to the chat list, which is created here if it does not exist yet.
        getChatListFragment().onDoubleClick();
    }

    public boolean onBackPressed() {
        // Back is consumed only on the saved tab: the merged detail is closed before the history
        // detail, and true means the host should not handle back itself.
        if (mTab == TAB_CHAT_SAVED) {
            if (isShowMergedMessage()) {
                dismissMergesMessageDetail();
                return true;
            }

            if (isShowFavMessageDetail()) {
                dismissFavMessageHistoryDetail();
                return true;
            }
        }
        return false;
    }

    private void showMergedMessageDetail(MsgFavoriteList.MsgFavoriteItem item) {
        mFragmentFrame.setVisibility(View.VISIBLE);

        // Detail views go in the separate container_dialog frame above the tabs, with a back stack
        // entry so popBackStack removes them.
        mChatMergedDetailFragment = ChatMergedDetailFragment.newInstance(0, item);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.container_dialog, mChatMergedDetailFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private void dismissMergesMessageDetail() {
        L.d(TAG, "dismissMergesMessageDetail: ");
        mFragmentFrame.setVisibility(View.GONE);
        // Hiding the frame, popping the back stack and clearing the field go together;
        // isShowMergedMessage reads the field, so a stale one would keep claiming back presses.
        getChildFragmentManager().popBackStack();
        mChatMergedDetailFragment = null;
    }

    private boolean isShowMergedMessage() {
        // isVisible is false once the fragment is popped or hidden, so a leftover reference alone
        // does not count as shown.
        return mChatMergedDetailFragment != null && mChatMergedDetailFragment.isVisible();
    }

    private void showFavMessageHistoryDetail(MsgFavoriteList.MsgFavoriteItem item) {
        // The detail is added only when MessageSaveTask's viewability check calls back.
        MessageSaveTask.newTask().checkMessageViewable(mActivity, item, success -> {
            L.d(TAG, "checkFavoriteMsgToChat: ");

            // The detail gets a clone of the item with a new VoiceMsgState rather than the item
            // passed in.
            MsgFavoriteList.MsgFavoriteItem itemClone = item.clone();
            itemClone.setVoiceMsgState(new VoiceMsgState());

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            mFragmentFrame.setVisibility(View.VISIBLE);
            mChatMessageHistoryDetailFragment = ChatMessageHistoryDetailFragment.newInstance(itemClone);
            transaction.add(R.id.container_dialog, mChatMessageHistoryDetailFragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        });
    }

    private boolean isShowFavMessageDetail() {
        return mChatMessageHistoryDetailFragment != null && mChatMessageHistoryDetailFragment.isVisible();
    }

    private void dismissFavMessageHistoryDetail() {
        L.d(TAG, "dismissFavMessageHistoryDetail: ");
        mFragmentFrame.setVisibility(View.GONE);
        // Mirrors dismissMergesMessageDetail for the history detail: hide the frame, pop the
        // entry, clear the reference.
        getChildFragmentManager().popBackStack();
        mChatMessageHistoryDetailFragment = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results reach the child fragments by hand, and only to those already created or restored
        // through their getters.
        if (mChatFavoritesFragment != null) {
            mChatFavoritesFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (mChatListFragment != null) {
            mChatListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onFocusChanged() {
        // Focus changes reach the chat list only when it exists and is attached.
        if (mChatListFragment != null && mChatListFragment.isAdded()) {
            mChatListFragment.onFocusChanged();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reports this tab's resumed state to the package-expired dialog controller under TAG;
        // onFragmentPause reports false under the same key.
        PackageExpiredDialogCtrl.getInstance().onFragmentResumeChanged(mContext, TAG, true);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        PackageExpiredDialogCtrl.getInstance().onFragmentResumeChanged(mContext, TAG, false);
    }
}
