/*
 * Limits input to the digits 0–9, '#' and '*' and asks for the phone keypad; getInstance hands out
 * one shared instance.
 */
package com.cynonex.wave.ucm.ui.vpk.addlist;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for VPK numbers: dial digits, '*' and '#', on the phone keypad.
 */
public class VpkNumberKeyListener extends NumberKeyListener {

    /**
     * NumberKeyListener drops any typed or pasted character that is not in this array.
     */
    private static final char[] ACCEPTED_ARRAY = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '#', '*'};

    private static final VpkNumberKeyListener INSTANCE = new VpkNumberKeyListener();

    public static VpkNumberKeyListener getInstance() {
        return INSTANCE;
    }

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED_ARRAY;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }
}
