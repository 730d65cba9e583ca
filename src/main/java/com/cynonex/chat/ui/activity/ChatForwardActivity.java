/*
 * Runs the screen for forwarding a chat message, forwarding conference history, or sharing a file
 * or text to contacts, sessions and departments. Launch extras are read in onCreate, and a
 * ChatForwardFragment is pushed as the root of a fragment stack used for browsing. In
 * single-choice mode, a pick opens a ChatForwardEditFragment (or sends straight away for the
 * user's own account), and its onSend callback chooses the send path. In multi-choice mode, picks
 * are toggled in the shared InviteComponent selection, capped at MAX_VALUE recipients, and sent
 * together. Sends go through a server-side forward, per-session SDK messages, or chats created on
 * demand whose completion arrives in toChatConversation.
 */
package com.cynonex.chat.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cynonex.chat.listener.OnChatForwardListener;
import com.cynonex.chat.listener.OnChatForwardResultListener;
import com.cynonex.chat.listener.OnChatForwardUserListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.component.ChatSendComponent;
import com.cynonex.chat.ui.component.ChatShareComponent;
import com.cynonex.chat.ui.fragment.ChatFavoritesFragment;
import com.cynonex.chat.ui.fragment.ChatForwardEditFragment;
import com.cynonex.chat.ui.fragment.ChatForwardFragment;
import com.cynonex.chat.ui.fragment.ChatForwardSelectedFragment;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.EmojiUtil;
import com.cynonex.chat.util.FileParameterFactory;
import com.cynonex.chat.util.FileUtil;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.MapUtils;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.ForwardConfHistoryEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.contact.department.UCMDepartmentFragment;
import com.cynonex.wave.ucm.ui.invite.component.AbstractInviteComponent;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Receives picks from the child fragments, the edit dialog's send result and selection changes
 * from InviteComponent, and routes each to the matching send or selection path.
 */
public class ChatForwardActivity extends ChatBaseActivity implements OnChatForwardUserListener, OnChatForwardListener, OnChatForwardResultListener, AbstractInviteComponent.OnInviteContactChangedListener {
    public static final String TAG = ChatForwardActivity.class.getSimpleName();
    /**
     * Cap on selected recipients, counted the way selectedSize counts them. Both isReached and the
     * "N/50" label in updateSelectedCount use it.
     */
    public static final int MAX_VALUE = 50;
    public static final String TAG_CHAT = "Chat";
    public static final String TAG_OTHER = "other";

    private static final int HANDLER_KEY_SHARE = 110005;

    /**
     * Static, so the mode is shared by every instance and read by the fragments built in
     * toDepartment and toFavoritesContact. onDestroy resets it to false so a later launch starts
     * in single-choice mode.
     */
    public static volatile boolean isMultiChoice = false;

