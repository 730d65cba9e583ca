/*
 * Shows the personal contact list in a sectioned RecyclerView whose first row is a fixed "phone
 * contact" entry, and runs a separate search list over the same screen. onViewCreated wires both
 * adapters, the scroll, click and add-button listeners; onResume and onHiddenChanged ask
 * ContactComponent to reload personal contacts, and onPersonalContactsChanged rebuilds the rows
 * and the section-to-position map that fastFindSection and the scroll listener read. search builds
 * a SearchRule and hands the text to mSearchComponent, and onResult fills mSearchList with
 * accounts, then phone contacts, then a possible entry for an unmatched number. The add button is
 * dimmed and disabled once the personal contact count reaches the limit from IMSDK info.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.DialerNumberUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.CharacterHelper;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.CallModel;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.LettersSelectionBar;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T is the element type of the search list; onResult casts accounts, phone contacts and the
 * unknown entry to T unchecked, so the search adapter receives a mixed list that its click
 * listener sorts out with instanceof.
 */
public class PersonalContactsFragment<T> extends AbstractContactsFragment {
    public static final String TAG = "PersonalContactsFragment";
    private ContactsAdapter mContactsAdapter;
    private UCMSearchAdapter<T> mSearchAdapter;
    /**
     * Reused for every search: cleared at the start of each onResult and refilled in the order
     * accounts, contacts, then the optional unknown entry.
     */
    private final List<T> mSearchList = new ArrayList<>();

