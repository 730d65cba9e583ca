/*
 * Int codes for the kind of poll, with 0 as default.
 */
package com.cynonex.im.sdk.enums;

public @interface PollType {
    int DEFAULT = 0;
    int VOTE = 1;
    int QA = 2;

}