    /**
     * Launches a forward of an existing message item, passing the item itself plus its type,
     * session, file path and sequence. A positive sequence here lets isEnableFwd choose the
     * server-side forward.
     */
    public static void start(Activity activity, String msgBody, int requestCode, HistoryMsg.MessageItem messageItem) {
        Intent intent = new Intent(activity, ChatForwardActivity.class);
        intent.putExtra("msgBody", msgBody);
        intent.putExtra("msgType", messageItem.getMsgType());
        intent.putExtra("srcSessionId", messageItem.getSessionId());
        intent.putExtra("forward", true);
        intent.putExtra("isChat", true);
        intent.putExtra("msgFilePath", messageItem.getFilePath());
        intent.putExtra("msgItem", messageItem);
        intent.putExtra("msgSeq", messageItem.getMsgSeq());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches a forward from raw fields with msgType fixed to 2 and no message item. The sequence
     * passed here becomes srcMsgSeq, which hasMsgSeq and forwardMsg fall back to.
     */
    public static void start(Activity activity, int requestCode, long srcSessionId, long msgSeq, String msgFilePath, String msgBody) {
        Intent intent = new Intent(activity, ChatForwardActivity.class);
        intent.putExtra("msgType", 2);
        intent.putExtra("srcSessionId", srcSessionId);
        intent.putExtra("forward", true);
        intent.putExtra("isChat", true);
        intent.putExtra("msgFilePath", msgFilePath);
        intent.putExtra("msgBody", msgBody);
        intent.putExtra("msgSeq", msgSeq);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches a conference-history forward. A non-empty uuid makes forwardConfHistory return
     * true, so onSend and showForwardDialog hand the work to ChatSendComponent instead of the
     * message paths.
     */
    public static void start(Activity activity, int requestCode, String uuid, String body) {
        Intent intent = new Intent(activity, ChatForwardActivity.class);
        intent.putExtra("msgType", 1);
        intent.putExtra("isChat", true);
        intent.putExtra("forward", true);
        intent.putExtra("msgBody", body);
        intent.putExtra("uuid", uuid);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Mutable: sendMessage rewrites mention matches in place, so later sends reuse the converted
     * text.
     */
    private String messageBody;
    /**
     * Optional note typed in the edit dialog, stored by onSend and sent as a separate text message
     * after the forwarded content.
     */
    private String leaveMsgBody;
    private int msgType;
    private long srcSessionId;
    private long srcMsgSeq;
    private HistoryMsg.MessageItem messageItem;
    private boolean mForward;
    private ChatForwardEditFragment chatForwardEditFragment;
    private ChatForwardFragment mForwardFragment;
    private ChatSendComponent sendComponent;

    private String mShareFilePath;
    private String mMsgFilePath;
    private UCMLoading mLoading;
    private Context mContext;
    private String mShareFileName;
    private String mShareText;
    private ChatShareComponent mShareComponent;
    private UCMLoading ucmLoading;
    private View selectedView;
    private TextView tvSelectedCount;
    private Fragment sCurrentFragment;
    private String uuid;
    private String cookie;
    /**
     * Stack of pushed fragments that mirrors the back stack. push appends to it and
     * updateCurrentFragment pops it on back, keeping the root entry.
     */
    ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Session whose upload completion onFileTaskStatusUpdate waits for before it opens that chat.
     */
    private long mSelectSessionId;
    /**
     * Pending createChat request. toChatConversation matches its tid to tell this activity's new
     * chat apart from others.
     */
    private IMRequestEntity entity;

    /**
     * Queue of accounts that still need a chat created. createAndForwardMessage consumes it one
     * account at a time, and checkComplete treats it being empty as the end of a multi-choice
     * send.
     */
    private final List<UCMContactAccount> mSelectedAccounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_forward);
        setImmersionMode();
        mContext = ChatForwardActivity.this;
        mLoading = new UCMLoading(mContext);
        // Cancelling this loading dialog closes the whole activity, not just the dialog.
        ucmLoading = new UCMLoading(ChatForwardActivity.this, (dialog) -> {
            L.i(TAG, "cancel *************** ");
            dialog.cancel();
            finish();
        }, false);

        selectedView = findViewById(R.id.layout_checked);
        tvSelectedCount = findViewById(R.id.tv_invite_count);
        findViewById(R.id.btn_invite).setOnClickListener(v -> showForwardMultiDialog());
        tvSelectedCount.setOnClickListener(v -> showSelected());
        messageBody = getIntent().getStringExtra("msgBody");
        msgType = getIntent().getIntExtra("msgType", 1);
        srcSessionId = getIntent().getLongExtra("srcSessionId", 0);
        mMsgFilePath = getIntent().getStringExtra("msgFilePath");
        messageItem = (HistoryMsg.MessageItem) getIntent().getSerializableExtra("msgItem");
        srcMsgSeq = getIntent().getLongExtra("msgSeq", 0);
        uuid = getIntent().getStringExtra("uuid");
        sendComponent = new ChatSendComponent(this);
        // The share component is built with sChatAccount from the base class, so that field must
        // already be set by super.onCreate.
        if (mShareComponent == null) {
            mShareComponent = new ChatShareComponent(this, sChatAccount);
        }

        mForward = getIntent().getBooleanExtra("forward", false);
        mForwardFragment = ChatForwardFragment.newInstance(mForward);
        mForwardFragment.setOnChatForwardListener(this);
        push(mForwardFragment, false);

        // The invite selection lives in singletons, so both are cleared before init; without this,
        // picks left from an earlier screen would count toward the limit and be sent.
        InviteComponent.newInstance().clear();
        InviteCache.newCache().clear();
        InviteComponent.newInstance().init(this, getIntent());
        InviteComponent.newInstance().registerInviteContactChangedListener(this);
        L.i(TAG, "init chat forward");
        // Share extras (file path, name, text) are read separately from the forward extras so
        // onNewIntent can refresh them.
        pareFilePath(getIntent());
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.d(TAG, "onNewIntent ");
        pareFilePath(intent);

        if (mForwardFragment != null) {
            mForward = getIntent().getBooleanExtra("forward", false);
            mForwardFragment.setForward(mForward);
        }
        ChatManager.newInstance().loadAllConversations(this);
    }

    @Override
    public void onBackPressed() {
        // Child fragments get first chance to consume back, for example to leave their own search
        // or sub-level. Only when they decline does the stack pop.
        if (sCurrentFragment instanceof ChatForwardFragment) {
            if (((ChatForwardFragment) sCurrentFragment).onBackPressed()) {
                return;
            }
        }

        if (sCurrentFragment instanceof UCMDepartmentFragment) {
            if (((UCMDepartmentFragment) sCurrentFragment).onBackPressed()) {
                return;
            }
        }
        // Pops the tracked fragment list before the system pops the back stack, so
        // sCurrentFragment matches the fragment that will show.
        updateCurrentFragment();
        super.onBackPressed();
    }

    private void pareFilePath(Intent intent) {
        if (intent != null) {
            L.d(TAG, "action: %s", intent.getAction());
            mShareFilePath = intent.getStringExtra("filePath");
            mShareFileName = intent.getStringExtra("fileName");
            mShareText = intent.getStringExtra("shareText");

            L.d(TAG, "action: %s, file path: %s", getIntent().getAction(), mShareFilePath);
        }
    }

    /**
     * Drops the top entry and makes the new top current, but never pops the root, so a
     * single-entry list is left as is. The selected-count bar is shown again unless the new top is
     * the selection list, which hides it itself.
     */
    private void updateCurrentFragment() {
        if (mFragments.size() > 1) {
            sCurrentFragment = mFragments.remove(mFragments.size() - 1);
            sCurrentFragment = mFragments.get(mFragments.size() - 1);
        }
        L.d(TAG, "sCurrentFragment: " + sCurrentFragment);

        if (!(sCurrentFragment instanceof ChatForwardSelectedFragment)) {
            selectedViewShow();
        }
    }

    /**
     * Adds the fragment under the shared tag "other" if it is not added yet, shows it and records
     * it as current. The fragment found under that tag is hidden first so only the new one is
     * visible. The commit allows state loss, so a push after state saving is not rejected.
     */
    public void push(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment currentFragment = fragmentManager.findFragmentByTag("other");
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        if (mForwardFragment != null && !mForwardFragment.isHidden() && !mForwardFragment.isAdded()) {
            transaction.hide(mForwardFragment);
        }

        if (!fragment.isAdded()) {
            transaction.add(R.id.container, fragment, "other");
        }

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }

        sCurrentFragment = fragment;
        mFragments.add(fragment);

        transaction.show(fragment);

        transaction.commitAllowingStateLoss();
    }

