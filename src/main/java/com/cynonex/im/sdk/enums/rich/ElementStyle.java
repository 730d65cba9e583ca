/*
 * String codes for inline rich-text styles such as bold or color.
 */
package com.cynonex.im.sdk.enums.rich;

public @interface ElementStyle {
    String BOLD = "bold";
    String COLOR = "color";
    String ITALIC = "italic";
    String STRIKETHROUGH = "strike";
    String UNDERLINE = "underline";
}
