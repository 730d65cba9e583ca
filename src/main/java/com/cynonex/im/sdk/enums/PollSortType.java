/*
 * Int codes for poll sort order: default, descending or ascending.
 */
package com.cynonex.im.sdk.enums;

public @interface PollSortType {
    int SORT_DEFAULT = 0;
    int SORT_DESC = 1;
    int SORT_ASC = 2;

}