    public void toDepartment(long departmentId) {
        // The last flag is true only when sharing rather than forwarding, which is the same rule
        // toFavoritesContact passes to its fragment.
        push(UCMDepartmentFragment.newInstance(departmentId, isMultiChoice, true, true, !mForward), true);
    }

    public void toFavoritesContact() {
        ChatFavoritesFragment favoritesFragment = ChatFavoritesFragment.newInstance(!mForward);
        favoritesFragment.setOnChatForwardUserListener(this);
        favoritesFragment.setOnChatForwardListener(this);
        favoritesFragment.setMultiChoice(isMultiChoice);
        push(favoritesFragment, true);
    }

    /**
     * Toggles one target in the shared selection. Adding is refused with a toast when the limit is
     * reached, but an already selected target can always be removed because isSelected bypasses
     * the limit. External accounts are ignored without feedback.
     */
    public <T> void updateSelected(T target) {
        if (target == null) {
            return;
        }
        boolean isReached = isReached(target);
        boolean isSelected = isSelected(target);
        if (target instanceof UCMContactAccount) {
            if (ContactHelper.isExternal((UCMContactAccount) target)) {
                return;
            }
            if (isReached && !isSelected) {
                Toast.makeText(ChatForwardActivity.this,
                                getString(R.string.chat_forward_limit_reached),
                                0)
                        .show();
                return;
            }
            // For accounts, sessions and departments alike, the InviteComponent change fires
            // onInviteContactChanged, which refreshes the count label.
            InviteComponent.newInstance().changeSelectedContact(target);
        }

        if (target instanceof IMSession) {
            if (isReached && !isSelected) {
                Toast.makeText(ChatForwardActivity.this,
                                getString(R.string.chat_forward_limit_reached),
                                0)
                        .show();
                return;
            }
            InviteComponent.newInstance().changeSelectedSession(((IMSession) target).getSessionId());
        }

        if (target instanceof UCMContactDepartment) {
            if (isReached && !isSelected) {
                Toast.makeText(ChatForwardActivity.this,
                                getString(R.string.chat_forward_limit_reached),
                                0)
                        .show();
                return;
            }
            InviteComponent.newInstance().changeSelectedDepartment(((UCMContactDepartment) target).getId(), true, false);
        }
    }

    /**
     * Tells whether adding the target would exceed MAX_VALUE. A session counts as one, so it is
     * refused only when the selection is already full. An account or department counts as its
     * internal, selectable accounts, so they must fit in the remaining slots. Example:
     * selectedSize 48 and a department with 3 such accounts gives remain 2 < 3, so reached is
     * true.
     */
    private <T> boolean isReached(T target) {
        int selectedSize = selectedSize();
        boolean reached = false;
        ArrayList<UCMContactAccount> accounts = new ArrayList<>();
        if (target instanceof UCMContactAccount) {
            accounts.add((UCMContactAccount) target);
        } else if (target instanceof UCMContactDepartment) {
            UCMContactDepartment department = (UCMContactDepartment) target;
            accounts.addAll(ContactCache.newCache().getDepartmentChildrenAccounts(department.getId()));
        } else if (target instanceof IMSession) {
            int remain = MAX_VALUE - selectedSize;
            return remain <= 0;
        }

        L.d(TAG, "accounts size: %d", accounts.size());
        for (int i = 0; i < accounts.size(); i++) {
            // Index-based removal with i-- keeps the loop from skipping the element that shifts
            // into slot i.
            if (ContactHelper.isExternal(accounts.get(i))) {
                accounts.remove(i);
                i--;
            }
        }

        // Accounts the invite component marks as not selectable take no slot.
        accounts.removeAll(InviteComponent.newInstance().getDisableSelectAccounts());

        L.d(TAG, "accounts size: %d, selectedSize: %d", accounts.size(), selectedSize);

        int remain = MAX_VALUE - selectedSize;
        if (remain < accounts.size()) {
            reached = true;
        }
        return reached;
    }

