/*
 * API version numbers as double constants that rise in declaration order from 0.9 to 1.9. For
 * example 1.1 is less than 1.2, so versions can be range-checked with < and >=.
 */
package com.cynonex.im.sdk.enums;

public @interface IMApiVersion {

    double API_VERSION_0_9 = 0.9;

    double API_VERSION_1_0 = 1.0;

    double API_VERSION_1_1 = 1.1;

    double API_VERSION_1_2 = 1.2;

    double API_VERSION_1_3 = 1.3;

    double API_VERSION_1_4 = 1.4;

    double API_VERSION_1_5 = 1.5;

    double API_VERSION_1_6 = 1.6;

    double API_VERSION_1_7 = 1.7;

    double API_VERSION_1_8 = 1.8;

    double API_VERSION_1_9 = 1.9;
}
