/*
 * Holds the session state code 0, which marks a draft session.
 */
package com.cynonex.im.sdk.db.enums;

public interface SessionStateEnum {
    int STATE_DRAFT = 0;//默认状态，表示此状态的session为草稿状态
}