    /**
     * Builds an InviteBean of the same type code the selection stores (0 account, 4 session, 5
     * department) and relies on the bean's equality to find it. Any other target type counts as
     * not selected.
     */
    public <T> boolean isSelected(T target) {
        InviteBean inviteBean = null;
        if (target instanceof UCMContactAccount) {
            inviteBean = new InviteBean(0, (UCMContactAccount) target);
        } else if (target instanceof IMSession) {
            inviteBean = new InviteBean(4, (IMSession) target);
        } else if (target instanceof UCMContactDepartment) {
            inviteBean = new InviteBean(5, (UCMContactDepartment) target);
        }

        if (inviteBean == null) {
            return false;
        }
        return InviteComponent.newInstance().getInviteBeans().contains(inviteBean);
    }

    /**
     * Counts distinct recipients. Explicit accounts and sessions count once each. Department
     * members are expanded, de-duplicated, stripped of external accounts and of accounts already
     * picked explicitly. Example: accounts A and B, one session, and a department with members A
     * and C gives departAccounts [C], so the count is 1 + 1 + 2 = 4.
     */
    public int selectedSize() {
        ArrayList<InviteBean> allSelected = new ArrayList<>(InviteComponent.newInstance().getInviteBeans());
        ArrayList<UCMContactAccount> departAccounts = new ArrayList<>();
        ArrayList<UCMContactAccount> account = new ArrayList<>();
        ArrayList<IMSession> session = new ArrayList<>();
        for (InviteBean bean : allSelected) {
            int type = bean.getType();
            if (type == 0) {
                account.add(bean.getAccount());
            } else if (type == 4) {
                session.add(bean.getSession());
            } else if (type == 5) {
                departAccounts.addAll(ContactCache.newCache().getDepartmentChildrenAccounts(bean.getDepartment().getId()));
            }
        }

        L.d(TAG, "departAccounts: %d", departAccounts.size());
        // Passing through a HashSet removes accounts shared by several selected departments. Their
        // order is not kept.
        HashSet<UCMContactAccount> set = new HashSet<>(departAccounts);
        departAccounts.clear();
        departAccounts.addAll(set);

        L.d(TAG, "departAccounts De-duplicate : %d", departAccounts.size());
        for (int i = 0; i < departAccounts.size(); i++) {
            if (ContactHelper.isExternal(departAccounts.get(i))) {
                departAccounts.remove(i);
                i--;
            }
        }
        // Prevents an account picked both directly and through a department from being counted
        // twice.
        departAccounts.removeAll(account);
        int count = departAccounts.size() + session.size() + account.size();
        L.d(TAG, "count: %d", count);

        return count;
    }

    @Override
    public void onChatForwardUser(UCMContactAccount user) {
        if (isMultiChoice) {
            updateSelected(user);
            updateSelectedCount();
        } else {
            showForwardDialog(user);
        }
    }

    @Override
    public void onChatForward(Object object) {
        if (isMultiChoice) {
            updateSelected(object);
            updateSelectedCount();
        } else {
            showForwardDialog(object);
        }
    }

    /**
     * Only upload events for the current account and the session chosen in sendForwardMessage or
     * toChatConversation are acted on. On success the loading dialog closes and the chat opens.
     */
    @Override
    public void onFileTaskStatusUpdate(FileParameter parameter) {
        super.onFileTaskStatusUpdate(parameter);
        IMLog.i(TAG, "onFileTaskStatusUpdate: account: " + sChatAccount + ", sessionId: " + mSelectSessionId + ", parameter: " + parameter);
        if (parameter.getAccount() != sChatAccount) {
            return;
        }

        if (parameter.getSessionId() != mSelectSessionId) {
            return;
        }

        if (parameter.getStatus() == DownloadStatus.SUCCESS) {
            mLoading.dismiss();
            jumpToChat(mSelectSessionId);
        }
    }

    @Override
    public void onMessageReceived(int sessionType, HistoryMsg.MessageItem item) {
        super.onMessageReceived(sessionType, item);
    }

    /**
     * Single-choice confirmation. External and LDAP contacts are rejected with a toast. The user's
     * own account is sent to straight away with no dialog. Anything else opens
     * ChatForwardEditFragment, whose onSend carries the result back.
     */
    private <T> void showForwardDialog(T user) {
        UCMContactAccount account = null;
        if (user instanceof UCMContactAccount) {
            account = (UCMContactAccount) user;
            if (ContactHelper.isExternal(account) || ContactHelper.isLdap(account)) {
                Toast.makeText(ChatForwardActivity.this, getString(R.string.chat_contact_not_chat), 0)
                        .show();
                return;
            }
            chatForwardEditFragment = ChatForwardEditFragment.newInstance(account, msgType, messageBody, mShareFilePath, mShareFileName, mShareText);
        } else if (user instanceof IMSession) {
            IMSession session = (IMSession) user;
            chatForwardEditFragment = ChatForwardEditFragment.newInstance(session.getSessionId(), msgType, messageBody, mShareFilePath, mShareFileName, mShareText);
        }

        // For an IMSession target, account is still null here, so this check then depends on how
        // ContactHelper.isMe treats null.
        if (ContactHelper.isMe(account)) {
            if (mForward) {
                if (forwardConfHistory()) {
                    // Session id 0 with singleChat true sends conference history to the user's own
                    // account.
                    sendComponent.forwardConferenceHistoryMessages(0, account, uuid, true, leaveMsgBody);
                    return;
                }
                sendForwardMessage(true, account, 0);
            } else {
                if (mShareComponent != null) {
                    mShareComponent.shareFile(account, 0, mShareFilePath, mShareFileName, null, mShareText);
                }
            }
            return;
        }
        if (chatForwardEditFragment != null) {
            chatForwardEditFragment.setOnChatForwardResultListener(this);
            chatForwardEditFragment.show(getFragmentManager(), TAG);
        }

    }

