/*
 * Lets the user pick where to transfer an active call line, either by typing a number on a numpad
 * or by searching contacts as they type. Text entered in the address field drives a contact search
 * whose results fill a RecyclerView; while there is text, that list replaces the call-line child
 * fragment. Tapping a result opens a TransferSelectionDialog. The blind and attended buttons run
 * network and ICE checks, apply the dial plan if it is enabled, and then hand the number to the
 * hosting TransferActivity. The whole view is built in onCreate, so onCreateView only returns it,
 * and setIntent must supply a live line before either transfer button is used. Soft-keyboard
 * callbacks move the address field and swap the numpad out while the keyboard is up.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wave.ucm.common.AnimatorUtil;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.DialerNumberUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.OnPersonalContactsChangeListener;
import com.cynonex.wave.ucm.contact.OnPhoneContactChangedListener;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.listener.ICompanyContactRefresh;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.model.ListViewScrollChangeLister;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wave.ucm.ui.call.DialPlanResult;
import com.cynonex.wave.ucm.ui.call.DialPlanUtils;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.manager.KeyboardStatusDetector;
import com.cynonex.wave.ucm.ui.chat.search.SearchComponent;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.task.search.SearchTask;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.contact.UCMContactsFragment;
import com.cynonex.wave.ucm.ui.contact.callline.CallLineFragmentContact;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.ui.adapter.InviteContactSearchAdapter;
import com.cynonex.wave.ucm.view.AddressText;
import com.cynonex.wave.ucm.view.DtmfNumpad;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Log;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Besides its own UI work, the class serves as scroll listener, contact-change listener, keyboard
 * listener and search-result callback, so all of these events arrive on this one object.
 */
