/*
 * Int codes for the type of shared content, with -1 as the default.
 */
package com.cynonex.wave.ucm.enums;

public class ShareTypeEnum {
    /**
     * 默认-1
     */
    public static final int TYPE_DEFAULT = -1;
    /**
     * GCC类型0,1,2,3
     */
    public static final int TYPE_SCREEN = 0;
    public static final int TYPE_WHITEBOARD = 1;
    public static final int TYPE_DOC = 2;
    public static final int TYPE_DOC_PRE = 3;
    /**
     * 4 extends past the 0 to 3 range described above.
     */
    public static final int TYPE_WHITEBOARD_PRE = 4;
}