    /**
     * Multi-choice confirmation. The dialog gets only the type and body because the recipients
     * come from the InviteComponent selection in onSend.
     */
    private void showForwardMultiDialog() {
        chatForwardEditFragment = ChatForwardEditFragment.newInstance(msgType, messageBody);
        chatForwardEditFragment.setOnChatForwardResultListener(this);
        chatForwardEditFragment.show(getFragmentManager(), TAG);
    }

    /**
     * Sends after the dialog is confirmed. Conference history takes priority over every other
     * path. In single-choice mode, sharing (mForward false) goes to the share component, and
     * forwarding goes to sendForwardMessage.
     */
    @Override
    public void onSend(String leaveMsgBody, boolean singleChat, UCMContactAccount account, long sessionId, String filePath, String fileName, String shareText) {
        this.leaveMsgBody = leaveMsgBody;
        this.mSelectSessionId = sessionId;
        if (isMultiChoice) {
            if (forwardConfHistory()) {
                sendComponent.forwardMultiConferenceHistoryMessages(uuid, new ArrayList<>(InviteComponent.newInstance().getInviteBeans()), leaveMsgBody, false);
                return;
            }
            sendMultiForwardMessage();
        } else {
            if (forwardConfHistory()) {
                sendComponent.forwardConferenceHistoryMessages(sessionId, account, uuid, singleChat, leaveMsgBody);
                return;
            }

            if (!mForward) {//share file to conversation
                if (mShareComponent != null) {
                    mShareComponent.shareFile(account, sessionId, filePath, fileName, leaveMsgBody, shareText);
                }
                return;
            }
            sendForwardMessage(singleChat, account, sessionId);
        }
    }

    /**
     * Single-recipient forward. For a contact, an existing single chat whose peer matches the user
     * id is reused. If isEnableFwd holds, one server-side forward is made with either that session
     * id or the user id. Otherwise the message is sent per session. When there is no session, a
     * chat is created and the actual send happens in toChatConversation, because sendMessage
     * returns at once for session 0.
     */
    private void sendForwardMessage(boolean singleChat, UCMContactAccount account, long sessionId) {
        if (singleChat && account != null) {
            Map<Long, IMSession> collection = ChatManager.newInstance().getSingleConversations();
            for (Map.Entry<Long, IMSession> entry : collection.entrySet()) {
                if (ChatHelper.chatId(entry.getValue()) == account.getUserId()) {
                    sessionId = entry.getValue().getSessionId();
                    break;
                }
            }
        }

        if (isEnableFwd()) {
            ArrayList<Long> uids = new ArrayList<>();
            ArrayList<Long> sids = new ArrayList<>();
            if (sessionId > 0) {
                sids.add(sessionId);
            }

            // The user id is sent only when no session was found, so the server receives exactly
            // one target.
            if (account != null && sessionId == 0) {
                uids.add(account.getUserId());
            }

            forwardMsg(uids, sids);
            return;
        }

        if (sessionId == 0 && account != null) {
            List<String> userIds = new ArrayList<>();
            userIds.add(String.valueOf(account.getUserId()));
            entity = ChatManager.newInstance().createChat(this, userIds, "", false);

            L.d(TAG, "sendForwardMessage  createChat");
        }
        // Stored so onFileTaskStatusUpdate can match the upload for this session.
        mSelectSessionId = sessionId;
        showLoading();

        // With no share file, sendMessage may finish the activity itself. With a file, finishing
        // waits for the upload success in onFileTaskStatusUpdate.
        if (TextUtils.isEmpty(mShareFilePath)) {
            sendMessage(sessionId, false);
        } else {
            sendMessage(sessionId, true);
            sendFile(mShareFilePath, mShareFileName, sessionId);
        }
    }

    /**
     * Opens the conversation and finishes. It does nothing if the session is not in the loaded
     * conversations. A last sequence below 1 is replaced by -1 before the chat activity is opened.
     */
    private void jumpToChat(long sessionId) {
        IMSession session = ChatManager.newInstance().allConversations().get(sessionId);
        if (session != null) {
            long msgSeq = session.getLastMsgSeq();
            if (msgSeq < 1) {
                msgSeq = -1;
            }
            // Session type 2 opens through toChatGroup with the group name. Any other type opens a
            // one-to-one chat with the peer, which is whichever of the stored user id pair is not
            // the current user.
            if (session.getSessionType() == 2) {
                ChatActivity.toChatGroup(this, session.getSessionId(), msgSeq, session.getGroupName(), false);
            } else {
                long uid = session.getUserIDBigger();
                if (ChatManager.newInstance().isMe(session.getUserIDBigger())) {
                    uid = session.getUserIDSmaller();
                }
                ChatActivity.toChat(this, session.getSessionId(), msgSeq, ChatHelper.chatUsername(this, session), uid, false, session.getSessionType() == 3);
            }
            finish();
        }
    }

