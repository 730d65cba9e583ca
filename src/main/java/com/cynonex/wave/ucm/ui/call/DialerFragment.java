/*
 * Runs the dialer screen: a numpad writes into the address field, each edit starts a live search
 * whose results fill the recycler list, and an empty field shows the call-history or voicemail
 * child fragment chosen by the tab view. Calls go through the dial-plan check, a conference-info
 * lookup in UCMDialCommon.doCallConf, a permission check and then DialUtils.directDial. Two flags
 * are shared across these paths. mInputLock blocks input and text handling while a call is being
 * placed, and mDisableDialPlanCheck tells the next text change or dial not to run the dial plan
 * again. onCreateView binds views and registers listeners, onViewCreated registers the broadcast
 * receiver, and onDestroyView undoes both, so these three must stay paired.
 */
package com.cynonex.wave.ucm.ui.call;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wave.ucm.common.AnimatorUtil;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.packageexpired.PackageExpiredDialogCtrl;
import com.cynonex.wave.ucm.contact.OnPersonalContactsChangeListener;
import com.cynonex.wave.ucm.contact.OnPhoneContactChangedListener;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.listener.ICompanyContactRefresh;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.model.ListViewScrollChangeLister;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.model.WavePrivilegeChangedData;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.call.calls.CallsButtonType;
import com.cynonex.wave.ucm.ui.call.calls.CallsData;
import com.cynonex.wave.ucm.ui.call.calls.CallsFragment;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingData;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingListHelper;
import com.cynonex.wave.ucm.ui.call.voicemail.UserVmStatusResponseModel;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailData;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailFragment;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.manager.KeyboardStatusDetector;
import com.cynonex.wave.ucm.ui.chat.search.SearchComponent;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.task.search.SearchTask;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.UCMContactDetailFragment;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.setting.gds.base.AbstractTextWatcher;
import com.cynonex.wave.ucm.view.AddressText;
import com.cynonex.wave.ucm.view.CpuNetWorkErrorView;
import com.cynonex.wave.ucm.view.DtmfNumpad;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.UCMDigit;
import com.cynonex.wave.ucm.view.UCMTabView;
import com.cynonex.wave.ucm.view.dialog.DialItemLongClickPop;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wave.ucm.voiceassistant.CallByVoiceAssistantEntity;
import com.cynonex.wave.ucm.voiceassistant.CallByVoiceAssistantHelper;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.PhoneNumberUtils;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.DialPlan;
import com.garnelio.phone.base.DialPlanStateValue;
import com.garnelio.settings.CallSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/**
 * Acts as the tab listener, search-result sink, contact and meeting listener, keyboard listener
 * and Handler callback all at once. The host activity must implement CallBack, and several paths
 * also require it to be a HomeActivity.
 */
