/*
 * Enumerates three modes: viewing, editing or adding an entry.
 */
package com.cynonex.gds.enumeration;

public enum GdsDetailMode {
    VIEW,
    EDIT,
    ADD
}
