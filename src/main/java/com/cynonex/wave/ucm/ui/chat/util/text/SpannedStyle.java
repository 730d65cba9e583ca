package com.cynonex.wave.ucm.ui.chat.util.text;

import androidx.annotation.IntDef;

/**
 * Annotation definition and type of automatic enumeration
 *
 */
@IntDef({SpannedStyle.STYLE_NORMAL
        , SpannedStyle.STYLE_NONE,
        SpannedStyle.STYLE_CUSTOM})
public @interface SpannedStyle {

    /**
     * Normal text style
     */
    int STYLE_NORMAL = 0;
    /**
     * No text style
     */
    int STYLE_NONE = -1;
    /**
     * Custom text style
     */
    int STYLE_CUSTOM = 1;

}