    /**
     * Multi-recipient forward. Department members are expanded and merged with explicit accounts,
     * with each account kept once, and external accounts are dropped. Accounts with an existing
     * single chat are sent through that session. With isEnableFwd, one server-side forward gets
     * all session ids and the remaining user ids. Otherwise each session is messaged directly, and
     * the leftover accounts get chats created one by one through createAndForwardMessage.
     */
    private void sendMultiForwardMessage() {
        ArrayList<InviteBean> allSelected = InviteComponent.newInstance().getInviteBeans();
        ArrayList<UCMContactAccount> selectedAccounts = new ArrayList<>();
        ArrayList<UCMContactAccount> enabledAccounts = new ArrayList<>();
        ArrayList<IMSession> enabledSessions = new ArrayList<>();
        for (InviteBean inviteBean : allSelected) {
            int type = inviteBean.getType();
            if (type == 0) {
                enabledAccounts.add(inviteBean.getAccount());
            } else if (type == 4) {
                enabledSessions.add(inviteBean.getSession());
            } else if (type == 5) {
                long departmentId = inviteBean.getDepartment().getId();
                selectedAccounts.addAll(ContactCache.newCache().getDepartmentChildrenAccounts(departmentId));
            }
        }

        L.d(TAG, "departAccounts: %d", selectedAccounts.size());
        HashSet<UCMContactAccount> set = new HashSet<>(selectedAccounts);
        selectedAccounts.clear();
        selectedAccounts.addAll(set);
        L.d(TAG, "departAccounts De-duplicate : %d", selectedAccounts.size());
        // Removing and then re-adding the explicit accounts keeps one copy of an account that is
        // both picked directly and a department member.
        selectedAccounts.removeAll(enabledAccounts);
        selectedAccounts.addAll(enabledAccounts);

        mSelectedAccounts.clear();
        // Filled before any send so that checkComplete, called inside sendMessage, stays false
        // while accounts remain and the activity is not finished early.
        mSelectedAccounts.addAll(selectedAccounts);
        Map<Long, IMSession> sessionMap;
        for (int i = 0; i < selectedAccounts.size(); i++) {
            if (ContactHelper.isExternal(selectedAccounts.get(i))) {
                selectedAccounts.remove(i);
                i--;
            }
        }

        if (isEnableFwd()) {
            sessionMap = ChatManager.newInstance().getSingleConversations();
            for (int i = 0; i < selectedAccounts.size(); i++) {
                UCMContactAccount ucmContactAccount = selectedAccounts.get(i);
                if (sessionMap.containsKey(ucmContactAccount.getUser_id())) {
                    IMSession session = sessionMap.get(ucmContactAccount.getUser_id());
                    // An account whose chat is not yet a selected session becomes a session
                    // target. If that session is already selected, the account stays in the list
                    // and its user id is still sent in uids.
                    if (session != null && !hasSession(session, enabledSessions)) {
                        enabledSessions.add(session);
                        selectedAccounts.remove(ucmContactAccount);
                        i--;
                    }
                }
            }

            ArrayList<Long> uids = new ArrayList<>();
            ArrayList<Long> sids = new ArrayList<>();
            for (IMSession session : enabledSessions) {
                sids.add(session.getSessionId());
            }

            for (UCMContactAccount account : selectedAccounts) {
                uids.add(account.getUser_id());
            }

            forwardMsg(uids, sids);
            return;
        }

        L.i(TAG, "sessions size: %d", enabledSessions.size());
        for (IMSession session : enabledSessions) {
            sendMessage(session.getSessionId(), false);
        }

        sessionMap = ChatManager.newInstance().getSingleConversations();
        for (int i = 0; i < selectedAccounts.size(); i++) {
            UCMContactAccount ucmContactAccount = selectedAccounts.get(i);
            if (sessionMap.containsKey(ucmContactAccount.getUser_id())) {
                IMSession session = sessionMap.get(ucmContactAccount.getUser_id());
                if (session != null && !hasSession(session, enabledSessions)) {
                    sendMessage(session.getSessionId(), false);
                }
            }
        }

        // Accounts that have a single chat were already messaged above. Only those without one are
        // kept for chat creation.
        for (int i = 0; i < selectedAccounts.size(); i++) {
            UCMContactAccount ucmContactAccount = selectedAccounts.get(i);
            if (sessionMap.containsKey(ucmContactAccount.getUserId())) {
                selectedAccounts.remove(i);
                i--;
            }
        }

        L.i(TAG, "account size: %d", selectedAccounts.size());
        mSelectedAccounts.clear();
        mSelectedAccounts.addAll(selectedAccounts);
        showLoading();
        createAndForwardMessage();
    }

