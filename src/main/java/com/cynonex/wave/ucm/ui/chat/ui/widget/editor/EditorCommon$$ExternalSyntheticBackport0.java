/*
 * Declares an empty final class with no fields or methods.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor;

public final class EditorCommon$$ExternalSyntheticBackport0 {
}
