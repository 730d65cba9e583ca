/*
 * Source-retained int constants, AUDIO and VIDEO, that mark which row type the adapter's view-type
 * values may take.
 */
package com.cynonex.wave.ucm.ui.call.record;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface RecordingFileAdapterItemType {
    int AUDIO = 1;
    int VIDEO = 2;
}
