/*
 * Int codes for the state of the call screen's bottom buttons, checked only at compile time
 * because retention is SOURCE.
 */
package com.cynonex.wave.ucm.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * status:
 * {@link CallBottomButtonStatus#HIDE}  {@link CallBottomButtonStatus#COLLAPSED}
 * {@link CallBottomButtonStatus#COLLAPSED}
 * {@link CallBottomButtonStatus#DRAGGING}
 * {@link CallBottomButtonStatus#EXPANDED}
 */

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface CallBottomButtonStatus {
    // Codes start at 1, so an int field left at its default of 0 matches no state.
    int HIDE = 1;
    int EXPANDED = 2;
    int COLLAPSED = 3;
    int DRAGGING = 4;
}
