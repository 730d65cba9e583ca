/*
 * Lint-checked int codes for a value error. updateValueErrorTip in VpkAddListData gives DUPLICATE
 * and NUM_NOT_EXIST fixed prompts and lets FORMAT fall through to a prompt picked by row type.
 */
package com.cynonex.wave.ucm.ui.vpk.addlist;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.TYPE, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
@IntDef(value = {
        VpkValueErrorType.FORMAT,
        VpkValueErrorType.DUPLICATE,
        VpkValueErrorType.NUM_NOT_EXIST,
})
public @interface VpkValueErrorType {
    int FORMAT = 1;
    int DUPLICATE = 2;
    /**
     * The number does not exist
     */
    int NUM_NOT_EXIST = 3;
}
