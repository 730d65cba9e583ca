/*
 * Declares a class with no members of its own.
 */
package com.cynonex.wave.ucm.ui.chat.recorder;

public class RecordConfig {

}
