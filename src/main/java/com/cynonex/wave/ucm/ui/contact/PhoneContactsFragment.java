/*
 * Lists the device's phone contacts with a letter index and a separate search list. In import mode
 * it lets the user check contacts, up to the remaining personal-contact capacity. The first time
 * the fragment becomes visible it checks the contacts permission and asks ContactComponent to
 * load, and the loaded list comes back through onPhoneContactChanged, which fills the main adapter
 * and the section map. Searches go through mSearchComponent and their results return in onResult.
 * Both adapters share mCheckedContactsList, and each change made to it here goes through
 * notifyCheckedList so the rows, the select-all checkbox and the listener stay in step.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.MessageExtra;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.permission.PermissionUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.LettersSelectionBar;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneContactsFragment extends AbstractContactsFragment {

    public static final String TAG = "PhoneContactsFragment";

    private UCMContactsListAdapter mContactsAdapter;
    private UCMSearchAdapter<UCMContactInfo> mSearchAdapter;
    /**
     * Read from the "isImport" argument in onViewCreated. It turns on multi-choice in both
     * adapters and shows the select-all row, and it makes a row tap toggle its check instead of
     * opening the contact's details.
     */
    private boolean isImportContacts;

    /**
     * Contacts checked for import, in the order they were checked. Both adapters are told about
     * this same list, and getSelectedContacts hands it out directly rather than as a copy.
     */
    private final List<UCMContactInfo> mCheckedContactsList = new ArrayList<>();

    private boolean isLoading;

    private OnCheckedChangedListener onCheckedChangedListener;

    public static PhoneContactsFragment newInstance() {
        return newInstance(false);
    }

    /**
     * The flag is stored in the arguments bundle under "isImport", so it is kept when the fragment
     * is re-created, and onViewCreated reads it back.
     */
    public static PhoneContactsFragment newInstance(boolean isImportPhoneContacts) {

        PhoneContactsFragment fragment = new PhoneContactsFragment();

        Bundle args = new Bundle();
        args.putBoolean("isImport", isImportPhoneContacts);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_ucm_contacts, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        Bundle args = getArguments();

        if (null != args) {
            isImportContacts = args.getBoolean("isImport", false);
        }

        L.d_debug(TAG, "isImportContacts: %b", isImportContacts);

        // Shown only in import mode here. notifyPhoneContactsChanged hides it again when the
        // loaded list turns out empty.
        mSelectAllView.setVisibility(isImportContacts ? View.VISIBLE : View.GONE);
        mSelectAllView.setOnClickListener(v -> changeSelectedAll());

        mContactsAdapter = new UCMContactsListAdapter(view.getContext());
        mContactsAdapter.isMultiChoice(isImportContacts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // With no item animator, the partial rebinds from notifyItemRangeChanged redraw rows in
        // place without the default change animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mContactsAdapter);

        mSearchAdapter = new UCMSearchAdapter<>(view.getContext());
        mSearchAdapter.setMultiChoice(isImportContacts);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(view.getContext());
        searchLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mSearchRecyclerView.setLayoutManager(searchLayoutManager);
        mSearchRecyclerView.setItemAnimator(null);
        mSearchRecyclerView.setAdapter(mSearchAdapter);

        // Both lists send taps to contactsDetail, so a tap toggles the same shared checked list
        // whichever list it came from.
        mContactsAdapter.setOnItemClickListener((v, position) -> {
            UCMContactInfo contact = mContactsAdapter.getItem(position);
            contactsDetail(contact);
        });

        mSearchAdapter.setOnItemClickListener((v, position) -> {
            UCMContactInfo contact = mSearchAdapter.getItem(position);
            contactsDetail(contact);
        });

        mRequestPermissionTv.setOnClickListener(v -> requestPhoneContactsPermission());

        mSearchView.setHint(getString(R.string.contact_search_phone));
    }

    /**
     * In import mode a tap toggles the contact in the checked list and refreshes the check state.
     * Otherwise it opens the contact's details. Membership is tested with contains, so it relies
     * on UCMContactInfo equality, and a null item does nothing.
     */
    private void contactsDetail(UCMContactInfo contact) {
        if (null != contact) {
            if (isImportContacts) {
                if (!mCheckedContactsList.contains(contact)) {
                    // Adding is refused with a toast once the cap is reached, but removal is
                    // always allowed, so a full selection can still be reduced.
                    if (isSelectableReachedMaxValue()) {
                        Toast.makeText(mContext,
                                getString(R.string.phone_contact_import_capacity_reached_max),
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        mCheckedContactsList.add(contact);
                    }
                } else {
                    mCheckedContactsList.remove(contact);
                }
                L.d(TAG, "onItemClick check contacts size: %d", mCheckedContactsList.size());

                notifyCheckedList();
            } else {
                toPhoneContactDetail(contact);
            }
        }
    }

    /**
     * Pushes the checked list to both adapters and rebinds only the range that ViewUtil computes
     * for each RecyclerView. The "notify_status_checked" payload lets the adapter rebind just the
     * check state, not whole rows.
     */
    private void notifyCheckedList() {
        int[] positions = ViewUtil.calculateNotifyRange(mRecyclerView);
        mContactsAdapter.notifyCheckedContacts(mCheckedContactsList);
        mContactsAdapter.notifyItemRangeChanged(positions[0], positions[1], "notify_status_checked");

        // The search list is refreshed only while search mode is active.
        if (isSearchMode) {
            int[] searchPositions = ViewUtil.calculateNotifyRange(mSearchRecyclerView);
            mSearchAdapter.notifyCheckedList(mCheckedContactsList);
            mSearchAdapter.notifyItemRangeChanged(searchPositions[0], searchPositions[1], "notify_status_checked");
        }

        notifyCheckedChanged();
    }

    /**
     * Remaining capacity is the configured personal maximum minus the personal contacts already
     * cached. For example, a maximum of 500 with 480 stored leaves 20, so this returns true once
     * 20 are checked. If the cache already holds the maximum or more, the remainder is zero or
     * negative and every add is refused.
     */
    private boolean isSelectableReachedMaxValue() {
        int maxValue = ChatHelper.getMaxPersonalValue(mContext);
        int personalCount = ContactCache.newCache().getPersonalContacts().size();
        // 计算剩余可选数量
        maxValue -= personalCount;

        return (mCheckedContactsList.size() >= maxValue);
    }

    @Override
    protected void fastFindSection(int position) {
        super.fastFindSection(position);
        String s = LettersSelectionBar.getLetterBychoose(position);
        // Letters with no contacts have no entry in the map, so tapping them does nothing. An
        // offset of 0 puts the section's first row at the top of the list.
        Integer pos = mSectionIndexMap.get(s);
        if (null != pos) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (null != layoutManager) {
                layoutManager.scrollToPositionWithOffset(pos, 0);
                mSectionBar.setCurrentSectionHeader(s);
            }
        }
    }

    @Override
    public void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        L.d(TAG, "onFragmentFirstVisible: ");
        checkReadContactsPermission();
        // Registration happens here and is paired with the unregister in onDestroyView.
        MessageBus.getDefault().register(this);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        L.d(TAG, "onFragmentResume: ");
        // Reloads when the list is still empty and the permission is now held, for example after
        // the user granted it in system settings from the prompt.
        if (mContactsAdapter.getItemCount() == 0 && hasReadContactsPermission()) {
            loadContacts();
        }
    }

    private boolean hasReadContactsPermission() {
        return ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        L.d(TAG, "onDestroy: ");
        MessageBus.getDefault().unregister(this);
    }

    private void checkReadContactsPermission() {
        L.d(TAG, "checkReadContactsPermission: ");
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_CONTACTS);
        // A true result means READ_CONTACTS is already held and contacts load at once. Otherwise
        // the outcome arrives later through the callback below.
        if (PermissionManage.instance().hasPermission(mContext,
                permissions, new PermissionManage.IPermissionResultCallback() {

                    @Override
                    public void onPermissionGrand(List<String> grantedPermissionList) {
                        L.d(TAG, "checkReadContactsPermission: is granted");
                        // Loads only when the adapter is empty, so a late grant does not reload a
                        // list that is already filled.
                        if (mContactsAdapter.getItemCount() <= 0) {
                            loadContacts();
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                        L.d(TAG, "onPermissionDenied: ");
                        // Denial leaves the screen by pressing back on the host activity. The null
                        // check covers a fragment that is no longer attached.
                        if (null != getActivity()) {
                            getActivity().onBackPressed();
                        }
                    }

                })) {
            if (mContactsAdapter.getItemCount() <= 0) {
                // 已授权,加载通讯录
                loadContacts();
            }
        }
    }

    /**
     * isLoading is set here and cleared when results arrive in onPhoneContactChanged, so calls
     * while a load is pending only hide the permission prompt and do not reload.
     */
    private void loadContacts() {
        if (mRequestPermissionTv.getVisibility() == View.VISIBLE) {
            mRequestPermissionTv.setVisibility(View.GONE);
        }

        if (isLoading) {
            Log.i(TAG, "loadContacts already loadSip:");
            return;
        }

        isLoading = true;
        mProgressBarLayout.setVisibility(View.VISIBLE);

        ContactComponent.newInstance()
                .loadPhoneContact(mContext);
    }

    /**
     * Opens the permission settings screen. The two exceptions are only printed, so a failure
     * leaves the screen as it was.
     */
    private void requestPhoneContactsPermission() {
        try {
            PermissionUtils.toPermissionSetting(getActivity());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void search(String keyword) {
        super.search(keyword);

        // An empty keyword clears the search adapter's data, match ranges and filter, rebinds its
        // visible range and cancels the search component's pending work.
        if (TextUtils.isEmpty(keyword)) {
            mSearchAdapter.notifyDataChanged(new ArrayList<>());
            mSearchAdapter.setMatchRangeMap(new HashMap<>());
            mSearchAdapter.setFilter("");
            int[] positions = ViewUtil.calculateNotifyRange(mSearchRecyclerView);
            mSearchAdapter.notifyItemRangeChanged(positions[0], positions[1]);
            mSearchComponent.cancel();
        }

        // search phone contacts by keyword
        mSearchComponent.search(keyword, SearchRule.newBuilder()
                .searchUCMAccount(false)
                .searchPhoneContact(true)
                .searchNoNumber(true)
                .setSearchPhoneMultiNumbers(true)
                .setSearchPhoneContactCompany(true)
                .searchEmail(true)
                .build());
    }

    @Override
    public void onPhoneContactChanged(List<UCMContactInfo> list) {
        super.onPhoneContactChanged(list);
        // The copy keeps later changes to the caller's list out of the adapter's data.
        List<UCMContactInfo> contactInfos = new ArrayList<>(list);

        // The section map is rebuilt from scratch, so letters from an earlier load cannot point at
        // stale positions.
        mSectionIndexMap.clear();
        mSectionIndexMap.putAll(ContactHelper.contactHeaderSection(contactInfos));

        mContactsAdapter.notifyDataChanged(contactInfos);
        int[] positions = ViewUtil.calculateNotifyRange(mRecyclerView);
        mContactsAdapter.notifyItemRangeChanged(positions[0], positions[1]);
        mProgressBarLayout.setVisibility(View.GONE);
        // Clearing the flag here is what lets the next loadContacts call start a new load.
        isLoading = false;
        // The empty-state view is updated only outside search mode. Search results get their own
        // empty check in onResult.
        if (!isSearchMode) {
            noContactsData(1, contactInfos.size());
        }

        firstSection();

        // Refreshes the select-all row's visibility for the new list size.
        notifyPhoneContactsChanged(contactInfos);
    }

    @Override
    public void onResult(Result result) {
        super.onResult(result);
        List<UCMContactInfo> searchResult = new ArrayList<>(result.getSearchContacts());
        changeSearchCount(searchResult.size());
        searchNoData(searchResult.size());
        mSearchAdapter.notifyDataChanged(searchResult);
        mSearchAdapter.setMatchRangeMap(result.getSearchMatchRange());
        // The filter uses the mKeyword field, not a value passed in with the result.
        mSearchAdapter.setFilter(mKeyword);
        int[] positions = ViewUtil.calculateNotifyRange(mSearchRecyclerView);
        mSearchAdapter.notifyItemRangeChanged(positions[0], positions[1]);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        this.onCheckedChangedListener = onCheckedChangedListener;
    }

    /**
     * Compares counts only. With no contacts and nothing checked it returns true (0 == 0).
     */
    public boolean isSelectedAll() {
        return mCheckedContactsList.size() == mContactsAdapter.getItemCount();
    }

    /**
     * If not everything is checked, it rebuilds the selection from the adapter's list in order
     * until the cap stops it; otherwise it clears the selection. For example, with 30 contacts and
     * 20 free slots, the first 20 are checked and the toast explains why the rest were not.
     */
    public void changeSelectedAll() {
        if (!isSelectedAll()) {
            // select all
            mCheckedContactsList.clear();
            ArrayList<UCMContactInfo> contactList = new ArrayList<>(mContactsAdapter.mDataList);
            L.d(TAG, "changeSelectedAll contact list: %d", contactList.size());
            for (UCMContactInfo contact : contactList) {
                // if reached max value, stop select
                if (isSelectableReachedMaxValue()) {
                    break;
                }

                mCheckedContactsList.add(contact);
            }

            if (!isSelectedAll()) {
                Toast.makeText(mContext,
                        getString(R.string.phone_contact_import_capacity_reached_max),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            mCheckedContactsList.clear();
        }
        L.d(TAG, "changeSelectedAll check contact size: %d", mCheckedContactsList.size());
        notifyCheckedList();
    }

    public void notifyCheckedChanged() {
        if (null != onCheckedChangedListener) {
            onCheckedChangedListener.onCheckedChanged();
        }

        Drawable drawable;
        // The select-all icon shows checked only when isSelectedAll holds after the change.
        if (isSelectedAll()) {
            drawable = ActivityCompat.getDrawable(mContext, R.mipmap.ic_checkbox_checked);
        } else {
            drawable = ActivityCompat.getDrawable(mContext, R.mipmap.ic_checkbox_checkable);
        }

        if (null != drawable) {
            // setCompoundDrawablesRelative draws with the drawable's own bounds, so they are set
            // to the intrinsic size first; otherwise the icon would have no visible size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mSelectAllTv.setCompoundDrawablesRelative(drawable, null, null, null);
        }
    }

    public void notifyPhoneContactsChanged(List<UCMContactInfo> phoneContacts) {
        mSelectAllView.setVisibility(isImportContacts && phoneContacts.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public List<UCMContactInfo> getSelectedContacts() {
        return mCheckedContactsList;
    }

    /**
     * Posted by PhoneContactsImport after a successful import. It finishes this fragment's
     * activity so the picker closes too.
     */
    @Subscribe(action = "phoneContactImportSuccess")
    public void onContactsImportSuccess() {
        L.d(TAG, "onContactsImportSuccess: ");
        mContext.finish();
    }

    /**
     * Posted by PhoneContactsSelectedActivity with a copy of its list. The checked list is
     * replaced wholesale, so contacts removed there are unchecked here. A missing "contacts" key
     * yields an empty list and clears every check.
     */
    @Subscribe(action = "phoneContactCheckedChanged")
    public void onContactsCheckedChanged(MessageExtra extra) {
        List<UCMContactInfo> contacts = extra.get("contacts", new ArrayList<>());
        L.d(TAG, "onContactsCheckedChanged contacts: %d", contacts.size());
        mCheckedContactsList.clear();
        mCheckedContactsList.addAll(contacts);
        notifyCheckedList();
    }

    /**
     * Invoked from notifyCheckedChanged after each change to the checked list.
     */
    public interface OnCheckedChangedListener {
        void onCheckedChanged();
    }
}
