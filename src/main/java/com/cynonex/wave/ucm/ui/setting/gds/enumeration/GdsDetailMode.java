/*
 * Three modes, VIEW, EDIT and ADD, used as a selector.
 */
package com.cynonex.wave.ucm.ui.setting.gds.enumeration;

public enum GdsDetailMode {

    VIEW,

    EDIT,

    ADD,

}
