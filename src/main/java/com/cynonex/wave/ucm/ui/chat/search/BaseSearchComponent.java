/*
 * Matches contacts against a search keyword and records where the match lies so callers can
 * highlight it. searchChinese scans a name character by character, letting Latin keyword letters
 * match a Chinese character through its full pinyin, a pinyin prefix or its initial. The two
 * matchT9Rule overloads test a contact's name, its primary number and, if the rule allows, its
 * other numbers. They put hits into MATCH_* buckets or a flat list and store [start, end) ranges
 * keyed by the matched string, which matchT9RuleFullFight and matchNumberWithSpace compute. mRule
 * is never assigned here, so it must hold a rule before matchT9Rule, addPhoneContact,
 * addPersonalContact or isT9Rule run.
 */
package com.cynonex.wave.ucm.ui.chat.search;

import android.text.TextUtils;

import com.cynonex.contact.entity.T9Bean;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.PinyinUtil;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.search.t9.T9Util;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.contact.entity.ContactNumber;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class BaseSearchComponent {
    /**
     * Bucket keys for the map filled by matchT9Rule and addAccount: a name or name-T9 hit, a
     * number hit, a number equal to the whole keyword once spaces are removed, and a number hit on
     * a contact with no name.
     */
    public static final int MATCH_NAME = 0;
    public static final int MATCH_NUMBER = 1;
    public static final int MATCH_FULL_NUMBER = 2;
    public static final int MATCH_NUMBER_NO_NAME = 3;
    protected static final int SEARCH = 10002;
    public static final String TAG = "BaseSearchComponent";
    protected static final long DELAYED_MILLIS = 500;
    StringBuilder mBuilder = new StringBuilder();
    protected SearchRule mRule;


    protected String keyword = "";


    public final static String numberReg = "^[\\d|*#]*$";
    public final static Pattern numberPattern = Pattern.compile(numberReg);


    /**
     * Returns the [first, last) span of targetString that matches keyword, or (0, 0) when the
     * whole keyword is not consumed. startIndex counts how much of keyword is matched so far and
     * only grows by amounts that keep it within keyword's length, so mKey[startIndex] stays in
     * range while the loop runs. keyword must be non-empty unless targetString holds only spaces,
     * since mKey[0] is read at the first non-space character.
     */
    public Result.MatchRange searchChinese(String targetString,
                                           String keyword) {

        int firstMatIndex = 0;
        int lastMatIndex = 0;
        int startIndex = 0;

        char[] keyString = targetString.toLowerCase().toCharArray();
        // Lowercased once, so the pinyin helpers below compare against lowercase pinyin.
        keyword = keyword.toLowerCase();
        char[] mKey = keyword.toCharArray();

        for (int i = 0; i < keyString.length; i++) {

            //空格指针后移
            char c = keyString[i];
            // A space inside a match widens the span without consuming keyword; spaces before a
            // match are not counted because lastMatIndex is set to i when the match begins.
            if (c == ' ') {
                if (startIndex != 0) {
                    lastMatIndex++;
                }
                continue;
            }

            char name = mKey[startIndex];
            String nameS = String.valueOf(name);
            String str = String.valueOf(c);

            boolean isNameChinese = PinyinUtil.isChinese(name);
            boolean isChinese = PinyinUtil.isChinese(c);

            if ((isChinese && isNameChinese) || (!isChinese && !isNameChinese)) {
                //都是中文或者非中文情况 直接比较
                if (str.equals(nameS)) {
                    if (startIndex == 0) {
                        // The match begins at the current character's position.
                        firstMatIndex = lastMatIndex = i;
                    }
                    startIndex++;
                    lastMatIndex++;
                } else {
                    // 如果当前的字符不匹配，检查是否与目标字符匹配
                    if (c == mKey[0]) {
                        // Only reached mid-match, because at startIndex 0 an equal c would already
                        // have matched; stepping back makes the loop re-read c as the start of a
                        // new match.
                        i = i - 1; // 回退一步
                    }
                    startIndex = 0;
                    firstMatIndex = 0;
                    lastMatIndex = 0;
                }
            } else if (isChinese && !isNameChinese) {
                //非中文搜索中文
                String pingyinStr = PinyinUtil.toPinyin(c);
                // Three ways a Latin keyword letter can match a Chinese character, tried in order:
                // the rest of the keyword is a prefix of its pinyin (ending the match), the whole
                // pinyin is a prefix of the rest of the keyword, or only the pinyin's first letter
                // equals the next keyword letter. For example, if two characters have pinyin
                // "zhang" and "san", keyword "zs" matches the first by its initial and the second
                // because "s" starts "san", giving (0, 2); keyword "zhangs" matches the first by
                // full pinyin and also gives (0, 2).
                String mKeyword = hasContainKeyword(pingyinStr, keyword, startIndex);
                String mHansString = hasContainName(pingyinStr, keyword, startIndex);

                boolean isKeyword = mKeyword.length() > 0;
                boolean isHansString = (mHansString.length() > 0);

                if (isKeyword) {
                    //拼音以剩余关键字开头
                    if (startIndex == 0) {
                        firstMatIndex = lastMatIndex = i;
                    }
                    startIndex += mKeyword.length();
                    lastMatIndex++;
                } else if (isHansString) {
                    if (startIndex == 0) {
                        firstMatIndex = lastMatIndex = i;
                    }
                    startIndex += mHansString.length();
                    lastMatIndex++;
                } else if (hasFirstLetter(pingyinStr, keyword, startIndex)) {
                    if (startIndex == 0) {
                        firstMatIndex = lastMatIndex = i;
                    }
                    startIndex++;
                    lastMatIndex++;
                } else {
                    // A broken partial match re-reads this char as a possible new start.
                    if (startIndex != 0) {
                        i--;
                    }
                    startIndex = 0;
                    // firstMatIndex is left as is; a new match start overwrites it, and it is
                    // zeroed after the loop if no match completes.
                    lastMatIndex = 0;
                }
            } else if (!isChinese && isNameChinese) {
                //中文搜索非中文
                if (str.equals(nameS)) {
                    if (startIndex == 0) {
                        firstMatIndex = lastMatIndex = i;
                    }
                    startIndex++;
                    lastMatIndex++;
                } else {
                    startIndex = 0;
                    firstMatIndex = 0;
                    lastMatIndex = 0;
                }
            }

            // Stops at the first complete match, so the span is the leftmost one this scan finds.
            if (startIndex == keyword.length()) {
                break;
            }
        }
        // A match still partial when the target ends does not count.
        if (startIndex < keyword.length()) {
            firstMatIndex = 0;
            lastMatIndex = 0;
        }


        // Clamped so a range widened by counted spaces never runs past the target.
        return new Result.MatchRange(Math.max(0, firstMatIndex), Math.min(lastMatIndex, targetString.length()));
    }

    /**
     * True when the first character of the pinyin str equals the keyword character at index; false
     * for an empty str or an index at or past the keyword's end. Lets one keyword letter stand for
     * a character's initial.
     */
    public boolean hasFirstLetter(String str, String mkey, int index) {
        boolean result = false;

        if (TextUtils.isEmpty(str)) {
            return result;
        }

        if (index < mkey.length()) {
            String mKeyword = mkey.substring(index, Math.min(index + 1, mkey.length()));
            String s = str.substring(0, 1);
            if (s.equals(mKeyword)) {
                result = true;
            }
        }

        return result;
    }

    //剩余关键字以拼音开头
    public String hasContainName(String str, String mkey, int index) {
        String result = "";

        if (TextUtils.isEmpty(str)) {
            return result;
        }
        if (index < mkey.length()) {

            String mKeyword = mkey.substring(index);

            // Together these two tests mean mKeyword starts with str; returning str lets the
            // caller advance startIndex by the full pinyin length.
            if (mKeyword.contains(str) && (mKeyword.indexOf(str) == 0)) {

                result = str;
            }
        }

        return result;
    }

    //拼音以剩余关键字开头
    public String hasContainKeyword(String str, String mkey, int index) {
        String result = "";

        if (TextUtils.isEmpty(str)) {
            return result;
        }
        if (index < mkey.length()) {
            String mKeyword = mkey.substring(index);

            // True when the pinyin starts with the whole remaining keyword; returning that
            // remainder lets the caller advance startIndex straight to the keyword's length.
            if (str.contains(mKeyword) && (str.indexOf(mKeyword) == 0)) {
                result = mKeyword;

            }
        }

        return result;
    }

    /**
     * transfer string to lower case.
     *
     * @param key string
     * @return none null string
     */
    public String toLowerCase(String key) {
        String target = "";
        if (TextUtils.isEmpty(key)) {
            return target;
        }
        target = key.toLowerCase();
        return target;
    }

    /**
     * Appends one entry per number the contact has. A SIP or LDAP contact is added itself with
     * number type 0. Then a ContactHelper.clone result is added with type 1 for a phone number
     * (skipped for external contacts) and for a mobile number, and with type 2 for a family number
     * and for a home number. A contact with both phone and mobile therefore yields two type-1
     * entries, and a SIP or LDAP contact passed in is modified.
     */
    protected void splitNumbers(UCMContactAccount contact, ArrayList<UCMContactAccount> matchNumbers) {
        if (ContactHelper.isSip(contact) || ContactHelper.isLdap(contact)) {
            contact.setNumberType(0);
            matchNumbers.add(contact);
        }

        if (!TextUtils.isEmpty(contact.getPhoneNumber()) && !ContactHelper.isExternal(contact)) {
            matchNumbers.add(ContactHelper.clone(contact, 1));
        }
        if (!TextUtils.isEmpty(contact.getMobileNumber())) {
            matchNumbers.add(ContactHelper.clone(contact, 1));
        }
        if (!TextUtils.isEmpty(contact.getFamilyNumber())) {
            matchNumbers.add(ContactHelper.clone(contact, 2));
        }
        if (!TextUtils.isEmpty(contact.getHomeNumber())) {
            matchNumbers.add(ContactHelper.clone(contact, 2));
        }
    }

    /**
     * Sorts one account into matchNumbers buckets for keyWord, where content is the name to test.
     * A name containing keyWord, ignoring case, goes to MATCH_NAME and nothing else is checked.
     * Otherwise ranges go into matchRangeMap keyed by the matched string, so two contacts with the
     * same name or number share one entry. The primary number picks the bucket through addAccount,
     * and a T9 name hit alone falls back to MATCH_NAME. With searchMultiNumbers, other numbers add
     * further entries, so one contact can land in several buckets.
     */
    protected void matchT9Rule(String keyWord,
                               String content,
                               UCMContactAccount origin,
                               ConcurrentHashMap<Integer, ArrayList<UCMContactAccount>> matchNumbers,
                               Map<String, int[]> matchRangeMap) {
        // Personal contacts are tested on their phone number, else their family number, and
        // origin's number type is set to match; other contacts, and personal ones with neither,
        // use the extension.
        String number = origin.getExtension();
        if (ContactHelper.isPersonal(origin)) {
            if (!TextUtils.isEmpty(origin.getPhoneNumber())) {
                number = origin.getPhoneNumber();
                origin.setNumberType(1);
            } else if (!TextUtils.isEmpty(origin.getFamilyNumber())) {
                number = origin.getFamilyNumber();
                origin.setNumberType(2);
            }
        }
        if (match(content, keyWord)) {
            getList(matchNumbers, MATCH_NAME).add(origin);
        } else {
            // The T9 name range is stored even when the number checks below decide the bucket.
            int[] range = matchT9RuleFullFight(keyWord, content, origin.getT9Bean());
            if (range != null) {
                matchRangeMap.put(content, range);
            }

            if (match(number, keyWord)) {
                addAccount(origin, content, number, keyWord, matchNumbers);
            } else if (isMatchNumberWithSpace(number, keyWord)) {
                // range is reused for the number span; the T9 name span was already stored above.
                range = matchNumberWithSpace(number, keyWord);
                if (range != null) {
                    addAccount(origin, content, number, keyWord, matchNumbers);
                    matchRangeMap.put(number, range);
                }
            } else if (range != null) {
                if (ContactHelper.isPersonal(origin)) {
                    // Bucket 0 is MATCH_NAME; addPersonalContact drops the contact when
                    // searchNoNumber is off and it has no number or email.
                    addPersonalContact(origin, getList(matchNumbers, 0));
                } else {
                    getList(matchNumbers, MATCH_NAME).add(origin);
                }
            }

            // Each other number kind that matches is cloned with type 1 (phone, falling back to
            // mobile) or type 2 (family, falling back to home), then bucketed by the number that
            // getPhoneNumber or getFamilyNumber returns. Personal contacts with a phone number
            // only check family here, since their phone was the primary number above.
            if (mRule.searchMultiNumbers) {
                if (ContactHelper.isSip(origin)) {
                    if (matchPhoneNumber(origin, keyWord)) {
                        UCMContactAccount c = ContactHelper.clone(origin, 1);
                        addAccount(c, content, getPhoneNumber(c), keyWord, matchNumbers);
                    }
                    if (matchFamilyNumber(origin, keyWord)) {
                        UCMContactAccount c = ContactHelper.clone(origin, 2);
                        addAccount(c, content, getFamilyNumber(c), keyWord, matchNumbers);
                    }
                } else if (ContactHelper.isExternal(origin)) {
                    if (matchFamilyNumber(origin, keyWord)) {
                        UCMContactAccount c = ContactHelper.clone(origin, 2);
                        addAccount(c, content, getFamilyNumber(c), keyWord, matchNumbers);
                    }
                } else if (ContactHelper.isLdap(origin)) {
                    if (matchPhoneNumber(origin, keyWord)) {
                        UCMContactAccount c = ContactHelper.clone(origin, 1);
                        addAccount(c, content, getPhoneNumber(c), keyWord, matchNumbers);
                    }
                    if (matchFamilyNumber(origin, keyWord)) {
                        UCMContactAccount c = ContactHelper.clone(origin, 2);
                        addAccount(c, content, getFamilyNumber(c), keyWord, matchNumbers);
                    }
                } else if (ContactHelper.isPersonal(origin) && !TextUtils.isEmpty(origin.getPhoneNumber())) {
                    if (matchFamilyNumber(origin, keyWord)) {
                        UCMContactAccount c = ContactHelper.clone(origin, 2);
                        addAccount(c, content, getFamilyNumber(c), keyWord, matchNumbers);
                    }
                }
            }
        }
    }

    /**
     * Picks one bucket, full match first: number "100 1" with keyword "1001" goes to
     * MATCH_FULL_NUMBER even for a named contact; otherwise an empty name gives
     * MATCH_NUMBER_NO_NAME.
     */
    private void addAccount(UCMContactAccount contact,
                            String name,
                            String number,
                            String keyWord,
                            ConcurrentHashMap<Integer, ArrayList<UCMContactAccount>> matchNumbers) {
        if (isFullMatch(number, keyWord)) {
            getList(matchNumbers, MATCH_FULL_NUMBER).add(contact);
        } else if (TextUtils.isEmpty(name)) {
            getList(matchNumbers, MATCH_NUMBER_NO_NAME).add(contact);
        } else {
            getList(matchNumbers, MATCH_NUMBER).add(contact);
        }
    }

    /**
     * Creates a bucket's list on first use; the map is concurrent but each list is a plain
     * ArrayList.
     */
    protected ArrayList<UCMContactAccount> getList(ConcurrentHashMap<Integer, ArrayList<UCMContactAccount>> matchNumbers, int key) {
        return matchNumbers.computeIfAbsent(key, integer -> new ArrayList<>());
    }

    protected boolean isFullMatch(String number, String keyWord) {
        return number.replace(" ", "").equals(keyWord.replace(" ", ""));
    }

    /**
     * Falls back to the mobile number when the phone number is empty; getFamilyNumber does the
     * same with the home number.
     */
    protected String getPhoneNumber(UCMContactAccount contact) {
        String number = contact.getPhoneNumber();
        if (TextUtils.isEmpty(number)) {
            number = contact.getMobileNumber();
        }
        return number;
    }

    protected String getFamilyNumber(UCMContactAccount contact) {
        String number = contact.getFamilyNumber();
        if (TextUtils.isEmpty(number)) {
            number = contact.getHomeNumber();
        }
        return number;
    }

    private boolean matchFamilyNumber(UCMContactAccount account, String keyWord) {
        return match(account.getFamilyNumber(), keyWord) || match(account.getHomeNumber(), keyWord);
    }

    /**
     * SIP accounts that are not external are tested on their phone number only; all others on
     * phone or mobile.
     */
    private boolean matchPhoneNumber(UCMContactAccount account, String keyWord) {
        if (ContactHelper.isSip(account) && !ContactHelper.isExternal(account)) {
            return match(account.getPhoneNumber(), keyWord);
        } else {
            return match(account.getPhoneNumber(), keyWord) || match(account.getMobileNumber(), keyWord);
        }
    }

    /**
     * Appends matches for one UCMContactInfo to a flat list. The contact is added if its primary
     * number contains keyWord (case-sensitive here) or its name does (ignoring case), else if the
     * number matches with spaces removed, else if the name matches by T9; only the first branch
     * that applies runs and stores its range. Then each other ContactNumber that differs from the
     * primary and matches adds a clone carrying that number, so a contact can appear once per
     * matching number.
     */
    protected void matchT9Rule(String keyWord, String content, UCMContactInfo origin, List<UCMContactInfo> matchNumbers, Map<String, int[]> matchRangeMap) {
        String number = origin.getPhoneNumber();
        if (number.contains(keyWord) || match(content, keyWord)) {
            addPhoneContact(origin, matchNumbers);
        } else if (isMatchNumberWithSpace(number, keyWord)) {
            int[] range = matchNumberWithSpace(number, keyWord);
            if (range != null) {
                addPhoneContact(origin, matchNumbers);
                matchRangeMap.put(number, range);
            }
        } else {
            int[] range = matchT9RuleFullFight(keyWord, content, origin.getT9Bean());
            if (range != null) {
                addPhoneContact(origin, matchNumbers);
                matchRangeMap.put(content, range);
            }
        }

        for (ContactNumber phone : origin.getContactNumbers()) {
            number = phone.getNumber();
            // The primary number was already tested above.
            if (origin.getPhoneNumber().equals(number)) {
                continue;
            }

            if (match(number, keyWord)) {
                addNumberContact(origin, phone, matchNumbers);
            } else if (isMatchNumberWithSpace(number, keyWord)) {
                int[] range = matchNumberWithSpace(number, keyWord);
                if (range != null) {
                    addNumberContact(origin, phone, matchNumbers);
                    matchRangeMap.put(number, range);
                }
            }
        }

    }

    /**
     * True when the phone number or, failing that, the family number is non-empty; the account
     * overload below does the same.
     */
    protected boolean hasNumber(UCMContactInfo contact) {
        boolean hasNumber = !TextUtils.isEmpty(contact.getPhoneNumber());
        if (!hasNumber) {
            hasNumber = !TextUtils.isEmpty(contact.getFamilyNumber());
        }
        return hasNumber;
    }

    protected boolean hasNumber(UCMContactAccount contact) {
        boolean hasNumber = !TextUtils.isEmpty(contact.getPhoneNumber());
        if (!hasNumber) {
            hasNumber = !TextUtils.isEmpty(contact.getFamilyNumber());
        }
        return hasNumber;
    }

    /** Adds a copy of the contact that carries this one of its numbers. */
    private void addNumberContact(UCMContactInfo contact, ContactNumber phone, List<UCMContactInfo> matchNumbers) {
        UCMContactInfo clone = contact.clone();
        clone.setType(phone.getType());
        clone.setPhoneNumber(phone.getNumber());
        matchNumbers.add(clone);
    }

    /**
     * With searchNoNumber every match is kept; otherwise only contacts that hasNumber accepts.
     */
    protected void addPhoneContact(UCMContactInfo contact, List<UCMContactInfo> matchNumbers) {
        if (mRule.searchNoNumber) {
            matchNumbers.add(contact);
        } else {
            if (hasNumber(contact)) {
                matchNumbers.add(contact);
            }
        }
    }

    /**
     * Like addPhoneContact, but an email address also qualifies a personal contact without
     * numbers.
     */
    protected void addPersonalContact(UCMContactAccount contact, List<UCMContactAccount> matchNumbers) {
        if (mRule.searchNoNumber) {
            matchNumbers.add(contact);
        } else {
            if (hasNumber(contact) || !TextUtils.isEmpty(contact.getEmail())) {
                matchNumbers.add(contact);
            }
        }
    }

    /**
     * Maps a keyword found in the name's T9 digits back to a [start, end) span of content, or
     * returns null when the bean is null or the digits lack keyWord. i and end bound the keyword
     * in the space-free digits. The loop adds each letter index's T9 length, marks the first entry
     * whose digits reach past i as offset and counts entries until the digits reach end. List
     * positions are used directly as positions in content, and a space entry after the start
     * widens the span.
     */
    protected int[] matchT9RuleFullFight(String keyWord, String content, T9Bean t9Bean) {
        if (t9Bean != null) {
            ArrayList<T9Bean.Index> indexes = t9Bean.getLetterIndexes(); //index list
            String letter = t9Bean.getNormalT9().replace(" ", "");

            mBuilder.setLength(0);
            if (letter.contains(keyWord)) {
                int i = letter.indexOf(keyWord);
                int end = keyWord.length() + i;
                StringBuilder builder = new StringBuilder();
                int offset = -1; //original index;
                int nextIndex = -1; //original index;
                for (int j = 0; j < indexes.size(); j++) {
                    String k = indexes.get(j).getKey();
                    if (" ".equals(k)) {
                        if (nextIndex > 0) {
                            nextIndex += 1;
                        }
                        continue;
                    }

                    String t9Number = T9Util.getT9Number(k);
                    // Example with one-character keys whose T9 numbers are "2", "2", "3" and
                    // keyWord "23": letter is "223", i is 1, end is 3; entry 1 is the first to
                    // pass i, setting offset 1 and nextIndex 2, and entry 2 raises nextIndex to 3
                    // and reaches end, giving [1, 3].
                    if (builder.length() + t9Number.length() > i) {
                        if (offset < 0) {
                            offset = j;  //orignal str index
                            nextIndex = offset;
                        }
                        nextIndex += 1;
                    }
                    if (builder.length() + t9Number.length() >= end) {
                        break;
                    }
                    builder.append(k);
                }
                return safeIndex(content, offset, nextIndex);
            }
        }

        return null;
    }

    /**
     * Case-insensitive containment; an empty keyWord matches any string.
     */
    protected boolean match(String origin, String keyWord) {
        origin = origin.toLowerCase();
        keyWord = keyWord.toLowerCase();
        return origin.contains(keyWord);
    }

    /**
     * Lifts a negative start to 0 and cuts the end to content's length.
     */
    private int[] safeIndex(String content, int offset, int nextIndex) {
        int length = content.length();
        return new int[]{Math.max(0, offset), Math.min(nextIndex, length)};
    }

    /**
     * True only when the rule enables T9 search and keyword consists of characters from
     * numberPattern's class, such as digits, '*' and '#'; the * quantifier lets an empty keyword
     * pass too.
     */
    protected boolean isT9Rule(String keyword) {
        return mRule.searchT9Rule && numberPattern.matcher(keyword).matches();
    }

    /**
     * Finds keyword in number while skipping spaces and returns the [start, end) span in the
     * original number, inner spaces included, or null when there is none. Example: number "10 23",
     * keyword "023": the match starts at 1, the space raises the end to 3, and "2" and "3" bring
     * it to 5, giving [1, 5].
     */
    protected int[] matchNumberWithSpace(String number, String keyword) {
        int length = keyword.length();
        char[] numbers = number.toCharArray();
        int offset = -1;//original index;
        int nextIndex = -1;//original index;
        int i = 0; //keyword index
        for (int j = 0; j < numbers.length; j++) {
            char k = numbers[j];
            // Only reached with an empty keyword, since a full match returns below; the result is
            // then null.
            if (i >= keyword.length()) {
                break;
            }
            char _k = keyword.charAt(i);  //current keyword to match number
            if (' ' == k) {
                if (offset >= 0) {
                    nextIndex += 1;
                }
            } else {
                if (k == _k) {
                    if (offset < 0) {
                        offset = j;//original index;
                        nextIndex = offset;
                    }
                    nextIndex += 1;
                    i += 1;
                } else {
                    if (offset >= 0) {
                        // Retries from the character after the start of the failed partial match.
                        j = offset;
                    }
                    offset = -1;//original index;
                    nextIndex = -1;//original index;
                    i = 0;
                }
                if (i == length) {
                    return safeIndex(number, offset, nextIndex);
                }
            }
        }
        return null;
    }

    /**
     * Case-sensitive test with spaces stripped from number only, so a keyword containing a space
     * never matches.
     */
    protected boolean isMatchNumberWithSpace(String number, String keyWord) {
        return number.replace(" ", "").contains(keyWord);
    }

}
