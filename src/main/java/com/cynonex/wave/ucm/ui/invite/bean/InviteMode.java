/*
 * Defines the int codes 0 to 11 for the invite screen's mode, covering chat, meeting, conference
 * and dial cases, as a runtime-retained annotation that can mark fields, parameters and methods
 * expected to carry one of them.
 */
package com.cynonex.wave.ucm.ui.invite.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE_PARAMETER, ElementType.TYPE, ElementType.ANNOTATION_TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface InviteMode {

    int MODE_CHAT_NEW = 0;

    int MODE_CHAT_ADD_MEMBER = 1;

    int MODE_CHAT_LAUNCH_CONF = 2;

    int MODE_MEETING_SCHEDULE = 3;

    int MODE_MEETING_NOW = 4;

    int MODE_MEETING_IN = 5;

    int MODE_CHAT_MEETING_HISTORY = 6;

    int MODE_CHAT_FORWARD = 7;

    int MODE_MEETING_SCHEDULE_HOST = 8;

    int MODE_NWAY_CONF = 9;

    int MODE_VPK_DIAL = 10;

    int MODE_VPK_BLF = 11;
}
