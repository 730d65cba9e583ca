package com.cynonex.wave.ucm.ui.phone.model;

import android.text.TextUtils;

import com.cynonex.wave.ucm.bean.json.ConferenceAbsenteesEntity.SignedList;

import java.util.Comparator;

/**
 * Orders meeting invitees like the contact list: by section letter (an empty or '#' section after
 * 'Z'), then by name, ignoring case.
 */
public class SignedComparator<T extends SignedList> implements Comparator<T> {

    @Override
    public int compare(T self, T other) {
        int compareLetter = Character.compare(toChar(self.getSection()), toChar(other.getSection()));
        if (compareLetter != 0) {
            return compareLetter;
        }
        return String.CASE_INSENSITIVE_ORDER.compare(nonNull(self.getFullName()), nonNull(other.getFullName()));
    }

    private static char toChar(String section) {
        if (TextUtils.isEmpty(section) || section.charAt(0) == '#') {
            return '{';
        }
        return Character.toUpperCase(section.charAt(0));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
