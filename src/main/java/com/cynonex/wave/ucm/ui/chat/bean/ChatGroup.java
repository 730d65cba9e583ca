/*
 * Declares an empty class with no fields or methods.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

public class ChatGroup {
}
