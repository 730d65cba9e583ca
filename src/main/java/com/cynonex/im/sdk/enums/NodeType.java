/*
 * String codes naming the content kind of a node.
 */
package com.cynonex.im.sdk.enums;

public @interface NodeType {
    String NODE_TEXT = "text";
    String NODE_FLOW = "flow";
    String NODE_URL = "url";
    String NODE_UNKNOWN = "";
}
