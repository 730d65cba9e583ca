/*
 * Marker annotation with no elements, kept only in source code and left out of class files.
 */
package com.cynonex.audioroute;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CallAudioRoute {
}
