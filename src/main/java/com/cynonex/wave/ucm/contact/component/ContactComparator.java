/*
 * Orders enterprise accounts, phone contacts and departments for section-indexed lists. Items are
 * compared first by a section letter, then by the pinyin of their name. Pinyin is built by T9Util
 * on first use and cached on the item as a T9Bean, so comparing changes its arguments. Any pair
 * whose two items are not of the same one of these types compares as equal.
 */
package com.cynonex.wave.ucm.contact.component;

import android.text.TextUtils;

import com.cynonex.contact.entity.T9Bean;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.wave.ucm.ui.chat.search.t9.T9Util;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

import java.util.Comparator;

/**
 * T is unbounded; the real type is checked at runtime with instanceof.
 */
public class ContactComparator<T> implements Comparator<T> {

    public static final String TAG = "ContactComparator";

    @Override
    public int compare(T self, T other) {
        return compareContact(self, other);
    }

    private int compareContact(T self, T compare) {

        if (self instanceof UCMContactAccount && compare instanceof UCMContactAccount) {
            UCMContactAccount selfContact = (UCMContactAccount) self;
            UCMContactAccount compareContact = (UCMContactAccount) compare;
            // Section first: an empty or '#' section is mapped to '{' so it comes after 'Z'.
            int compareFirstLetter = Character.compare(toChar(selfContact.getSection()), toChar(compareContact.getSection()));
            if (compareFirstLetter == 0) {
                // The account key is the pinyin, or the extension when the pinyin is empty; for
                // example, pinyin "" with extension "1001" compares as "1001".
                return compareContactName(fullName(getNamePinyin(selfContact), selfContact.getExtension()), fullName(getNamePinyin(compareContact), compareContact.getExtension()));
            } else {
                return compareFirstLetter;
            }
        } else if (self instanceof UCMContactInfo && compare instanceof UCMContactInfo) {
            UCMContactInfo selfContact = (UCMContactInfo) self;
            UCMContactInfo compareContact = (UCMContactInfo) compare;
            int compareFirstLetter = Character.compare(toChar(selfContact.getSectionHeader()), toChar(compareContact.getSectionHeader()));
            if (compareFirstLetter == 0) {
                return compareContactName(getNamePinyin(selfContact), getNamePinyin(compareContact));
            } else {
                return compareFirstLetter;
            }

        } else if (self instanceof UCMContactDepartment && compare instanceof UCMContactDepartment) {

            UCMContactDepartment selfContact = (UCMContactDepartment) self;
            UCMContactDepartment compareContact = (UCMContactDepartment) compare;
            // Departments use their first letter as the section and their name's pinyin as the
            // tie-breaker.
            int compareFirstLetter = Character.compare(toChar(selfContact.getFirstLetter()), toChar(compareContact.getFirstLetter()));
            if (compareFirstLetter == 0) {
                return compareContactName(getT9Bean(selfContact),getT9Bean(compareContact));
            } else
                return compareFirstLetter;

        } else {
            // Returns 0 whenever the two items are not both of one of the three handled types.
            return 0;
        }
    }

    private String getNamePinyin(UCMContactInfo info) {
        if (info.getT9Bean() != null) {
            return info.getT9Bean().getPinyin();
        }

        // Computes the T9Bean once and stores it on the contact, so later comparisons of the same
        // object reuse the cached pinyin.
        String name = ContactHelper.contactsName(info);
        L.d_debug(TAG, "getNamePinyin: ");
        T9Bean t9Bean = T9Util.T9Build(name);
        info.setT9Bean(t9Bean);
        return t9Bean.getPinyin();
    }

    private String getT9Bean(UCMContactDepartment department) {
        if (department.getT9Bean() != null) {
            return department.getT9Bean().getPinyin();
        }
        String name = department.getName();
        L.d_debug(TAG, "getNamePinyin: ");
        T9Bean t9Bean = T9Util.T9Build(name);
        department.setT9Bean(t9Bean);
        return t9Bean.getPinyin();
    }
    /**
     * 返回联系人姓名的拼音
     */
    private String getNamePinyin(UCMContactAccount contact) {
        if (contact.getT9Bean() != null) {
            return contact.getT9Bean().getPinyin();
        }
        L.d_debug(TAG, "getNamePinyin: ");
        T9Bean t9Bean = T9Util.T9Build(ContactHelper.fullName(contact.getFirstName(), contact.getLastName()));
        contact.setT9Bean(t9Bean);
        return t9Bean.getPinyin();
    }

    /**
     * Both names are uppercased and stripped of spaces first. At the first differing character,
     * two digits compare by code, and a digit sorts after any non-digit. For example, "A1" against
     * "AB" returns 1, so "AB" comes first.
     */
    private int compareContactName(String selfName, String compareName) {
        String selfFiltered = filterEmptySpace(selfName.toUpperCase());
        String compareFiltered = filterEmptySpace(compareName.toUpperCase());

        // Only the common prefix is scanned; for example, "LI" and "LIN" match over two characters
        // and then fall to the length rule.
        int i, len = Math.min(selfFiltered.length(), compareFiltered.length());

        for (i = 0; i < len; i++) {
            char c1 = selfFiltered.charAt(i);
            char c2 = compareFiltered.charAt(i);
            if (c1 != c2) {
                if (CharacterHelper.isNumber(c1) && CharacterHelper.isNumber(c2)) {
                    return Character.compare(c1, c2);
                }
                if (CharacterHelper.isNumber(c1)) {
                    return 1;
                }
                if (CharacterHelper.isNumber(c2)) {
                    return -1;
                }
                return Character.compare(c1, c2);
            }
        }

        // Ties are broken by the length of the filtered names
        return Integer.compare(selfFiltered.length(), compareFiltered.length());
    }

    private char toChar(String c) {
        if (TextUtils.isEmpty(c)) {
            return '{';
        }
        // Uppercasing puts "a" and "A" in the same section; null or empty input yields '{', and so
        // does a '#' header.
        String sectionHeader = c.toUpperCase();
        char code = sectionHeader.charAt(0);
        if (code == '#') {
            code = '{';
        }
        return code;
    }

    private String filterEmptySpace(String anyString) {
        return CharacterHelper.filterSpaceChar(anyString);
    }

    /**
     * Picks one value rather than joining them: ("", "1001") gives "1001", while ("zhang", "1001")
     * gives "zhang".
     */
    private String fullName(String first, String last) {
        if (TextUtils.isEmpty(first)) {
            return last;
        }
        return first;
    }
}
