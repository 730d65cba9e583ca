/*
 * Keeps the current choice of recipients in the InviteComponent and InviteCache singletons, which
 * the picking fragments also read and change. onCreate clears both, loads them from the intent and
 * starts listening for changes, and onDestroy clears them again. The screen stacks fragments in
 * one container through push, and mFragments mirrors that stack, so onBackPressed knows which
 * fragment comes back into view. A pick reaches onChatForward either from ChatForwardFragment or
 * from ContactFavoritesFragment. In single-choice mode it opens the edit fragment at once; in
 * multi-choice mode it toggles the recipient and updates the "n/50" bar. The confirmed Forward
 * comes back through onForward.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.enums.ForwardTarget;
import com.cynonex.wave.ucm.ui.chat.forward.Forward;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardExtra;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardHelper;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardTask;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardedSources;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatForwardListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatForwardResultListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatForwardUserListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatShareComponent;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatForwardEditFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatForwardFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatForwardSelectedFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatSharePreviewFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareData;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareFileInfo;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareFileUtils;
import com.cynonex.wave.ucm.ui.contact.department.UCMDepartmentFragment;
import com.cynonex.wave.ucm.ui.contact.favorite.ContactFavoritesFragment;
import com.cynonex.wave.ucm.ui.invite.bean.InviteData;
import com.cynonex.wave.ucm.ui.invite.component.AbstractInviteComponent;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Picks where to forward or share to: recent chats, contacts, departments and favourites, one at
 * a time or several (multi-choice, at most MAX_VALUE). The pick opens ChatForwardEditFragment for
 * a leave message; sending runs ForwardTask, or ChatShareComponent for a share from another app.
 */
