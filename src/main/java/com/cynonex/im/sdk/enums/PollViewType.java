/*
 * Int codes choosing whether poll results show at end or live.
 */
package com.cynonex.im.sdk.enums;

public @interface PollViewType {
    int VIEW_END = 0;
    int VIEW_REAL_TIME = 1;

}
