/*
 * String codes for the style of a rich-text list block.
 */
package com.cynonex.im.sdk.enums.rich;

public @interface BlockStyle {
    String BLOCK_BULLET = "bullet";
    String BLOCK_ORDERED = "ordered";
}
