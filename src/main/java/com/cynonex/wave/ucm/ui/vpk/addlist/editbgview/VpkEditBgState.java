/*
 * Int codes for the three backgrounds VpkEditBgView can show. None is zero, so the view's initial
 * mState of 0 never matches, and the first setState call always applies a drawable.
 */
package com.cynonex.wave.ucm.ui.vpk.addlist.editbgview;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Background state of the edit box
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.TYPE, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
@IntDef(value = {
        VpkEditBgState.NORMAL,
        VpkEditBgState.FOCUS,
        VpkEditBgState.ERROR,
})
public @interface VpkEditBgState {
    int NORMAL = 1;
    int FOCUS = 2;
    int ERROR = 3;
}
