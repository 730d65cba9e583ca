/*
 * Integer values for a key's type field, with a source-only annotation to mark ints that hold one
 * of them; only DTMF keys have their codes resolved, in VpkDtmfUtils.
 */
package com.cynonex.wave.ucm.ui.vpk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.TYPE, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface VpkType {

    int DIAL = 0;
    int BLF = 1;
    int BLF_GROUP = 2;
    int INTERCOM = 3;
    int PARK = 4;
    int DTMF = 5;
}
