package com.cynonex.wave.ucm.ui.setting.gds.util;

import com.cynonex.wave.ucm.ui.setting.gds.listener.GdsPwdKeyListener;

/**
 * Local checks of the text typed for an entrance guard (GDS) device.
 */
public class GdsLegalTextUtils {

    /** Characters a name may not hold; the tip shown for an illegal name lists the same ones.*/
    private static final String NAME_ILLEGAL_CHARS = "\"'`=&$|,;\\";

    public static boolean isNameIllegal(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (NAME_ILLEGAL_CHARS.indexOf(name.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** True if any character is not one GdsPwdKeyListener accepts.*/
    public static boolean isPwdIllegal(String pwd) {
        for (int i = 0; i < pwd.length(); i++) {
            if (!GdsPwdKeyListener.isLegal(pwd.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
