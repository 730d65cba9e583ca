/*
 * Shows the enterprise contact directory as a sectioned list with a letter bar and a separate
 * search list, built on AbstractContactsFragment. Contacts arrive through
 * onEnterpriseContactChanged, which copies them, prepends entry rows for departments, LDAP and
 * favorites, plus phone and personal contacts in transfer mode, then rebuilds the
 * letter-to-position map and refreshes the adapter. Search results arrive through onResult and may
 * gain a synthetic row for a typed number that no result matches. Transfer mode is read from the
 * arguments in onViewCreated and also replaces the search box with a cover that hands searching to
 * TransferActivity.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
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
import com.cynonex.wave.ucm.ui.phone.TransferActivity;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UCMContactsFragment extends AbstractContactsFragment {

    public static final String TAG = "UCMContactsFragment";

    private ContactsAdapter mContactsAdapter;
    private UCMSearchAdapter<UCMContactAccount> mSearchAdapter;

    /**
     * Set only by parseArgs from the "transferMode" argument; it decides which entry rows are
     * added and how search is opened.
     */
    private boolean mTransferMode;
    /**
     * Number of enterprise contacts in the last update, counted before entry rows are added; while
     * it is zero or less, every resume or unhide asks for the contacts again.
     */
    int contactsSize = 0;

    public static UCMContactsFragment newInstance() {
        return new UCMContactsFragment();
    }

    /**
     * Builds the fragment with transferMode set to true and pushes it onto the activity's fragment
     * stack.
     */
    public static void showAtActivity(TransferActivity uiActivity) {
        UCMContactsFragment fragment = new UCMContactsFragment();
        Bundle args = new Bundle();
        args.putBoolean("transferMode", true);
        fragment.setArguments(args);
        uiActivity.startFragment(fragment, true, "base");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_ucm_contacts, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the transfer-mode branch and before the adapter is created, because both
        // read mTransferMode.
        parseArgs();

        if (mTransferMode) {
            view.findViewById(R.id.space_layout).setVisibility(View.VISIBLE);
            setSpace(view);
        }

        initView(view);
        Context context = view.getContext();

        mContactsAdapter = new ContactsAdapter(context);
        mContactsAdapter.setTransferMode(mTransferMode);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // With no item animator, the range refreshes below redraw rows without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mContactsAdapter);

        view.findViewById(R.id.btn_back).setOnClickListener(v -> {
            if (mContext != null) {
                mContext.onBackPressed();
            }
        });

        mSearchAdapter = new UCMSearchAdapter<>(context);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(context);
        searchLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSearchRecyclerView.setLayoutManager(searchLayoutManager);
        mSearchRecyclerView.setItemAnimator(null);
        mSearchRecyclerView.setAdapter(mSearchAdapter);

        // When the scroll state changes, the letter bar shows the section of the first visible
        // item; getItem may return null for that position, which leaves the header unchanged.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    UCMContactAccount ucmContactAccount = mContactsAdapter.getItem(firstVisibleItemPosition);
                    if (ucmContactAccount != null) {
                        mSectionBar.setCurrentSectionHeader(ucmContactAccount.getSection());
                    }
                }
            }
        });

        mContactsAdapter.setOnItemClickListener((v, pos) -> {
            UCMContactAccount contact = mContactsAdapter.getItem(pos);
            if (contact != null) {
                toEnterpriseContactDetail(contact);
            }
        });

        UCMSearchAdapter.OnItemClickListener itemClickListener = (v, pos) -> {
            Common.hideSoft(getActivity());
            UCMContactAccount item = mSearchAdapter.getItem(pos);
            if (item != null) {
                toEnterpriseContactDetail(item);
            }
        };

        mSearchAdapter.setOnItemClickListener(itemClickListener);
        // onCall strips special characters and dials only when the result passes allowedCall,
        // otherwise it shows a format error; onDtmf passes the raw number straight to callDial.
        mSearchAdapter.setOnUnknownClickListener(new UCMSearchAdapter.OnUnknownClickListener() {
            @Override
            public void onCall(UCMContactAccount contact) {
                String replaceSpecialCharacters = DialerNumberUtils.replaceSpecialCharacters(contact.getPhoneNumber());
                if (DialerNumberUtils.allowedCall(replaceSpecialCharacters)) {
                    new CallModel(mContext).doCallUnknown(replaceSpecialCharacters, 0);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.number_format_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDtmf(UCMContactAccount contact) {
                CallModel callModel = new CallModel(mContext);
                callModel.callDial(contact.getPhoneNumber(), 0);
            }
        });
    }

    @Override
    protected void setupSearch() {

        // In transfer mode, a cover view over the search box intercepts taps and opens
        // TransferActivity's own search, so the inline search set up by the superclass is skipped.
        if (mTransferMode) {
            View searchEditCoverView = findViewById(R.id.search_edit_cover_view);
            searchEditCoverView.setVisibility(View.VISIBLE);
            searchEditCoverView.setOnClickListener(v -> {
                if (mContext instanceof TransferActivity) {
                    ((TransferActivity) mContext).toSearch();
                }
            });
        } else {
            super.setupSearch();
        }
    }

    public void parseArgs() {
        Bundle args = getArguments();
        // Without arguments mTransferMode keeps its default of false.
        if (args == null) {
            return;
        }
        mTransferMode = args.getBoolean("transferMode", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d_debug(TAG, "onResume");

        // Runs on every resume, but loadEnterpriseContacts only issues a request while no contacts
        // have been received.
        loadEnterpriseContacts();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.d_debug(TAG, "onHiddenChanged");

        // Reloads only when the fragment becomes visible again, not when it is hidden.
        if (!hidden) {
            loadEnterpriseContacts();
        }
    }

    private void loadEnterpriseContacts() {
        if (contactsSize <= 0) {
            ContactComponent.newInstance().loadEnterpriseContact(true);
        }
    }

    @Override
    protected void fastFindSection(int index) {
        super.fastFindSection(index);

        // Converts the letter-bar index to its letter and looks up the first list position of that
        // section; letters with no contacts have no entry, so nothing scrolls.
        String letter = LettersSelectionBar.getLetterBychoose(index);
        Integer pos = mSectionIndexMap.get(letter);

        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (pos != null && layoutManager != null) {
            // An offset of 0 puts the section's first item at the top of the list instead of
            // merely scrolling it into view.
            layoutManager.scrollToPositionWithOffset(pos, 0);
            mSectionBar.setCurrentSectionHeader(letter);
        }
    }

    @Override
    protected void search(String key) {
        super.search(key);

        // An empty key clears the search rows, match ranges and highlight filter and redraws the
        // visible range, yet the search below still runs with the empty key.
        if (TextUtils.isEmpty(key)) {
            mSearchAdapter.notifyDataChanged(new ArrayList<>());
            mSearchAdapter.setMatchRangeMap(new HashMap<>());
            mSearchAdapter.setFilter("");

            int[] range = ViewUtil.calculateNotifyRange(mSearchRecyclerView);
            mSearchAdapter.notifyItemRangeChanged(range[0], range[1]);
        }

        // Results come back asynchronously through onResult; this rule also matches LDAP accounts,
        // every number of a contact and email addresses.
        mSearchComponent.search(key,
                SearchRule.newBuilder()
                        .searchLdapAccount(true)
                        .searchMultiNumbers(true)
                        .searchEmail(true)
                        .build());
    }

    @Override
    public void onEnterpriseContactChanged(List<UCMContactAccount> contactAccounts) {
        super.onEnterpriseContactChanged(contactAccounts);

        // The copy keeps the entry rows inserted below out of the caller's list.
        ArrayList<UCMContactAccount> dataList = new ArrayList<>(contactAccounts);

        contactsSize = dataList.size();

        // Each helper inserts at index 0, so the last one called ends up first: in transfer mode
        // the order is personal, phone, favorites, LDAP, departments, then the contacts; otherwise
        // favorites, LDAP, departments, contacts.
        addOrganization(dataList);
        addLdapAccount(dataList);
        addFavoriteAccount(dataList);
        if (mTransferMode) {
            addPhoneAccount(dataList);
            addPersonalAccount(dataList);
        }
        // Built after the entry rows are inserted so the stored indexes match adapter positions.
        fullSectionMap(dataList);

        mContactsAdapter.notifyDataChanged(dataList, false);
        // calculateNotifyRange yields a start position and an item count, which are passed as
        // notifyItemRangeChanged's two arguments.
        int[] range = ViewUtil.calculateNotifyRange(mRecyclerView);
        mContactsAdapter.notifyItemRangeChanged(range[0], range[1]);
        // Uses the size of the incoming list, so the inserted entry rows are not counted.
        noContactsData(1, contactAccounts.size());
        firstSection();
    }

    @Override
    public void onContactStatusChanged(List<ExtensionStatusList.ContactStatusList> contactStatusLists) {
        super.onContactStatusChanged(contactStatusLists);

        int[] range = ViewUtil.calculateNotifyRange(mRecyclerView);
        // The payload string lets the adapter rebind only the status part of each visible row
        // instead of the whole row.
        mContactsAdapter.notifyItemRangeChanged(range[0], range[1],
                "notify_status_changed");

        // The search list is redrawn only while search mode is active, since its rows are not
        // shown otherwise.
        if (isSearchMode) {
            int[] range1 = ViewUtil.calculateNotifyRange(mSearchRecyclerView);
            mSearchAdapter.notifyItemRangeChanged(range1[0], range1[1]);
        }
    }

    @Override
    public void onResult(Result result) {
        super.onResult(result);
        L.d(TAG, "onResult: %d", result.getSearchAccounts().size());

        ArrayList<UCMContactAccount> dataList =
                new ArrayList<>(result.getSearchAccounts());

        // The count is taken before addUnknownAccount runs, so the synthetic unknown row is not
        // counted.
        changeSearchCount(dataList.size());
        addUnknownAccount(dataList);
        searchNoData(dataList.size());

        mSearchAdapter.setFilter(mKeyword);
        mSearchAdapter.notifyDataChanged(dataList);
        mSearchAdapter.setMatchRangeMap(result.getSearchMatchRange());

        int[] range = ViewUtil.calculateNotifyRange(mSearchRecyclerView);
        mSearchAdapter.notifyItemRangeChanged(range[0], range[1]);
    }

    /**
     * Maps each non-empty section to the index of its first item; for sections "", "A", "A", "B"
     * the map becomes A to 1 and B to 3. Entry rows set their section to "" and are therefore
     * skipped.
     */
    private void fullSectionMap(List<UCMContactAccount> dataList) {
        Map<String, Integer> sectionMap = new HashMap<>();
        for (int i = 0; i < dataList.size(); i++) {
            String section = dataList.get(i).getSection();
            if (!TextUtils.isEmpty(section) && !sectionMap.containsKey(section)) {
                sectionMap.put(section, i);
            }
        }

        mSectionIndexMap.clear();
        mSectionIndexMap.putAll(sectionMap);
    }

    private void addUnknownAccount(List<UCMContactAccount> dataList) {

        // The unknown row is offered only for a keyword containing a number that none of the
        // results matches; with an empty keyword or no number the hasUnknown flag is left as it
        // was.
        if (TextUtils.isEmpty(mKeyword)) {
            return;
        }

        if (!CharacterHelper.containsNumber(mKeyword)) {
            L.d(TAG, "addUnknownAccount: not match unknown number! ");
            return;
        }

        for (UCMContactAccount account : dataList) {
            if (ContactHelper.match(account, mKeyword)) {
                mSearchAdapter.setHasUnknown(false);
                return;
            }
        }

        // The synthetic row uses the keyword as both name and phone number, and its
        // "account_unknown" type is what routes its clicks to the OnUnknownClickListener.
        UCMContactAccount unknownAccount = new UCMContactAccount();
        unknownAccount.setAccount_type("account_unknown");
        unknownAccount.setFullname(mKeyword);
        unknownAccount.setPhoneNumber(mKeyword);

        dataList.add(unknownAccount);
        mSearchAdapter.setHasUnknown(true);
    }

    /**
     * The favorites entry is added on every update, with an empty section so it stays out of the
     * letter index.
     */
    private void addFavoriteAccount(List<UCMContactAccount> dataList) {
        UCMContactAccount favoriteAccount = new UCMContactAccount();
        favoriteAccount.setExtension(getString(R.string.chat_contact_favorites));
        favoriteAccount.setFullname(getString(R.string.chat_contact_favorites));
        favoriteAccount.setFirstName(getString(R.string.chat_contact_favorites));
        favoriteAccount.setSection("");
        favoriteAccount.setAccount_type("account_favorites");
        dataList.add(0, favoriteAccount);
    }

    /**
     * Added only when the cache holds at least one personal contact.
     */
    private void addPersonalAccount(List<UCMContactAccount> dataList) {
        ContactCache contactCache = ContactCache.newCache();
        if (contactCache.getPersonalContacts().isEmpty()) {
            return;
        }

        UCMContactAccount personalAccount = new UCMContactAccount();
        personalAccount.setExtension(getString(R.string.chat_contact_personal));
        personalAccount.setFullname(getString(R.string.chat_contact_personal));
        personalAccount.setFirstName(getString(R.string.chat_contact_personal));
        personalAccount.setSection("");
        personalAccount.setAccount_type("account_personal_contacts");
        dataList.add(0, personalAccount);
    }

    private void addPhoneAccount(List<UCMContactAccount> dataList) {

        // The phone contacts entry appears only while READ_CONTACTS is granted, so it can show up
        // on a later update once permission is given.
        if (!checkUserPermission()) {
            return;
        }

        UCMContactAccount phoneAccount = new UCMContactAccount();
        phoneAccount.setExtension(getString(R.string.phone_contact));
        phoneAccount.setFullname(getString(R.string.phone_contact));
        phoneAccount.setFirstName(getString(R.string.phone_contact));
        phoneAccount.setSection("");
        phoneAccount.setAccount_type("account_phone_contacts");
        dataList.add(0, phoneAccount);

    }

    private boolean checkUserPermission() {
        boolean result = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        L.d(TAG, "checkUserPermission: " + result);
        return result;
    }

    /**
     * Added only when the cache holds LDAP accounts; the adapter is also told that an LDAP row is
     * present.
     */
    private void addLdapAccount(List<UCMContactAccount> dataList) {

        ContactCache contactCache = ContactCache.newCache();
        if (!contactCache.getLdapAccounts().isEmpty()) {
            UCMContactAccount ldapAccount = new UCMContactAccount();
            ldapAccount.setExtension(getString(R.string.account_type_ldap));
            ldapAccount.setFullname(getString(R.string.account_type_ldap));
            ldapAccount.setFirstName(getString(R.string.account_type_ldap));
            ldapAccount.setSection("");
            ldapAccount.setAccount_type("account_ldap");
            dataList.add(0, ldapAccount);
            mContactsAdapter.setHasLdap(true);
        }

    }

    private void addOrganization(List<UCMContactAccount> dataList) {

        // The local device id is compared with each department's device id by the visibility
        // strategies.
        long ownerId = IMContactCache.instance().getLocalDeviceId();

        ContactCache contactCache = ContactCache.newCache();
        long rootDepartId = contactCache.getRootDepartId();

        ArrayList<UCMContactDepartment> departments = contactCache.getDepartmentTree(rootDepartId);

        ArrayList<UCMContactAccount> organizationList = new ArrayList<>();

        if (departments.isEmpty()) {
            UCMContactAccount organizationAccount = new UCMContactAccount();
            organizationAccount.setAccount_type("account_depart");
            organizationAccount.setFirstName("");
            organizationAccount.setDeptId(-1L);
            organizationAccount.setDeviceId(-1L);
            organizationList.add(organizationAccount);
            return;
        }

        // One entry row is built for each department returned for the root, in that order, and
        // enableDepartment filters it before it is kept.
        for (UCMContactDepartment d : departments) {
            UCMContactAccount organizationAccount = new UCMContactAccount();
            organizationAccount.setAccount_type("account_depart");
            organizationAccount.setFirstName(d.getName());
            organizationAccount.setDeptId(d.getId());
            organizationAccount.setDeviceId(d.getDeviceId());

            if (enableDepartment(d, ownerId)) {
                organizationList.add(organizationAccount);
            }
        }

        // Inserted as one block at the front so the departments keep the order of the tree.
        dataList.addAll(0, organizationList);
    }

    /**
     * Decides whether a department entry row is shown, following the strategy value from
     * ContactHelper.departmentStrategy; an empty value means every department is shown, and any
     * value other than 1, 3, 4 or 5 hides all departments.
     */
    private boolean enableDepartment(UCMContactDepartment department, long ownerId) {

        boolean enable = false;
        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();

        long deviceId = department.getDeviceId();
        if (deviceId == ownerId && meAccount.getEnableContact() == 0) {
            L.d(TAG, "my account is enableWave is disabled");
        }

        String strategyValue = ContactHelper.departmentStrategy(mContext);

        if (TextUtils.isEmpty(strategyValue)) {
            enable = true;
        } else if ("1".equals(strategyValue)) {
            // 1: every department is visible
            enable = true;
        } else if ("4".equals(strategyValue)) {
            // 4: only departments of the local device
            enable = ownerId == department.getDeviceId();
        } else if ("3".equals(strategyValue)) {
            // 3: my own department and the departments above it
            long deptId = meAccount.getDeptId();
            // contains relies on UCMContactDepartment's equals to find the user's own department
            // among this department's children.
            UCMContactDepartment dept = ContactCache.newCache().getDepartment(deptId);
            List<UCMContactDepartment> childrenDept =
                    ContactCache.newCache().
                            getDepartmentChildren(department.getId());

            // Shown when the user's department is one of this department's children or is this
            // department itself.
            enable = childrenDept.contains(dept) || deptId == department.getId();
        } else if ("5".equals(strategyValue)) {
            // 5: specified departments, departments with contacts, or parents of a visible department
            List<Long> visibleDepartmentIds = ContactHelper.visibleDepartmentIds(mContext);
            if (visibleDepartmentIds.contains(department.getId())) {
                enable = true;
                L.d(TAG, "custom departIds contains the departId ");
            } else {
                // Fallback when the id is not listed: a department that has accounts of its own is
                // still shown.
                List<UCMContactAccount> childrenAccount = ContactCache.newCache().getDepartmentChildrenAccounts(department.getId());
                if (!childrenAccount.isEmpty()) {
                    enable = true;
                    L.d(TAG, "the department has enable contacts ");
                }
            }

            // if contains father
            if (!enable) {
                // Last check for strategy 5, whether the department contains any of the listed
                // visible departments.
                enable = ContactHelper.isContainsDepartment(department, visibleDepartmentIds);
            }
        }

        return enable;
    }
}
