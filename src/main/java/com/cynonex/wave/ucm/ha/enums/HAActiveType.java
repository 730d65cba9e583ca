/*
 * Active-position names matched against the activePos value of HAInfoBean.
 */
package com.cynonex.wave.ucm.ha.enums;

public interface HAActiveType {
    String PRIMARY = "primary";
    String SECONDARY = "secondary";
}
