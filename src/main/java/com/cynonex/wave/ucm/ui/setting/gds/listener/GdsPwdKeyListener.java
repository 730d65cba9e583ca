/*
 * Restricts key and text input to digits, '#' and '*', and reports a phone input type. It shows a
 * toast whenever a change is filtered; isLegal tests one char against the same set.
 */
package com.cynonex.wave.ucm.ui.setting.gds.listener;

import android.content.Context;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;

public class GdsPwdKeyListener extends NumberKeyListener {

    private static final char[] ACCEPTED_ARRAY = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '#', '*'};

    private final Context mContext;

    public GdsPwdKeyListener(Context context) {
        mContext = context;
    }

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED_ARRAY;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // NumberKeyListener returns null when every char is accepted and a filtered copy
        // otherwise, so non-null means something was dropped.
        CharSequence superStr = super.filter(source, start, end, dest, dstart, dend);
        if (superStr != null) {
            Utils.showToast(mContext, R.string.only_numbers_and_characters_can_be_entered);
        }
        return superStr;
    }

    public static boolean isLegal(char data) {
        return ok(ACCEPTED_ARRAY, data);
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }

}
