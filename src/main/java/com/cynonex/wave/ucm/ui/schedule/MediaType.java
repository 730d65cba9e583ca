/*
 * Marks int values holding audio, video or combined media constants.
 */
package com.cynonex.wave.ucm.ui.schedule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MediaType {
    int AUDIO = 0;
    int VIDEO = 1;
    int AUDIO_AND_VIDEO = 2;
}
