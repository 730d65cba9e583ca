/*
 * Int annotation for file actions 1 (start), 2 (open) and 3 (cancel); because the @IntDef set has
 * no 0, lint flags an unset int's default rather than accepting it as an action.
 */
package com.cynonex.wave.ucm.ui.chat.enums;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * File action.
 */
@IntDef({FileAction.ACTION_START, FileAction.ACTION_OPEN, FileAction.ACTION_CANCEL})
@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target({ElementType.CONSTRUCTOR, ElementType.METHOD, ElementType.TYPE, ElementType.PARAMETER,
        ElementType.LOCAL_VARIABLE})
public @interface FileAction {

    int ACTION_START = 1;

    int ACTION_OPEN = 2;

    int ACTION_CANCEL = 3;

}
