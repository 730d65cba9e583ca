/*
 * Integer type codes zero and one, with minus one as the default.
 */
package com.cynonex.gds.enumeration;

public class GDSEnum {
    public static final int TYPE_GDS = 0;
    public static final int TYPE_HIKVISION = 1;
    public static final int TYPE_DEFAULT = -1;
}
