/*
 * Source-retained IntDef listing the int values allowed for a telecom action, so lint flags
 * annotated ints outside ignore, answer, reject, hold and unhold.
 */
package com.cynonex.audioroute.telecom;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(value = {
        TelecomActionId.IGNORE, TelecomActionId.ANSWER, TelecomActionId.REJECT, TelecomActionId.HOLD, TelecomActionId.UNHOLD
})
@Retention(RetentionPolicy.SOURCE)
public @interface TelecomActionId {
    int IGNORE = -1;
    int ANSWER = 1;
    int REJECT = 2;
    int HOLD = 3;
    int UNHOLD = 4;
}
