/*
 * Runtime-retained annotation listing the int codes, 0 to 6, for which of a contact's numbers is
 * meant.
 */
package com.cynonex.contact.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NumberEnum {
    int NUMBER_EXTENSION = 0;
    int NUMBER_MOBILE = 1;
    int NUMBER_FAMILY = 2;
    int NUMBER_FAX = 3;
    int NUMBER_PHONE = 4;
    int NUMBER_HOME = 5;
    int NUMBER_OTHER = 6;
}
