/*
 * String codes for rich-text block kinds: a text line or a list.
 */
package com.cynonex.im.sdk.enums.rich;

public @interface BlockType {
    String BLOCK_TEXT_LINE = "text-line";
    String BLOCK_LIST = "list";
}
