/*
 * Base fragment for contact list screens, holding the shared search bar, letter section bar,
 * empty-state views and navigation from a tapped contact. onCreate registers it for enterprise,
 * phone and personal contact changes and builds a SearchComponent that reports back through
 * onPrepareSearch and onResult; onDestroy unregisters the three listeners. A subclass calls
 * initView with its root view, which binds the views and then calls setupSearch. Search mode
 * starts when the search field gains focus and ends through the cancel button or
 * onChildBackPressed, with isSearchMode and ContactsCache updated on each switch. Navigation
 * differs by host activity: HomeActivity pushes fragments and hides its tab bar, TransferActivity
 * pushes transfer-variant fragments.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactChangedListener;
import com.cynonex.wave.ucm.contact.OnPersonalContactsChangeListener;
import com.cynonex.wave.ucm.contact.OnPhoneContactChangedListener;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wave.ucm.ui.chat.search.SearchComponent;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.task.search.SearchTask;
import com.cynonex.wave.ucm.ui.chat.ui.LettersSelectionBar;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.department.UCMLdapAccountFragment;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.contact.favorite.ContactFavoriteFragment;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactFavFragment;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactPersonalFragment;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactPhoneFragment;
import com.cynonex.wave.ucm.ui.phone.TransferActivity;
import com.cynonex.wave.ucm.ui.view.ContactsRecyclerView;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Log;
import com.garnelio.common.NetWorkStatusHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contact-change, search and connection callbacks are empty or only log here, so each concrete
 * list overrides the ones it needs.
 */
