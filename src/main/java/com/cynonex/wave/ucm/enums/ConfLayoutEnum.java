/*
 * Holds the string "focus" as a conference layout name.
 */
package com.cynonex.wave.ucm.enums;

public interface ConfLayoutEnum {

    String FOCUS = "focus";

}
