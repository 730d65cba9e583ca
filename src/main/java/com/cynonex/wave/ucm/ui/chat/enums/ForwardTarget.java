/*
 * Int annotation for where a forward goes: 0 all, 1 recent chats, 2 contacts, 3 live-chat
 * transfer. Lint flags any other int, and this annotation may also be placed on fields.
 */
package com.cynonex.wave.ucm.ui.chat.enums;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Forward target.
 */
@IntDef({
        ForwardTarget.ALL,
        ForwardTarget.RECENT_CHAT,
        ForwardTarget.CONTACT,
        ForwardTarget.LIVE_CHAT_TRANSFER
})
@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE, ElementType.METHOD, ElementType.PARAMETER,
        ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface ForwardTarget {

    int ALL = 0;

    int RECENT_CHAT = 1;

    int CONTACT = 2;

    int LIVE_CHAT_TRANSFER = 3;


}
