/*
 * Declares an empty class with no fields and no methods beyond those every object has.
 */
package com.cynonex.chat.bean;

public class ChatGroup {
}
