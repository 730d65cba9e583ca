/*
 * Limits input to digits, '#' and '*', asks for a phone keypad, and shows a toast whenever typed
 * or pasted text loses characters; isLegal tests one character against the same set.
 */
package com.cynonex.gds.listener;

import android.content.Context;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

import com.cynonex.ucm.R;
import com.garnelio.common.Utils;

public class GdsPwdKeyListener extends NumberKeyListener {
    private final static char[] ACCEPTED_ARRAY = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '#', '*'};
    private final Context mContext;

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED_ARRAY;
    }

    public GdsPwdKeyListener(Context context) {
        mContext = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence filter = super.filter(source, start, end, dest, dstart, dend);
        // The parent returns null when every character is allowed and a filtered replacement
        // otherwise, so typing 'a' yields an empty string and pasting '12a' yields '12', and both
        // show the toast.
        if (filter != null) {
            Utils.showToast(mContext, R.string.only_numbers_and_characters_can_be_entered);
        }
        return filter;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isLegal(char ch) {
        return NumberKeyListener.ok(ACCEPTED_ARRAY, ch);
    }
}