    /**
     * Compares by session id because the session objects may be different instances.
     */
    private boolean hasSession(IMSession session, ArrayList<IMSession> enabledSessions) {
        for (IMSession imSession : enabledSessions) {
            if (session.getSessionId() == imSession.getSessionId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes one queued account, starts creating its chat and returns. toChatConversation sends to
     * the new session and calls this again for the next account. When the queue is empty the
     * activity finishes with RESULT_OK, which includes the case where nothing was queued.
     */
    private void createAndForwardMessage() {
        boolean has = mSelectedAccounts.size() > 0;
        L.i(TAG, "has: %b", has);
        if (has) {
            UCMContactAccount remove = mSelectedAccounts.remove(0);
            List<String> userIds = new ArrayList<>();
            userIds.add(String.valueOf(remove.getUser_id()));
            entity = ChatManager.newInstance().createChat(this, userIds, "", false);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Handles chat creation results. Only the chat whose tid matches the pending request is acted
     * on: the message is sent to it, the multi-choice queue advances, and any share file is
     * uploaded to the new session, whose id is then awaited for upload success.
     */
    @Override
    public void toChatConversation(int requestId, IMCreateSession session, long sessionId, boolean singleChat, String arg2, boolean isLoaded) {
        super.toChatConversation(requestId, session, sessionId, singleChat, arg2, isLoaded);
        if (session != null) {
            if (entity != null && entity.tid == session.getTid()) {
                sendMessage(session.getSessionId(), false);
                if (isMultiChoice) {
                    createAndForwardMessage();
                }
                if (!TextUtils.isEmpty(mShareFilePath)) {
                    mSelectSessionId = session.getSessionId();
                    sendFile(mShareFilePath, mShareFileName, session.getSessionId());
                }
            }
        }
    }

    @Override
    public void onForwardConfHistory(int errorCode, ForwardConfHistoryEntity entity) {
        super.onForwardConfHistory(errorCode, entity);
        // The first argument carries the account id; the result is in the entity.
        if (entity.getErrorCode() != 0) {
            return;
        }
        Toast.makeText(this, getString(R.string.chat_forward_sent_success), 0).show();
        finish();
    }

    @Override
    public void onCancel() {

    }

    /**
     * Sends the message to one session, then the optional leave message as separate text. It
     * returns at once for session id 0. File types are forwarded through a file task and the SDK's
     * file forward, type 5 resends the original item, and other types send the body as text. When
     * hasFile is false and checkComplete agrees, the activity closes with RESULT_OK.
     */
    private void sendMessage(long sessionId, boolean hasFile) {
        if (sessionId == 0) return;

        if (ChatHelper.isFileMsg(msgType)) {
            FileMessageEntity fileMessageEntity = ChatHelper.fileMessage(messageBody);
            FileParameter parameter = FileParameterFactory.getForward(this, 0, sessionId, fileMessageEntity, mMsgFilePath, msgType);

            FileTaskHelper.getInstance().forwardFile(ChatForwardActivity.this, parameter);

            IMSDK.instance(this).forwardFileMessage(0, srcSessionId, fileMessageEntity.getFileId(), parameter);
        } else if (!TextUtils.isEmpty(messageBody)) {
            // Each mention match is replaced by "@" plus the text between its first ":" and its
            // "」", so the text is sent in plain mention form.
            Matcher matchers = EmojiUtil.patternAt.matcher(messageBody);
            String temp;
            String sub;
            while (matchers.find()) {
                temp = matchers.group();
                sub = temp.substring(temp.indexOf(":") + 1, temp.indexOf("」"));
                messageBody = messageBody.replace(temp, "@" + sub);
            }
            if (msgType == 5) {
                if (messageItem != null) {
                    IMSDK.instance(this).sendForwardMsg(0, sessionId, messageItem.getMsgType(), messageItem.getMsgBody(), ChatManager.newInstance().senderName(this), messageItem.getMsgSeq(), messageItem.getSessionId());
                }
            } else {
                IMSDK.instance(this).sendMessage(0, sessionId, 1, new ArrayList<>(), messageBody, ChatManager.newInstance().senderName(this));
            }
        }
        if (!TextUtils.isEmpty(leaveMsgBody)) {
            IMSDK.instance(this).sendMessage(0, sessionId, 1, new ArrayList<>(),
                    leaveMsgBody, ChatManager.newInstance().senderName(this));
        }
        if (!hasFile && checkComplete()) {
            dismissLoading();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Server-side forward of one message to sessions and user ids in a single call. The sequence
     * comes from the message item, else from srcMsgSeq if positive, else the list stays empty. One
     * transaction id is shared by the per-session file tasks and the SDK call so the two can be
     * matched. File tasks are created only for session targets.
     */
    private void forwardMsg(ArrayList<Long> selectedAccounts, ArrayList<Long> enabledSessions) {
        ArrayList<Long> msgs = new ArrayList<>();
        if (messageItem != null) {
            msgs.add(messageItem.getMsgSeq());
        } else {
            if (srcMsgSeq > 0) {
                msgs.add(srcMsgSeq);
            }
        }
        long tid = MapUtils.getTransactionid();
        if (ChatHelper.isFileMsg(msgType)) {
            for (long sessionId : enabledSessions) {
                FileMessageEntity fileMessageEntity = ChatHelper.fileMessage(messageBody);
                FileParameter parameter = FileParameterFactory.getForward(this, 0, sessionId, fileMessageEntity, mMsgFilePath, msgType, tid);

                FileTaskHelper.getInstance().forwardFile(ChatForwardActivity.this, parameter);
            }
        }

        IMSDK.instance(this).forwardMessage(0, srcSessionId, msgType, 1, enabledSessions, selectedAccounts, msgs, leaveMsgBody, tid);
    }

    /**
     * The server-side forward is used only when the server's max API version is at least 1.2 and a
     * positive source sequence exists. Example: max 1.1, or sequence 0, gives false, so the sends
     * fall back to per-session messages.
     */
    private boolean isEnableFwd() {
        IMInfoEntity infoEntity = IMSDK.instance(this).getInfo(0);
        if (infoEntity != null) {
            IMInfoEntity.ApiVersionEntity apiVersionEntity = infoEntity.getApiVersion();
            return apiVersionEntity != null && apiVersionEntity.getMax() >= 1.2D && hasMsgSeq();
        }
        return false;
    }

    private boolean hasMsgSeq() {
        if (messageItem != null) {
            return messageItem.getMsgSeq() > 0;
        }
        return srcMsgSeq > 0;
    }

    private void showLoading() {
        if (ucmLoading != null) {
            ucmLoading.show();
        }
    }

    private void dismissLoading() {
        if (ucmLoading != null) {
            ucmLoading.dismiss();
        }
    }

    /**
     * In single-choice mode every completed send is the last one. In multi-choice mode only the
     * send made once the queue of accounts awaiting chat creation is empty counts.
     */
    private boolean checkComplete() {
        L.d(TAG, "isMultiChoice: %b, mSelectedAccounts size: %d", isMultiChoice, mSelectedAccounts.size());
        if (isMultiChoice) {
            return mSelectedAccounts.size() == 0;
        }
        return true;
    }

    private boolean forwardConfHistory() {
        return !TextUtils.isEmpty(uuid);
    }

    @Override
    protected void onDestroy() {
        L.i(TAG, "onDestroy");
        // Resets the shared static mode and clears the invite singletons so the next instance
        // starts with no selection.
        isMultiChoice = false;
        if (ucmLoading != null) {
            ucmLoading.dismiss();
        }
        if (mLoading != null) {
            mLoading.dismiss();
        }
        InviteComponent.newInstance().clear();
        InviteCache.newCache().clear();
        mSelectedAccounts.clear();
        if (sendComponent != null) {
            sendComponent.onDestroy();
            sendComponent = null;
        }

        if (mShareComponent != null) {
            mShareComponent.destroy();
            mShareComponent = null;
        }

        dismissLoading();
        super.onDestroy();
    }

    public void selectedViewShow() {
        // The count bar is visible only in multi-choice mode. Its text is refreshed either way.
        selectedView.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
        updateSelectedCount();
    }

    public void selectedViewHide() {
        selectedView.setVisibility(View.GONE);
    }

    public void updateSelectedCount() {
        // The label shows the recipient count against the cap, for example "4/50" when
        // selectedSize returns 4.
        String string = selectedSize() + "/" + MAX_VALUE;
        tvSelectedCount.setText(String.format(getString(R.string.chat_forward_count), string));
    }

    /**
     * Opens the selection list only when it is not already on top and at least one recipient is
     * selected. The count bar is hidden while the list shows.
     */
    public void showSelected() {
        if (!(sCurrentFragment instanceof ChatForwardSelectedFragment) && selectedSize() > 0) {
            ChatForwardSelectedFragment forwardSelectedFragment = ChatForwardSelectedFragment.newInstance();
            push(forwardSelectedFragment, true);
            selectedViewHide();
        }
    }

    /**
     * Uploads the share file to a session after checking that the path is non-empty, the file
     * exists and its size is within the app limit. Each failure shows a toast and returns. A
     * successful upload is reported through onFileTaskStatusUpdate.
     */
    private void sendFile(String shareFilePath, String fileName, long sessionId) {
        if (!mLoading.isShowing()) {
            mLoading.show();
        }

        if (TextUtils.isEmpty(shareFilePath)) {
            L.w(TAG, "the share file path is not empty");
            Toast.makeText(this, R.string.chat_file_path_error, 0).show();
            return;
        }

        File file = new File(shareFilePath);
        if (!file.exists()) {
            L.w(TAG, " select share file is not exists");
            Toast.makeText(this, R.string.chat_file_path_error, 0).show();
            return;
        }

        if (file.length() > FileUtil.maxFileSize(this)) {
            Toast.makeText(mContext, String.format(getResources().getString(com.cynonex.ucm.R.string.message_file_upload_hint), FileUtil.maxFileSizeString(this)), 0).show();
            return;
        }

        FileParameter parameter = FileParameterFactory.getUpload(mContext, 0, file, fileName, sessionId, 0);
        if (parameter == null) {
            Toast.makeText(this, R.string.chat_file_break, 0).show();
            return;
        }

        FileTaskHelper.getInstance().uploadFile(this, parameter);
    }

    @Override
    public void onInviteContactChanged() {
        updateSelectedCount();
    }

    @Override
    public void onForwardMessage(int requestId, BaseResponse response) {
        super.onForwardMessage(requestId, response);
        dismissLoading();
        Toast.makeText(this, getString(R.string.chat_forward_sent_success), 0).show();
        finish();
    }
}
