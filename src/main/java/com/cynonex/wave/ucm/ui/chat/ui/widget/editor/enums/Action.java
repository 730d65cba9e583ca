/*
 * Integer codes for text styles, indent, lists, quote, emoji and at-mentions, declared as
 * constants of an annotation type that marks int parameters.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.enums;

public @interface Action {
    int ACTION_NONE = 0;
    int ACTION_BOLD = 1;
    int ACTION_ITALIC = 2;
    int ACTION_UNDERLINE = 3;
    int ACTION_STRIKETHROUGH = 4;
    int ACTION_INDENT = 5;
    int ACTION_SUPERSCRIPT = 6;
    int ACTION_SUBSCRIPT = 7;
    int ACTION_FOREGROUND_COLOR = 8;
    int ACTION_BULLET = 9;
    int ACTION_ORDERED = 10;
    int ACTION_QUOTE = 11;
    int ACTION_EMOJI = 12;
    int ACTION_AT = 13;
}
