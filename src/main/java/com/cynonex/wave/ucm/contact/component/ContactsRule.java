/*
 * Annotation type that only holds four int rule constants, valued 0 to 3.
 */
package com.cynonex.wave.ucm.contact.component;

public @interface ContactsRule {

    int DEFAULT = 0;
    int FIRST_NAME = 1;
    int LAST_NAME = 2;
    int AUTO = 3;

}