    public static PersonalContactsFragment newInstance() {
        return new PersonalContactsFragment<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_ucm_contacts, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        mContactsAdapter = new ContactsAdapter(view.getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // With no item animator, the repeated range-change notifications redraw rows in place
        // instead of animating them.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mContactsAdapter);

        mSearchAdapter = new UCMSearchAdapter<>(view.getContext());
        mSearchAdapter.setShowLabel(true);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(view.getContext());
        searchLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mSearchRecyclerView.setLayoutManager(searchLayoutManager);
        mSearchRecyclerView.setItemAnimator(null);
        mSearchRecyclerView.setAdapter(mSearchAdapter);

        int layoutMarginTop = getResources().getDimensionPixelSize(R.dimen.margin_68);
        int layoutPaddingTop = getResources().getDimensionPixelSize(R.dimen.margin_134);

        mNoDataLayout.setBackgroundColor(ActivityCompat.getColor(view.getContext(), R.color.color_F2F4F5));

        // The empty-state layout is re-anchored below the search field and spans the rest of the
        // parent; constrainedHeight keeps its height within those constraints, and the top margin
        // and padding push its content down.
        ConstraintLayout.LayoutParams linearLayout = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        linearLayout.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        linearLayout.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        linearLayout.topToBottom = R.id.search_edit;
        linearLayout.constrainedHeight = true;
        linearLayout.topMargin = layoutMarginTop;

        mNoDataLayout.setPadding(0, layoutPaddingTop, 0, 0);
        mNoDataLayout.setLayoutParams(linearLayout);

        mAddBtn.setVisibility(View.VISIBLE);
        mAddBtn.setOnClickListener((v) -> {
            addPersonalContact();
        });
        mSearchView.setHint(getString(R.string.contact_search_personal_new));

        // When a scroll starts, settles or is flung, the header follows the section of the first
        // visible row; a null item, or a null layout manager, leaves the header as it was.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager == null) {
                    return;
                }
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                UCMContactAccount contactAccount = mContactsAdapter.getItem(firstVisibleItemPosition);
                if (contactAccount != null) {
                    mSectionBar.setCurrentSectionHeader(contactAccount.getSection());
                }
            }
        });

        mContactsAdapter.setOnItemClickListener((child, position) -> {
            UCMContactAccount accountPhone = mContactsAdapter.getItem(position);
            if (accountPhone != null)
                toEnterpriseContactDetail(accountPhone);
        });

        // The soft keyboard is hidden before navigating. Items go by runtime type:
        // UCMContactAccount rows, including the synthetic unknown entry, open the enterprise
        // detail, and UCMContactInfo rows open the phone contact detail.
        mSearchAdapter.setOnItemClickListener((child, position) -> {
            Common.hideSoft(getActivity());
            Object obj = mSearchAdapter.getItem(position);
            if (obj instanceof UCMContactAccount) {
                toEnterpriseContactDetail((UCMContactAccount) obj);
            }

            if (obj instanceof UCMContactInfo) {
                toPhoneContactDetail((UCMContactInfo) obj);
            }
        });

        mSearchAdapter.setOnUnknownClickListener(new UCMSearchAdapter.OnUnknownClickListener() {
            @Override
            public void onCall(UCMContactAccount account) {
                // The number is cleaned of special characters before the allowedCall check; a
                // rejected number only shows a format-error toast and places no call. onDtmf, by
                // contrast, passes the raw number to callDial.
                String value = DialerNumberUtils.replaceSpecialCharacters(account.getPhoneNumber());
                if (DialerNumberUtils.allowedCall(value)) {
                    CallModel callModel = new CallModel(mContext);
                    callModel.doCallUnknown(value, 0);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.number_format_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDtmf(UCMContactAccount account) {
                new CallModel(mContext).callDial(account.getPhoneNumber(), 0);
            }
        });

        // Sets the button state from the cache as it is now; onPersonalContactsChanged calls this
        // again each time the list is rebuilt.
        checkButtonEnable();
    }

    /**
     * isReachedMaxValue is evaluated twice, so the IMSDK info and the cache are each read twice
     * and the result is logged twice.
     */
    private void checkButtonEnable() {
        mAddBtn.setAlpha(isReachedMaxValue() ? 0.4f : 1);
        mAddBtn.setEnabled(!isReachedMaxValue());
    }

    ContactMenuPop mContactMenuPop;

    private void responseLongClick(View v, int position) {
        UCMContactAccount mContactAccount = mContactsAdapter.getItem(position);
        if (mContactAccount == null) {
            return;
        }
        // The popup is anchored to the long-pressed view, and the field keeps only the most recent
        // popup.
        mContactMenuPop = new ContactMenuPop(mContext, mContactAccount, v);
        mContactMenuPop.setOnMenuClickListener(new ContactMenuPop.OnMenuClickListener() {
            @Override
            public void onMenuCopy(UCMContactAccount account) {

            }

            @Override
            public void onMenuDelete(UCMContactAccount account) {

            }
        });
        mContactMenuPop.show(v);
    }

    /**
     * With no IMSDK info the limit is Integer.MAX_VALUE, so the editor always opens; otherwise,
     * for example, a limit of 50 with 50 cached contacts shows the reached-max toast instead.
     */
    private void addPersonalContact() {
        int maxCount;
        IMInfoEntity entity = IMSDK.instance(mContext).getInfo(0);
        if (entity == null) {
            maxCount = Integer.MAX_VALUE;
        } else {
            maxCount = entity.getPersonalContactMax();
        }
        List<UCMContactAccount> accountList = ContactCache.newCache().getPersonalContacts();
        if (accountList.size() >= maxCount) {
            Toast.makeText(mContext, mContext.getString(R.string.personal_contacts_reached_max_value), Toast.LENGTH_SHORT).show();
        } else {
            PersonalContactModifyActivity.start(getContext());
        }
    }

    /**
     * Unlike addPersonalContact, missing IMSDK info gives a limit of 0 here, so any list size,
     * even 0, counts as reached and the add button is disabled.
     */
    private boolean isReachedMaxValue() {
        int maxCount;
        IMInfoEntity entity = IMSDK.instance(mContext).getInfo(0);
        if (entity == null) {
            maxCount = 0;
        } else {
            maxCount = entity.getPersonalContactMax();
        }
        List<UCMContactAccount> accountList = ContactCache.newCache().getPersonalContacts();
        boolean isReachedMax = accountList.size() >= maxCount;
        L.d(TAG, "personal contacts is reached max is %b", isReachedMax);
        return isReachedMax;
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d_debug(TAG, "onResume");
        // Reloads on every resume so edits made in PersonalContactsModifyActivity show when
        // returning.
        ContactComponent.newInstance().loadPersonalContacts();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.d_debug(TAG, "onHiddenChanged");
        // Showing a hidden fragment does not call onResume, so the reload is repeated here when it
        // becomes visible again.
        if (!hidden) {
            ContactComponent.newInstance().loadPersonalContacts();
        }
    }

    @Override
    protected void changeSearchMode(boolean isSearch) {
        super.changeSearchMode(isSearch);
        mAddBtn.setVisibility(isSearch ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void fastFindSection(int sectionIndex) {
        super.fastFindSection(sectionIndex);
        String section = LettersSelectionBar.getLetterBychoose(sectionIndex);
        Integer firstPosition = mSectionIndexMap.get(section);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (firstPosition == null || linearLayoutManager == null) {
            return;
        }
        linearLayoutManager.scrollToPositionWithOffset(firstPosition, 0);
        mSectionBar.setCurrentSectionHeader(section);
    }

    @Override
    protected void search(String text) {
        super.search(text);
        if (TextUtils.isEmpty(text)) {
            mSearchAdapter.notifyDataChanged(new ArrayList<>());
            mSearchAdapter.setMatchRangeMap(new HashMap<>());
            mSearchAdapter.setFilter("");
            int[] range = ViewUtil.calculateNotifyRange(mSearchRecyclerView);
            mSearchAdapter.notifyItemRangeChanged(range[0], range[1]);
        }
        SearchRule rule = SearchRule.newBuilder()
                .searchPersonalContact(true)
                .searchUCMAccount(false)
                .searchNoNumber(true)
                .searchPhoneContact(true)
                .searchMultiNumbers(true)
                .setSearchPhoneContactCompany(true)
                .setSearchPersonalContactCompany(true)
                .setSearchPhoneMultiNumbers(true)
                .searchEmail(true)
                .build();
        mSearchComponent.search(text, rule);

    }

    @Override
    public void onPersonalContactsChanged(List<UCMContactAccount> contactAccountList) {
        super.onPersonalContactsChanged(contactAccountList);
        // The incoming list is copied so that inserting the phone-contact row does not change the
        // caller's list. The row goes in before fullSectionMap, so the stored positions already
        // include it.
        List<UCMContactAccount> dataList = new ArrayList<>(contactAccountList);
        addPhoneContactsItem(dataList);
        fullSectionMap(dataList);
        firstSection();
        // The old count must be read before notifyDataChanged replaces the data, or the comparison
        // below would always match.
        int oldCount = mContactsAdapter.getItemCount();
        mContactsAdapter.notifyDataChanged(dataList, false);
        // A contact added or deleted changes the row count, which a change of the shown rows does
        // not tell the list: it lays all rows out again.
        if (oldCount != dataList.size()) {
            mContactsAdapter.notifyDataSetChanged();
        } else {
            int[] range = ViewUtil.calculateNotifyRange(mRecyclerView);
            mContactsAdapter.notifyItemRangeChanged(range[0], range[1]);
        }
        // The empty-state check uses the size before the phone-contact row was added, so an empty
        // personal list still shows the no-data view.
        if (!isSearchMode) {
            noContactsData(3, contactAccountList.size());
        }

        mSearchView.setVisibility(View.VISIBLE);
        checkButtonEnable();
    }

    /**
     * Records the first index of each non-empty section, so the phone-contact row is skipped. For
     * example, ["", A, A, B] gives {A=1, B=3}. The map is built aside and then swapped in whole.
     */
    private void fullSectionMap(List<UCMContactAccount> accountList) {
        Map<String, Integer> tempMap = new HashMap<>();
        for (int i = 0; i < accountList.size(); i++) {
            String section = accountList.get(i).getSection();
            if (TextUtils.isEmpty(section)) {
                continue;
            }
            if (!tempMap.containsKey(section)) {
                tempMap.put(section, i);
            }
        }
        mSectionIndexMap.clear();
        mSectionIndexMap.putAll(tempMap);
    }

    /**
     * Offers the keyword as a callable unknown number only if it is non-empty, contains a digit
     * and no returned account or contact matches it. The adapter's unknown flag is updated only
     * past the first two checks; the early returns leave it as it was.
     */
    private UCMContactAccount addUnknownAccount(List<UCMContactAccount> searchAccounts, List<UCMContactInfo> searchContacts) {
        if (TextUtils.isEmpty(mKeyword)) {
            return null;
        }

        if (!CharacterHelper.containsNumber(mKeyword)) {
            return null;
        }

        // check UCMContactAccount
        for (UCMContactAccount account : searchAccounts) {
            if (ContactHelper.match(account, mKeyword)) {
                mSearchAdapter.setHasUnknown(false);
                return null;
            }
        }

        // check UCMContactInfo
        for (UCMContactInfo info : searchContacts) {
            if (ContactHelper.match(info, mKeyword)) {
                mSearchAdapter.setHasUnknown(false);
                return null;
            }
        }

        mSearchAdapter.setHasUnknown(true);

        // The synthetic entry uses the keyword as both name and number; its "account_unknown" type
        // is the only thing that sets it apart from real accounts.
        UCMContactAccount account = new UCMContactAccount();
        account.setAccount_type("account_unknown");
        account.setFullname(mKeyword);
        account.setPhoneNumber(mKeyword);

        return account;
    }

    /**
     * add phone contacts item
     *
     * @param contactAccountList the list of personal contacts
     */
    private void addPhoneContactsItem(List<UCMContactAccount> contactAccountList) {
        // The empty section keeps this row out of fullSectionMap. Inserting it at index 0 shifts
        // every contact down by one position.
        UCMContactAccount account = new UCMContactAccount();
        account.setFirstName(mContext.getString(R.string.phone_contact));
        account.setAccount_type("account_phone_contacts");
        account.setSection("");
        contactAccountList.add(0, account);
    }


    @Override
    public void onResult(Result result) {
        super.onResult(result);
        L.d(TAG, "onResult accounts: %d, contacts: %d", result.getSearchAccounts().size(), result.getSearchContacts().size());
        // The removal is announced with the old item count, before the adapter receives the new
        // list; after notifyDataChanged that count would no longer match.
        mSearchAdapter.notifyItemRangeRemoved(0, mSearchAdapter.getItemCount());
        mSearchList.clear();
        mSearchList.addAll((Collection<? extends T>) result.getSearchAccounts());
        mSearchList.addAll((Collection<? extends T>) result.getSearchContacts());
        // The count shown excludes the unknown entry, while searchNoData below counts it, so a
        // lone unknown number hides the no-result view.
        changeSearchCount(mSearchList.size());

        UCMContactAccount account = addUnknownAccount(result.getSearchAccounts(), result.getSearchContacts());
        if (account != null) {
            mSearchList.add((T) account);
        }

        searchNoData(mSearchList.size());
        mSearchAdapter.setFilter(mKeyword);
        mSearchAdapter.notifyDataChanged(mSearchList);
        mSearchAdapter.setMatchRangeMap(result.getSearchMatchRange());
        // Insertion is announced for every row of the new list, and the range change after it
        // redraws those rows with the new filter and match ranges.
        mSearchAdapter.notifyItemRangeInserted(0, mSearchList.size());
        mSearchAdapter.notifyItemRangeChanged(0, mSearchList.size());
    }
}