public class ChatForwardActivity extends ChatBaseActivity implements OnChatForwardUserListener,
        OnChatForwardListener<Object>, OnChatForwardResultListener,
        AbstractInviteComponent.OnInviteContactChangedListener {
    /**
     * Hides the base class TAG, so logs from this screen carry the class name instead of "CHAT".
     */
    public static final String TAG = ChatForwardActivity.class.getSimpleName();
    /**
     * The cap that isReached checks against selectedSize, also shown as the denominator of the
     * count text, as in "3/50".
     */
    public static final int MAX_VALUE = 50;
    /**
     * Key of the ForwardExtra parcel that onCreate reads back into mForwardExtra.
     */
    private static final String EXTRA = "extra";

    /**
     * Shared with the picking fragments, which read and change it.
     */
    public static volatile boolean isMultiChoice = false;

    /**
     * Also puts an InviteData in mode 0 under "data"; onCreate passes the whole intent to
     * InviteComponent.init.
     */
    public static void start(Activity activity, ForwardExtra extra, int requestCode) {
        Intent intent = new Intent(activity, ChatForwardActivity.class);
        intent.putExtra(EXTRA, extra);
        intent.putExtra("data", new InviteData.Builder().mode(0).build());
        // The caller gets the result under requestCode; a live-chat transfer ends with RESULT_OK
        // from onChatForward.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Forwards messages of a chat; mode 1 sends them one by one, 2 merged into one.
     */
    public static void start(Activity activity, long sessionId, int requestCode, ArrayList<HistoryMsg.MessageItem> messages, int mode) {
        // mode goes on as the ForwardExtra's forward type.
        start(activity, ForwardExtra.newBuilder()
                .forwardedSource(ForwardedSources.SOURCES_CHAT_MESSAGE)
                .forwardType(mode)
                .forwardedSessionId(sessionId)
                .forwardedMessageList(messages)
                .build(), requestCode);
    }

    /**
     * Forwards a saved (favourite) message.
     */
    public static void start(Activity activity, String msgBody, int requestCode, MsgFavoriteList.MsgFavoriteItem item, long favoriteId) {
        L.d(TAG, "start favorite: %d", favoriteId);
        start(activity, ForwardExtra.newBuilder()
                .forwardedSource(ForwardedSources.SOURCES_CHAT_FAV_MESSAGE)
                .forwardedFavMessage(item)
                .build(), requestCode);
    }

    /**
     * Shares what another app sent, starting at the share preview.
     */
    public static void startShare(Context context, ShareData shareData) {
        // A share from another app starts with startActivity, so no result goes back to the
        // caller.
        Intent intent = new Intent(context, ChatForwardActivity.class);
        intent.putExtra(EXTRA, ForwardExtra.newBuilder()
                .forwardedSource(ForwardedSources.SOURCE_SHARE)
                .shareData(shareData)
                .build());
        intent.putExtra("data", new InviteData.Builder().mode(0).build());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Null when the intent carried no extra; share checks for that.
     */
    private ForwardExtra mForwardExtra;
    private ChatForwardFragment mForwardFragment;
    private ChatShareComponent mShareComponent;
    private View mSelectedView;
    private TextView mSelectedCountTv;
    /**
     * The fragment now shown. It is null only before the first push, which is how
     * showForwardFragment decides that the list is the root.
     */
    private Fragment mCurrentFragment;
    /**
     * Every pushed fragment in push order. The first one, the root, stays in the list when back is
     * pressed.
     */
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Read only in onDestroy, to decide whether the copied share files are deleted.
     */
    private boolean mClearCache = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_forward);
        setImmersionMode();
        // isMultiChoice is static, so a value left by an earlier instance of this screen would
        // otherwise carry over.
        isMultiChoice = false;
        mForwardExtra = getIntent().getParcelableExtra(EXTRA);
        // sChatAccount is not assigned on this screen, so the share component gets 0, the user's
        // own account.
        mShareComponent = new ChatShareComponent(this, sChatAccount);

        mSelectedView = findViewById(R.id.layout_selected);
        mSelectedCountTv = findViewById(R.id.tv_invite_count);
        findViewById(R.id.btn_invite).setOnClickListener(v -> showForwardLeaveMessageDialog());
        mSelectedCountTv.setOnClickListener(v -> showSelected());

        // Both singletons are cleared before init, so the choice starts from what this intent
        // brings and not from an earlier screen.
        InviteComponent.newInstance().clear();
        InviteCache.newCache().clear();
        InviteComponent.newInstance().init(getIntent());
        InviteComponent.newInstance().isForward(true);
        // Kept registered until onDestroy, so changes the fragments make to the choice update the
        // count.
        InviteComponent.newInstance().registerInviteContactChangedListener(this);

        // A share with share data starts at the preview as the root. Anything else starts at the
        // list, and a live-chat transfer opens it with forward false and the LIVE_CHAT_TRANSFER
        // target.
        if (ForwardHelper.isShare(mForwardExtra) && mForwardExtra.getShareData() != null) {
            push(ChatSharePreviewFragment.newInstance(mForwardExtra.getShareData()), false);
        } else {
            showForwardFragment(!ForwardHelper.isLivechatTransfer(mForwardExtra), ForwardHelper.isLivechatTransfer(mForwardExtra)
                    ? ForwardTarget.LIVE_CHAT_TRANSFER : ForwardTarget.ALL);
        }
        // isMultiChoice was just reset to false, so this only hides the bar and sets its count
        // text.
        selectedViewShow();
    }

    /**
     * Opens the list of chats and contacts to pick from.
     */
    public void showForwardFragment(boolean forward, @ForwardTarget int target) {
        // From onCreate there is no current fragment yet, so the list becomes the root. Opened
        // later, from the share preview, it goes on the back stack above it.
        mForwardFragment = ChatForwardFragment.newInstance(forward, target);
        mForwardFragment.setOnChatForwardListener(this);
        push(mForwardFragment, mCurrentFragment != null);
    }

    /**
     * The files to share after the preview dropped those that cannot be sent.
     */
    public void updateShareList(List<ShareFileInfo> shareList) {
        if (mForwardExtra != null) {
            mForwardExtra.updateShareFileList(shareList);
        }
    }

    public void shareToMyself() {
        UCMContactAccount me = ContactCache.newCache().getMeAccount();
        // Falls back to ChatManager's user id when the contact cache has no own account.
        long myId = me != null ? me.getUser_id() : ChatManager.newInstance().getUserId();
        // A zero session id sends by user id; onForward does the reverse with a zero user id to
        // send to a chat.
        share(myId, 0, "");
    }

    /**
     * False keeps the copied share files after this screen closes, while a send still reads them.
     */
    public void setClearCache(boolean clearCache) {
        this.mClearCache = clearCache;
    }

    private void share(long userId, long sessionId, String leaveMessage) {
        if (mForwardExtra == null || mShareComponent == null) return;
        // The file list is the one updateShareList may have narrowed, and the share text goes
        // along with it.
        mShareComponent.shareFile(userId, sessionId, mForwardExtra.getShareFileList(), leaveMessage, mForwardExtra.getShareText());
    }

    /**
     * Shows fragment over the current one; the first one is the root that back does not pop.
     */
    public void push(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment below is hidden rather than replaced, so its list, scroll position and
        // choices are still there when back shows it again.
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        // A fragment pushed a second time is not added again, only shown.
        if (!fragment.isAdded()) {
            transaction.add(R.id.container, fragment, "other");
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.show(fragment);
        // commitAllowingStateLoss lets a push that comes after the state is saved go through
        // instead of throwing IllegalStateException.
        transaction.commitAllowingStateLoss();
        mCurrentFragment = fragment;
        // Added whether or not it goes on the back stack, so the root is the first entry.
        mFragments.add(fragment);
    }

    @Override
    public void onBackPressed() {
        // When the department fragment returns true, it has used the back press itself, and the
        // stack is left as it is.
        if (mCurrentFragment instanceof UCMDepartmentFragment
                && ((UCMDepartmentFragment) mCurrentFragment).onBackPressed()) {
            return;
        }
        // The root is never removed here. With only the root left, super.onBackPressed has no back
        // stack entry to pop and finishes the activity.
        if (mFragments.size() > 1) {
            mFragments.remove(mFragments.size() - 1);
            mCurrentFragment = mFragments.get(mFragments.size() - 1);
        }
        super.onBackPressed();
        // The selected list keeps the bar hidden; every other fragment gets it back, shown or
        // hidden by isMultiChoice.
        if (!(mCurrentFragment instanceof ChatForwardSelectedFragment)) {
            selectedViewShow();
        }
    }

    public void toDepartment(long departmentId) {
        boolean isShare = ForwardHelper.isShare(mForwardExtra);
        // The fragment takes the current multi-choice mode, and gets isShare both as it is and
        // negated.
        push(UCMDepartmentFragment.newInstance(departmentId, isMultiChoice, true, !isShare, isShare,
                ForwardHelper.isLivechatTransfer(mForwardExtra)), true);
    }

    public void toFavoritesContact() {
        ContactFavoritesFragment fragment = ContactFavoritesFragment.newInstance(ForwardHelper.isShare(mForwardExtra),
                ForwardHelper.isLivechatTransfer(mForwardExtra));
        fragment.setOnChatForwardListener(this);
        fragment.setOnChatForwardUserListener(this);
        push(fragment, true);
    }

    // ---------------------------------------------------------------- picking

    @Override
    public void onChatForwardUser(UCMContactAccount user) {
        onChatForward(user);
    }

    @Override
    public void onChatForward(Object target) {
        // A transfer hands the chat over at once, with no edit step, and ends the screen.
        if (ForwardHelper.isLivechatTransfer(mForwardExtra) && target instanceof UCMContactAccount) {
            // a live chat's transfer hands it to the colleague picked
            IMSDK.instance(this).liveChatTransfer(0, mForwardExtra.getForwardedSessionId(), ((UCMContactAccount) target).getUser_id());
            setResult(RESULT_OK);
            finish();
            return;
        }
        // In multi-choice mode a pick only toggles it; in single-choice mode it goes straight to
        // the edit fragment.
        if (isMultiChoice) {
            updateSelected(target);
            updateSelectedCount();
        } else {
            showForwardDialog(target);
        }
    }

    /**
     * Chooses or unchooses a contact, chat or department in multi-choice mode, refusing one that
     * would pass MAX_VALUE recipients.
     */
    public <T> void updateSelected(T target) {
        if (target == null) return;
        // External contacts are skipped without a message.
        if (target instanceof UCMContactAccount && ContactHelper.isExternal((UCMContactAccount) target)) {
            return;
        }
        // The limit applies only to adding. A recipient already chosen can still be unchosen when
        // the count is at 50.
        if (isReached(target) && !isSelected(target)) {
            Toast.makeText(this, getString(R.string.chat_forward_limit_reached), Toast.LENGTH_SHORT).show();
            return;
        }
        if (target instanceof UCMContactAccount) {
            InviteComponent.newInstance().changeSelectedContact(target);
        } else if (target instanceof IMSession) {
            InviteComponent.newInstance().changeSelectedSession(((IMSession) target).getSessionId());
        } else if (target instanceof UCMContactDepartment) {
            InviteComponent.newInstance().changeSelectedDepartment(((UCMContactDepartment) target).getId(), true, false);
        }
    }

    private <T> boolean isReached(T target) {
        // A chat counts as one. A contact or a department counts its accounts, less external ones
        // and those the InviteComponent reports as not selectable. For example, with 48 chosen, a
        // department with 3 such members gives remain 2 < 3 and is refused, while a single contact
        // gives 2 < 1, which is false, and is let through.
        int remain = MAX_VALUE - selectedSize();
        if (target instanceof IMSession) {
            return remain <= 0;
        }
        ArrayList<UCMContactAccount> accounts = new ArrayList<>();
        if (target instanceof UCMContactAccount) {
            accounts.add((UCMContactAccount) target);
        } else if (target instanceof UCMContactDepartment) {
            accounts.addAll(ContactCache.newCache().getDepartmentChildrenAccounts(((UCMContactDepartment) target).getId()));
        }
        accounts.removeIf(ContactHelper::isExternal);
        accounts.removeAll(InviteComponent.newInstance().getDisableSelectAccounts());
        return remain < accounts.size();
    }

    private <T> boolean isSelected(T target) {
        InviteBean bean = null;
        // The type numbers 0, 4 and 5 are the ones selectedSize reads back for contacts, chats and
        // departments.
        if (target instanceof UCMContactAccount) {
            bean = new InviteBean(0, (UCMContactAccount) target);
        } else if (target instanceof IMSession) {
            bean = new InviteBean(4, (IMSession) target);
        } else if (target instanceof UCMContactDepartment) {
            bean = new InviteBean(5, (UCMContactDepartment) target);
        }
        return bean != null && InviteComponent.newInstance().getInviteBeans().contains(bean);
    }

    /**
     * Distinct recipients: chosen contacts and chats, and the internal members of chosen
     * departments not chosen on their own.
     */
    public int selectedSize() {
        ArrayList<UCMContactAccount> departAccounts = new ArrayList<>();
        ArrayList<UCMContactAccount> accounts = new ArrayList<>();
        int sessions = 0;
        // Iterates over a copy, so a change to the component's list while counting does not touch
        // this loop.
        for (InviteBean bean : new ArrayList<>(InviteComponent.newInstance().getInviteBeans())) {
            if (bean.getType() == 0) {
                accounts.add(bean.getAccount());
            } else if (bean.getType() == 4) {
                sessions++;
            } else if (bean.getType() == 5) {
                departAccounts.addAll(ContactCache.newCache().getDepartmentChildrenAccounts(bean.getDepartment().getId()));
            }
        }
        // For example, contacts A and B, one chat, and a department of A, C and D where D is
        // external: the set {A, C, D} loses D, then A, leaving {C}. That gives 1 + 1 + 2 = 4.
        HashSet<UCMContactAccount> set = new HashSet<>(departAccounts);
        set.removeIf(ContactHelper::isExternal);
        set.removeAll(accounts);
        return set.size() + sessions + accounts.size();
    }

    private void showForwardDialog(Object target) {
        ChatForwardEditFragment fragment;
        if (target instanceof UCMContactAccount) {
            UCMContactAccount account = (UCMContactAccount) target;
            // External and LDAP contacts cannot be chatted with, so they are refused with a toast.
            if (ContactHelper.isExternal(account) || ContactHelper.isLdap(account)) {
                Toast.makeText(this, getString(R.string.chat_contact_not_chat), Toast.LENGTH_SHORT).show();
                return;
            }
            // -1 as session id marks a send to the contact rather than to a chat.
            fragment = ChatForwardEditFragment.newInstance(account, -1L, mForwardExtra);
        } else if (target instanceof IMSession) {
            fragment = ChatForwardEditFragment.newInstance(null, ((IMSession) target).getSessionId(), mForwardExtra);
        } else {
            return;
        }
        fragment.setOnChatForwardResultListener(this);
        // The bar is hidden while the edit fragment is on top; onBackPressed shows it again.
        selectedViewHide();
        push(fragment, true);
    }

    /**
     * Confirms a multi-choice forward with a leave message.
     */
    public void showForwardLeaveMessageDialog() {
        // With nothing chosen, the confirm button does nothing.
        if (selectedSize() == 0) return;
        ChatForwardEditFragment fragment = ChatForwardEditFragment.newInstance(mForwardExtra);
        fragment.setOnChatForwardResultListener(this);
        selectedViewHide();
        push(fragment, true);
    }

    @Override
    public void onForward(Forward forward) {
        // A share sends the same leave message once for each contact, by user id, and once for
        // each chat, by session id. It does not go through ForwardTask.
        if (ForwardHelper.isShare(mForwardExtra)) {
            String leave = forward.getLeaveMsg();
            for (UCMContactAccount account : forward.getForwardContacts()) {
                share(account.getUser_id(), 0, leave);
            }
            for (IMSession session : forward.getForwardSessions()) {
                share(0, session.getSessionId(), leave);
            }
            return;
        }
        ForwardTask.newBuilder()
                .forward(forward)
                .forwardInvitees(new ArrayList<>(InviteComponent.newInstance().getInviteBeans()))
                .build()
                .start(this);
    }

    @Override
    public void onCancel() {
        // Cancelling only logs; the edit fragment is left on the stack.
        L.d(TAG, "onCancel");
    }

    // ---------------------------------------------------------------- selection bar

    public void selectedViewShow() {
        // Also refreshes the count, so the bar never shows a stale number.
        mSelectedView.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
        updateSelectedCount();
    }

    public void selectedViewHide() {
        mSelectedView.setVisibility(View.GONE);
    }

    public void updateSelectedCount() {
        mSelectedCountTv.setText(getString(R.string.chat_forward_count, selectedSize() + "/" + MAX_VALUE));
    }

    public void showSelected() {
        // Does not open the selected list on top of itself, and does not open it when nothing is
        // chosen.
        if (!(mCurrentFragment instanceof ChatForwardSelectedFragment) && selectedSize() > 0) {
            push(ChatForwardSelectedFragment.newInstance(), true);
            selectedViewHide();
        }
    }

    @Override
    public void onInviteContactChanged() {
        // Fired by the InviteComponent for any change to the choice, including those made inside
        // fragments.
        updateSelectedCount();
    }

    @Override
    protected void onDestroy() {
        // The static flag and both singletons are reset, so the next screen that uses them starts
        // empty.
        isMultiChoice = false;
        InviteComponent.newInstance().unregisterInviteContactChangedListener(this);
        InviteComponent.newInstance().clear();
        InviteCache.newCache().clear();
        if (mShareComponent != null) {
            mShareComponent.destroy();
            mShareComponent = null;
        }
        // The copied files are deleted unless setClearCache(false) asked to keep them. The full
        // share file list is used here, not the narrowed one that share sends.
        if (mClearCache && ForwardHelper.isShare(mForwardExtra)) {
            ShareFileUtils.clearCache(mForwardExtra.getAllShareFileList());
        }
        super.onDestroy();
    }
}
