/*
 * Integer constants naming each button kind that P2PButtonLayout can build: 1 to 3 for the bottom
 * bar and 4 to 9 for the action grid.
 */
package com.cynonex.wave.ucm.ui.phone.p2pbuttonlayout;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * With source retention the annotation only lets lint check that annotated ints hold one of these
 * values; it is not kept in the compiled class.
 */
@IntDef(value = {
        P2PButtonType.KEYPAD,
        P2PButtonType.END,
        P2PButtonType.SOUND,
        P2PButtonType.MIC,
        P2PButtonType.CAMERA,
        P2PButtonType.NEW_CALL,
        P2PButtonType.HOLD,
        P2PButtonType.TRANSFER,
        P2PButtonType.MORE,})
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface P2PButtonType {
    int KEYPAD = 1;         // Bottom keypad button
    int END = 2;            // Bottom hang up button
    int SOUND = 3;          // Bottom audio source button

    int MIC = 4;            // Microphone
    int CAMERA = 5;         // Camera
    int NEW_CALL = 6;       // New Call
    int HOLD = 7;           // Hold
    int TRANSFER = 8;       // Transfer
    int MORE = 9;           // More

}