public class TransferFragment extends AbstractLazyFragment implements View.OnClickListener,
        ListViewScrollChangeLister.OnTouchScrollListener,
        OnPhoneContactChangedListener, ICompanyContactRefresh,
        OnPersonalContactsChangeListener, KeyboardStatusDetector.KeyboardVisibilityListener,
        SearchTask.OnResultCallback {

    private static final String TAG = "TransferFragment";
    /**
     * Inflated once in onCreate and returned unchanged by every onCreateView call.
     */
    private View mView;
    private Activity mContext;

    private UCMActionBar mActionBar;
    private RecyclerView mSearchRecyclerView;
    private TextView mEmptyView;
    private View mTransferBtnLayout;
    private View mDeleteLayout;
    private ImageView mKeyBoardBtn;

    private DtmfNumpad mNumPad;
    private AddressText mAddress;
    /**
     * Null until setIntent finds a line; onClick passes it to canSipInfo, which reads its ICE
     * flag.
     */
    private LineObj mTransferLine;
    /**
     * Trimmed address text, rewritten on every text change; setupNoData only shows the empty view
     * when it is non-empty.
     */
    private String mSearchString = "";
    private FrameLayout mCallLineContainer;

    private SearchComponent mSearchComponent;
    private InviteContactSearchAdapter<Object> mSearchAdapter;

    private LinearLayout mKeyboardLayout;
    private Space mContactButtonBottomSpace;

    private KeyboardStatusDetector mKeyboardDetector;
    /**
     * Both keyboard values come from the detector callbacks and are read only by
     * changeAddressLayout.
     */
    private int mKeyboardHeight;
    private boolean mKeyboardVisible;

    /**
     * Looks up the line from the "transferline" extra, which defaults to -1 when absent. If no
     * line is found or the line is inactive, the host activity is closed, but only when the
     * fragment is attached; otherwise mTransferLine may simply stay null.
     */
    public void setIntent(Intent intent) {
        int lineId = intent.getIntExtra("transferline", -1);
        mTransferLine = LineStatusBase.instance().getLineObj(lineId);
        if (getActivity() != null && (mTransferLine == null || !mTransferLine.isActive())) {
            getActivity().finish();
        }
    }

    public LineObj getTransferLine() {
        return mTransferLine;
    }

    /**
     * Collapses the numpad once the user scrolls content that is actually showing: either a
     * visible list with at least one item, or the visible call-line area. It does nothing when the
     * numpad is already collapsed.
     */
    public void onListScroll() {
        boolean isShowSearchList = mSearchRecyclerView.getVisibility() == View.VISIBLE
                && mSearchAdapter.getItemCount() > 0;
        boolean isShowCalLines = mCallLineContainer.getVisibility() == View.VISIBLE;
        if (isKeyboardShow() && (isShowSearchList || isShowCalLines)) {
            hideKeypad();
        }

    }

    /**
     * The null check guards calls made before onCreate has found the views. The toggle button and
     * the bottom space swap roles with showKeypad, and the soft keyboard is hidden as well.
     */
    private void hideKeypad() {
        if (mKeyboardLayout == null) {
            return;
        }
        UCMLog.d(TAG, "hideKeypad");
        mKeyBoardBtn.setVisibility(View.VISIBLE);
        mContactButtonBottomSpace.setVisibility(View.GONE);
        AnimatorUtil.hideAnimator(mKeyboardLayout);
        Common.hideSoft(mContext);
    }

    /**
     * After showing the numpad, the address regains focus so that digits and the cursor land in
     * it.
     */
    public void doKeyPadClick() {
        if (mKeyboardLayout == null) {
            return;
        }
        if (isKeyboardShow()) {
            hideKeypad();
        } else {
            showKeypad();
            mAddress.requestFocus();
        }
    }

    private void showKeypad() {
        if (mKeyboardLayout == null) {
            return;
        }
        // Shifts the layout down by its own height before making it visible, so the show animation
        // starts from that offset.
        mKeyboardLayout.setTranslationY(mKeyboardLayout.getHeight());
        mKeyboardLayout.setVisibility(View.VISIBLE);
        mContactButtonBottomSpace.setVisibility(View.VISIBLE);
        mKeyBoardBtn.setVisibility(View.GONE);
        AnimatorUtil.showAnimator(mKeyboardLayout);
    }

    /**
     * Refers to the numpad layout, not the soft keyboard; a missing layout counts as shown, and in
     * that case show and hide both return early anyway.
     */
    public boolean isKeyboardShow() {
        return mKeyboardLayout == null
                || mKeyboardLayout.getVisibility() == View.VISIBLE;
    }

    @Override public void onScrollChange(boolean isScroll) {
        onListScroll();
    }

    /**
     * The container and saved state are ignored because the view already exists.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mView;
    }

    /**
     * The views must be looked up before initLocalContactSearch, which attaches listeners to
     * mAddress and mSearchRecyclerView. The registrations made at the end are undone in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate " + this);
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Inflated without a parent, since no container is available inside onCreate.
        View view = LayoutInflater.from(mContext).inflate(R.layout.transfer_fragment, null);
        setSpace(view);
        mView = view;
        mSearchComponent = new SearchComponent(getContext()).setOnResultCallback(this);
        mActionBar = view.findViewById(R.id.simple_option);
        mActionBar.setLeftOption(R.mipmap.icon_back_black, v -> getActivity().finish());
        mContactButtonBottomSpace = view.findViewById(R.id.contact_button_bottom_space);
        // Hides the soft keyboard and opens the contacts screen, but only when hosted by
        // TransferActivity.
        view.findViewById(R.id.contact_button).setOnClickListener(v -> {
            Utils.hideSoft(mContext);
            if (mContext instanceof TransferActivity) {
                UCMContactsFragment.showAtActivity(((TransferActivity) mContext));
            }
        });
        mKeyboardLayout = view.findViewById(R.id.keyboardLayout);
        mKeyBoardBtn = view.findViewById(R.id.transfer_fragment_bt_keyboard);
        mKeyBoardBtn.setOnClickListener(v -> doKeyPadClick());
        mActionBar.setBrightTheme();
        mActionBar.setTitle(R.string.transfer_to);
        mActionBar.setDividerVisible(true);
        mAddress = view.findViewById(R.id.Adress);
        // Focus starts in the address field so that typing or numpad presses go there straight
        // away.
        mAddress.requestFocus();
        mAddress.setCursorVisible(true);
        mDeleteLayout = view.findViewById(R.id.transfer_delete_layout);
        // A short press removes one character or the selection; a long press clears everything
        // before the cursor.
        mDeleteLayout.setOnClickListener(v -> doDelete(false));
        mDeleteLayout.setOnLongClickListener(v -> {
            doDelete(true);
            return true;
        });
        mNumPad = view.findViewById(R.id.numpad);
        mTransferBtnLayout = view.findViewById(R.id.transfer_btn_layout);
        // Dial tone follows the saved preference and is read again in onResume.
        mNumPad.setPlayTone(SharePreferenceUtil.isDialTone(mContext));
        mNumPad.setAddressWidget(mAddress);
        View blind = view.findViewById(R.id.transfer_blind);
        View attende = view.findViewById(R.id.transfer_attended);
        blind.setOnClickListener(this);
        attende.setOnClickListener(this);
        mEmptyView = view.findViewById(R.id.empty);
        mSearchRecyclerView = view.findViewById(R.id.list);
        // The empty view stays blank until a search returns nothing and setupNoData fills it.
        mEmptyView.setText("");
        mEmptyView.setCompoundDrawablesRelative(null, null, null, null);
        mCallLineContainer = view.findViewById(R.id.call_line_container);
        CallLineFragmentContact.showCallLine(this);
        initLocalContactSearch();
        registerReceiver();
        ManageListener.instance().addCompanyContactRefresh(this);
        ContactComponent.newInstance().registerPhoneContactChangedListener(this);
        ContactComponent.newInstance().registerOnPersonalContactsChangedListener(this);
    }

    /**
     * Adds the fragment to call_line_container only if it is not already added, then shows it,
     * optionally pushing the step onto the back stack. commitAllowingStateLoss plus
     * executePendingTransactions applies it at once even after state is saved. Any
     * IllegalStateException is logged and reported as false.
     */
    public boolean startFragment(Fragment from, boolean isPush) {
        try {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (isPush) {
                ft.addToBackStack(null);
            }
            if (!from.isAdded()) {
                ft.add(R.id.call_line_container, from, "");
            }
            ft.show(from);

            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "startFragment IllegalStateException : " + e);
            return false;
        }
    }

    /**
     * Empty text hides the delete button and brings back the call lines; any text shows the search
     * list instead.
     */
    private void changeInput(boolean isEmpty) {
        mDeleteLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        showSearchList(!isEmpty);
    }

    /**
     * A real selection is always removed on its own, whatever the value of max. With no selection
     * the cursor position is used, or the text end if there is none. For "12|34", a short press
     * gives "134" and a long press gives "34", because only the text before the cursor is removed.
     */
    private void doDelete(boolean max) {
        UCMLog.d(TAG, "doDelete +++++");
        if (mAddress.getText().length() > 0) {
            int selectionStart = mAddress.getSelectionStart();
            int selectionEnd = mAddress.getSelectionEnd();
            if (selectionEnd > selectionStart && selectionStart != -1) {
                mAddress.getEditableText().delete(selectionStart, selectionEnd);
            } else {
                if (selectionStart == -1) {
                    selectionStart = mAddress.getEditableText().length();
                }
                if (selectionStart > 0) {
                    // Set before the edit, just as transferToNumber sets it before replacing the
                    // text.
                    mDisableDialPlanCheck = true;
                    int start = max ? 0 : selectionStart - 1;
                    mAddress.getEditableText().delete(start, selectionStart);
                }
            }
        }
    }

    /**
     * The detector is created only if a pause has not left one registered. Visibility is reset to
     * false so the numpad and transfer buttons are shown until the detector reports otherwise.
     */
    @Override public void onFragmentResume() {
        super.onFragmentResume();
        ContactComponent.newInstance().loadAllLDAPContact(mContext);
        if (mKeyboardDetector == null) {
            mKeyboardDetector = new KeyboardStatusDetector().registerActivity(mContext).setListener(this);
        }
        mKeyboardVisible = false;
        changeAddressLayout();
    }

    /**
     * The detector is dropped here so the next resume registers a fresh one.
     */
    @Override public void onFragmentPause() {
        super.onFragmentPause();
        if (mKeyboardDetector != null) {
            mKeyboardDetector.unregister();
            mKeyboardDetector = null;
        }
        Utils.hideSoft(mContext);
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions. If the fragment is not
     * attached, nothing is registered.
     */
    private void registerReceiver() {
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cynonex.wave.sdk.action.account.changed");
            filter.addAction("com.cynonex.wave.sdk.action.network.change");
            ContextCompat.registerReceiver(getActivity(), mReceiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Uses the same getActivity guard as registerReceiver.
     */
    private void unregisterReceiver() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    /**
     * Raised just before doDelete or a dial-plan replacement edits the address text.
     */
    boolean mDisableDialPlanCheck = false;

    private void initLocalContactSearch() {
        mAddress.addTextChangedListener(new TextWatcher() {
            // Trimmed text from before each edit; if the trimmed text is unchanged, for example
            // "123" becoming "123 ", no new search is started.
            private String beforeString = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeString = s.toString().trim();
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                mSearchString = s.toString().trim();
                boolean isEmpty = TextUtils.isEmpty(mSearchString);
                // Runs before the equality check so that visibility is updated on every edit, even
                // one that triggers no search.
                changeInput(isEmpty);
                L.i(TAG, "onTextChanged key " + mSearchString);
                if (mSearchString.equals(beforeString)) {
                    return;
                }
                // Clearing the field cancels any search still in flight so that late results
                // cannot refill the list.
                if (isEmpty) {
                    mSearchComponent.cancel();
                    mSearchAdapter.notifyEmptyData();
                } else {
                    if (mSearchAdapter != null)
                        mSearchAdapter.setKeyword(mSearchString);
                    startSearch(mSearchString, true);
                }
            }
        });

        // Touch scrolling reaches onScrollChange and then onListScroll.
        mSearchRecyclerView.setOnTouchListener(new ListViewScrollChangeLister(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSearchRecyclerView.setLayoutManager(layoutManager);
        mSearchAdapter = new InviteContactSearchAdapter<>(getContext(), new ArrayList<>());
        // Only the position is used; the adapter's boolean is ignored and true is always passed.
        mSearchAdapter.setOnChoiceItemClickListener((position, is) -> toEnterpriseContactDetail(position, true));
        // Configured as a single-choice search list with no tabs and no forwarding.
        mSearchAdapter.setForward(false);
        mSearchAdapter.setMultiChoice(false);
        mSearchAdapter.setSearchMode(true);
        mSearchAdapter.setHasTab(false);
        mSearchAdapter.setAll(false);
        mSearchRecyclerView.setAdapter(mSearchAdapter);
    }

    /**
     * Reads the raw address text, not mSearchString.
     */
    private void startSearchWithoutDelay() {
        final String text = mAddress.getText().toString();
        startSearch(text, false);
    }

    /**
     * A false isWaiting cancels a pending search and then starts a new one, so the
     * contact-change callbacks run the current query again.
     */
    private void startSearch(final String text, boolean isWaiting) {
        // Empty text returns before the cancel below, so a contact refresh with an empty field
        // leaves the earlier state untouched.
        if (TextUtils.isEmpty(text)) return;
        if (isWaiting) {
            // Searches every source the rule offers: UCM and LDAP accounts, phone and personal
            // contacts, multiple numbers, and T9 matching.
            mSearchComponent.search(text, SearchRule.newBuilder()
                    .searchUCMAccount(true)
                    .searchLdapAccount(true)
                    .searchPhoneContact(true)
                    .searchPersonalContact(true)
                    .searchMultiNumbers(true)
                    .searchT9Rule(true)
                    .build());
        } else {
            mSearchComponent.cancel();
            startSearch(text, true);
        }
    }

    /**
     * The list and the call-line container are mutually exclusive. The empty view is always hidden
     * here and is reshown only by setupNoData.
     */
    private void showSearchList(boolean isTrue) {
        mEmptyView.setVisibility(View.GONE);
        if (isTrue) {
            mSearchRecyclerView.setVisibility(View.VISIBLE);
            mCallLineContainer.setVisibility(View.GONE);
        } else {
            mSearchRecyclerView.setVisibility(View.GONE);
            mCallLineContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both buttons go through the same precheck; true selects a blind transfer and false an
     * attended one.
     */
    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.transfer_blind) {
            if (canSipInfo(mTransferLine)) {
                transferToNumber(true);
            }
        } else if (id == R.id.transfer_attended) {
            if (canSipInfo(mTransferLine)) {
                transferToNumber(false);
            }
        }
    }

    /**
     * Network availability is checked first, then whether the line's ICE restart succeeded; each
     * failure shows its own toast and returns false.
     */
    private boolean canSipInfo(LineObj line) {
        if (!NetWorkStatusHelper.isNetAvailable(getContext())) {
            UCMLog.d(TAG, "No network!");
            showToast(R.string.tip_network_error);
            return false;
        }
        if (!line.mIsRestartICESuccess) {
            UCMLog.d(TAG, "No isRestartICESuccess!");
            showToast(R.string.operated_fail);
            return false;
        }
        return true;
    }

    /**
     * Only acts when hosted by TransferActivity. When the dial plan blocks the number, the method
     * returns with no toast.
     */
    private void transferToNumber(boolean isBlind) {
        if (mContext instanceof TransferActivity) {
            String dialString = mAddress.getText().toString();
            String replacedNumber = dialString;
            boolean inDialPlan = false;
            if (SharePreferenceUtil.getDialPlanEnabled(mContext)) {

                DialPlanResult dialPlanResult = DialPlanUtils.canDialOut(mContext, dialString);
                if (!dialPlanResult.isAllowDialOut()) {
                    return;
                }
                // A replacement that differs from the typed text is written back into the field
                // with the cursor at the end, which in turn triggers the text watcher and a new
                // search.
                if (!TextUtils.isEmpty(dialPlanResult.getDtmfReplaced()) && !dialPlanResult.getDtmfReplaced().equals(
                        dialString)) {
                    mDisableDialPlanCheck = true;
                    mAddress.setText(dialPlanResult.getDtmfReplaced());
                    mAddress.setSelection(mAddress.getText().length());
                    UCMLog.d(TAG, "--------DialPlan replace-string-->>" + dialPlanResult.getDtmfReplaced());
                }
                inDialPlan = dialPlanResult.isReplaced();
                // Read back from the field, so it holds either the replaced string or the original
                // text.
                replacedNumber = mAddress.getText().toString();
            }
            // Dial-plan output is used exactly as produced; other input has special characters
            // replaced first. For example, with the dial plan off, "123" stays as replacedNumber
            // and dialString becomes replaceSpecialCharacters("123").
            dialString = inDialPlan ? replacedNumber
                    : DialerNumberUtils.replaceSpecialCharacters(replacedNumber);
            if (DialerNumberUtils.notAllowedCall(dialString)) {
                Utils.showToast(getContext(), R.string.number_format_error);
                return;
            }
            ((TransferActivity) mContext).transferToNumber(dialString, replacedNumber, isBlind);
        }
    }

    /**
     * Uses the app's own Toast wrapper with the platform's short duration.
     */
    private void showToast(int resId) {
        Toast.makeText(mContext, resId, android.widget.Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        if (mNumPad != null) {
            // Re-read on every resume so that a changed dial-tone setting takes effect.
            mNumPad.setPlayTone(SharePreferenceUtil.isDialTone(mContext));
        }
        ContactComponent.newInstance().loadAllLDAPContact(mContext);
    }

    /**
     * Undoes the receiver and listener registrations from onCreate, plus any detector still
     * registered.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        unregisterReceiver();
        ManageListener.instance().removeCompanyContactRefresh(this);
        ContactComponent.newInstance().unregisterPhoneContactChangedListener(this);
        ContactComponent.newInstance().unregisterOnPersonalContactsChangedListener(this);
        if (mKeyboardDetector != null) {
            mKeyboardDetector.unregister();
            mKeyboardDetector = null;
        }
        super.onDestroy();
    }

    /**
     * Both onStop and onPause hide the soft keyboard when the fragment leaves the screen.
     */
    @Override public void onStop() {
        super.onStop();
        Common.hideSoft(mContext);
    }

    @Override public void onPause() {
        super.onPause();
        Common.hideSoft(mContext);
    }

    /**
     * Only the account-changed action triggers work: when its "account_id" matches the default
     * account, the visible rows are rebound.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cynonex.wave.sdk.action.account.changed".equals(action)) {
                int statusId = intent.getIntExtra("account_id", -1);
                int accountId = AccountManager.instance().
                        getDefaultAccountID(getActivity(), -1);
                // A missing extra gives -1, which is ignored even if the default lookup also falls
                // back to -1.
                if (statusId != -1 && statusId == accountId) {
                    LinearLayoutManager lm = ((LinearLayoutManager) mSearchRecyclerView.getLayoutManager());
                    if (lm != null) {
                        // The pair is passed as start position and item count; the
                        // "notify_status_changed" payload asks for a partial rebind instead of a
                        // full redraw.
                        int[] range = ViewUtil.calculateNotifyRange(mSearchRecyclerView);
                        mSearchAdapter.notifyItemRangeChanged(range[0], range[1], "notify_status_changed");
                    }
                }
            } else if ("com.cynonex.wave.sdk.action.network.change".equals(action)) {
            }
        }

    };

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "hidden:" + hidden);
    }

    /**
     * getString needs an attached fragment, hence the isAdded guard. The "no results" icon and
     * text are set every time, but the view is only shown while there is a search string.
     */
    private void setupNoData() {
        if (!isAdded()) {
            Log.i(TAG, "setupNoData the fragment not attach activity !!!");
            return;
        }

        int iconId = R.mipmap.img_no_search_results;
        String text = getString(R.string.no_search_contact_results);

        mEmptyView.setVisibility(TextUtils.isEmpty(mSearchString)
                ? View.GONE : View.VISIBLE);

        mEmptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconId, 0, 0);
        mEmptyView.setText(text);
    }

    private void toEnterpriseContactDetail(int position, boolean is_toEnterprise) {
        Log.i(TAG, "toEnterpriseContactDetail position: " + position + "//" + is_toEnterprise);
        // 点击通讯录联系人时，收回面板
        if (isKeyboardShow()) {
            hideKeypad();
        }

        // Account items and phone-contact items both end in askTransferType; any other type is
        // only logged.
        Object item = mSearchAdapter.getItem(position);
        if (item instanceof UCMContactAccount) {
            askTransferType((UCMContactAccount) item);
        } else if (item instanceof UCMContactInfo) {
            askTransferType(((UCMContactInfo) item));
        } else {
            UCMLog.e(TAG, "toEnterpriseContactDetail: unknown type: "
                    + item.getClass());
        }
    }

    /**
     * The number comes from the contact's single phone number and the name from ContactHelper.
     */
    public void askTransferType(UCMContactInfo phoneContact) {
        String number = phoneContact.getPhoneNumber();
        String name = ContactHelper.contactsName(phoneContact);
        askTransferType(number, name);
    }

    /**
     * The number is chosen by ContactHelper.getNumByType and the full name is built with the
     * activity context.
     */
    public void askTransferType(UCMContactAccount account) {
        askTransferType(ContactHelper.getNumByType(account), ContactHelper.fullName(mContext, account));
    }

    /**
     * The dialog title falls back to the number when the name is empty; nothing is shown if the
     * fragment is detached.
     */
    public void askTransferType(String number, String name) {
        TransferSelectionDialog dialog = TransferSelectionDialog.newInstance(
                TextUtils.isEmpty(name) ? number : name, number);
        Activity context = getActivity();
        if (context != null) {
            dialog.show(context.getFragmentManager(), "TransferFragment");
        }
    }

    /**
     * Each contact-source change, like onComplete below, reruns the current query through a
     * cancel-then-search.
     */
    @Override
    public void onPhoneContactChanged(List<UCMContactInfo> phoneContacts) {
        startSearchWithoutDelay();
    }

    @Override
    public void onPersonalContactsChanged(List<UCMContactAccount> account) {
        startSearchWithoutDelay();
    }

    @Override
    public void onComplete() {
        startSearchWithoutDelay();
    }

    /**
     * The status list itself is not read; only the visible rows are rebound so they pick up the
     * new presence.
     */
    @Override
    public void onAccountStatusRefresh(List<ExtensionStatusList.ContactStatusList> statuses) {
        int[] range = ViewUtil.calculateNotifyRange(mSearchRecyclerView);
        L.d(TAG, "firstPosition: %d, count: %d", range[0], range[1]);
        mSearchAdapter.notifyItemRangeChanged(range[0], range[1], "notify_status_changed");
    }

    @Override
    public void onPrepare() {
    }

    /**
     * The adapter receives accounts and contacts, empty lists for its two middle categories, and
     * the match ranges.
     */
    @Override
    public void onResult(Result result) {
        mSearchAdapter.notifyDataSetChanged(
                result.getSearchAccounts(),
                Collections.emptyList(),
                Collections.emptyList(),
                result.getSearchContacts(),
                result.getSearchMatchRange());

        // A result with no items brings up the "no results" view; otherwise the empty view is
        // hidden.
        if (mSearchAdapter.getItemCount() <= 0) {
            setupNoData();
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailed(int errorCode, String errorReason) {

    }

    /**
     * Reports the soft keyboard, not the numpad; both values are stored before the layout is
     * recomputed.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean isVisible, int keyboardHeight) {
        mKeyboardVisible = isVisible;
        mKeyboardHeight = keyboardHeight;
        changeAddressLayout();
    }

    @Override
    public void onKeyboardHeightChanged(int keyboardHeight) {
        // The interface's default behaviour runs first, then the new height is applied.
        KeyboardStatusDetector.KeyboardVisibilityListener.super.onKeyboardHeightChanged(keyboardHeight);
        mKeyboardHeight = keyboardHeight;
        changeAddressLayout();
    }

    /**
     * Lifts the address field above the soft keyboard using a bottom margin, for example 800 while
     * an 800-pixel keyboard is visible and 0 once it is hidden. The numpad visibility is then
     * synced.
     */
    private void changeAddressLayout() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mAddress.getLayoutParams();

        if (mKeyboardVisible) {
            lp.bottomMargin = mKeyboardHeight;
        } else {
            lp.bottomMargin = 0;
        }

        mAddress.setLayoutParams(lp);
        hideNumKeyboard();
    }

    /**
     * While the soft keyboard is up, the numpad and transfer buttons are removed so they do not
     * compete with it for space.
     */
    private void hideNumKeyboard() {

        if (mKeyboardVisible) {
            mTransferBtnLayout.setVisibility(View.GONE);
            mNumPad.setVisibility(View.GONE);
        } else {
            mTransferBtnLayout.setVisibility(View.VISIBLE);
            mNumPad.setVisibility(View.VISIBLE);
        }

    }
}
