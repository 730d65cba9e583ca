/*
 * Decides whether a typed keyword hits a contact's name or one of its numbers, and computes where
 * to highlight the hit as a Result.MatchRange with an inclusive begin and an exclusive end. A name
 * can match literally, through the pinyin syllables and initials of its Chinese characters, or
 * through its T9 digit form. The account form of matchT9Rule sorts each hit into a list per
 * MATCH_* category inside a map the caller supplies. The contact-info form appends hits, or copies
 * that carry a secondary number, to a flat list. Both forms record ranges in a map keyed by the
 * matched name or number text. mRule must be set before the rule-dependent methods run, because
 * they read it without a null check.
 */
package com.cynonex.wave.ucm.ui.chat.task.search;

import android.text.TextUtils;

import com.cynonex.contact.entity.T9Bean;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.PinyinUtil;
import com.cynonex.wave.ucm.contact.component.CharacterHelper;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.search.t9.T9Util;
import com.cynonex.wave.ucm.ui.contact.entity.ContactNumber;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public abstract class AbstractSearchTask {

    public static final String TAG = "AbstractSearchTask";

    /**
     * Keys of the category lists in the map filled by the account form of matchT9Rule; addAccount
     * chooses among the three number categories.
     */
    public static final int MATCH_NAME = 0;// 通过名字去匹配
    public static final int MATCH_NUMBER = 1;// 通过号码去匹配，能匹配到名字
    public static final int MATCH_FULL_NUMBER = 2;// 通过号码去匹配
    public static final int MATCH_NUMBER_NO_NAME = 3;// 通过号码去匹配，没有名字

    /**
     * Accepts keywords made only of digits, '*', '#' and, because '|' is literal inside a
     * character class, '|'; the empty string also matches because of the '*' quantifier.
     */
    public static final String numberReg = "^[\\d|*#]*$";
    public static final Pattern numberPattern = Pattern.compile(numberReg);

    StringBuilder mBuilder = new StringBuilder();

    /**
     * Used only by equals and hashCode; the matching methods take their own keyword parameter
     * instead of reading this field.
     */
    protected String keyword = "";

    /**
     * Read without a null check by the account form of matchT9Rule (for searchMultiNumbers),
     * addPhoneContact, addPersonalContact, matchEmail and isT9Rule.
     */
    protected SearchRule mRule;

    protected long serializeId = 0;


    /**
     * 判断指定字符串中是否包含中文，且有携带出不同的高亮部分的实现
     *
     * @param source 被查询的字符串
     * @param target 查询的子字符串
     * @return 匹配到的高亮范围，未匹配时范围为空
     */
    public Result.MatchRange searchChinese(String source, String target) {
        // Null or empty strings become "" and letters are lowercased so pinyin compares
        // case-insensitively; targetIndex counts consumed target characters. Any non-space source
        // character reads targetArray[targetIndex], so target must be non-empty whenever source
        // has one.
        source = toLowerCase(source);
        target = toLowerCase(target);
        char[] sourceArray = source.toCharArray();
        char[] targetArray = target.toCharArray();
        int targetIndex = 0;
        int begin = 0, end = 0;
        for (int i = 0; i < sourceArray.length; i++) {
            char sourceChar = sourceArray[i];
            // Spaces never consume target characters, but inside a started match they widen the
            // range so the highlight stays contiguous.
            if (sourceChar == ' ') {
                if (0 != targetIndex)
                    end++;
                continue;
            }
            char targetChar = targetArray[targetIndex];
            String sourceCharStr = String.valueOf(sourceChar);
            String targetCharStr = String.valueOf(targetChar);
            boolean isTargetChineseChar = PinyinUtil.isChinese(targetChar);
            boolean isSourceChineseChar = PinyinUtil.isChinese(sourceChar);
            // When both characters are Chinese or both are not, only a literal comparison is
            // tried.
            if ((isSourceChineseChar && isTargetChineseChar) || (!isSourceChineseChar && !isTargetChineseChar)) {
                if (sourceCharStr.equals(targetCharStr)) {
                    if (targetIndex == 0) {
                        // The match begins at position i.
                        begin = i;
                        end = begin;
                    }
                    targetIndex++;
                    end++;
                } else {
                    // With targetIndex at 0 an equal char would already have matched, so this
                    // re-read only happens after a partial match and lets the char start a new
                    // one.
                    if (sourceChar == targetArray[0]) {
                        i--;
                    }
                    //置零 重新开始下一轮遍历
                    begin = end = targetIndex = 0;
                }
            } else if (isTargetChineseChar) {
                // A Chinese target char against a non-Chinese source char is also compared
                // literally.
                if (sourceCharStr.equals(targetCharStr)) {
                    if (targetIndex == 0) {
                        begin = i;
                        end = begin;
                    }
                    targetIndex++;
                    end++;
                } else {
                    begin = end = targetIndex = 0;
                }
            } else {
                // A Chinese source char against a Latin target char is tested three ways, in
                // order: whether the rest of the target is a prefix of the char's pinyin, which
                // completes the match; whether the whole syllable starts the rest of the target;
                // and whether only its first letter does. For example, with pinyin "zhang" and
                // target "zs", neither of the first two tests hits and hasFirstLetter consumes
                // 'z'.
                String pinyin = PinyinUtil.toPinyin(sourceChar);
                String keyword = hasContainKeyword(pinyin, target, targetIndex);
                String name = hasContainName(pinyin, target, targetIndex);
                boolean hasName = !name.isEmpty();
                if (!keyword.isEmpty()) {
                    if (targetIndex == 0) {
                        begin = i;
                        end = begin;
                    }
                    // Consumes the whole remainder, so targetIndex reaches target.length() and the
                    // loop stops below.
                    targetIndex += keyword.length();
                    end++;
                } else if (!hasName) {
                    boolean hasFirstLetter = hasFirstLetter(pinyin, target, targetIndex);
                    if (hasFirstLetter) {
                        if (targetIndex == 0) {
                            begin = i;
                            end = begin;
                        }
                        targetIndex++;
                        end++;
                    } else {
                        // A broken partial match re-reads this char as a possible new start.
                        if (targetIndex != 0) {
                            i--;
                        }
                        begin = end = targetIndex = 0;
                    }
                } else {
                    if (targetIndex == 0) {
                        begin = i;
                        end = begin;
                    }
                    // Consumes a whole syllable: pinyin "li" against the remaining "lisi" advances
                    // targetIndex by 2, while end grows by a single source char.
                    targetIndex += name.length();
                    end++;
                }
            }
            if (targetIndex == target.length()) {
                break;
            }
        }
        // An incomplete match yields the range (0, 0), which MatchRange.match() reports as no
        // match.
        if (targetIndex < target.length()) {
            begin = end = 0;
        }
        return new Result.MatchRange(Math.max(0, begin), Math.min(end, source.length()));
    }

    /**
     * True when the target character at targetStartIndex equals the pinyin's first letter, so
     * "zhang", "zs", 0 gives true; false for an empty pinyin or an index past the target. Inside
     * the branch the index is below the length, so the substring is always one character.
     */
    public boolean hasFirstLetter(String pinyin, String target, int targetStartIndex) {
        if (TextUtils.isEmpty(pinyin)) {
            return false;
        }
        if (targetStartIndex < target.length()) {
            String firstLetter = target.substring(targetStartIndex, 1 + targetStartIndex <= target.length() ? 1 + targetStartIndex : target.length());
            String pinyinFirstSymbol = pinyin.substring(0, 1);
            return pinyinFirstSymbol.equals(firstLetter);
        } else {
            return false;
        }
    }

    /**
     * Returns the pinyin when the target from targetStartIndex starts with it (the contains plus
     * indexOf check amounts to startsWith), otherwise ""; for example "li", "lisi", 0 gives "li".
     */
    public String hasContainName(String pinyin, String target, int targetStartIndex) {
        if (TextUtils.isEmpty(pinyin)) {
            return "";
        }
        if (targetStartIndex < target.length()) {
            String targetSub = target.substring(targetStartIndex);
            if (targetSub.contains(pinyin) && targetSub.indexOf(pinyin) == 0) {
                return pinyin;
            }
        }
        return "";
    }

    /**
     * The reverse of hasContainName: returns the remaining target when the pinyin starts with it,
     * so "zhang", "xzh", 1 gives "zh"; otherwise "".
     */
    public String hasContainKeyword(String pinyin, String target, int targetStartIndex) {
        if (TextUtils.isEmpty(pinyin)) {
            return "";
        }
        if (targetStartIndex < target.length()) {
            String targetSub = target.substring(targetStartIndex);
            if (pinyin.contains(targetSub) && pinyin.indexOf(targetSub) == 0) {
                return targetSub;
            }
        }
        return "";
    }

    /**
     * Maps null and empty to "" so searchChinese can call toCharArray and length without null
     * checks.
     */
    public String toLowerCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            return str.toLowerCase();
        }
    }

    /**
     * Expands one account into one list entry per number. SIP and LDAP accounts are added
     * themselves with number type 0, changed in place. Then one clone is added per non-empty
     * field, passing 1 for phone and mobile and 2 for family and home, so an account with both
     * phone and mobile set yields two type-1 clones.
     */
    protected void splitNumbers(UCMContactAccount account, ArrayList<UCMContactAccount> arrayList) {
        if (ContactHelper.isSip(account) || ContactHelper.isLdap(account)) {
            account.setNumberType(0);
            arrayList.add(account);
        }
        if (!TextUtils.isEmpty(account.getPhoneNumber()))
            arrayList.add(ContactHelper.clone(account, 1));
        if (!TextUtils.isEmpty(account.getMobileNumber()))
            arrayList.add(ContactHelper.clone(account, 1));
        if (!TextUtils.isEmpty(account.getFamilyNumber()))
            arrayList.add(ContactHelper.clone(account, 2));
        if (!TextUtils.isEmpty(account.getHomeNumber()))
            arrayList.add(ContactHelper.clone(account, 2));
    }

    /**
     * The number defaults to the dial extension for the given dial plan. Personal contacts use
     * their phone number, else their family number, and the caller's account gets number type 1 or
     * 2 to match.
     */
    protected void matchT9Rule(String keyword, String name, UCMContactAccount account, ConcurrentHashMap<Integer, ArrayList<UCMContactAccount>> map, Map<String, Result.MatchRange> matchRange, long dialPlanId) {
        String number = account.getDialExtension(dialPlanId);
        if (ContactHelper.isPersonal(account)) {
            if (!TextUtils.isEmpty(account.getPhoneNumber())) {
                number = account.getPhoneNumber();
                account.setNumberType(1);
            } else if (!TextUtils.isEmpty(account.getFamilyNumber())) {
                number = account.getFamilyNumber();
                account.setNumberType(2);
            }
        }

        // A plain name hit files the account under MATCH_NAME and skips every other check,
        // including the multi-number pass below.
        if (match(name, keyword)) {
            getList(map, MATCH_NAME).add(account);
        } else {
            // The T9 name range is recorded whenever it matches, even when a number branch decides
            // the category.
            Result.MatchRange matchRangeName = matchT9RuleFullFight(keyword, name, account.getT9Bean());
            if (matchRangeName != null && matchRangeName.match())
                matchRange.put(name, matchRangeName);
            // Number checks run in order: plain substring, then substring with spaces removed,
            // whose recorded range covers the spaces in the original number. A T9 name hit only
            // counts when both fail.
            if (match(number, keyword)) {
                addAccount(account, name, number, keyword, map);
            } else if (isMatchNumberWithSpace(number, keyword)) {
                Result.MatchRange range = matchNumberWithSpace(number, keyword);
                if (range != null && range.match()) {
                    addAccount(account, name, number, keyword, map);
                    matchRange.put(number, range);
                }
            } else if (matchRangeName != null && matchRangeName.match()) {
                // Personal contacts are listed only when they have a number or an email, unless
                // searchNoNumber is set.
                if (ContactHelper.isPersonal(account)) {
                    addPersonalContact(account, getList(map, MATCH_NAME));
                } else {
                    getList(map, MATCH_NAME).add(account);
                }
            }
            // With searchMultiNumbers, each secondary number containing the keyword adds a clone
            // with number type 1 or 2. addAccount categorises the clone against its phone or
            // family number, each with its fallback. Which fields are checked depends on the
            // account kind.
            if (mRule.searchMultiNumbers) {
                if (ContactHelper.isSip(account)) {
                    if (matchPhoneNumber(account, keyword)) {
                        UCMContactAccount contactAccount = ContactHelper.clone(account, 1);
                        addAccount(contactAccount, name, getPhoneNumber(contactAccount), keyword, map);
                    }
                    if (matchFamilyNumber(account, keyword)) {
                        UCMContactAccount contactAccount = ContactHelper.clone(account, 2);
                        addAccount(contactAccount, name, getFamilyNumber(contactAccount), keyword, map);
                    }
                } else if (ContactHelper.isExternal(account)) {
                    if (matchFamilyNumber(account, keyword)) {
                        UCMContactAccount contactAccount = ContactHelper.clone(account, 2);
                        addAccount(contactAccount, name, getFamilyNumber(contactAccount), keyword, map);
                    }
                } else if (ContactHelper.isLdap(account)) {
                    if (matchPhoneNumber(account, keyword)) {
                        UCMContactAccount contactAccount = ContactHelper.clone(account, 1);
                        addAccount(contactAccount, name, getPhoneNumber(contactAccount), keyword, map);
                    }
                    if (matchFamilyNumber(account, keyword)) {
                        UCMContactAccount contactAccount = ContactHelper.clone(account, 2);
                        addAccount(contactAccount, name, getFamilyNumber(contactAccount), keyword, map);
                    }
                } else if (ContactHelper.isPersonal(account)) {
                    // A personal contact's family number is searched here only when a phone number
                    // exists, because otherwise it already served as the main number above.
                    if (!TextUtils.isEmpty(account.getPhoneNumber()) && matchFamilyNumber(account, keyword)) {
                        UCMContactAccount contactAccount = ContactHelper.clone(account, 2);
                        addAccount(contactAccount, name, getFamilyNumber(contactAccount), keyword, map);
                    }
                }
            }
        }
    }

    /**
     * A number equal to the keyword once spaces are removed ranks as MATCH_FULL_NUMBER, for
     * example "123 4" for "1234"; other hits go to MATCH_NUMBER_NO_NAME when the name is empty,
     * otherwise to MATCH_NUMBER.
     */
    private void addAccount(UCMContactAccount account, String name, String number, String keyword, ConcurrentHashMap<Integer, ArrayList<UCMContactAccount>> map) {
        if (isFullMatch(number, keyword)) {
            getList(map, MATCH_FULL_NUMBER).add(account);
        } else if (TextUtils.isEmpty(name)) {
            getList(map, MATCH_NUMBER_NO_NAME).add(account);
        } else {
            getList(map, MATCH_NUMBER).add(account);
        }
    }

    protected ArrayList<UCMContactAccount> getList(ConcurrentHashMap<Integer, ArrayList<UCMContactAccount>> map, int type) {
        // Creates a category's list on first use, so an absent key means no hits in that category.
        return map.computeIfAbsent(type, integer -> new ArrayList<>());
    }

    protected boolean isFullMatch(String a, String b) {
        return a.replace(" ", "").equals(b.replace(" ", ""));
    }

    /**
     * Falls back to the mobile number when the phone number is empty.
     */
    protected String getPhoneNumber(UCMContactAccount account) {
        String phoneNumber = account.getPhoneNumber();
        return TextUtils.isEmpty(phoneNumber) ? account.getMobileNumber() : phoneNumber;
    }

    /**
     * Falls back to the home number when the family number is empty.
     */
    protected String getFamilyNumber(UCMContactAccount account) {
        String familyNumber = account.getFamilyNumber();
        return TextUtils.isEmpty(familyNumber) ? account.getHomeNumber() : familyNumber;
    }

    private boolean matchFamilyNumber(UCMContactAccount account, String keyword) {
        return match(account.getFamilyNumber(), keyword) || match(account.getHomeNumber(), keyword);
    }

    /**
     * SIP accounts that are not external are checked on the phone number only; all others on phone
     * or mobile.
     */
    private boolean matchPhoneNumber(UCMContactAccount account, String keyword) {
        if (ContactHelper.isSip(account) && !ContactHelper.isExternal(account)) {
            return match(account.getPhoneNumber(), keyword);
        }
        return match(account.getPhoneNumber(), keyword) || match(account.getMobileNumber(), keyword);
    }

    /**
     * The main number is tested with a case-sensitive contains and the name with match(). If
     * neither hits, the spaced-number match is tried; the T9 name form is tried only when the
     * number lacks the keyword even with spaces removed.
     */
    protected void matchT9Rule(String keyword, String name, UCMContactInfo contactInfo, List<UCMContactInfo> contactList, Map<String, Result.MatchRange> matchRange) {
        String contactNumber = contactInfo.getPhoneNumber();
        if (contactNumber.contains(keyword) || match(name, keyword)) {
            addPhoneContact(contactInfo, contactList);
        } else {
            if (isMatchNumberWithSpace(contactNumber, keyword)) {
                Result.MatchRange range = matchNumberWithSpace(contactNumber, keyword);
                if (range != null && range.match()) {
                    addPhoneContact(contactInfo, contactList);
                    matchRange.put(contactNumber, range);
                }
            } else {
                Result.MatchRange range = matchT9RuleFullFight(keyword, name, contactInfo.getT9Bean());
                if (range != null && range.match()) {
                    addPhoneContact(contactInfo, contactList);
                    matchRange.put(name, range);
                }
            }
        }

        // Secondary numbers are checked even when the contact was already added above, so one
        // contact can appear as itself and again as a copy for each matching secondary number.
        // Numbers equal to the main one are skipped.
        for (ContactNumber contactNumberBean : contactInfo.getContactNumbers()) {
            String number = contactNumberBean.getNumber();
            if (contactNumber.equals(number)) {
                continue;
            }
            if (match(number, keyword)) {
                addNumberContact(contactInfo, contactNumberBean, contactList);
            } else if (isMatchNumberWithSpace(number, keyword)) {
                Result.MatchRange range = matchNumberWithSpace(number, keyword);
                if (range != null && range.match()) {
                    addNumberContact(contactInfo, contactNumberBean, contactList);
                    matchRange.put(number, range);
                }
            }
        }
    }

    protected boolean hasNumber(UCMContactInfo contactInfo) {
        return !TextUtils.isEmpty(contactInfo.getPhoneNumber()) || !TextUtils.isEmpty(contactInfo.getFamilyNumber());
    }

    protected boolean hasNumber(UCMContactAccount contactInfo) {
        return !TextUtils.isEmpty(contactInfo.getPhoneNumber()) || !TextUtils.isEmpty(contactInfo.getFamilyNumber());
    }

    /** Adds a copy of the contact that carries this one of its numbers. */
    private void addNumberContact(UCMContactInfo contactInfo, ContactNumber contactNumber, List<UCMContactInfo> contactList) {
        UCMContactInfo contactClone = contactInfo.clone();
        contactClone.setType(contactNumber.getType());
        contactClone.setPhoneNumber(contactNumber.getNumber());
        contactList.add(contactClone);
    }

    /**
     * With searchNoNumber every hit is kept; otherwise the contact needs a phone or family number.
     */
    protected void addPhoneContact(UCMContactInfo contactInfo, List<UCMContactInfo> contactList) {
        if (mRule.searchNoNumber) {
            contactList.add(contactInfo);
        } else if (hasNumber(contactInfo)) {
            contactList.add(contactInfo);
        }
    }

    /**
     * Like addPhoneContact, except that an email alone is enough to keep a personal account.
     */
    protected void addPersonalContact(UCMContactAccount contactInfo, List<UCMContactAccount> contactList) {
        if (mRule.searchNoNumber) {
            contactList.add(contactInfo);
        } else if (hasNumber(contactInfo) || !TextUtils.isEmpty(contactInfo.getEmail())) {
            contactList.add(contactInfo);
        }
    }

    /**
     * Finds the keyword as a substring of the name's T9 digits with spaces removed, then maps that
     * digit span back to positions in the letter-index list. Returns null when there is no T9 bean
     * or no digit hit.
     */
    protected Result.MatchRange matchT9RuleFullFight(String keyword, String name, T9Bean t9_bean) {
        if (t9_bean != null) {
            ArrayList<T9Bean.Index> indexs = t9_bean.getLetterIndexes();
            String numbersAll = t9_bean.getNormalT9();
            numbersAll = numbersAll.replace(" ", "");
            mBuilder.setLength(0);
            if (numbersAll.contains(keyword)) {
                int index = numbersAll.indexOf(keyword);
                int end = keyword.length() + index;
                int begin = -1, as = -1;
                StringBuilder result = new StringBuilder();
                // A key joins the range once its digits pass the match start, and the walk stops
                // at the key whose digits reach the match end; result holds the letters walked so
                // far, counted as digit positions. For example, take keys "li", " ", "si" with
                // digits "54" and "74" and keyword "47" (index 1, end 3). "li" starts the range
                // (begin 0, as 1), the space widens it to 2, and "si" brings it to 3 and reaches
                // the end, giving (0, 3).
                for (int i = 0; i < indexs.size(); i++) {
                    String string = indexs.get(i).getKey();
                    if (" ".equals(string)) {
                        // A space widens the range only once it has started, so leading spaces are
                        // never highlighted.
                        if (as > 0) {
                            as++;
                        }
                        continue;
                    }
                    String pinyinn9 = T9Util.getT9Number(string);
                    if (result.length() + pinyinn9.length() > index) {
                        if (as < 0) {
                            begin = i;
                            as = begin;
                        }
                        as++;
                    }
                    if (result.length() + pinyinn9.length() >= end) {
                        break;
                    }
                    result.insert(result.length(), string);
                }
                return safeIndex(name, begin, as);
            }
        }
        return null;
    }

    /**
     * Case-insensitive substring test; an empty destination always matches, and a null argument
     * throws.
     */
    protected boolean match(final String source, final String destination) {
        return source.toLowerCase().contains(destination.toLowerCase());
    }

    /**
     * 根据{@link SearchRule}判断邮箱是否匹配关键字
     */
    protected boolean matchEmail(final String email, final String keyword) {
        // Numeric keywords never match emails, so digit input stays on the number and T9 paths.
        return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(keyword)
                && !CharacterHelper.isNumber(keyword) && mRule.searchEmail && match(email, keyword);
    }


    /**
     * Clamps a range into the string: a begin of -1 becomes 0 and an end past the length becomes
     * the length.
     */
    private Result.MatchRange safeIndex(String name, int begin, int as) {
        int length = name.length();
        begin = Math.max(0, begin);
        as = Math.min(as, length);
        return new Result.MatchRange(begin, as);
    }

    protected boolean isT9Rule(String keyword) {
        // T9 matching applies only when the rule enables it and the keyword fits numberPattern,
        // which an empty keyword also does.
        return mRule.searchT9Rule && numberPattern.matcher(keyword).matches();
    }

    /**
     * 在含空格的号码中查找关键字，返回其在原号码中的范围（空格计入范围）
     */
    protected Result.MatchRange matchNumberWithSpace(String number, String keyword) {
        // Finds the first occurrence of keyword in number with spaces skipped, and returns its
        // span in the original string, or null. For example "12 34" searched for "234" gives (1,
        // 5), with the inner space counted.
        int targetIndex = 0, keywordLength = keyword.length();
        char[] numberArray = number.toCharArray();
        int begin = -1, end = -1;
        for (int i = 0; i < numberArray.length; i++) {
            char c = numberArray[i];
            // Reached only with an empty keyword, because a completed match returns below; an
            // empty keyword therefore yields null.
            if (targetIndex >= keyword.length()) {
                break;
            }
            char charAt = keyword.charAt(targetIndex);
            if (' ' == c) {
                if (begin >= 0)
                    end++;
                continue;
            }
            if (c == charAt) {
                if (begin < 0) {
                    begin = i;
                    end = begin;
                }
                end++;
                targetIndex++;
            } else {
                if (begin >= 0) {
                    // Restart just after the start of the broken partial match, for example
                    // "1123" searched for "123".
                    i = begin;
                }
                //置零 重新开始下一轮遍历
                begin = end = -1;
                targetIndex = 0;
            }
            if (targetIndex == keywordLength) {
                return safeIndex(number, begin, end);
            }
        }
        return null;
    }

    /**
     * Quick precheck before matchNumberWithSpace; like it, and unlike match(), it is
     * case-sensitive.
     */
    protected boolean isMatchNumberWithSpace(String number, String keyword) {
        return number.replace(" ", "").contains(keyword);
    }

    /**
     * Tasks are equal when they share the concrete class, serializeId and keyword, and hashCode
     * uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final AbstractSearchTask that = (AbstractSearchTask) o;
        return serializeId == that.serializeId && Objects.equals(keyword, that.keyword);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyword, serializeId);
    }
}
