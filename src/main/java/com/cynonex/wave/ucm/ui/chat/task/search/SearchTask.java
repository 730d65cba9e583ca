/*
 * Runs a keyword search over several local sources in a background task: UCM accounts, LDAP
 * accounts, phone contacts, personal contacts, chat and livechat sessions, and meetings. The flags
 * of a SearchRule choose which sources run. search() stores the keyword and rule, shows an
 * optional loading dialog and fires the prepare callback, then the background job calls each
 * enabled source in a fixed order. Each source appends hits to the shared result lists and records
 * highlight ranges in searchRanges, while T9 account hits go into numbered buckets that are
 * prepended to the account list at the end. When the job finishes the dialog is dismissed and,
 * unless canceled, a Result built from the lists goes to the inner result callback.
 */
package com.cynonex.wave.ucm.ui.chat.task.search;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingData;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingListHelper;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.task.BackgroundTask;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.ContactNumber;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SearchTask extends AbstractSearchTask {

    public static final String TAG = "SearchTask";

    private OnPrepareCallback onPrepareCallback;
    private OnInnerResultCallback onInnerResultCallback;
    /**
     * Checked only when the background job finishes: setting it suppresses the result callback but
     * does not stop the search itself.
     */
    boolean isCanceled = false;
    /**
     * Read in search() before the job starts; when true a UCMLoading dialog is shown and later
     * dismissed in the task callback.
     */
    boolean isShowLoading = false;
    Context mContext;
    /**
     * Account hits from the UCM, LDAP and personal sources. One contact may appear several times,
     * as clones with number type 1 or 2 for its other numbers, or split per number when
     * searchShowAllNumbers is set.
     */
    ArrayList<UCMContactAccount> searchAccounts;
    ArrayList<UCMContactInfo> searchContacts;
    ArrayList<IMSession> searchSessions;
    ArrayList<MeetingData> searchMeetingData;
    /**
     * Highlight ranges keyed by the matched text rather than by the item, so two items with equal
     * text share one entry and the later put wins.
     */
    Map<String, Result.MatchRange> searchRanges;
    UCMLoading mLoading;

    /**
     * The result containers are created once here; search() appends to them and does not clear
     * them.
     */
    public SearchTask(Context context) {
        mContext = context;
        searchAccounts = new ArrayList<>();
        searchContacts = new ArrayList<>();
        searchSessions = new ArrayList<>();
        searchMeetingData = new ArrayList<>();
        searchRanges = new HashMap<>();
    }

    /**
     * Called once per search(), before the background job starts.
     */
    public interface OnPrepareCallback {
        void onPrepareSearch();
    }

    /**
     * Called only when the task was not canceled, with the task itself and the assembled Result.
     */
    public interface OnInnerResultCallback {

        void onResult(SearchTask task, Result searchResult);
    }

    public interface OnResultCallback {

        void onResult(Result searchResult);
    }

    public SearchTask showLoading(boolean isShowLoading) {
        this.isShowLoading = isShowLoading;
        return this;
    }

    public SearchTask setOnPrepareCallback(OnPrepareCallback callback) {
        this.onPrepareCallback = callback;
        return this;
    }

    public SearchTask setOnInnerResultCallback(OnInnerResultCallback callback) {
        this.onInnerResultCallback = callback;
        return this;
    }

    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    /**
     * Sets the inherited keyword, rule and serializeId, then runs the prepare work (dialog and
     * prepare callback) on the calling thread before starting the background job.
     */
    public void search(String keyword, SearchRule searchRule) {
        L.d(TAG, "search keyword: %s", keyword);
        this.keyword = keyword;
        this.mRule = searchRule;
        this.serializeId = System.currentTimeMillis();
        onPrepareCallback();
        startTask();
    }

    private void startTask() {
        // The runnable does the whole search. The callback dismisses the dialog first, so the
        // dialog closes even when the task was canceled, and only then builds the Result from the
        // shared fields.
        new BackgroundTask.Builder<Void, Void>()
                .with(mContext)
                .taskRunnable(v -> {
                    search();
                    return null;
                })
                .taskCallback(v -> {
                    dismissLoading();
                    if (isCanceled) {
                        L.w(TAG, "onPostExecute: the task is canceled");
                        return;
                    }
                    Result searchResult = new Result(this.searchAccounts, this.searchContacts, this.searchSessions, this.searchMeetingData, this.searchRanges);
                    onResultCallback(searchResult);
                })
                .build().execute();
    }

    private void search() {
        long startTime = System.nanoTime();
        long deviceId = IMContactCache.instance().getLocalDeviceId();
        // Holds T9 account hits in four buckets, keys 0 to 3, filled by matchT9Rule and merged
        // into searchAccounts by handleSearchResult.
        ConcurrentHashMap<Integer, ArrayList<UCMContactAccount>> searchResult = new ConcurrentHashMap<>();

        // All four keys are put up front, so each bucket exists even when no source adds to it.
        initializeSearchResultMap(searchResult);

        if (mRule.searchUCMAccount) {
            searchUCMAccount(searchResult, deviceId);
        }

        // Order matters here. This runs after the UCM account search and switches off every later
        // source flag on mRule, so in transfer mode only UCM accounts are searched. The change is
        // made on the rule object passed to search() and stays on it.
        if (mRule.searchLivechatTransfer) {
            searchLivechatTransfer();
        }

        if (mRule.searchLdapAccount) {
            searchLdapAccount(searchResult, deviceId);
        }

        if (mRule.searchPhoneContact) {
            searchPhoneContact();
        }

        if (mRule.searchChatSession) {
            searchSession();
        }

        if (mRule.searchLivechatSession) {
            searchLivechatSession();
        }

        if (mRule.searchPersonalContact) {
            searchPersonalAccount(searchResult, deviceId);
        }

        if (mRule.searchMeetingNumber) {
            searchMeeting();
        }

        // The start time passed here was taken when the search began, so the logged difference is
        // the total search time.
        logSearchCastTime("total", startTime);
        // Runs after every source, so the T9 buckets end up ahead of the other account hits.
        handleSearchResult(searchResult);
    }

    private void initializeSearchResultMap(ConcurrentHashMap<Integer, ArrayList<UCMContactAccount>> searchResult) {
        searchResult.put(0, new ArrayList<>());
        searchResult.put(1, new ArrayList<>());
        searchResult.put(2, new ArrayList<>());
        searchResult.put(3, new ArrayList<>());
    }

    private void searchUCMAccount(ConcurrentHashMap<Integer, ArrayList<UCMContactAccount>> searchResult, long deviceId) {
        List<UCMContactAccount> contacts = new ArrayList<>(ContactCache.newCache().getAllAccounts());
        L.d(TAG, "im contacts size: %d", contacts.size());

        for (UCMContactAccount contact : contacts) {
            // The user's own account is skipped when either the isEnableContact or the
            // isEnableWave check fails.
            if (ContactHelper.isMe(contact) && (!ContactHelper.isEnableContact(contact) || !ContactHelper.isEnableWave(contact))) {
                continue;
            }

            // In transfer mode only accounts of the local device that are not external are kept.
            if (mRule.searchLivechatTransfer && (deviceId != contact.getDeviceId() || ContactHelper.isExternal(contact))) {
                continue;
            }

            String fullName = ContactHelper.fullName(contact.getFirstName(), contact.getLastName());
            String extension = contact.getDialExtension(deviceId);
            String email = contact.getEmail();
            ArrayList<String> searchFields = new ArrayList<>();

            // A T9 keyword is handled only by matchT9Rule, which fills the bucket map; the
            // continue also skips the multi-number checks below.
            if (isT9Rule(keyword)) {
                matchT9Rule(keyword, fullName, contact, searchResult, searchRanges, deviceId);
                continue;
            }

            // Matching falls through in order: name or dial extension, then email, then spaced
            // number, then Chinese name match. Only the first branch whose test passes is tried.
            if (match(fullName, keyword) || match(extension, keyword)) {
                if (mRule.searchShowAllNumbers) {
                    splitNumbers(contact, searchAccounts);
                } else {
                    searchAccounts.add(contact);
                }
            } else if (matchEmail(email, keyword)) {
                searchAccounts.add(contact);
            } else if (isMatchNumberWithSpace(extension, keyword)) {
                // The range is stored under the extension text so the matched digits can be
                // highlighted.
                Result.MatchRange matchRange = matchNumberWithSpace(extension, keyword);
                if (matchRange != null && matchRange.match()) {
                    searchAccounts.add(contact);
                    searchRanges.put(extension, matchRange);
                }
            } else {
                // The field list holds only the full name, so the loop runs Chinese matching on
                // that one value.
                searchFields.add(0, fullName);
                Collections.reverse(searchFields);
                for (String originValue : searchFields) {
                    Result.MatchRange matchRange = searchChinese(originValue, keyword);
                    if (matchRange != null && matchRange.match()) {
                        if (mRule.searchShowAllNumbers) {
                            splitNumbers(contact, searchAccounts);
                        } else {
                            searchAccounts.add(contact);
                        }
                        searchRanges.put(originValue, matchRange);
                        break;
                    }
                }
            }

            // Checked regardless of the match above. The phone number (only for non-external
            // accounts) and the family number each yield a clone with number type 1 or 2, so one
            // account can be listed up to three times.
            if (mRule.searchMultiNumbers) {
                boolean isMatchPhone = !ContactHelper.isExternal(contact) && match(contact.getPhoneNumber(), keyword);
                boolean isMatchFamily = match(contact.getFamilyNumber(), keyword);
                if (isMatchPhone) {
                    searchAccounts.add(ContactHelper.clone(contact, 1));
                } else if (!ContactHelper.isExternal(contact) && isMatchNumberWithSpace(contact.getPhoneNumber(), keyword)) {
                    Result.MatchRange matchRange = matchNumberWithSpace(contact.getPhoneNumber(), keyword);
                    if (matchRange != null && matchRange.match()) {
                        searchAccounts.add(ContactHelper.clone(contact, 1));
                        searchRanges.put(contact.getPhoneNumber(), matchRange);
                    }
                }

                if (isMatchFamily) {
                    searchAccounts.add(ContactHelper.clone(contact, 2));
                } else if (isMatchNumberWithSpace(contact.getFamilyNumber(), keyword)) {
                    Result.MatchRange matchRange = matchNumberWithSpace(contact.getFamilyNumber(), keyword);
                    if (matchRange != null && matchRange.match()) {
                        searchAccounts.add(ContactHelper.clone(contact, 2));
                        searchRanges.put(contact.getFamilyNumber(), matchRange);
                    }
                }
            }
        }
    }

    private void searchLivechatTransfer() {
        mRule.searchLdapAccount = false;
        mRule.searchPhoneContact = false;
        mRule.searchChatSession = false;
        mRule.searchLivechatSession = false;
        mRule.searchPersonalContact = false;
        mRule.searchMeetingNumber = false;
    }

    private void searchLdapAccount(ConcurrentHashMap<Integer, ArrayList<UCMContactAccount>> searchResult, long deviceId) {
        List<UCMContactAccount> contacts = new ArrayList<>(ContactCache.newCache().getLdapAccounts());

        for (UCMContactAccount contact : contacts) {
            String fullName = ContactHelper.fullName(contact.getFirstName(), contact.getLastName());
            // LDAP entries use getExtension, not the device-specific dial extension used for UCM
            // accounts.
            String extension = contact.getExtension();
            String email = contact.getEmail();
            boolean isMatchExtension = match(extension, keyword);

            if (isT9Rule(keyword)) {
                matchT9Rule(keyword, fullName, contact, searchResult, searchRanges, deviceId);
                continue;
            }

            if (match(fullName, keyword) || isMatchExtension) {
                if (mRule.searchShowAllNumbers) {
                    splitNumbers(contact, searchAccounts);
                } else {
                    // Sets number type 0 on the cached object itself before adding; the
                    // multi-number hits below are clones, with type 1 for the mobile number and 2
                    // for the home number.
                    contact.setNumberType(0);
                    searchAccounts.add(contact);
                }
            } else if (matchEmail(email, keyword)) {
                searchAccounts.add(contact);
            } else if (isMatchNumberWithSpace(extension, keyword)) {
                Result.MatchRange matchRange = matchNumberWithSpace(extension, keyword);
                if (matchRange != null && matchRange.match()) {
                    searchAccounts.add(contact);
                    searchRanges.put(extension, matchRange);
                }
            } else {
                List<String> searchFields = new ArrayList<>();
                if (!TextUtils.isEmpty(fullName)) {
                    searchFields.add(fullName);
                }
                for (String originValue : searchFields) {
                    Result.MatchRange matchRange = searchChinese(originValue, keyword);
                    if (matchRange != null && matchRange.match()) {
                        if (mRule.searchShowAllNumbers) {
                            splitNumbers(contact, searchAccounts);
                        } else {
                            searchAccounts.add(contact);
                        }
                        // The key is fullName, the only value the field list can hold.
                        searchRanges.put(fullName, matchRange);
                        break;
                    }
                }
            }

            if (mRule.searchMultiNumbers) {
                if (match(contact.getMobileNumber(), keyword)) {
                    searchAccounts.add(ContactHelper.clone(contact, 1));
                } else if (isMatchNumberWithSpace(contact.getMobileNumber(), keyword)) {
                    Result.MatchRange matchRange = matchNumberWithSpace(contact.getMobileNumber(), keyword);
                    if (matchRange != null && matchRange.match()) {
                        searchAccounts.add(ContactHelper.clone(contact, 1));
                        searchRanges.put(contact.getMobileNumber(), matchRange);
                    }
                }
                if (match(contact.getHomeNumber(), keyword)) {
                    searchAccounts.add(ContactHelper.clone(contact, 2));
                } else if (isMatchNumberWithSpace(contact.getHomeNumber(), keyword)) {
                    Result.MatchRange matchRange = matchNumberWithSpace(contact.getHomeNumber(), keyword);
                    if (matchRange != null && matchRange.match()) {
                        searchAccounts.add(ContactHelper.clone(contact, 2));
                        searchRanges.put(contact.getHomeNumber(), matchRange);
                    }
                }
            }
        }
    }

    private void searchPhoneContact() {
        List<UCMContactInfo> contacts = new ArrayList<>(ContactCache.newCache().getAllContacts());

        for (UCMContactInfo contact : contacts) {
            String name = ContactHelper.contactsName(contact);
            String phoneNumber = contact.getPhoneNumber();
            String company = contact.getCompany();
            String email = contact.getEmail();

            // For T9 keywords, phone contacts go straight into searchContacts through matchT9Rule,
            // not into the bucket map.
            if (isT9Rule(keyword)) {
                matchT9Rule(keyword, name, contact, searchContacts, searchRanges);
                continue;
            }

            if (match(name, keyword)) {
                addPhoneContact(contact, searchContacts);
            } else if (matchEmail(email, keyword)) {
                searchContacts.add(contact);
            } else if (isMatchNumberWithSpace(phoneNumber, keyword)) {
                Result.MatchRange matchRange = matchNumberWithSpace(phoneNumber, keyword);
                if (matchRange != null && matchRange.match()) {
                    addPhoneContact(contact, searchContacts);
                    searchRanges.put(phoneNumber, matchRange);
                }
            } else {
                boolean isMatchName = false;
                if (!TextUtils.isEmpty(name)) {
                    Result.MatchRange matchRange = searchChinese(name, keyword);
                    if (matchRange != null && matchRange.match()) {
                        addPhoneContact(contact, searchContacts);
                        searchRanges.put(name, matchRange);
                        isMatchName = true;
                    }
                }
                // Company matching runs even after a Chinese name hit. The Chinese company match,
                // however, is tried only when neither the name nor the plain company match
                // succeeded.
                if (mRule.searchPhoneContactCompany) {
                    if (match(company, keyword)) {
                        addPhoneContact(contact, searchContacts);
                    } else if (!TextUtils.isEmpty(company) && !isMatchName) {
                        Result.MatchRange matchRange = searchChinese(company, keyword);
                        if (matchRange != null && matchRange.match()) {
                            addPhoneContact(contact, searchContacts);
                            searchRanges.put(company, matchRange);
                        }
                    }
                }
            }

            // Extra numbers use only spaced-number matching; each hit is a clone whose phone
            // number is replaced by the matched number.
            if (mRule.searchPhoneMultiNumbers) {
                List<ContactNumber> contactNumbers = contact.getContactNumbers();
                for (ContactNumber cn : contactNumbers) {
                    int type = cn.getType();
                    // Only number types 1, 2, 3 and 17 are searched
                    if (1 != type && 2 != type
                            && 3 != type && 17 != type) {
                        continue;
                    }
                    String number = cn.getNumber();
                    // The primary number was already tested above, so it is skipped here to avoid
                    // a second entry for it.
                    if (number.equals(phoneNumber)) {
                        continue;
                    }

                    if (isMatchNumberWithSpace(number, keyword)) {
                        Result.MatchRange matchRange = matchNumberWithSpace(number, keyword);
                        if (matchRange != null && matchRange.match()) {
                            UCMContactInfo searchContact = contact.clone();
                            searchContact.setPhoneNumber(number);
                            addPhoneContact(searchContact, searchContacts);
                            searchRanges.put(number, matchRange);
                        }
                    }
                }
            }
        }
    }

    private void searchSession() {
        // Group sessions and user livechat sessions are searched together; sessions that
        // ChatHelper reports as deleted or kicked out are skipped.
        ArrayList<IMSession> sessions = SessionCache.newCache().getAllGroupSession();
        sessions.addAll(SessionCache.newCache().getAllUserLivechatSession());

        for (IMSession session : sessions) {
            long sessionId = session.getSessionId();
            if (ChatHelper.isDeletedSession(sessionId) || ChatHelper.isKickedOutSession(sessionId)) {
                L.d(TAG, "searchSession: the session is disband or kicked out");
                continue;
            }

            String groupName = session.getGroupName();
            if (match(groupName, keyword)) {
                searchSessions.add(session);
            } else {
                Result.MatchRange matchRange = searchChinese(groupName, keyword);
                if (matchRange != null && matchRange.match()) {
                    searchSessions.add(session);
                    searchRanges.put(groupName, matchRange);
                }
            }
        }

        // Sorts newest last message first: with times 100 and 200, the comparator puts the session
        // with 200 ahead.
        searchSessions.sort((s1, s2) -> Long.compare(s2.getLastMsgCreateTime(), s1.getLastMsgCreateTime()));
    }

    private void searchLivechatSession() {
        // Only livechat sessions not yet processed are kept. Hits join the same searchSessions
        // list, which is then sorted again as a whole.
        for (IMSession session : SessionCache.newCache().getAllSession()) {
            if (!ChatHelper.isChatLiveChat(session) || ChatHelper.isLivechatProcessed(session.getSessionId())) {
                continue;
            }

            String groupName = session.getGroupName();
            if (match(groupName, keyword)) {
                searchSessions.add(session);
            } else {
                Result.MatchRange matchRange = searchChinese(groupName, keyword);
                if (matchRange != null && matchRange.match()) {
                    L.i(TAG, "session name: %s", groupName);
                    searchSessions.add(session);
                    searchRanges.put(groupName, matchRange);
                }
            }
        }

        searchSessions.sort((s1, s2) -> Long.compare(s2.getLastMsgCreateTime(), s1.getLastMsgCreateTime()));
    }

    private void searchPersonalAccount(ConcurrentHashMap<Integer, ArrayList<UCMContactAccount>> searchResult, long deviceId) {
        List<UCMContactAccount> contacts = new ArrayList<>(ContactCache.newCache().getPersonalContacts());

        for (UCMContactAccount contact : contacts) {
            String fullName = ContactHelper.fullName(contact.getFirstName(), contact.getLastName());

            // The T9 check comes before the numbers are read, and a T9 keyword bypasses every
            // other personal-contact match.
            if (isT9Rule(keyword)) {
                matchT9Rule(keyword, fullName, contact, searchResult, searchRanges, deviceId);
                continue;
            }

            String phoneNumber = contact.getPhoneNumber();
            String familyNumber = contact.getFamilyNumber();
            String email = contact.getEmail();
            boolean isMatchPhone = match(phoneNumber, keyword);
            boolean isMatchFamily = match(familyNumber, keyword);
            // Branch order is name, then email, then exact phone or family match, then spaced
            // numbers or Chinese name and company.
            if (match(fullName, keyword)) {
                setPersonalAccountNumberType(contact);
                addPersonalContact(contact, searchAccounts);
            } else if (matchEmail(email, keyword)) {
                searchAccounts.add(contact);
            } else if (isMatchFamily || isMatchPhone) {
                handleMultiNumbersMatch(contact, phoneNumber, isMatchPhone, isMatchFamily);
            } else {
                handleSpecialNumberMatch(contact, fullName, phoneNumber, familyNumber);
            }
        }
    }

    /**
     * Runs only after exact matching failed. A spaced match on either number decides the number
     * path; otherwise the Chinese name path is tried, falling back to company.
     */
    private void handleSpecialNumberMatch(UCMContactAccount contact, String fullName, String phoneNumber, String familyNumber) {
        boolean phoneNumberWithSpaceMatch = isMatchNumberWithSpace(phoneNumber, keyword);
        boolean familyNumberWithSpaceMatch = isMatchNumberWithSpace(familyNumber, keyword);
        if (phoneNumberWithSpaceMatch || familyNumberWithSpaceMatch) {
            handleMatchedNumber(contact, phoneNumber, familyNumber);
        } else {
            handleMatchedFullName(contact, fullName);
        }
    }

    private void handleMatchedFullName(UCMContactAccount contact, String fullName) {
        Result.MatchRange matchRange = searchChinese(fullName, keyword);
        if (matchRange != null && matchRange.match()) {
            handleMatchedFullNameNumberType(contact);
            searchRanges.put(fullName, matchRange);
        } else if (mRule.searchPersonalContactCompany) {
            searchPersonalAccountCompany(contact);
        }
    }

    /**
     * A phone number gives type 1 on the contact itself, plus a type 2 clone for the family number
     * under searchShowAllNumbers. Without a phone the type is set to 2 even when the family number
     * is empty.
     */
    private void handleMatchedFullNameNumberType(UCMContactAccount contact) {
        if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
            contact.setNumberType(1);
            searchAccounts.add(contact);
            if (mRule.searchShowAllNumbers && !TextUtils.isEmpty(contact.getFamilyNumber())) {
                searchAccounts.add(ContactHelper.clone(contact, 2));
            }
        } else {
            contact.setNumberType(2);
            addPersonalContact(contact, searchAccounts);
        }
    }

    /**
     * Same policy as handleMultiNumbersMatch but with spaced matching. With multi numbers each
     * matching number gives a clone; otherwise the phone wins, and the family number is tried only
     * when the phone is empty.
     */
    private void handleMatchedNumber(UCMContactAccount contact, String phoneNumber, String familyNumber) {
        Result.MatchRange matchRange;
        if (mRule.searchMultiNumbers) {
            matchRange = matchNumberWithSpace(phoneNumber, keyword);
            if (matchRange != null && matchRange.match()) {
                searchAccounts.add(ContactHelper.clone(contact, 1));
                searchRanges.put(phoneNumber, matchRange);
            }
            matchRange = matchNumberWithSpace(familyNumber, keyword);
            if (matchRange != null && matchRange.match()) {
                searchAccounts.add(ContactHelper.clone(contact, 2));
                searchRanges.put(familyNumber, matchRange);
            }
        } else {
            matchRange = matchNumberWithSpace(phoneNumber, keyword);
            if (matchRange != null && matchRange.match()) {
                searchAccounts.add(ContactHelper.clone(contact, 1));
                searchRanges.put(phoneNumber, matchRange);
            } else if (TextUtils.isEmpty(phoneNumber)) {
                matchRange = matchNumberWithSpace(familyNumber, keyword);
                if (matchRange != null && matchRange.match()) {
                    searchAccounts.add(ContactHelper.clone(contact, 2));
                    searchRanges.put(familyNumber, matchRange);
                }
            }
        }

    }

    /**
     * Worked case without multi numbers: the phone is present and the keyword matches only the
     * family number. isMatchPhone is false and the phone is not empty, so nothing is added.
     */
    private void handleMultiNumbersMatch(UCMContactAccount contact, String phoneNumber,
                                         boolean isMatchPhone, boolean isMatchFamily) {
        if (mRule.searchMultiNumbers) {
            if (isMatchPhone) {
                searchAccounts.add(ContactHelper.clone(contact, 1));
            }
            if (isMatchFamily) {
                searchAccounts.add(ContactHelper.clone(contact, 2));
            }
        } else {
            if (isMatchPhone) {
                searchAccounts.add(ContactHelper.clone(contact, 1));
            } else {
                if (TextUtils.isEmpty(phoneNumber)) {
                    searchAccounts.add(ContactHelper.clone(contact, 2));
                }
            }
        }
    }

    /**
     * Leaves the number type unchanged when both numbers are empty.
     */
    private void setPersonalAccountNumberType(UCMContactAccount contact) {
        if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
            contact.setNumberType(1);
        } else if (!TextUtils.isEmpty(contact.getFamilyNumber())) {
            contact.setNumberType(2);
        }
    }

    /**
     * An exact company match goes through addPersonalContact; a Chinese match is added directly
     * and recorded in searchRanges.
     */
    private void searchPersonalAccountCompany(UCMContactAccount contact) {
        String originValue = contact.getCompany();
        if (!TextUtils.isEmpty(originValue)) {
            if (match(originValue, keyword)) {
                addPersonalContact(contact, searchAccounts);
            } else {
                Result.MatchRange matchRange = searchChinese(originValue, keyword);
                if (matchRange != null && matchRange.match()) {
                    searchAccounts.add(contact);
                    searchRanges.put(originValue, matchRange);
                }
            }
        }
    }

    /**
     * Only the meeting number is matched, with plain matching and no highlight range.
     */
    private void searchMeeting() {
        for (MeetingData data : MeetingListHelper.getDataList()) {
            String meetingNumber = data.getNumber();
            if (match(meetingNumber, keyword)) {
                searchMeetingData.add(data);
            }
        }
    }

    /**
     * With buckets b0 to b3, the list becomes b2, b1, b3, b0, followed by the non-T9 hits in their
     * original order.
     */
    private void handleSearchResult(ConcurrentHashMap<Integer, ArrayList<UCMContactAccount>> searchResult) {
        // Each group is inserted at the front, so the last one added ends up first
        searchAccounts.addAll(0, getList(searchResult, 0));
        searchAccounts.addAll(0, getList(searchResult, 3));
        searchAccounts.addAll(0, getList(searchResult, 1));
        searchAccounts.addAll(0, getList(searchResult, 2));
    }

    /**
     * startTime must come from System.nanoTime, since the difference is taken against that clock.
     */
    private void logSearchCastTime(String logTag, long startTime) {
        long currentTime = System.nanoTime();
        long diff = currentTime - startTime;
        L.d_debug(TAG, "logSearchCastTime: %s cast time %d ms", logTag, diff);
    }

    /**
     * Shows the dialog before firing the prepare callback, both on the thread that called
     * search().
     */
    private void onPrepareCallback() {
        if (isShowLoading) {
            showLoading();
        }
        if (onPrepareCallback != null) {
            onPrepareCallback.onPrepareSearch();
        }
    }

    private void onResultCallback(Result searchResult) {
        if (onInnerResultCallback != null) {
            onInnerResultCallback.onResult(this, searchResult);
        }
    }

    /**
     * Creates the dialog lazily and reuses it on later calls.
     */
    private void showLoading() {
        if (mLoading == null) {
            mLoading = new UCMLoading(mContext);
        }
        mLoading.show();
    }

    private void dismissLoading() {
        // The null and isShowing checks make this a no-op when loading was never requested.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }
}