public abstract class AbstractContactsFragment extends AbstractLazyFragment implements SipIMConnectManager.ISipIMStatusCallBack, OnEnterpriseContactChangedListener, OnPhoneContactChangedListener,
        OnPersonalContactsChangeListener, SearchTask.OnResultCallback, SearchTask.OnPrepareCallback {

    public static final String TAG = "AbstractContactsFragment";

    protected ContactsRecyclerView mRecyclerView;
    protected LettersSelectionBar mSectionBar;
    protected View mProgressBarLayout;
    protected View mNoDataLayout;
    protected TextView mNoDataTv;
    protected TextView mRequestPermissionTv;
    protected ImageButton mAddBtn;

    protected View mSelectAllView;
    protected TextView mSelectAllTv;

    protected ClearEditText mSearchView;
    protected View mSearchLayout;
    protected View mSearchMark;
    protected View mSearchProgressBarLayout;
    protected RecyclerView mSearchRecyclerView;
    protected TextView mSearchCountTv;
    protected TextView mSearchEmptyTv;
    protected View mSearchDividerLine;
    protected TextView mSearchCancelBtn;

    /**
     * Set only through changeSearchMode and onChildBackPressed; onChildBackPressed reads it to
     * decide whether a back press closes search.
     */
    protected boolean isSearchMode;

    /**
     * Header currently shown on the section bar; firstSection fills it only while it is null or
     * empty, from the keys of mSectionIndexMap below.
     */
    protected String mCurrentSection;
    /*section - index*/
    protected Map<String, Integer> mSectionIndexMap = new HashMap<>();

    /**
     * Built in onCreate with this fragment as both prepare and result callback.
     */
    protected SearchComponent mSearchComponent;
    /**
     * Last trimmed search text; searchNoData shows the empty tip only when it is non-empty.
     */
    protected String mKeyword;


    /**
     * Values for the type argument of noContactsData, which chooses the empty-state image and text
     * from them.
     */
    public static final int NO_PERSONAL_CONTACTS = 3;
    public static final int NO_CONTACTS = 2;
    public static final int NO_PHONE_CONTACTS = 1;
    public static final int NO_PHONE_ACCESS_PERMISSION = 0;

    @Override
    public void callBack(boolean[] result) {
        L.d_debug(TAG, "the sip connect state or the im connect state changed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d_debug(TAG, "onCreate ");
        // Each registration is undone in onDestroy, so the shared ContactComponent stops calling
        // this fragment once it is destroyed.
        ContactComponent.newInstance().registerEnterpriseContactChangedListener(this);
        ContactComponent.newInstance().registerPhoneContactChangedListener(this);
        ContactComponent.newInstance().registerOnPersonalContactsChangedListener(this);

        // onPrepareSearch shows the search progress and onResult hides it, so these two callbacks
        // bracket each search.
        mSearchComponent = new SearchComponent(getActivity())
                .setOnPrepareCallback(this)
                .setOnResultCallback(this);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.d_debug(TAG, "onHiddenChanged hidden: %b", hidden);
        if (mSearchView != null) {
            L.d_debug(TAG, "search focus: %b", mSearchView.hasFocus());
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        UCMLog.i(TAG, "onFragmentPause: ");
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        UCMLog.i(TAG, "onFragmentResume: ");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d_debug(TAG, "onDestroy ");
        ContactComponent.newInstance().unregisterEnterpriseContactChangedListener(this);
        ContactComponent.newInstance().unregisterPhoneContactChangedListener(this);
        ContactComponent.newInstance().unregisterOnPersonalContactsChangedListener(this);
    }

    /**
     * Must run before any search or empty-state method, since those dereference the views bound
     * here without null checks; the layout must contain every id looked up here, and setupSearch
     * is called last because it needs mSearchView and mSearchCancelBtn.
     */
    protected void initView(View v) {
        mRecyclerView = v.findViewById(R.id.recyclerView);
        mSectionBar = v.findViewById(R.id.sectionBar);
        mNoDataTv = v.findViewById(R.id.data_empty);
        mNoDataLayout = v.findViewById(R.id.data_empty_layout);
        mRequestPermissionTv = v.findViewById(R.id.tv_authorization);
        mProgressBarLayout = v.findViewById(R.id.progressBarLayout);
        mAddBtn = v.findViewById(R.id.btn_add);

        mSelectAllView = v.findViewById(R.id.layout_select_all);
        mSelectAllTv = v.findViewById(R.id.tv_select_all);

        mSearchCancelBtn = v.findViewById(R.id.btn_search_cancel);
        mSearchView = v.findViewById(R.id.search_edit);
        mSearchLayout = v.findViewById(R.id.searchLayout);
        mSearchMark = v.findViewById(R.id.search_view_mark);
        mSearchCountTv = v.findViewById(R.id.tv_search_count);
        mSearchDividerLine = v.findViewById(R.id.search_line);
        mSearchEmptyTv = v.findViewById(R.id.search_empty);
        mSearchRecyclerView = v.findViewById(R.id.searchRecyclerView);
        mSearchProgressBarLayout = v.findViewById(R.id.searchProgressBarLayout);

        // A touched letter forwards its index to fastFindSection, which does nothing unless a
        // subclass overrides it.
        mSectionBar.setOnTouchingLetterChangedListener(new LettersSelectionBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(int index, float rowNumber, float yPos) {
                fastFindSection(index);
            }

            @Override
            public void onTouchingLetterEnd() {

            }
        });

        mSearchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging or flinging the search results hides the soft keyboard so it does not
                // cover the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Common.hiddenInputSoft(mSearchView.getContext(), mSearchView);
                }
            }
        });

        // Scrolling the main list up hides the search field and scrolling down shows it again.
        mRecyclerView.setOnRecyclerViewScrollListener(new ContactsRecyclerView.OnRecyclerViewScrollListener() {
            @Override
            public void onRecyclerViewScrollUp() {
                hiddenSearchBar();
            }

            @Override
            public void onRecyclerViewScrollDown() {
                showSearchBar();
            }
        });
        setupSearch();
    }

    /**
     * Does nothing before initView has bound mSearchView, and only changes visibility when the
     * field is currently visible.
     */
    private void hiddenSearchBar() {
        if (mSearchView == null) return;
        if (mSearchView.getVisibility() == View.VISIBLE) {
            mSearchView.setVisibility(View.GONE);
        }
    }

    private void showSearchBar(){
        if (mSearchView == null) return;
        if (mSearchView.getVisibility() != View.VISIBLE) {
            mSearchView.setVisibility(View.VISIBLE);
        }
    }

    protected void setupSearch() {

        // Returning true for the Enter key consumes every Enter key event, so the edit field's own
        // Enter handling never runs.
        mSearchView.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_ENTER);

        mSearchView.setOnSearchListener(new ClearEditText.OnSearchListenerImpl() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                L.d_debug(TAG, "onFocusChange: %b", hasFocus);
                // Losing focus never leaves search mode; that happens only through the cancel
                // button or onChildBackPressed.
                if (!hasFocus && mContext instanceof TransferActivity) return;
                if (hasFocus) {
                    ContactsCache.newCache().searchModeChange(true);
                    changeSearchMode(true);
                }
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                super.onAfterTextChanged(s);
                // Text is trimmed first, so "  ab " searches "ab" and text of spaces only gives an
                // empty keyword and a dimmed mask.
                search(s.toString().trim());
            }
        });

        // The cancel button leaves search mode without checking which fragment is on top, unlike
        // onChildBackPressed.
        mSearchCancelBtn.setOnClickListener(view -> {
            ContactsCache.newCache().searchModeChange(false);
            changeSearchMode(false);
        });
    }

    /**
     * Returns false when the topmost fragment in the activity's fragment manager is a
     * UCMContactDetailFragment, so a back press then belongs to that detail page rather than to
     * search; with no fragments it returns true.
     */
    protected boolean cancelSearchMode() {
        List<Fragment> fragments = getActivity().getFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            return !(fragments.get(fragments.size() - 1) instanceof UCMContactDetailFragment);
        }
        return true;
    }

    /**
     * Returns true when the back press was used to leave search mode, and false to let the caller
     * handle it.
     */
    public boolean onChildBackPressed() {
        UCMLog.d(TAG, "onChildBackPressed isSearchMode: " + isSearchMode);
        if (isSearchMode && cancelSearchMode()) {
            mSearchView.setText("");
            mSearchView.clearFocus();
            isSearchMode = false;
            changeSearchMode(false);
            ContactsCache.newCache().searchModeChange(false);
            return true;
        }
        return false;
    }

    /**
     * When leaving search, focus moves to mRootView and the text is cleared, which fires
     * onAfterTextChanged and so search("") resets the mask; the keyboard is then hidden.
     */
    protected void changeSearchMode(boolean search) {
        L.trace();
        isSearchMode = search;
        mSearchMark.setVisibility(search ? View.VISIBLE : View.GONE);
        mSearchCancelBtn.setVisibility(search ? View.VISIBLE : View.GONE);
        mSearchLayout.setVisibility(search ? View.VISIBLE : View.GONE);
        mSearchRecyclerView.setVisibility(search ? View.VISIBLE : View.GONE);
        if (!search) {
            mSearchView.clearFocus();
            mRootView.requestFocus();
            mSearchView.setText("");
            Common.hiddenInputSoft(mContext, mSearchView);
        }
    }

    /**
     * visible is true when a keyword exists: the mask turns opaque white over the list; otherwise
     * it is black at 0.4 alpha and the count, divider and empty tip are hidden and the count text
     * is cleared.
     */
    protected void changeSearchMask(boolean visible) {
        mSearchMark.setAlpha(visible ? 1.0f : 0.4f);
        mSearchMark.setBackgroundColor(ActivityCompat.getColor(mContext, visible ? R.color.white : R.color.black));

        if (!visible) {
            mSearchDividerLine.setVisibility(View.GONE);
            mSearchCountTv.setVisibility(View.GONE);
            mSearchCountTv.setText("");
            mSearchEmptyTv.setVisibility(View.GONE);
        }
    }

    /**
     * A count of 0 hides the count and divider; the text is set only while attached, because
     * getString needs the activity.
     */
    protected void changeSearchCount(int count) {
        mSearchCountTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mSearchDividerLine.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        if (isAdded()) {
            mSearchCountTv.setText(String.format(getString(R.string.contact_search_count), "" + count));
        }
    }

    /**
     * Records the keyword and updates the mask only; running the search is left to subclasses that
     * override this.
     */
    protected void search(String keyword) {
        this.mKeyword = keyword;
        changeSearchMask(!TextUtils.isEmpty(keyword));
    }

    /**
     * With an empty keyword the empty tip is left as it is, so it never appears before anything is
     * typed.
     */
    protected void searchNoData(int count) {
        if (!TextUtils.isEmpty(mKeyword)) {
            mSearchEmptyTv.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns early when not attached, because getString and the drawable lookups need a live
     * context.
     */
    protected void noContactsData(int type, int size) {

        if (!isAdded()) {
            L.i(TAG, "setupNoData the fragment not attach activity !!!");
            return;
        }

        // Search progress is hidden in both branches, whether or not any contacts arrived.
        mSearchProgressBarLayout.setVisibility(View.GONE);
        // Any positive size shows the list, section bar and search field and hides the empty-state
        // views; type is ignored then.
        if (size > 0) {
            mSearchView.setVisibility(View.VISIBLE);
            mNoDataTv.setVisibility(View.GONE);
            mNoDataLayout.setVisibility(View.GONE);
            mSectionBar.setVisibility(View.VISIBLE);
        } else {
            L.d(TAG, "setupNoData: %d", type);
            mSearchView.setVisibility(View.GONE);
            mSectionBar.setVisibility(View.GONE);
            mNoDataTv.setVisibility(View.VISIBLE);
            mNoDataLayout.setVisibility(View.VISIBLE);

            Drawable drawable = null;
            // Example: type NO_CONTACTS with no network gives the registration-failed image, with
            // network the no-data image; a type outside the four constants leaves drawable null.
            if (type == NO_PHONE_ACCESS_PERMISSION) {
                drawable = ActivityCompat.getDrawable(mContext, R.mipmap.img_registration_failed);
            } else if (type == NO_CONTACTS) {
                boolean isSipAccountRegistered = NetWorkStatusHelper.isNetAvailable(mContext);
                drawable = ActivityCompat.getDrawable(mContext, isSipAccountRegistered ? R.mipmap.img_no_data_contacts : R.mipmap.img_registration_failed);
            } else if (type == NO_PHONE_CONTACTS || type == NO_PERSONAL_CONTACTS) {
                drawable = ActivityCompat.getDrawable(mContext, R.mipmap.img_no_data_contacts);
            }
            // Bounds are set from the intrinsic size because setCompoundDrawablesRelative draws
            // nothing without bounds; a null drawable keeps whatever top image was there before.
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                mNoDataTv.setCompoundDrawablesRelative(null, drawable, null, null);
            }

            String emptyTipText;
            if (type == NO_PHONE_ACCESS_PERMISSION) {
                emptyTipText = getString(R.string.no_access);
            } else if (type == NO_PERSONAL_CONTACTS) {
                emptyTipText = getString(R.string.no_personal_contacts);
            } else {
                // NO_PHONE_CONTACTS always shows no_contacts; NO_CONTACTS and any unknown type
                // show no_contacts with network and no_account_register without it.
                boolean isSipAccountRegister = type == NO_PHONE_CONTACTS || NetWorkStatusHelper.isNetAvailable(mContext);
                emptyTipText = getString(isSipAccountRegister ? R.string.no_contacts : R.string.no_account_register);
            }

            // The authorization prompt appears only for the missing-permission case and is hidden
            // for all others.
            mRequestPermissionTv.setVisibility(type == NO_PHONE_ACCESS_PERMISSION ? View.VISIBLE : View.GONE);
            mNoDataTv.setText(emptyTipText);
        }

    }

    /**
     * Dispatches on the account type string; the first matching type returns, and any other
     * account, including one with a null type, goes to toContactDetail.
     */
    protected void toEnterpriseContactDetail(UCMContactAccount account) {

        if ("account_meetings".equals(account.getAccount_type())) {
            toMeetings();
            return;
        }

        if ("account_favorites".equals(account.getAccount_type())) {
            toFavorites();
            return;
        }

        if ("account_depart".equals(account.getAccount_type())) {
            toDepartment(account);
            return;
        }

        if ("account_ldap".equals(account.getAccount_type())) {
            toLdapAccount();
            return;
        }

        if ("account_phone_contacts".equals(account.getAccount_type())) {
            toPhoneContacts();
            return;
        }

        if ("account_personal_contacts".equals(account.getAccount_type())) {
            toPersonalContacts();
            return;
        }

        toContactDetail(account);

    }

    /**
     * TransferActivity pushes the transfer-variant phone contacts fragment; any other host opens
     * PhoneContactsActivity.
     */
    protected void toPhoneContacts() {
        if (getActivity() instanceof TransferActivity) {
            InviteContactPhoneFragment fragment = InviteContactPhoneFragment.newInstanceInTransfer();
            ((TransferActivity) getActivity()).startFragment(fragment);
        } else {
            Intent intent = new Intent(getContext(), PhoneContactsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Under HomeActivity the tab bar is hidden before the fragment is pushed; a host that is
     * neither HomeActivity nor TransferActivity gets no navigation.
     */
    protected void toPersonalContacts() {

        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setTableBarVisibility(false);
            InviteContactPersonalFragment fragment = InviteContactPersonalFragment.newInstance();
            ((HomeActivity) getActivity()).startFragment(fragment, true);
        } else if (getActivity() instanceof TransferActivity) {
            InviteContactPersonalFragment fragment = InviteContactPersonalFragment.newInstanceInTransfer();
            ((TransferActivity) getActivity()).startFragment(fragment);
        }
    }

    /**
     * Same host split as toPersonalContacts, with the LDAP account fragment; a host of neither
     * type does nothing.
     */
    protected void toLdapAccount() {

        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setTableBarVisibility(false);
            UCMLdapAccountFragment fragment = UCMLdapAccountFragment.newInstance(true, false);
            ((HomeActivity) getActivity()).startFragment(fragment, true);
        } else if (getActivity() instanceof TransferActivity) {
            UCMLdapAccountFragment fragment = UCMLdapAccountFragment.newInstanceTransfer();
            ((TransferActivity) getActivity()).startFragment(fragment);
        }
    }

    /**
     * ContactController is cleared first, then its next step is fed the department that
     * ContactCache finds for the account's deptId.
     */
    protected void toDepartment(UCMContactAccount account) {
        ContactController.clear();
        ContactController.next(getActivity(), ContactCache.newCache().getDepartment(account.getDeptId()));
    }

    /**
     * TransferActivity gets the transfer-variant favorites fragment; any other host goes through
     * ContactFavoriteFragment.gotoFavoriteContact.
     */
    protected void toFavorites() {
        if (getActivity() instanceof TransferActivity) {
            ((TransferActivity) getActivity()).startFragment(InviteContactFavFragment.newInstanceInTransfer());
            return;
        }
        ContactFavoriteFragment.gotoFavoriteContact(getActivity());
    }

    /**
     * The host is cast to HomeActivity with no type check, so this works only under HomeActivity
     * and a ClassCastException is thrown under any other activity.
     */
    protected void toMeetings() {
        Log.i(TAG, "toMeetings");
        ((HomeActivity) getActivity()).setTableBarVisibility(false);
        UCMContactsMeetingsFragment contactsMeetingsFragment = new UCMContactsMeetingsFragment();
        Bundle bundle = new Bundle();
        contactsMeetingsFragment.setArguments(bundle);
        ((HomeActivity) getActivity()).startFragment(contactsMeetingsFragment, true);
    }

    /**
     * Accounts of type account_unknown are ignored; others clear ContactController and pass the
     * account to its next step.
     */
    protected void toContactDetail(UCMContactAccount account) {

        if ("account_unknown".equals(account.getAccount_type())) {
            return;
        }

        ContactController.clear();
        ContactController.next(getActivity(), account);
    }

    /**
     * Under HomeActivity the keyboard is hidden and a detail fragment is pushed with contactId,
     * isPhoneContact true and the contact itself; other hosts open ContactDetailActivity instead.
     */
    protected void toPhoneContactDetail(UCMContactInfo ucmContactInfo) {
        if (getActivity() instanceof HomeActivity) {
            Common.hideSoft(mContext);
            long contactId = ucmContactInfo.getContactId();
            UCMContactDetailFragment contactDetailFragment = new UCMContactDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("contactId", contactId);
            bundle.putBoolean("isPhoneContact", true);
            bundle.putParcelable("localContact", ucmContactInfo);
            contactDetailFragment.setArguments(bundle);
            ((HomeActivity) getActivity()).startFragment(contactDetailFragment, true);
            ((HomeActivity) getActivity()).setTableBarVisibility(false);
        } else {
            ContactDetailActivity.startContactDetail(getContext(), ucmContactInfo);
        }
    }

    /**
     * Picks the first key in the HashMap's iteration order, which is not sorted, so it need not be
     * the alphabetically first section; an empty map leaves the header unset.
     */
    protected void firstSection() {
        if (TextUtils.isEmpty(mCurrentSection)) {
            ArrayList<String> keys = new ArrayList<>(mSectionIndexMap.keySet());
            if (!keys.isEmpty()) {
                mCurrentSection = keys.get(0);
                mSectionBar.setCurrentSectionHeader(mCurrentSection);
            }
        }
    }


    /**
     * Empty defaults for contact-status and enterprise-list updates; subclasses override these to
     * refresh their lists.
     */
    @Override
    public void onContactStatusChanged(List<ExtensionStatusList.ContactStatusList> info) {

    }

    @Override
    public void onEnterpriseContactChanged(List<UCMContactAccount> list) {

    }

    @Override
    public void onPrepare() {

    }

    /**
     * Shows the search progress and hides any earlier empty tip while a search runs.
     */
    @Override
    public void onPrepareSearch() {
        mSearchProgressBarLayout.setVisibility(View.VISIBLE);
        mSearchEmptyTv.setVisibility(View.GONE);
    }

    /**
     * Hides only the progress; using the result and calling searchNoData or changeSearchCount is
     * left to overrides.
     */
    @Override
    public void onResult(Result result) {
        mSearchProgressBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFailed(int errorCode, String errorMessage) {

    }

    /**
     * Does nothing by default; subclasses scroll to the section at index.
     */
    protected void fastFindSection(int index) {}

    @Override
    public void onPhoneContactChanged(List<UCMContactInfo> list) {

    }

    @Override
    public void onPersonalContactsChanged(List<UCMContactAccount> list) {

    }
}
