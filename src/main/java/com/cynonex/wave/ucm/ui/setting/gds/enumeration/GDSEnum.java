/*
 * Int type codes: TYPE_DEFAULT (-1) means not yet initialised, TYPE_GDS is 0, TYPE_HIKVISION is 1.
 */
package com.cynonex.wave.ucm.ui.setting.gds.enumeration;

public class GDSEnum {

    /**
     * 默认 没有类型 待初始化
     */
    public static final int TYPE_DEFAULT = -1;

    /**
     * GDS类型
     */
    public static final int TYPE_GDS = 0;

    /**
     * 海康类型
     */
    public static final int TYPE_HIKVISION = 1;

}
