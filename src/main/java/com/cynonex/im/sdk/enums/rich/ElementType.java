/*
 * String codes for inline rich-text element kinds, such as emoji or text.
 */
package com.cynonex.im.sdk.enums.rich;

public @interface ElementType {
    String EMOJI = "emoji";
    String AT = "atUser";
    String TEXT = "text";
}
