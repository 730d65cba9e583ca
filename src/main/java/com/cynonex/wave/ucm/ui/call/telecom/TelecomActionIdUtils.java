package com.cynonex.wave.ucm.ui.call.telecom;

import com.cynonex.audioroute.telecom.TelecomActionId;

/**
 * Names of TelecomActionId values, for logs.
 */
public class TelecomActionIdUtils {

    public static String asString(@TelecomActionId int actionId) {
        switch (actionId) {
            case TelecomActionId.IGNORE:
                return "IGNORE";
            case TelecomActionId.ANSWER:
                return "ANSWER";
            case TelecomActionId.REJECT:
                return "REJECT";
            case TelecomActionId.HOLD:
                return "HOLD";
            case TelecomActionId.UNHOLD:
                return "UNHOLD";
            default:
                return "UNKNOWN(" + actionId + ")";
        }
    }
}
