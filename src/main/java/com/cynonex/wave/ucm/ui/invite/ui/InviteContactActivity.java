/*
 * Runs the invite-contact picker. onCreate clears the shared InviteComponent, starts it from the
 * launching intent and subscribes to its change callbacks. It then shows a main fragment, on which
 * department, chat, search and selected-member fragments are pushed. The selection lives in
 * InviteComponent, not in the fragments: this activity shows its count in the bottom bar and, when
 * the invite button is pressed, hands it to the chat, schedule, in-meeting or n-way conference
 * flow. mFragments and sCurrentFragment track the FragmentManager back stack by hand, so every
 * push and pop should go through the methods here to keep the bar's visibility right.
 */
package com.cynonex.wave.ucm.ui.invite.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.enums.SearchContactMode;
import com.cynonex.wave.ucm.model.InviteController;
import com.cynonex.wave.ucm.ui.base.BaseDelayActivity;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatGroupCreateActivity;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.department.UCMDepartmentFragment;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.bean.InviteData;
import com.cynonex.wave.ucm.ui.invite.component.AbstractInviteComponent;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteChat;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.component.InviteInMeeting;
import com.cynonex.wave.ucm.ui.invite.component.InviteSchedule;
import com.cynonex.wave.ucm.ui.invite.component.bean.LineInviteInfo;
import com.cynonex.wave.ucm.ui.view.SearchView;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteContactActivity extends BaseDelayActivity implements AbstractInviteComponent.OnInviteContactChangedListener,
        SearchView.OnLookSessionMemberListener {

    public static final String TAG = "InviteContactActivity";
    public static final String TAG_OTHER = "TAG_OTHER";

    /**
     * Request code checked in onActivityResult; a RESULT_OK returned under it closes this picker.
     */
    public static final int REQUEST_SCHEDULE_CODE = 0x7D2;

    public static void start(Activity activity, InviteData inviteData) {
        start(activity, inviteData, 555);
    }

    /**
     * Uses request code 556 rather than start's 555, so the caller's onActivityResult can tell the
     * two launches apart.
     */
    public static void startForVpk(Activity activity, InviteData inviteData) {
        start(activity, inviteData, 556);
    }

    /**
     * The InviteData is sent as the "data" extra, and onCreate passes the whole intent to
     * InviteComponent.init.
     */
    public static void start(Activity activity, InviteData inviteData, int requestCode) {
        Intent intent = new Intent(activity, InviteContactActivity.class);
        intent.putExtra("data", inviteData);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The fragment last pushed or returned to. updateInviteViewVisible hides the bottom bar while
     * this is the selected-members fragment.
     */
    Fragment sCurrentFragment;
    InviteContactMainFragment mMainFragment;
    /**
     * Mirrors the shown fragments, oldest first. Index 0 is the main fragment, which has no
     * back-stack entry and is never removed by updateCurrentFragment or popAll.
     */
    ArrayList<Fragment> mFragments = new ArrayList<>();

    TextView btnInvite;
    TextView countTv;
    View mInviteView;

    /**
     * 邀请私聊的处理者
     */
    InviteChat mInviteChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Below Android Q the white theme is applied before super.onCreate and setContentView, so
        // the window and layout are built with it.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            setTheme(R.style.whiteAppTheme); // 设置回主题
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contact);

        mInviteChat = new InviteChat();

        // clear runs before init so that init starts from an empty selection, with nothing left
        // over from an earlier picker.
        InviteComponent.newInstance().clear();
        InviteComponent.newInstance().init(getIntent());
        InviteComponent.newInstance().registerInviteContactChangedListener(this);
        // findView must come before updateSelectedCount, which writes to countTv and btnInvite.
        findView();
        initFragment();
        updateSelectedCount();
        registerSoftInputReviseLayout();
        setLineId(InviteComponent.newInstance().getLineId());
    }

    private void findView() {
        countTv = findViewById(R.id.tv_invite_count);
        btnInvite = findViewById(R.id.btn_invite);
        mInviteView = findViewById(R.id.layout_invite_count);

        // Opens the selected-members list only when at least one member is chosen and that list is
        // not already on top, so repeated taps do not stack copies of it.
        countTv.setOnClickListener(view -> {
            if (InviteComponent.newInstance().countInviteMembers() > 0
                    && !(sCurrentFragment instanceof InviteContactSelectedFragment)) {
                push(InviteContactSelectedFragment.newInstance(), true);
            }
        });

        btnInvite.setOnClickListener(view -> {
            doInvite();
        });

        // Chat mode relabels the button, and choosing a host hides the whole count-and-button bar.
        if (InviteComponent.newInstance().isChat()) {
            btnInvite.setText(getString(R.string.chat_done));
        }
        if (InviteComponent.newInstance().isChoiceHost()) {
            hideInviteButton(true);
        }
    }

    public void doInvite() {
        Common.hideSoft(this);
        // Mode 9 goes to the n-way conference path; VPK and a group chat's meeting (mode 2) return
        // RESULT_OK without sending anything; every other mode refreshes the invite cache and then
        // chats, schedules or invites in a meeting.
        if (InviteComponent.newInstance().getMode() == 9) {
            doNwayConfInvite();
        } else if (InviteComponent.newInstance().isVpk() || InviteComponent.newInstance().isChatConf()) {
            // A group chat's meeting: the chat starts it with the members picked here.
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // 每次选择完成后，强制刷新一次接口
            InviteCache.newCache().clear();
            InviteCache.newCache().updateInvite();
            if (InviteComponent.newInstance().isChat()) {
                mInviteChat.toChat(this);
            } else if (InviteComponent.newInstance().isScheduleInvite()) {
                new InviteSchedule().toScheduleMeeting(InviteContactActivity.this);
            } else {
                new InviteInMeeting(InviteContactActivity.this).invite();
            }
        }
    }

    /**
     * Splits the picked members into those already on an n-way line of the current call and the
     * rest. A picked account or phone contact whose key matches a line's contact is removed from
     * its list and sent as that line's LineInviteInfo instead. Everything then goes to
     * InviteController.doCheckMeetingResources behind a loading dialog the user cannot cancel. On
     * success the selection is cleared and the activity closes; on failure only the dialog is
     * dismissed.
     */
    private void doNwayConfInvite() {
        InviteComponent inviteComponent = InviteComponent.newInstance();
        ArrayList<LineInviteInfo> lineInfos = inviteComponent.getSelectedLines();
        // The copies let the removeIf calls below shrink local lists instead of InviteComponent's.
        ArrayList<UCMContactAccount> accounts = new ArrayList<>(inviteComponent.getSelectedAccounts());
        ArrayList<UCMContactInfo> contacts = new ArrayList<>(inviteComponent.getSelectedContacts());
        ArrayList<String> confAccounts = new ArrayList<>(inviteComponent.getInMeetingAccounts());
        ArrayList<EmailEntity> emails = new ArrayList<>(inviteComponent.getSelectedEmails());

        showLoadingDialog();
        List<LineObj> inWayLines = LineStatusBase.instance().getNWayLines(InviteComponent.newInstance().getLineId());
        // Each key is built with the same ContactHelper method used for the picked members, so a
        // member matches whichever way it was chosen. When a line has both a company contact and
        // contact info, the company contact is used. If two lines share a key, the later line id
        // overwrites the earlier one.
        Map<String, Integer> accIdAndLineIdMap = new HashMap<>();
        for (LineObj element : inWayLines) {
            if (element.mCompanyContact != null) {
                accIdAndLineIdMap.put(ContactHelper.uniqueKey(element.mCompanyContact), element.getLineId());
            } else if (element.getContactInfo() != null) {
                accIdAndLineIdMap.put(ContactHelper.uniqueContactId(element.getContactInfo()), element.getLineId());
            }
        }
        accounts.removeIf(account -> {
            Integer lineId = accIdAndLineIdMap.get(ContactHelper.uniqueKey(account));
            if (lineId != null) {
                LineInviteInfo lineInviteInfo = LineInviteInfo.newBuilder().lineId(lineId).build();
                // contains uses LineInviteInfo's equals, so a line already listed, or matched by
                // both an account and a contact, is added only once.
                if (!lineInfos.contains(lineInviteInfo)) {
                    lineInfos.add(lineInviteInfo);
                }
                return true;
            }
            return false;
        });
        contacts.removeIf(contact -> {
            Integer lineId = accIdAndLineIdMap.get(ContactHelper.uniqueContactId(contact));
            if (lineId != null) {
                LineInviteInfo lineInviteInfo = LineInviteInfo.newBuilder().lineId(lineId).build();
                if (!lineInfos.contains(lineInviteInfo)) {
                    lineInfos.add(lineInviteInfo);
                }
                return true;
            }
            return false;
        });
        InviteController.doCheckMeetingResources(InviteComponent.newInstance().getLineId(), lineInfos, accounts, contacts, confAccounts, emails, new InviteController.INWayCallback() {
            @Override
            public void onSuccess() {
                dismissLoadingDialog();
                inviteComponent.clear();
                finish();
            }

            @Override
            public void onFail() {
                dismissLoadingDialog();
            }
        });
    }

    private UCMLoading mLoadingDialog;

    /**
     * Builds one dialog the first time, with cancel turned off, and reuses it afterwards. A call
     * while it is already showing does nothing.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new UCMLoading(this);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();
    }

    /**
     * Does nothing when no dialog was built or it is hidden, so onDestroy can call it
     * unconditionally.
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Logs the cached account count, then each department id with its name and its children as
     * JSON.
     */
    private void print() {
        final String TAG = "InviteContactActivity";
        L.i(TAG, "all size: %d", ContactCache.newCache().getAllAccounts().size());
        for (Map.Entry<Long, ? extends List<?>> entry : ContactCache.newCache().getDepartmentChildren().entrySet()) {
            L.d(TAG, "id: %d, name: %s, children: %s", entry.getKey(), ContactCache.newCache().getDepartment(entry.getKey()).getName(), GsonUtil.toJson(entry.getValue()));
        }
    }

    private void initFragment() {
        // The main fragment is pushed without a back-stack entry, so pressing back on it leaves
        // the activity.
        mMainFragment = InviteContactMainFragment.newInstance(InviteComponent.newInstance().isChat());
        push(mMainFragment, false);
        // With a session id, a chat fragment for -1 is pushed first and the session's own chat on
        // top, so back from the session lands on the first one.
        if (InviteComponent.newInstance().getSessionId() > 0) {
            switchChatFragment(-1);
            switchChatFragment(InviteComponent.newInstance().getSessionId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chat listener is registered only while the activity is resumed and is removed in
        // onPause.
        ChatManager.newInstance().registerChatMessageListener(mInviteChat);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatManager.newInstance().unregisterChatMessageListener(mInviteChat);
    }

    @Override
    public void onBackPressed() {
        // super pops the FragmentManager back stack or finishes the activity;
        // updateCurrentFragment then trims mFragments to match.
        super.onBackPressed();
        updateCurrentFragment();
    }

    /**
     * Drops the top of mFragments and points sCurrentFragment at the new top, never going below
     * the main fragment. For example, [main, department, search] becomes [main, department], with
     * department current.
     */
    private void updateCurrentFragment() {
        L.d(TAG, "mFragments size: %d", mFragments.size());
        if (mFragments.size() > 1) {
            sCurrentFragment = mFragments.remove(mFragments.size() - 1);
            sCurrentFragment = mFragments.get(mFragments.size() - 1);
        }
        updateInviteViewVisible();
        L.d(TAG, "sCurrentFragment: " + sCurrentFragment);
    }

    /**
     * Every fragment is added under TAG_OTHER. The one found by that tag is hidden and the new one
     * shown, so only the pushed fragment is visible.
     */
    public void push(Fragment fragment, boolean backStack) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Slide animations cover enter, exit and the matching pop directions. Search fragments
        // skip them.
        if (isAnimation(fragment)) {
            ft.setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out, R.animator.slide_left_in, R.animator.slide_right_out);
        }
        // Earlier commits are asynchronous, so pending transactions are run first; otherwise the
        // tag lookup could miss fragments that are still queued.
        fm.executePendingTransactions();
        final Fragment otherFragment = fm.findFragmentByTag(TAG_OTHER);
        if (otherFragment != null) {
            ft.hide(otherFragment);
        }

        // A fragment that is already added is only shown again, not added a second time.
        if (!fragment.isAdded()) {
            ft.add(R.id.container, fragment, TAG_OTHER);
        }

        // Without a back-stack entry, back cannot undo the push. Only initFragment passes false.
        if (backStack) {
            ft.addToBackStack(null);
        }
        ft.show(fragment);
        // Allowing state loss keeps a push after onSaveInstanceState from throwing, though that
        // transaction may not survive a restore.
        ft.commitAllowingStateLoss();
        // The mirror is updated at once, before the queued transaction runs.
        mFragments.add(fragment);
        sCurrentFragment = fragment;
        updateInviteViewVisible();
    }

    private boolean isAnimation(Fragment fragment) {
        return !(fragment instanceof InviteContactSearchFragment);
    }

    private void updateInviteViewVisible() {
        hideInviteButton(sCurrentFragment instanceof InviteContactSelectedFragment);
    }

    public void popAll() {
        FragmentManager fm = getFragmentManager();
        // Flag 1 is POP_BACK_STACK_INCLUSIVE; with a null name this pops every entry back to the
        // main fragment. mFragments is trimmed to match.
        fm.popBackStackImmediate(null, 1);
        // Everything above index 0 is removed, so only the main fragment remains.
        while (mFragments.size() > 1) {
            mFragments.remove(mFragments.size() - 1);
        }
        sCurrentFragment = mFragments.isEmpty() ? null : mFragments.get(0);
        updateInviteViewVisible();
    }

    public void switchDepartment(long departmentId) {
        UCMContactDepartment department = ContactCache.newCache().getDepartment(departmentId);
        // A department that InviteComponent reports as disabled opens nothing.
        if (InviteComponent.newInstance().isDisable(department)) {
            return;
        }
        // The department fragment receives the multi-choice and chat flags, and reports taps on a
        // session member back through onLookSessionMember.
        UCMDepartmentFragment departmentFragment = UCMDepartmentFragment.newInstance(departmentId, InviteComponent.newInstance().isMultiChoice(), InviteComponent.newInstance().isChat());
        departmentFragment.setOnLookSessionMemberListener(this);
        push(departmentFragment, true);
    }

    public void switchChatFragment(long sessionId) {
        InviteContactChatFragment chatFragment = InviteContactChatFragment.newInstance(sessionId);
        push(chatFragment, true);
    }

    @Override
    public void onInviteContactChanged() {
        // The callback can arrive after the activity has started finishing; in that case the views
        // are left alone.
        if (isFinishing() || isDestroyed()) return;
        updateSelectedCount();
    }

    /**
     * The button is enabled only when at least one member is chosen: a count of 0 gives the
     * disabled background and no clicks. Creating a conference session is the exception, where the
     * button stays enabled even with 0.
     */
    private void updateSelectedCount() {
        L.d(TAG, "update account size: %d", InviteComponent.newInstance().countInviteMembers());
        boolean isClick = InviteComponent.newInstance().countInviteMembers() > 0;
        countTv.setText(String.format(getString(R.string.invite_checked_count), InviteComponent.newInstance().countInviteMembers() + ""));
        if (InviteComponent.newInstance().isCreateConfSession()) {
            btnInvite.setBackgroundResource(R.drawable.shape_invite_button_enable_background);
            btnInvite.setClickable(true);
            btnInvite.setEnabled(true);
        } else {
            btnInvite.setBackgroundResource(isClick ? R.drawable.shape_invite_button_enable_background : R.drawable.shape_invite_button_disable_background);
            btnInvite.setClickable(isClick);
            btnInvite.setEnabled(isClick);
        }
    }

    View contentView;
    View decorView;

    /**
     * Held in a field so that onDestroy removes this same instance; a fresh method reference would
     * not match the registered listener.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener softInputLayoutListener = this::resizeSoftInputLayoutV2;

    /**
     * Pads the content view by the soft keyboard height on every layout change.
     */
    private void registerSoftInputReviseLayout() {
        decorView = getWindow().getDecorView();
        contentView = findViewById(android.R.id.content);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(softInputLayoutListener);
    }

    private void unregisterSoftInputReviseLayout() {
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(softInputLayoutListener);
        }
    }

    /**
     * Reused on every layout pass instead of allocating a new Rect.
     */
    Rect outRect = new Rect();

    /**
     * The keyboard height is the content height minus the bottom of the visible frame. For
     * example, content 2000 px tall with a visible bottom of 1200 gives 800 px of bottom padding,
     * and a full-height frame gives 0, which clears the padding. Padding is set only when it
     * changes, which avoids extra layout passes from this listener.
     */
    private void resizeSoftInputLayoutV2() {
        decorView.getWindowVisibleDisplayFrame(outRect);
        final int softKeyboardHeight = contentView.getHeight() - outRect.bottom;
        // 键盘显示
        if (softKeyboardHeight != 0) {
            if (contentView.getPaddingBottom() != softKeyboardHeight) {
                contentView.setPadding(0, 0, 0, softKeyboardHeight);
            }
        } else {             // 键盘隐藏
            if (contentView.getPaddingBottom() != 0) {
                contentView.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When nothing is selected, result code -1 is set with an empty intent.
        if (!InviteComponent.newInstance().hasSelected()) {
            setResult(-1, new Intent());
        }
        // Unregisters from the component and the view tree, so neither keeps a reference to this
        // activity after it is destroyed.
        InviteComponent.newInstance().unregisterInviteContactChangedListener(this);
        unregisterSoftInputReviseLayout();
        dismissLoadingDialog();
    }

    @Override
    public void onLookSessionMember(IMSession session) {
        // A tap on a session member opens that session's chat fragment.
        switchChatFragment(session.getSessionId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.i(TAG, "requestCode: %d, resultCode: %d", requestCode, resultCode);
        // A RESULT_OK from group-chat creation or from the schedule screen closes this picker too;
        // any other result leaves it open.
        if (requestCode == ChatGroupCreateActivity.REQUEST_INVITE_CHAT && resultCode == RESULT_OK) {
            finish();
        }
        if (requestCode == REQUEST_SCHEDULE_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * 退出聊天页到聊天会话列表
     */
    public void onBackChat() {
        // Pops at most twice: once for the chat, then again if any back-stack entry remains,
        // syncing mFragments after each pop. From the list and chat pushed by initFragment, both
        // pops run and the main fragment ends up on top.
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStackImmediate();
        updateCurrentFragment();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            L.d(TAG, "second pop back stack");
            fragmentManager.popBackStackImmediate();
            updateCurrentFragment();
        }
    }

    public void popBackStack() {
        FragmentManager fragmentManager = getFragmentManager();
        // popBackStack only queues the pop, while updateCurrentFragment trims mFragments at once,
        // so the mirror changes before the fragment does.
        fragmentManager.popBackStack();
        updateCurrentFragment();
    }

    public void toSearch(@SearchContactMode int searchContactMode) {
        InviteContactSearchFragment searchFragment = InviteContactSearchFragment.newInstance(searchContactMode);
        push(searchFragment, true);
    }

    /**
     * Hides or shows the whole count-and-button bar, not just the button.
     */
    public void hideInviteButton(boolean hide) {
        if (mInviteView != null) {
            mInviteView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }
}
