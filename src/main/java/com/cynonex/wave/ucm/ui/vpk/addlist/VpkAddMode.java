/*
 * Lint-checked int constants for the list's mode, ADD, EDIT and INSERT; SOURCE retention means the
 * annotation is gone after compilation and only the plain int values remain.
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
        VpkAddMode.ADD,
        VpkAddMode.INSERT,
        VpkAddMode.EDIT,
})
public @interface VpkAddMode {
    int ADD = 1;
    int INSERT = 3;
    int EDIT = 2;
}
