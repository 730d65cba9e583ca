/*
 * Int annotation for meeting actions: 1 detail, 2 join, 3 user detail. With no 0 in the @IntDef
 * set, lint flags an uninitialised int's default rather than accepting it as an action.
 */
package com.cynonex.wave.ucm.ui.chat.enums;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Meeting action.
 */
@IntDef({
        MeetingAction.MEETING_DETAIL,
        MeetingAction.MEETING_JOIN,
        MeetingAction.MEETING_USER_DETAIL
})
@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE, ElementType.METHOD, ElementType.PARAMETER,
        ElementType.LOCAL_VARIABLE})
public @interface MeetingAction {

    int MEETING_DETAIL = 1;

    int MEETING_JOIN = 2;

    int MEETING_USER_DETAIL = 3;

}
