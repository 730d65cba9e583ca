/*
 * Holds two int codes as constants of an annotation type that declares no members.
 */
package com.cynonex.wave.ucm.enums;

public @interface AudioType {

    int AAUDIO = 0;

    int OPENSL = 1;

}