public class DialerFragment extends AbstractLazyFragment implements UCMTabView.OnUCMTabClickListener,
        SipIMConnectManager.ISipIMStatusCallBack,
        KeyboardStatusDetector.KeyboardVisibilityListener,
        DialerAdapterV2.Listener,
        MeetingListHelper.InnerListener,
        OnPhoneContactChangedListener,
        OnPersonalContactsChangeListener,
        ICompanyContactRefresh,
        PingManage.IRefreshLogin,
        Handler.Callback,
        SearchTask.OnResultCallback {
    private static final String TAG = "DialerFragment";
    public static final String TAG_CALLS = "calls";
    public static final String TAG_VOICE_MAIL = "voice_mail";
    /**
     * Handler message code for the auto-dial check. The text watcher posts it 4000 ms after the
     * latest edit, and handleMessage turns it into checkDialPlanAutoDial.
     */
    private static final int MSG_DELAY_DIAL_PLAN_CHECK = 100;
    private static final boolean isKeypadHideAnimation = false;

    private UCMActionBar mActionBar;
    private View mActionBg;
    private RecyclerView mRecyclerView;
    private DialerAdapterV2 mAdapter;
    private TextView mEmptyTextView;

    private View mAudioCallBtn;
    private View mVideoCallBtn;
    private View mDialBtnLayout;
    private AddressText mAddress;
    private DtmfNumpad mNumPad;

    private CallsFragment mCallsFragment;
    private VoiceMailFragment mVoiceMailFragment;
    private Fragment mCurrentFragment;

    private LinearLayout mDeleteLayout;
    private View mView;
    private FrameLayout mContainerLayout;
    private LinearLayout mKeyboardLayout;
    private ImageView mKeyBoardBtn;
    private DialerTabView mTabView;
    private CallBack mCallBack;
    private DialItemLongClickPop mDialItemLongClickPop;
    private Activity mContext;
    /**
     * Set while a call is being placed. While it is true, numpad keys are rejected and
     * afterTextChanged returns at once, so neither a search nor a dial-plan timer starts. Every
     * path that sets it must clear it on failure, and onResume clears it as a fallback.
     */
    private boolean mInputLock;
    /**
     * Mirrors the active tab: true for voicemail, false for calls. onTable uses it to ignore a
     * click on the tab that is already showing.
     */
    private boolean mShowVoiceMail = false;
    private boolean isOnCreate = true;
    private boolean isP2P = false;
    /**
     * The keypad state the user last chose. hideKeypadForVoiceMailTab leaves it untouched, so
     * restoreKeypad can bring that state back when the calls tab returns.
     */
    private boolean isShowKeyboard = true;
    private IntentFilter mIntentFilter;
    /**
     * Runs on the main looper with this fragment as its callback. It carries the delayed dial-plan
     * message and the delayed runnables, and onDestroyView clears all of them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this);

    /**
     * Stays true until a voicemail-status response with code 0 says otherwise. Any other response
     * code also leaves it true.
     */
    private boolean mVoiceMailEnabled = true;
    private CpuNetWorkErrorView mNetWorkErrorView;
    private KeyboardStatusDetector mKeyboardDetector;
    /**
     * Soft-keyboard state reported by KeyboardStatusDetector. changeAddressLayout turns it into
     * the address margin and the numpad visibility.
     */
    private boolean mKeyboardVisible;
    private int mKeyboardHeight;
    private SearchComponent mSearchComponent;
    /**
     * Orientation at view creation. onConfigurationChanged compares against it, so the popup is
     * dismissed only on a real rotation.
     */
    private int mOrientation;

    private void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * A lock still set at this point means a call left the screen mid-dial. The lock is cleared
     * before the field is emptied so that the text watcher processes the empty text and restores
     * the child fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mInputLock) {
            UCMLog.i("set InputLock false ");
            mInputLock = false;
            mAddress.setText("");
        }
    }

    /**
     * Handles back presses in a fixed priority order: voicemail selection mode, calls selection
     * mode, the long-press popup, the visible keypad, and finally a non-empty address. Each step
     * consumes the press, and false is returned only when none of them applied.
     */
    public boolean onBackPressed() {
        if (mVoiceMailFragment != null && mVoiceMailFragment.isSelectionMode()) {
            switchVoiceMailSelectionMode(false);
            return true;
        }
        if (mCallsFragment != null && mCallsFragment.isSelectionMode()) {
            switchCallsSelectionMode(false);
            return true;
        }
        if (mDialItemLongClickPop != null && mDialItemLongClickPop.isShowing()) {
            mDialItemLongClickPop.dismiss();
            return true;
        }
        if (!isHidden() && isKeyboardShow()) {
            hideKeypad();
            return true;
        }
        if (!isHidden() && !TextUtils.isEmpty(mAddress.getText()) && isVisible()) {
            mAddress.setText("");
            return true;
        }
        return false;
    }

    private void quitSelectionMode() {
        switchCallsSelectionMode(false);
        switchVoiceMailSelectionMode(false);
    }

    /**
     * Returns early when no calls fragment exists or the requested mode is already set, so the
     * action bar is not reconfigured twice. Entering the mode retitles the bar, wires the
     * clear-all button to the fragment's delete-all dialog, and hides the keypad. Leaving the mode
     * brings back only the keypad button, not the keypad.
     */
    private void switchCallsSelectionMode(boolean selected) {
        if (mCallsFragment == null) {
            return;
        }
        if (mCallsFragment.isSelectionMode() == selected) {
            return;
        }

        mCallsFragment.setSelectionMode(selected);
        if (selected) {
            mActionBar.setTitle(R.string.dial_all);
            mActionBar.setRightOption(R.mipmap.voice_mail_clear_all, view -> {
                if (mCallsFragment != null) {
                    mCallsFragment.showDeleteAllDialog();
                }
            });
        }
        switchSelectionMode(selected);

        if (selected) {
            mKeyBoardBtn.setVisibility(View.GONE);
            AnimatorUtil.hideAnimator(mKeyboardLayout);
        } else {
            mKeyBoardBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows the same guard as the calls version, but the right action-bar option is hidden
     * because voicemail selection offers no clear-all here.
     */
    private void switchVoiceMailSelectionMode(boolean selected) {
        if (mVoiceMailFragment == null) {
            return;
        }
        if (mVoiceMailFragment.isSelectionMode() == selected) {
            return;
        }

        mVoiceMailFragment.setSelectionMode(selected);
        if (selected) {
            mActionBar.setTitle(R.string.voice_mail);
            mActionBar.setRightVisible(false);
        }
        switchSelectionMode(selected);
    }

    /**
     * Swaps the blue tab header for the white action bar and hides the host's tab bar while
     * selecting. It then calls updateCPUtIP, which hides the network error banner in selection
     * mode and refreshes it otherwise.
     */
    private void switchSelectionMode(boolean selected) {
        if (selected) {
            if (mContext instanceof HomeActivity) {
                ((HomeActivity) mContext).setTableBarVisibility(false);
            }
            mTabView.setVisibility(View.GONE);
            mActionBg.setBackgroundResource(R.color.white);
            mActionBar.setVisibility(View.VISIBLE);
        } else {
            if (mContext instanceof HomeActivity) {
                ((HomeActivity) mContext).setTableBarVisibility(true);
            }
            mTabView.setVisibility(View.VISIBLE);
            mActionBg.setBackgroundResource(R.drawable.ucm_action_bar_blue_bg);
            mActionBar.setVisibility(View.GONE);
        }
        updateCPUtIP();
    }

    /**
     * Scrolling or touching the results list dismisses both the system soft keyboard and the dial
     * keypad, and the host is told the keypad is gone.
     */
    public void onListScroll() {
        Common.hideSoft(mContext);
        if (isKeyboardShow()) {
            hideKeypad();
            mCallBack.OnKeyBoardHide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The cast fails at runtime unless the host activity implements CallBack.
        mContext = getActivity();
        mCallBack = (CallBack) getActivity();

        mView = inflater.inflate(R.layout.dialer_fragment, null);

        mKeyBoardBtn = (ImageView) mView.findViewById(R.id.dialer_fragment_bt_keyboard);
        mActionBg = mView.findViewById(R.id.dial_fragment_top);
        setSpace(mView);
        mVideoCallBtn = mView.findViewById(R.id.dial_layout_video_call);
        // Account 0 is checked for video privilege. onUpdateWavePrivilege repeats this check when
        // privileges change.
        if (WavePrivilegeHelper.enableVideoCall(0)) {
            mVideoCallBtn.setVisibility(View.VISIBLE);
        } else {
            mVideoCallBtn.setVisibility(View.GONE);
        }
        mAudioCallBtn = mView.findViewById(R.id.dial_layout_audio_call);
        mNetWorkErrorView = (CpuNetWorkErrorView) mView.findViewById(R.id.dial_no_network);

        mTabView = mView.findViewById(R.id.dial_table_view);
        mTabView.setOnTabClickListener(this);
        mEmptyTextView = mView.findViewById(R.id.empty_text_view);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mAdapter = new DialerAdapterV2(mContext);
        mAdapter.setListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        // Reuses the call-history divider decoration. Setting noMoreData marks the search list as
        // complete, with no further pages.
        CallsFragment.InnerItemDecoration itemDecoration = new CallsFragment.InnerItemDecoration(mContext, mAdapter);
        itemDecoration.setNoMoreData(true);
        mRecyclerView.addItemDecoration(itemDecoration);
        // Without an item animator, the in-place replacements made by updateData for status and
        // meeting refreshes redraw without change animations.
        mRecyclerView.setItemAnimator(null);

        // Only a populated results list collapses the keypad on scroll, so an empty result area
        // leaves the keypad alone.
        mRecyclerView.setOnTouchListener(new ListViewScrollChangeLister(new ListViewScrollChangeLister.OnTouchScrollListener() {
            @Override
            public void onScrollChange(boolean isScroll) {
                if (mAdapter.getItemCount() > 0) {
                    onListScroll();
                }
            }
        }));
        // ACTION_DOWN also collapses the keypad. The super call returns false, so the touch still
        // reaches the item views.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN && mAdapter.getItemCount() > 0) {
                    onListScroll();
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });
        // Starts in history mode: the search list is hidden and the child fragment container is
        // shown until something is typed.
        mRecyclerView.setVisibility(View.GONE);
        mContainerLayout = mView.findViewById(R.id.container_layout);
        mContainerLayout.setVisibility(View.VISIBLE);
        mTabView.setMoreMenu(false);

        switchFragment(TAG_CALLS);

        mKeyboardLayout = mView.findViewById(R.id.keyboardLayout);
        mNumPad = mKeyboardLayout.findViewById(R.id.numpad);

        mAddress = mView.findViewById(R.id.dial_address);
        mDialBtnLayout = mView.findViewById(R.id.dial_btn_layout);
        mNumPad.setPlayTone(SharePreferenceUtil.isDialTone(mContext));
        // Returning false here rejects the key while a call is in progress, so the number cannot
        // change under a dial.
        mNumPad.setOnkeyCodeInputListener(new UCMDigit.OnkeyCodeInputListener() {
            @Override
            public boolean onKeyCodeInput(boolean isSwitch, CharSequence keyCode, CharSequence text) {
                UCMLog.i(TAG, "onKeyCodeInput keyCode:" + keyCode + "  text:" + text);
                if (mInputLock) {
                    UCMLog.i("onKeyCodeInput: inputLock");
                    return false;
                }
                return true;
            }
        });

        // The address is capped at 32 characters. Longer pasted or programmatic text is cut to
        // that length by the filter.
        mAddress.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        mSearchComponent = new SearchComponent(getContext()).setOnResultCallback(this);
        // Runs after every change to the address, whether typed, deleted or set from code. Setting
        // mInputLock during the body makes any text change triggered inside it return early.
        mAddress.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public synchronized void afterTextChanged(Editable editable) {
                UCMLog.i(TAG, "afterTextChanged:" + editable);
                if (mInputLock) {
                    return;
                }
                mInputLock = true;

                String searchKey = editable.toString();
                boolean isEmpty = TextUtils.isEmpty(searchKey);
                // A non-empty address hides the history container. The results list and empty text
                // are then shown by onResult once the search answers.
                mContainerLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                if (isEmpty) {
                    // On the voicemail tab, clearing the number also hides the keypad and its
                    // button.
                    if (mTabView.isCurrentRight()) {
                        hideKeypadForVoiceMailTab();
                    }
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyTextView.setVisibility(View.GONE);
                }
                mInputLock = false;
                onTableVisibleChange(isEmpty);

                if (mCallBack != null) mCallBack.OnDialInputChange(editable, true);

                // An empty field cancels any running search and clears the results. Otherwise the
                // keyword is set first, so adapter highlighting matches the search that follows.
                if (isEmpty) {
                    mSearchComponent.cancel();
                    mAdapter.setDataList(Collections.emptyList());
                } else {
                    mAdapter.setKeyword(searchKey);
                    startSearch(searchKey);
                }

                // Programmatic edits such as deletes and dial-plan replacements set this one-shot
                // flag. Consuming it here skips rescheduling, but it does not remove a check that
                // was already queued.
                if (mDisableDialPlanCheck) {
                    mDisableDialPlanCheck = false;
                    return;
                }

                // Debounces the auto-dial check: each edit restarts the 4000 ms timer. Typing 1,
                // 0, 0 within a second therefore checks "100" once, four seconds after the last
                // digit.
                mHandler.removeMessages(MSG_DELAY_DIAL_PLAN_CHECK);
                mHandler.sendEmptyMessageDelayed(MSG_DELAY_DIAL_PLAN_CHECK, 4000);
            }
        });


        mDeleteLayout = mView.findViewById(R.id.deleteLayout);
        // A tap deletes one character or the selection, and a long press deletes everything before
        // the cursor; see doDelete.
        mDeleteLayout.setOnClickListener(v -> doDelete(false));
        mDeleteLayout.setOnLongClickListener(v -> {
            doDelete(true);
            return true;
        });

        mNumPad.setAddressWidget(mAddress);

        // Lets the host mark missed calls as read when it was launched with this intent flag.
        if (getActivity().getIntent().getBooleanExtra("readMisscall", false)) {
            mCallBack.checkReadMisscall();
        }

        mVideoCallBtn.setOnClickListener(v -> {
            onClickCallBtn(true);
        });

        mAudioCallBtn.setOnClickListener(v -> {
            onClickCallBtn(false);
        });

        mKeyBoardBtn.setOnClickListener(v -> {
            doKeyPadClick();
        });

        boolean isAvailable = NetWorkStatusHelper.isNetAvailable(mContext);
        mNetWorkErrorView.setVisibility(isAvailable ? View.GONE : View.VISIBLE);
        // The banner asks isHorizontalLoadingEnable whether it may show its loading bar, which
        // avoids a second loader while the child fragment shows its own.
        mNetWorkErrorView.setOnHorizontalLoadingCallback(this::isHorizontalLoadingEnable);
        setupMultiChoice();
        // These actions are handled by mBroadcastReceiver. The filter is only built here, and
        // registration happens in onViewCreated.
        mIntentFilter = new IntentFilter("com.cynonex.wave.sdk.action.network.change");
        mIntentFilter.addAction("com.cynonex.wave.sdk.action.network.change");
        mIntentFilter.addAction("com.cynonex.wave.sdk.action.logout");
        mIntentFilter.addAction("com.cynonex.wave.sdk.action.login.link.logout");
        mIntentFilter.addAction("com.cynonex.wave.sdk.action.account.changed");
        // After registering, the current connection state is applied at once, so the network
        // banner is correct before any status callback arrives.
        SipIMConnectManager.instance().addSipIMConnectListener(this);
        callBack(SipIMConnectManager.instance().getResumeConnectedState());

        mOrientation = mContext.getResources().getConfiguration().orientation;
        // Measures the soft keyboard once, because KeyboardStatusDetector is only attached later,
        // in onFragmentResume.
        initKeyboardState();

        // Each registration from here down is matched by an unregister call in onDestroyView.
        ManageListener.instance().

                addCompanyContactRefresh(this);
        ContactComponent.

                newInstance().

                registerPhoneContactChangedListener(this);
        ContactComponent.

                newInstance().

                registerOnPersonalContactsChangedListener(this);
        MeetingListHelper.

                registerListener(this);


        MessageBus.getDefault().

                register(this);
        return mView;
    }

    /**
     * Reruns the search for whatever is typed now. Contact, privilege and refresh callbacks use it
     * so that visible results pick up changed data, and it does nothing when the field is empty.
     */
    private void startSearch() {
        startSearch(mAddress.getText().toString());
    }

    /**
     * Cancels the previous search before starting a new one, so results belong to the latest key.
     * Every source is enabled, including T9 matching of digits against names.
     */
    private void startSearch(String searchKey) {
        if (TextUtils.isEmpty(searchKey)) return;
        mSearchComponent.cancel();
        mSearchComponent.search(searchKey, SearchRule.newBuilder()
                .searchUCMAccount(true)
                .searchLdapAccount(true)
                .searchPhoneContact(true)
                .searchPersonalContact(true)
                .searchMeetingNumber(true)
                .searchMultiNumbers(true)
                .searchT9Rule(true)
                .build()
        );
    }

    public void updateDialTone(boolean isTone) {
        if (mNumPad != null) {
            mNumPad.setPlayTone(isTone);
        }
    }

    /**
     * When a range is selected, only that range is removed. Otherwise the cursor position is used,
     * or the text end when there is no cursor (start is -1). Example: with "12345" and the cursor
     * after "3", a tap deletes index 2 to 3, leaving "1245", while a long press deletes 0 to 3,
     * leaving "45". Only the cursor branch sets the flag that stops the dial-plan timer from
     * restarting.
     */
    private void doDelete(boolean isLongClick) {
        UCMLog.d(TAG, "doDelete +++++");
        if (mAddress.getText().length() > 0) {
            int start = mAddress.getSelectionStart();
            int end = mAddress.getSelectionEnd();
            if ((end > start) && start != -1) {
                mAddress.getEditableText().delete(start, end);
            } else {
                if (start == -1) {
                    start = mAddress.getEditableText().length();
                }
                if (start > 0) {
                    mDisableDialPlanCheck = true;

                    int endIndex = !isLongClick ? (start - 1) : 0;
                    mAddress.getEditableText().delete(endIndex, start);
                }
            }
        }
    }

    public boolean isCallsFragmentShow() {
        return mCallsFragment != null && mCallsFragment.isSupportVisible();
    }

    @Override
    public void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
    }

    /**
     * Keeps a single instance per tab. It prefers the field, then a fragment the child manager
     * restored under the tag, then a new instance, and always adds with the tag so later lookups
     * find it. The current fragment is hidden rather than removed, so its state survives tab
     * switches. A null or unknown tag changes nothing.
     */
    private void switchFragment(String tag) {
        if (tag == null) {
            return;
        }

        Fragment fragment;
        switch (tag) {
            case TAG_VOICE_MAIL:
                if (mVoiceMailFragment == null) {
                    Fragment f = getChildFragmentManager().findFragmentByTag(tag);
                    if (f instanceof VoiceMailFragment) {
                        mVoiceMailFragment = (VoiceMailFragment) f;
                    } else {
                        mVoiceMailFragment = VoiceMailFragment.newInstance();

                    }
                }
                fragment = mVoiceMailFragment;
                break;

            case TAG_CALLS:
                if (mCallsFragment == null) {
                    Fragment f = getChildFragmentManager().findFragmentByTag(tag);
                    if (f instanceof CallsFragment) {
                        mCallsFragment = (CallsFragment) f;
                    } else {
                        mCallsFragment = CallsFragment.newInstance();
                    }
                }
                fragment = mCallsFragment;
                break;
            default:
                fragment = null;
                break;
        }

        if (fragment == null) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.container_layout, fragment, tag).show(fragment);
        }

        mCurrentFragment = fragment;
        // commitAllowingStateLoss lets the switch run even after state has been saved, at the cost
        // of the transaction not being kept in that saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only disabling has an effect here: it leaves voicemail selection mode.
     */
    public void updateVoiceMailStatus(boolean isEnable) {
        if (!isEnable) {
            switchVoiceMailSelectionMode(false);
        }
    }

    /**
     * Checks run in this order: the system-call shortcut, which handles the number itself when it
     * returns true, then empty input, dial permission for account 0, and a double-click guard.
     * Only after all of them does the dial-plan path in dialIndirect run.
     */
    private void onClickCallBtn(boolean isVideo) {
        String addressStr = mAddress.getText().toString();
        if (PhoneNumberUtils.useSystemCall(getActivity(), addressStr)) {
            return;
        }
        if (TextUtils.isEmpty(addressStr)) {
            return;
        }
        if (!UCMDialCommon.canDialOut(0, mContext, addressStr)) {
            return;
        }
        if (Utils.isFastDoubleClick()) {
            return;
        }
        dialIndirect(isVideo, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isOnCreate) {
            isOnCreate = false;
        }
        // Registered as not exported, so only broadcasts from within the app are received. It is
        // paired with unregisterReceiver in onDestroyView.
        ContextCompat.registerReceiver(getActivity(), mBroadcastReceiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public boolean isOnCreated() {
        return !isOnCreate;
    }

    @Override
    public void onDestroyView() {
        UCMLog.i(TAG, "onDestroyView");
        // Drops the pending auto-dial check and delayed runnables before the views they touch are
        // detached.
        mHandler.removeCallbacksAndMessages(null);
        ((ViewGroup) getView()).removeAllViews();
        super.onDestroyView();
        getActivity().unregisterReceiver(mBroadcastReceiver);
        SipIMConnectManager.instance().removeSipIMConnectListener(this);
        ManageListener.instance().removeCompanyContactRefresh(this);
        ContactComponent.newInstance().unregisterPhoneContactChangedListener(this);
        ContactComponent.newInstance().unregisterOnPersonalContactsChangedListener(this);
        MeetingListHelper.unregisterListener(this);
        MessageBus.getDefault().unregister(this);

        if (mKeyboardDetector != null) {
            mKeyboardDetector.unregister();
            mKeyboardDetector = null;
        }
    }

    public void resetStatus() {
        if (mAddress != null)
            mAddress.setText("");
    }

    /**
     * Before the keypad layout is bound this reports true, so callers treat an unbound keypad as
     * showing.
     */
    public boolean isKeyboardShow() {
        if (mKeyboardLayout == null) {
            return true;
        }

        return mKeyboardLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The layout is shifted down by its own height before becoming visible, so the show animation
     * slides it up from below.
     */
    private void showKeypad() {
        if (mKeyboardLayout == null) return;
        isShowKeyboard = true;
        mKeyboardLayout.setTranslationY(mKeyboardLayout.getHeight());
        mKeyboardLayout.setVisibility(View.VISIBLE);
        mKeyBoardBtn.setVisibility(View.GONE);

        AnimatorUtil.showAnimator(mKeyboardLayout);
    }

    /**
     * Records that the user hid the keypad and shows the button that reopens it. The layout itself
     * is left to the hide animation.
     */
    private void hideKeypad() {
        if (mKeyboardLayout == null) {
            return;
        }
        UCMLog.d(TAG, "hideKeypad");
        isShowKeyboard = false;
        mKeyBoardBtn.setVisibility(View.VISIBLE);

        AnimatorUtil.hideAnimator(mKeyboardLayout);
    }

    /**
     * Unlike hideKeypad, this leaves isShowKeyboard unchanged and hides the reopen button, since
     * the voicemail tab has no keypad. The calls tab can then restore the earlier choice.
     */
    private void hideKeypadForVoiceMailTab() {
        if (mKeyboardLayout == null) {
            return;
        }
        mKeyBoardBtn.setVisibility(View.GONE);
        AnimatorUtil.hideAnimator(mKeyboardLayout);
    }

    private void restoreKeypad() {
        if (isShowKeyboard) {
            showKeypad();
        } else {
            hideKeypad();
        }
    }

    /**
     * When the fragment is visible, the button toggles the keypad; opening it also leaves any
     * selection mode and focuses the address. When the fragment is hidden, the host is asked to
     * show it, and the existing keypad state is reported without being toggled.
     */
    public void doKeyPadClick() {
        if (isVisible()) {
            if (mKeyboardLayout == null) return;
            if (!isKeyboardShow()) {
                quitSelectionMode();
                showKeypad();
                mCallBack.OnKeyBoardShow();
                mAddress.requestFocus();
            } else {
                hideKeypad();
                mCallBack.OnKeyBoardHide();
            }
        } else {
            mCallBack.showFragment(DialerFragment.this);
            if (isKeyboardShow()) {
                mCallBack.OnKeyBoardShow();
            }
        }
    }

    /**
     * Opens the keypad only if it is closed, so editing paths can put a number in the field
     * without closing an already open keypad.
     */
    private void showKeyboardLayout() {
        if (mKeyboardLayout == null) return;

        if (!isKeyboardShow()) {
            showKeypad();
            mCallBack.OnKeyBoardShow();
            mAddress.requestFocus();
            UCMLog.d(TAG, "showKeyboardLayout");
        }
    }

    /**
     * Routes row buttons from the search results. Both call cases pass the flag in
     * doCallWithoutEdit's isAudio sense, so AUDIO_CALL passes true. Chat needs a UCM account, and
     * detail needs an account or a phone contact. "PBX" can't be edited. A meeting call dials with
     * the number resolved by doCallConf as non-direct audio on account 0 and clears the field on
     * success.
     */
    @Override
    public void onButtonClicked(int position, CallsButtonType type, DialerData data) {
        UCMLog.i(TAG, "onButtonClicked: pos=" + position + ", type=" + type);
        switch (type) {
            case AUDIO_CALL:
                doCallWithoutEdit(data.getNumber(), true);
                break;
            case VIDEO_CALL:
                doCallWithoutEdit(data.getNumber(), false);
                break;
            case CHAT: {
                UCMContactAccount account = data.getUCMAccount();
                if (account == null) return;
                ChatComponent.newInstance().toChat(mContext, account);
            }
            break;
            case CONTACT_DETAIL: {
                UCMContactAccount account = data.getUCMAccount();
                UCMContactInfo contact = data.getPhoneAccount();
                if (account == null && contact == null) {
                    Utils.showToast(mContext, R.string.unknown_number);
                    UCMLog.i(TAG, "onDetailClicked: unknown number=" + data.getNumber());
                    return;
                }

                UCMContactDetailFragment fragment = UCMContactDetailFragment.newInstance(account, contact);
                if (mContext instanceof HomeActivity) {
                    HomeActivity home = (HomeActivity) mContext;
                    home.startFragment(fragment, true);
                    home.setTableBarVisibility(false);
                }
            }

            break;
            case EDIT_BEFORE_CALL:
                if ("PBX".equalsIgnoreCase(data.getNumber())) {
                    Toast.makeText(mContext, mContext.getString(R.string.call_history_detail_not_rule), Toast.LENGTH_SHORT).show();
                    return;
                }
                editBeforeCall(data.getNumber());
                break;
            case MEETING_CALL: {
                if (!UCMDialCommon.canDialOut(0, mContext, data.getNumber())) return;
                UCMDialCommon.doCallConf(0, mContext, data.getNumber(), true, callInfo -> {
                    UCMConfig.instance().setCallInfo(callInfo);
                    if (DialUtils.directDial(false, mContext, callInfo.mCallNumber, 0, false, true)) {
                        clearAddressDelay();
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    /**
     * The popup is kept in a field so that back presses and rotation can dismiss it. It is
     * anchored to the container so it shows over the history area.
     */
    @Override
    public void onItemLongClicked(int position, DialerData data, View itemView) {
        UCMLog.i(TAG, "onItemLongClicked: pos=" + position);
        mDialItemLongClickPop = new DialItemLongClickPop(mContext, data, itemView);
        mDialItemLongClickPop.setCallBack(mDialItemCallBack);
        mDialItemLongClickPop.show(mContainerLayout);
    }

    public void onItemLongClick(CallsData data, View clickedView) {
        mDialItemLongClickPop = new DialItemLongClickPop(mContext, data, clickedView);
        mDialItemLongClickPop.setCallBack(mDialItemCallBack);
        mDialItemLongClickPop.show(mContainerLayout);
    }

    public void onItemLongClick(VoiceMailData data, View clickedView) {
        mDialItemLongClickPop = new DialItemLongClickPop(mContext, data, clickedView);
        mDialItemLongClickPop.setCallBack(mDialItemCallBack);
        mDialItemLongClickPop.show(mContainerLayout);
    }

    /**
     * Bridges the popup's actions. Edit and call reuse this fragment's dial paths, while the
     * delete actions go to whichever child fragment exists and are silently skipped otherwise.
     */
    private DialItemLongClickPop.IDialItemCallBack mDialItemCallBack = new DialItemLongClickPop.IDialItemCallBack() {
        @Override
        public void edit(String data) {
            editBeforeCall(data);
        }

        @Override
        public void audioCall(String data) {
            doCallWithoutEdit(data, true);
        }

        @Override
        public void deleteVoiceMail(String data) {
            if (mVoiceMailFragment != null)
                mVoiceMailFragment.deleteItem(data);
        }

        @Override
        public void deleteCalls(CallsData callsData) {
            if (mCallsFragment != null)
                mCallsFragment.showDeleteDialog(callsData);
        }
    };

    /**
     * Rebuilds only the meeting rows and writes each back at its own position. The index counts
     * every row, so non-meeting rows keep their places.
     */
    @Override
    public void updateMeetingList() {
        if (mAdapter == null) return;

        int index = 0;
        for (DialerData data : mAdapter.getDataList()) {
            MeetingData meetingData = data.getMeetingData();
            if (meetingData != null) {
                DialerData.Builder builder = data.builder();
                DialerData.updateMeetingStatus(builder);
                mAdapter.updateData(index, builder.build());
            }
            index++;
        }
    }

    @Override
    public void onPhoneContactChanged(List<UCMContactInfo> contacts) {
        startSearch();
    }

    @Override
    public void onPersonalContactsChanged(List<UCMContactAccount> contacts) {
        startSearch();
    }

    /**
     * Reruns the search only when video or chat privilege changed without a custom-status change,
     * since those privileges affect the row buttons. The video button is re-evaluated on every
     * event.
     */
    @Subscribe(action = "update_wave_privilege")
    public void onUpdateWavePrivilege(WavePrivilegeChangedData data) {
        boolean isChanged = data.isVideoCallChanged() || data.isChatChanged();
        if (!data.isCustomStatusChanged() && isChanged) {
            startSearch();
        }

        if (WavePrivilegeHelper.enableVideoCall(0)) {
            mVideoCallBtn.setVisibility(View.VISIBLE);
        } else {
            mVideoCallBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onComplete() {
        startSearch();
    }

    /**
     * Status entries carry numeric ids, which are turned into strings to compare with getUserId.
     * For example, an entry whose getU is 1005 refreshes the row whose account id is "1005". Rows
     * without a UCM account are skipped, but still advance the index.
     */
    @Override
    public void onAccountStatusRefresh(List<ExtensionStatusList.ContactStatusList> statusLis) {
        Set<String> userIdLis = new HashSet<>();
        for (ExtensionStatusList.ContactStatusList status : statusLis) {
            userIdLis.add(String.valueOf(status.getU()));
        }

        int index = -1;
        for (DialerData data : mAdapter.getDataList()) {
            index++;
            UCMContactAccount ucmAccount = data.getUCMAccount();
            if (ucmAccount == null) continue;
            if (userIdLis.contains(ucmAccount.getUserId())) {
                DialerData.Builder builder = data.builder();
                DialerData.updateStatus(mContext, builder);
                mAdapter.updateData(index, builder.build());
            }
        }
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onPrepare() {

    }

    /**
     * Acts as a one-shot retry: the listener removes itself before repeating the voicemail status
     * request that earlier got -10001.
     */
    @Override
    public void refreshLogin(int errorCode) {
        PingManage.instance(mContext).removeRefreshLogin(this);
        requestVoiceMailStatus();
    }

    /**
     * Only the dial-plan message has work, but every message is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_DELAY_DIAL_PLAN_CHECK) {
            checkDialPlanAutoDial();
        }
        return true;
    }

    /**
     * Builds the result rows as UCM accounts first, then phone contacts, then meetings. The match
     * ranges are set before the rows so binding can highlight them. An empty result shows the
     * empty text in place of the list.
     */
    @Override
    public void onResult(Result result) {
        List<DialerData> dataList = new ArrayList<>();
        List<UCMContactAccount> accountList = result.getSearchAccounts();
        List<UCMContactInfo> contactList = result.getSearchContacts();
        List<MeetingData> meetingDataList = result.getSearchMeetings();
        for (UCMContactAccount searchAccount : accountList) {
            dataList.add(DialerData.create(mContext, searchAccount));
        }

        for (UCMContactInfo contact : contactList) {
            dataList.add(DialerData.create(mContext, contact));
        }

        for (MeetingData meetingData : meetingDataList) {
            dataList.add(DialerData.create(mContext, meetingData));
        }
        mAdapter.setMatchRangeMap(result.getSearchMatchRange());
        mAdapter.setDataList(dataList);
        if (dataList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * On hide, the soft keyboard is closed after 500 ms and the host is told. On show, the host
     * gets the current keypad state, and the address takes focus when the keypad is open.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Common.hideSoft(mContext);
                }
            }, 500);

            if (mCallBack != null) mCallBack.onHidden();
        } else {
            if (mKeyboardLayout == null) return;

            if (mCallBack == null) return;

            if (!isKeyboardShow()) {
                mCallBack.OnKeyBoardHide();
            } else {
                mCallBack.OnKeyBoardShow();
                mAddress.requestFocus();
            }
        }
    }

    /**
     * Attaches the keyboard detector only once per resume, because onFragmentPause detaches it.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        PackageExpiredDialogCtrl.getInstance().onFragmentResumeChanged(mContext, TAG, true);
        if (HomeActivity.isNotificationClick) {
            // type 2: opened from a voice mail notification
            if (HomeActivity.type == 2) {
                // Both flags are reset so the notification opens the voicemail tab only once.
                HomeActivity.isNotificationClick = false;
                HomeActivity.type = -1;
                showVoiceMail();
            }
        }

        MeetingListHelper.updateData();
        if (mKeyboardDetector == null) {
            mKeyboardDetector = new KeyboardStatusDetector()
                    .registerActivity(mContext)
                    .setListener(this);
        }

        // In selection mode the host's tab bar must stay hidden, so the method returns here. The
        // keyboard reset and voicemail status request below therefore run only outside selection
        // mode.
        if (getActivity() instanceof HomeActivity) {
            if ((mCurrentFragment instanceof VoiceMailFragment)
                    && ((VoiceMailFragment) mCurrentFragment).isSelectionMode()) return;
            if ((mCurrentFragment instanceof CallsFragment)
                    && ((CallsFragment) mCurrentFragment).isSelectionMode()) return;
            ((HomeActivity) getActivity()).setTableBarVisibility(true);
        }

        // Assumes the soft keyboard is closed on resume. It restores the address margin and shows
        // the numpad and dial buttons again until the detector reports otherwise.
        mKeyboardVisible = false;
        changeAddressLayout();
        requestVoiceMailStatus();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        PackageExpiredDialogCtrl.getInstance().onFragmentResumeChanged(mContext, TAG, false);
        if (mKeyboardDetector != null) {
            mKeyboardDetector.unregister();
            mKeyboardDetector = null;
        }

        Utils.hideSoft(mContext);
    }

    /**
     * A response code of 0 carries the real enabled state, -10001 defers the request until the
     * ping succeeds, and any other code counts as enabled. A request error changes nothing and
     * notifies no one.
     */
    private void requestVoiceMailStatus() {
        HttpManager.instance(mContext).getUserVmStatus(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object response, int code) {
                // -10001: not logged in to the PBX yet, retry after the ping succeeds
                if (code == -10001) {
                    needWaitingPingOk();
                } else {
                    boolean enabled = true;
                    if (code == 0) {
                        UserVmStatusResponseModel model = (UserVmStatusResponseModel) response;
                        enabled = model.getUserVmStatus().isEnabled();

                    }
                    mVoiceMailEnabled = enabled;
                    if (mVoiceMailFragment != null) {
                        mVoiceMailFragment.onGetVoiceMailStatus();
                    }
                }
            }

            @Override
            public void onRequestError(String errorMsg) {

            }
        });
    }

    public boolean isVoiceMailEnabled() {
        return mVoiceMailEnabled;
    }

    private void needWaitingPingOk() {
        PingManage.instance(mContext).addRefreshLogin(this);
    }

    /**
     * Leaves calls selection mode before switching, so the selection action bar does not stay over
     * the voicemail tab.
     */
    public void showVoiceMail() {
        switchCallsSelectionMode(false);
        if (mTabView != null) {
            mTabView.showVoiceMail();
        }
    }

    public void showCalls() {
        switchVoiceMailSelectionMode(false);
        if (mTabView != null) {
            mTabView.showCalls();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.resetLastTime();
    }

    /**
     * Putting the number in the field runs the text watcher, which starts a search and the 4000 ms
     * auto-dial timer. The cursor goes to the end so typing continues after the number.
     */
    public void editBeforeCall(String address) {
        if ("PBX".equalsIgnoreCase(address)) {
            Utils.showToast(mContext, R.string.call_history_detail_not_rule);
            return;
        }
        showKeyboardLayout();
        mAddress.setText(address);
        mAddress.requestFocus();
        mAddress.setSelection(mAddress.getText().length());
    }

    public void doCallWithoutEdit(String num, boolean isAudio) {
        // The flag sent on is the inverse of isAudio, so false means a video call.
        if (!UCMDialCommon.isValidNumber(mContext, num)) return;
        // Passes true for callNumber, so the number resolved by doCallConf is dialled rather than
        // the raw input.
        if (!UCMDialCommon.canDialOut(0, mContext, num)) return;
        doCallConf(num, 0, !isAudio, true);
    }

    /**
     * When the connection is not direct and account 0 is audio-only, video is forced off whatever
     * the caller asked.
     */
    public void doLinkCall(String address, int sip_id, boolean video) {
        UCMDialCommon.doCallConf(0, getActivity(), address, false, new UCMDialCommon.DialCallBack() {
            @Override
            public void onSuccess(UCMConfig.CallInfo callInfo) {
                UCMConfig.instance().setCallInfo(callInfo);
                boolean direct = callInfo.mConnectType == 0;
                if (!direct && HttpManager.instance(mContext).isOnlyAudio(0)) {
                    doCall(direct, callInfo.mCallNumber, sip_id, false);
                } else {
                    doCall(direct, callInfo.mCallNumber, sip_id, video);
                }
            }
        });
    }

    /**
     * The dial plan may rewrite the address, so the number is read from the field only after the
     * check. A blocked number reopens the keypad and releases the lock. A replaced number dials
     * the raw value from the call info instead of the resolved one. A set skip flag is consumed
     * here in place of the check.
     */
    public boolean dialIndirect(boolean video, int accountId) {
        boolean doCallNumber = true;
        if (SharePreferenceUtil.getDialPlanEnabled(mContext)) {
            if (!mDisableDialPlanCheck) {
                DialPlanResult result = isDialPlanCanDialOut();
                if (!result.isAllowDialOut()) {
                    showKeyboardLayout();
                    mInputLock = false;
                    return false;
                }
                doCallNumber = !result.isReplaced();
            } else {
                mDisableDialPlanCheck = false;
            }
        }
        String callNumber = mAddress.getText().toString();
        UCMLog.d(TAG, "dialAddress :" + callNumber);
        if (!TextUtils.isEmpty(callNumber)) {
            // Filter characters are stripped only from non-empty input. The empty case still goes
            // on to doCallConf unchanged.
            callNumber = DialUtils.deleteFilterChar(callNumber);
            UCMLog.d(TAG, "dialAddress deleteFilterChar :" + callNumber);
        }
        doCallConf(callNumber, accountId, video, doCallNumber);
        return true;
    }

    /**
     * Stops early when the system handles the number, when the number is empty, or when a
     * voice-assistant call is already running. The number is shown in the field first, and the
     * helper's loading dialog is handed on so the call path can use it.
     */
    public void callByVoiceAssistant(String number, boolean isVideo) {
        if (PhoneNumberUtils.useSystemCall(getActivity(), number)) {
            return;
        }
        if (TextUtils.isEmpty(number)) {
            UCMLog.d(TAG, "callByVoiceAssistant: " + number);
            return;
        }
        if (CallByVoiceAssistantHelper.instance().isStart()) {
            UCMLog.d(TAG, "callByVoiceAssistant is started!");
            return;
        }
        mAddress.setText(number);
        mAddress.setSelection(mAddress.getText().length());
        CallByVoiceAssistantEntity entity = new CallByVoiceAssistantEntity();
        entity.extraValue = number;
        entity.isVideo = isVideo;
        CallByVoiceAssistantHelper.instance()
                .startCall(mContext, entity, (success, realNumber, loading) -> {
                    UCMLog.d(TAG, "onResult: " + success + " " + realNumber);
                    UCMLog.d(TAG, "loading is null :" + (loading == null));
                    if (success) {
                        doCallConf(realNumber, 0, isVideo, true, loading);
                    }
                });
    }

    private void doCallConf(String num, int sip_id, boolean video, boolean callNumber) {
        doCallConf(num, sip_id, video, callNumber, null);
    }

    /**
     * Resolves the number through UCMDialCommon and stores the call info globally before dialling.
     * A connect type of 0 means direct, and when callNumber is false the raw number is dialled in
     * place of the resolved one. Non-direct calls on an audio-only account 0 always go out as
     * audio.
     */
    private void doCallConf(String num, int sip_id, boolean video, boolean callNumber, UCMLoading uCMLoading) {
        UCMDialCommon.doCallConf(0, getActivity(), num, false, uCMLoading, callInfo -> {
            UCMConfig.instance().setCallInfo(callInfo);
            boolean direct = callInfo.mConnectType == 0;
            String callStr = callInfo.mCallNumber;
            if (!callNumber) {
                callStr = callInfo.mRawNumber;
            }
            if (!direct && HttpManager.instance(
                    mContext
            ).isOnlyAudio(0)) {
                doCall(direct, callStr, sip_id, false);
            } else {
                doCall(direct, callStr, sip_id, video);
            }
        });
    }

    /**
     * The field is cleared after 500 ms, while the lock is released now. The delayed clear
     * therefore reaches the text watcher and restores the history view.
     */
    private void callSuccess() {
        clearAddressDelay();
        if (mCallBack != null)
            mCallBack.OnDialInputChange("", false);

        mInputLock = false;
    }

    /**
     * Locks input for the attempt. If permissions are missing, the request callback retries the
     * same call once they are granted. The retry waits 100 ms when microphone permission was among
     * those just granted. Every exit that doesn't dial releases the lock.
     */
    private void doCall(boolean direct, String callNumber, int sip_id, boolean video) {
        mInputLock = true;
        boolean isPermissionOk = PermissionManage.instance().hasCallPermission(getActivity(), video, permissions -> {
            if (PermissionManage.instance().hasCallPermission(getActivity(), video)) {
                if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                    mHandler.postDelayed(() -> doCall(direct, callNumber, sip_id, video), 100);
                } else {
                    doCall(direct, callNumber, sip_id, video);
                }
            }

            mInputLock = false;
        });
        UCMLog.d(TAG, "doCall hasCallPermission++++++++++++" + isPermissionOk);
        if (!isPermissionOk) {
            mInputLock = false;
            return;
        }

        if (DialUtils.directDial(direct, getActivity(), callNumber, sip_id, video, true)) {
            callSuccess();
        } else {
            mInputLock = false;
        }

    }

    /**
     * Empties the field after 500 ms and checks for a null address, because the view may be gone
     * by then.
     */
    private void clearAddressDelay() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAddress != null)
                    mAddress.setText("");
            }
        }, 500);
    }

    /**
     * isShow is true when the address is empty. A typed number hides the more-menu and shows the
     * delete key, while an empty field lets the visible child re-check its items.
     */
    public void onTableVisibleChange(boolean isShow) {
        if (!isShow) {
            showMenuButton(false);
        } else if (!mTabView.isCurrentRight()) {
            mCallsFragment.tryCheckItemCount();
        } else {
            mVoiceMailFragment.tryCheckItemCount();
        }

        mDeleteLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Dials num as given, with isP2P as the direct flag and no dial plan or conference lookup. On
     * success the field is cleared after a delay and the lock is left for callSuccess-style
     * cleanup. On failure the lock is released at once.
     */
    public boolean dialIndirectWithoutDialPlan(String num, int sip_id, boolean video) {
        mInputLock = true;
        if (DialUtils.directDial(isP2P, getActivity(), num, sip_id, video, false)) {
            clearAddressDelay();
            if (mCallBack != null) mCallBack.OnDialInputChange("", false);
            return true;
        }
        mInputLock = false;
        return false;
    }

    /**
     * With the edit-before-dial preference on, the number is only placed in the field. Otherwise
     * the call is dialled, and when isResultDial is set the dial plan is evaluated first. A failed
     * dial puts the number back with the skip flag set, so no auto-dial timer follows.
     */
    public void dialIndirect(String num, int sip_id, boolean isResultDial, boolean video) {
        if (SharePreferenceUtil.isDialEdit(getActivity())) {
            showKeyboardLayout();
            if (mAddress != null) {
                mAddress.setText(num);
                mAddress.setSelection(mAddress.getText().length());
            }
        } else {
            boolean doCallNumber = !isResultDial;
            if (isResultDial) {

                DialPlanResult result = isDialPlanCanDialOut();
                if (!result.isAllowDialOut()) {
                    if (mAddress != null) {
                        mAddress.setText(num);
                        mAddress.setSelection(mAddress.getText().length());
                    }
                    return;
                }

                doCallNumber = result.isReplaced();

            }
            if (!DialUtils.directDial(isP2P, getActivity(), num, sip_id, video, doCallNumber)) {
                if (mAddress != null) {
                    mDisableDialPlanCheck = true;
                    mAddress.setText(num);
                    mAddress.setSelection(mAddress.getText().length());
                }
            }
        }
    }

    /**
     * A one-shot flag set just before code changes the address. The next text change, or the next
     * dialIndirect, consumes it and resets it.
     */
    boolean mDisableDialPlanCheck = false;

    /**
     * Returns a default-built result when there is no text. When dialling is allowed and the plan
     * supplies a different replacement, that replacement is written into the field, with the skip
     * flag set so the write doesn't restart the timer.
     */
    private DialPlanResult isDialPlanCanDialOut() {
        if (mAddress == null || mAddress.getText() == null) {
            return DialPlanResult.newBuilder().build();
        }
        String callee = mAddress.getText().toString();
        DialPlanResult result = DialPlanUtils.canDialOut(mContext, callee);
        if (result.isAllowDialOut()) {
            if (!TextUtils.isEmpty(result.getDtmfReplaced()) && !result.getDtmfReplaced().equals(callee)) {
                mDisableDialPlanCheck = true;
                mAddress.setText(result.getDtmfReplaced());
                mAddress.setSelection(mAddress.getText().length());
                UCMLog.d(TAG, "--------DialPlan replace-string-->>" + result.getDtmfReplaced());
            }
        }
        return result;
    }

    /**
     * State 2 dials after 300 ms, using the replacement when it differs from the input. If that
     * dial fails, the replacement is restored in the field. State -1 shows an error toast. True
     * means the input was handled, and false means neither state applied or the check returned
     * null.
     */
    private boolean dialPlanCheck() {
        String callee = mAddress.getText().toString();
        if (!TextUtils.isEmpty(callee)) {
            int accountId = AccountManager.instance().getDefaultAccountID(getActivity(), -1);
            DialPlanStateValue valueInitial = DialPlan.instance().dialPlanCheck(mContext,
                    accountId, callee, callee.length(),
                    CallSettings.instance().isEnablePoundDial(accountId));
            if (valueInitial == null) {
                return false;
            }
            switch (valueInitial.mState) {
                case 2: {
                    boolean isUseOldCallee = false;
                    if (!TextUtils.isEmpty(valueInitial.mDtmfReplaced) && !valueInitial.mDtmfReplaced.equals(callee)) {
                        isUseOldCallee = true;
                        mDisableDialPlanCheck = true;
                        mAddress.setText(valueInitial.mDtmfReplaced);
                        mAddress.setSelection(mAddress.getText().length());
                        callee = valueInitial.mDtmfReplaced;
                    }
                    mInputLock = true;
                    String finalCallee = callee;
                    boolean finalUseOldCallee = isUseOldCallee;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!dialIndirectWithoutDialPlan(finalCallee, -1, false)) {
                                if (finalUseOldCallee) {
                                    mDisableDialPlanCheck = true;
                                    mAddress.setText(finalCallee);
                                    mAddress.setSelection(mAddress.getText().length());
                                }
                            }
                        }
                    }, 300);
                    return true;
                }
                case -1:
                    showToast(R.string.code_251);
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Runs when the 4000 ms timer fires. It dials only when the dial plan is enabled and marks
     * this input as a timeout call. The default account is used, the call is audio, and callNumber
     * is false, so the raw number from the call info is dialled.
     */
    private void checkDialPlanAutoDial() {
        String callee = mAddress.getText().toString();
        if (TextUtils.isEmpty(callee)) {
            return;
        }
        if (!SharePreferenceUtil.getDialPlanEnabled(mContext)) {
            return;
        }

        int accountId = AccountManager.instance().getDefaultAccountID(getActivity(), -1);
        DialPlanStateValue valueInitial = DialPlan.instance().dialPlanCheck(mContext,
                accountId, callee, callee.length(),
                CallSettings.instance().isEnablePoundDial(accountId));
        if (valueInitial == null) {
            return;
        }

        if (!valueInitial.mTimeoutCall) {
            return;
        }

        UCMLog.i(TAG, "checkDialPlanDelayDial: dial plan timeout call");
        if (!TextUtils.isEmpty(valueInitial.mDtmfReplaced) && !valueInitial.mDtmfReplaced.equals(callee)) {
            callee = valueInitial.mDtmfReplaced;
        }
        doCallConf(callee, accountId, false, false);
    }

    @Override
    public void onTabLeft() {
        onTable(false);
    }

    @Override
    public void onTabRight() {
        onTable(true);
    }

    /**
     * Switching to voicemail hides the keypad without changing the saved keypad choice. After 100
     * ms the soft keyboard is closed and history is shown over any results. Switching back shows
     * history only when the field is empty and restores the saved keypad state.
     */
    public void onTable(boolean isRight) {
        if (mShowVoiceMail == isRight) return;

        if (isRight) {
            switchFragment(TAG_VOICE_MAIL);
            hideKeypadForVoiceMailTab();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Common.hideSoft(mContext);
                    mContainerLayout.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            }, 100);
        } else {
            boolean isEmpty = TextUtils.isEmpty(mAddress.getText().toString());
            mContainerLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            switchFragment(TAG_CALLS);
            restoreKeypad();
        }
        UCMLog.d("DialerFragment", "loadMatchData aaa42312");

        mShowVoiceMail = isRight;
        // The network banner is told which tab is active, since onShowHorizontalLoading and the
        // banner both depend on it.
        mNetWorkErrorView.setVoiceMailIsShow(mShowVoiceMail);
    }

    /**
     * Child pages ask for the more-menu here. A request from the inactive tab is ignored, and the
     * calls page never gets the menu while a number is typed.
     */
    public void showMenuButtonForFragment(boolean isShow, boolean isCallPage) {
        if (isCallPage) {
            if (mShowVoiceMail) return;
            if (!TextUtils.isEmpty(mAddress.getText().toString())) {
                showMenuButton(false);
                return;
            }
        } else {
            if (!mShowVoiceMail) return;
        }
        showMenuButton(isShow);
    }

    private void showMenuButton(boolean isShow) {
        mTabView.setMoreMenu(isShow);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change dismisses the long-press popup. Other configuration
        // changes leave it open.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            if (mDialItemLongClickPop != null && mDialItemLongClickPop.isShowing()) {
                mDialItemLongClickPop.dismiss();
            }
        }
    }

    /**
     * Sets up the selection-mode action bar: its close button routes through the activity's back
     * handling. The more-menu starts selection mode for whichever child fragment is current.
     */
    private void setupMultiChoice() {
        L.i(TAG, "setupMultiChoice: ");
        mActionBar = mView.findViewById(R.id.action_bar);

        mActionBar.setTitle(R.string.voice_mail);
        int color = ActivityCompat.getColor(mContext, R.color.color_222222);
        mActionBar.setTitleColor(color);
        mActionBar.setLeftOption(R.mipmap.voice_mail_close, view -> {
            UCMLog.i(TAG, "on click close");
            if (mContext != null) {
                mContext.onBackPressed();
            }
        });
        mActionBar.setRightVisible(false);
        mActionBar.setVisibility(View.GONE);
        mTabView.setMoreMenu(false);
        mTabView.setMenuMoreListener(v -> {
            L.i(TAG, "the menu click ");
            if (mCurrentFragment == mCallsFragment) {
                switchCallsSelectionMode(true);
            } else {
                switchVoiceMailSelectionMode(true);
            }
        });

    }

    /**
     * The host activity's side of the contract. It must be implemented by the activity, because
     * onCreateView casts getActivity to it.
     */
    public interface CallBack {
        void OnDialInputChange(CharSequence address, boolean visible);

        void OnKeyBoardShow();

        void OnKeyBoardHide();

        void startFragment(Fragment fragment, boolean addToBackStack);



        void checkReadMisscall();

        void showFragment(Fragment fragment);

        void onHidden();
    }

    /**
     * A logout or finish-direct broadcast casts the activity to HomeActivity, so it requires that
     * host. An account-change broadcast refreshes only the rows for the user's own account, and
     * only when the changed id matches the current default account; -1 is ignored.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cynonex.wave.sdk.action.network.change".equals(action)) {
                UCMLog.d(TAG, "ACTION_NETWORK_CHANGE");
                updateCPUtIP();
            } else if ("com.cynonex.wave.sdk.action.logout".equals(action)) {
                int reason = intent.getIntExtra("errorCode", -1);
                UCMLog.d(TAG, "ACTION_LOGOUT logout!");
                ((HomeActivity) getActivity()).doLogout(null, true, reason);

            } else if ("com.cynonex.wave.sdk.action.login.link.logout".equals(action)) {
                UCMLog.d(TAG, "finishDirect++++++++++++++++++");
                ((HomeActivity) getActivity()).finishDirect();

            } else if ("com.cynonex.wave.sdk.action.account.changed".equals(action)) {
                int newGSAccountId = intent.getIntExtra("account_id", -1);
                int oldGSAccountId = AccountManager.instance().getDefaultAccountID(getActivity(), -1);
                if (newGSAccountId != -1 && newGSAccountId == oldGSAccountId) {
                    int index = -1;
                    for (DialerData data : mAdapter.getDataList()) {
                        index++;
                        UCMContactAccount ucmAccount = data.getUCMAccount();
                        if (ucmAccount == null) continue;
                        if (ContactHelper.isMe(ucmAccount)) {
                            DialerData.Builder builder = data.builder();
                            DialerData.updateStatus(mContext, builder);
                            mAdapter.updateData(index, builder.build());
                        }
                    }
                }

            }
        }
    };


    /**
     * The connection flags are not read. Any status change simply re-evaluates the network banner.
     */
    @Override
    public void callBack(boolean[] connectStatus) {
        updateCPUtIP();
    }

    /**
     * With isHide true, the action bar is set up as a search-result header with a back button.
     * With false, the tab header, blue background and history container come back while the list
     * is hidden.
     */
    private void setupSearchBar(boolean isHide) {
        L.i(TAG, " setupSearchBar");
        if (isHide) {
            mActionBar = mView.findViewById(R.id.action_bar);
            mActionBar.setDividerVisible(true);
            mActionBar.setTitle(R.string.number_search_result);
            int color = ActivityCompat.getColor(mContext, R.color.color_222222);
            mActionBar.setTitleColor(color);
            mActionBar.setLeftOption(R.mipmap.icon_back_black, view -> {
                UCMLog.i(TAG, "Search back click");
                if (mContext != null) {
                    mContext.onBackPressed();
                }
            });
            mActionBar.setRightVisible(false);
        } else {
            mTabView.setVisibility(View.VISIBLE);
            mActionBg.setBackgroundResource(R.drawable.ucm_action_bar_blue_bg);
            mActionBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mContainerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While the soft keyboard is up, the numpad, dial buttons and host tab bar are hidden so only
     * the address field sits above the keyboard. They return when it closes.
     */
    private void hideNumKeyboard() {
        if (mKeyboardVisible) {
            if (mContext instanceof HomeActivity) {
                ((HomeActivity) mContext).setTableBarVisibility(false);
            }
            mDialBtnLayout.setVisibility(View.GONE);
            mNumPad.setVisibility(View.GONE);
        } else {
            if (mContext instanceof HomeActivity) {
                ((HomeActivity) mContext).setTableBarVisibility(true);
            }
            mDialBtnLayout.setVisibility(View.VISIBLE);
            mNumPad.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible, int height) {
        L.i(TAG, "onVisibilityChanged: keyboardVisible=%b, keyboardHeight=%d", visible, height);
        mKeyboardVisible = visible;
        mKeyboardHeight = height;
        changeAddressLayout();
    }

    @Override
    public void onKeyboardHeightChanged(int height) {
        KeyboardStatusDetector.KeyboardVisibilityListener.super.onKeyboardHeightChanged(height);
        mKeyboardHeight = height;
        changeAddressLayout();
    }

    /**
     * Estimates the soft-keyboard height as the content view height minus the bottom of the
     * visible frame. Above 100 px counts as visible. For example, a content height of 2000 and a
     * visible bottom of 1200 give 800, so the address is lifted by an 800 px bottom margin.
     */
    private void initKeyboardState() {
        final View decorView = mContext.getWindow().getDecorView();
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int keyboardHeight = decorView.findViewById(android.R.id.content).getHeight() - r.bottom;
        mKeyboardVisible = (keyboardHeight > 100);

        if (mKeyboardVisible) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mAddress.getLayoutParams();
            layoutParams.bottomMargin = keyboardHeight;
            mAddress.setLayoutParams(layoutParams);
        }
    }

    /**
     * The margin is the keyboard height plus the numpad spacing dimension when the keyboard is
     * visible, otherwise the spacing alone. For example, 800 + 24 gives 824. The numpad visibility
     * is then synced through hideNumKeyboard.
     */
    private void changeAddressLayout() {
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.dial_numpad_margin_top);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mAddress.getLayoutParams();
        if (mKeyboardVisible) {
            layoutParams.bottomMargin = mKeyboardHeight + marginBottom;
        } else {
            layoutParams.bottomMargin = marginBottom;
        }

        mAddress.setLayoutParams(layoutParams);
        hideNumKeyboard();
    }

    /**
     * Runs only under HomeActivity. Selection mode on either child fragment hides the network
     * banner, and otherwise the banner refreshes itself.
     */
    private void updateCPUtIP() {
        if (getActivity() instanceof HomeActivity) {
            boolean isEditStatus = false;
            if ((mCurrentFragment instanceof VoiceMailFragment)
                    && ((VoiceMailFragment) mCurrentFragment).isSelectionMode()) {
                isEditStatus = true;
            }
            if ((mCurrentFragment instanceof CallsFragment)
                    && ((CallsFragment) mCurrentFragment).isSelectionMode()) {
                isEditStatus = true;
            }
            if (isEditStatus) {
                mNetWorkErrorView.setVisibility(View.GONE);
            } else {
                if (mContext != null) {
                    if (mNetWorkErrorView != null) {
                        mNetWorkErrorView.updateView();
                    }
                }
            }
        }
    }

    /**
     * The banner may show its loading bar only when the current child fragment is not already
     * showing its own. With no child fragment it may not show at all.
     */
    private boolean isHorizontalLoadingEnable() {
        if (mCurrentFragment instanceof CallsFragment) {
            if (mCallsFragment == null) {
                return false;
            }
            return !mCallsFragment.isLoadingShowing();
        } else if (mCurrentFragment instanceof VoiceMailFragment) {
            if (mVoiceMailFragment == null) {
                return false;
            }
            return !mVoiceMailFragment.isLoadingShowing();
        }
        return false;
    }

    /**
     * A loading event counts only when its tag names the child of the active tab. Events from the
     * hidden tab leave the banner as it is.
     */
    @Subscribe(action = "show_horizontal_loading")
    public void onShowHorizontalLoading(String tag) {
        L.d(TAG, "onShowHorizontalLoading tag: %s, right: %b", tag, mTabView.isCurrentRight());
        if (mTabView.isCurrentRight()) {
            if ("VoiceMailFragment".equals(tag)) {
                mNetWorkErrorView.updateView();
            }
        } else if ("CallsFragment".equals(tag)) {
            mNetWorkErrorView.updateView();
        }
    }

    public void reloadContactInfo() {

    }
}
