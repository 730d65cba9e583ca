package com.cynonex.wave.ucm.ui.vpk.addlist;

import com.cynonex.wave.ucm.ui.vpk.annotation.VpkType;

/**
 * Local check of a VPK key value by key type: 1 (BLF) takes digits only, 3 and 4 (intercom,
 * park) take dial digits with '*' and '#', 2 (BLF group URI) takes no space or quoting characters.
 */
public class VpkLegalTextUtils {

    private static final String URI_ILLEGAL_CHARS = " \"'`<>\\";

    public static boolean isValueIllegal(int type, String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean digit = c >= '0' && c <= '9';
            switch (type) {
                case VpkType.BLF:
                    if (!digit) return true;
                    break;
                case VpkType.INTERCOM:
                case VpkType.PARK:
                    if (!digit && c != '*' && c != '#') return true;
                    break;
                case VpkType.BLF_GROUP:
                    if (URI_ILLEGAL_CHARS.indexOf(c) >= 0 || Character.isWhitespace(c)) return true;
                    break;
                default:
                    return false;
            }
        }
        return false;
    }
}
