/*
 * Matches a keypad-digit keyword against the cached contacts on a worker thread and hands the
 * matches back on the thread that built the matcher. search starts a background pass that first
 * checks numbers and names directly, then falls back to each contact's T9 data. The pass replaces
 * a shared result cache under a lock and posts a message. handleMessage copies that cache under
 * the same lock and reports only contacts to the view, with highlight ranges keyed by full name.
 */
package com.cynonex.wave.ucm.ui.chat.search.t9;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cynonex.contact.entity.T9Bean;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.search.SearchComponentView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.garnelio.common.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class T9Matcher implements Handler.Callback {

    public static final String TAG = "T9Matcher";

    public static final int MESSAGE_NOTIFY = 100;

    SearchComponentView mComponentView;

    /**
     * Latest results and their highlight ranges; tempCache also serves as the lock for both,
     * written by the worker and read by handleMessage.
     */
    List<UCMContactAccount> tempCache = new ArrayList<>();
    Map<String,int[]> tempCacheIndexes = new HashMap<>();

    String keyword;

    /**
     * Built without a Looper argument, so it binds to the Looper of the constructing thread, which
     * must have one; results are delivered there.
     */
    Handler mHandler = new Handler(this);

    public T9Matcher(SearchComponentView componentView) {

        this.mComponentView = componentView;
    }


    /**
     * Copies under the lock so the view gets lists a later search cannot change; the chat, LDAP
     * and meeting slots are always empty because LDAP accounts are merged into the contact list.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {

        if (msg.what == MESSAGE_NOTIFY) {
            if (mComponentView != null) {
                List<UCMContactAccount> accounts;
                Map<String,int[]> indexes;
                synchronized (tempCache) {
                    accounts = new ArrayList<>(tempCache);
                    indexes = new HashMap<>(tempCacheIndexes);
                }
                mComponentView.onSearchResult(accounts, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),indexes);
            }

        }

        return true;
    }

    public void search(String keyword) {
        matchT9Rule(keyword);
    }

    /**
     * An empty or null keyword returns with no callback, so the view keeps its previous results;
     * overlapping calls each run a pass, and the last one to finish fills the cache.
     */
    private void matchT9Rule(String keyword) {
        if (TextUtils.isEmpty(keyword))
            return;
        ThreadManager.execute(() -> {
            long start = System.currentTimeMillis();

            List<UCMContactAccount> allAccounts = new ArrayList<>();
            List<UCMContactAccount> matchedAccounts = new ArrayList<>();
            Map<String , int[]> matchedWithIndex = new HashMap<>();
            allAccounts.addAll(ContactCache.newCache().getAllAccounts());
            allAccounts.addAll(ContactCache.newCache().getLdapAccounts());
            allAccounts.addAll(ContactCache.newCache().getPersonalContacts());

            String matchNumber;

            for (UCMContactAccount contactAccount : allAccounts) {

                String fullName = ContactHelper.fullName(contactAccount.getFirstName(),contactAccount.getLastName());

                matchNumber = contactAccount.getExtension();

                // Personal contacts match on their phone number, else their family number, else
                // the extension; the chosen kind is written back onto the cached account through
                // setNumberType.
                if(ContactHelper.isPersonal(contactAccount)){

                    if(!TextUtils.isEmpty(contactAccount.getPhoneNumber())){
                        matchNumber = contactAccount.getPhoneNumber();
                        contactAccount.setNumberType(1);
                    }else if(!TextUtils.isEmpty(contactAccount.getFamilyNumber())){
                        matchNumber = contactAccount.getFamilyNumber();
                        contactAccount.setNumberType(0);
                    }

                }

                // Plain number or case-insensitive name hits are added without a highlight range;
                // only T9 matches record one.
                if (matchNumber.contains(keyword) || matchFullName(keyword,fullName)) {
                    add(contactAccount,matchedAccounts);
                }else {
                    matchT9Rule(keyword,fullName,contactAccount,matchedAccounts,matchedWithIndex);
                }
            }

            L.d(TAG, "match T9 cast time: %d ms", System.currentTimeMillis() - start);

            // The shared cache is replaced from the worker thread under a lock, so overlapping
            // searches and the handler's copy do not interleave.
            synchronized (tempCache) {
                tempCache.clear();
                tempCache.addAll(matchedAccounts);

                tempCacheIndexes.clear();
                tempCacheIndexes.putAll(matchedWithIndex);
            }

            mHandler.sendEmptyMessage(MESSAGE_NOTIFY);
        });
    }

    /**
     * Records at most one range per contact, keyed by full name, so two contacts with the same
     * name overwrite a single entry.
     */
    private void matchT9Rule(String keyword, String fullName, UCMContactAccount contactAccount, List<UCMContactAccount> matchedAccounts, Map<String,int[]> matchedIndexes) {

        T9Bean t9Bean = contactAccount.getT9Bean();

        if(t9Bean == null)
            return;

        ArrayList<T9Bean.Index> letterIndexes = t9Bean.getLetterIndexes();

        String firstT9 = t9Bean.getFirstT9();

        String normalT9 = t9Bean.getNormalT9();

        String keywordT9 ;

        // Initials come first and the range is in firstT9 positions, e.g. firstT9 "5274" with
        // keyword "27" gives start 1, end 3.
        if (firstT9.contains(keyword)) {

            int start = firstT9.indexOf(keyword);
            int end = Math.min(start + keyword.length(), firstT9.length());

            if(start < 0 || start > end)
                return;

            matchedIndexes.put(fullName, new int[]{start, end});
            add(contactAccount, matchedAccounts);

        } else if (normalT9.contains(keyword)){

            int startIndex = 0;// true t9 index of full t9
            int endIndex = 0;// true t9 index of full t9
            int matchKeywordIndex = 0;// index of keyword , like string.subStrIndex

            T9Bean.Index tempT9Entry;
            String letter;
            String tempT9;// keyword corresponding t9
            int index;// current index of full t9

            // If the loop finishes without returning, nothing is recorded and the contact is not
            // added, even though normalT9 contains the keyword.
            for (int i = 0; i < letterIndexes.size(); i++) {

               tempT9Entry = letterIndexes.get(i);

                letter = tempT9Entry.getKey();
                index = tempT9Entry.getValue();

                // Spaces carry no code and are skipped without breaking a run in progress.
                if(" ".equals(letter)){
                continue;
                }

                tempT9 = T9Util.getT9Number(letter);// letter corresponding t9

                // keyword lies inside the t9 of this letter
                if(keyword.length() < tempT9.length() && tempT9.contains(keyword)){
                    matchedIndexes.put(fullName,new int[]{index, index + 1});
                    add(contactAccount,matchedAccounts);
                    return;
                }


                keywordT9 = keyword.substring(matchKeywordIndex);// residual keyword

                if(TextUtils.isEmpty(keywordT9)){
                    if(startIndex < endIndex){
                        matchedIndexes.put(fullName,new int[]{startIndex, endIndex});
                        add(contactAccount,matchedAccounts);
                    }
                    return;
                }

                // Example, taking letters J, O, H, N with codes 5, 6, 4, 6 at positions 0 to 3 and
                // keyword "64": J mismatches; O starts the run at 1 and uses "6"; H covers the
                // remaining "4", so the range [1, 3) is recorded.
                if (keywordT9.startsWith(tempT9) || tempT9.contains(keywordT9)) {// tempT9.contains(str)[keyword:574  tempT9:5742]

                    if(matchKeywordIndex == 0){
                        startIndex = index;
                    }

                    // This letter finishes the keyword; the range ends just after this letter.
                    if(keywordT9.length() <= tempT9.length()){

                        if(startIndex <= index) {
                            matchedIndexes.put(fullName, new int[]{startIndex, index + 1});
                            add(contactAccount, matchedAccounts);
                        }
                        return;
                    }


                    matchKeywordIndex += tempT9.length();
                    endIndex = index;

                } else {

                    // A mismatch resets the run, so matching starts again with the full keyword,
                    // from this letter when a run was broken.
                    if (matchKeywordIndex > 0) {
                        i--;
                    }
                    startIndex = 0;
                    endIndex = 0;
                    matchKeywordIndex = 0;

                }

            }
        }

    }

    /**
     * Case-insensitive substring test of the raw keyword against the full name.
     */
    private boolean matchFullName(String keyword,String fullName){

        return fullName.toUpperCase().contains(keyword.toUpperCase());

    }

    /**
     * A linear contains check using equals keeps each account once per pass.
     */
    private void add(UCMContactAccount contactAccount, List<UCMContactAccount> matchedAccounts) {
        if (!matchedAccounts.contains(contactAccount))
            matchedAccounts.add(contactAccount);
    }
}
