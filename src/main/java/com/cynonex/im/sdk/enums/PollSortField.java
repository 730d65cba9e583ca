/*
 * String names of the time field that polls are sorted by.
 */
package com.cynonex.im.sdk.enums;

public @interface PollSortField {
    String SORT_CREATE_TIME = "createTime";
    String SORT_PUBLISH_TIME = "publishTime";
}
