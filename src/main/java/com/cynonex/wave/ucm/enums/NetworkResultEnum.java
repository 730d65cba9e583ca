/*
 * Int states for a network-backed load, running from 0 while loading through success, no data,
 * error and an empty search result.
 */
package com.cynonex.wave.ucm.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class NetworkResultEnum {
    /**
     * The NetworkResult marker is source-only and names no values, so it does not restrict which
     * ints are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    public @interface NetworkResult {
    }

    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_DATA = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_SEARCH_NO_DATA = 4;

}
