/*
 * Source-only annotation whose constants are the type codes VoteFragment switches on: publish or
 * share.
 */
package com.cynonex.wave.ucm.ui.vote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PollShare {
    int POLL_PUBLISH = 0; // 静态常量
    int POLL_SHARE = 1;
}
