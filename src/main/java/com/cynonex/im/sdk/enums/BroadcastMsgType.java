/*
 * Two payload format names, text and json, kept as String constants.
 */
package com.cynonex.im.sdk.enums;

public @interface BroadcastMsgType {
    String TYPE_TEXT = "text";
    String TYPE_JSON = "json";
}
