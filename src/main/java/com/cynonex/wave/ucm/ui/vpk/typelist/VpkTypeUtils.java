package com.cynonex.wave.ucm.ui.vpk.typelist;

import android.content.Context;

import com.cynonex.wavesdk.R;

public class VpkTypeUtils {
    /**
     * A new array is returned on each call, so callers may modify it. The order here is the
     * display order in the type list.
     */
    public static int[] getTypes() {
        return new int[]{0, 1, 2, 3, 4, 5};
    }

    /**
     * Types 0, 1, 2, 3 and 5 each have their own name; 4 and any unknown value fall back to the
     * park name.
     */
    public static String getName(Context context, int type) {
        int res;
        switch (type) {
            case 0:
                res = R.string.vpk_type_dial;
                break;
            case 1:
                res = R.string.vpk_type_blf;
                break;
            case 2:
                res = R.string.vpk_type_blf_group;
                break;
            case 3:
                res = R.string.vpk_type_intercom;
                break;
            case 5:
                res = R.string.vpk_type_dtmf;
                break;
            default:
                res = R.string.vpk_type_park;
                break;
        }
        return context.getString(res);
    }

    /**
     * Follows the same mapping as getName: 4 and any unknown type get the park icon.
     */
    public static int getBlackIconRes(int type) {
        int res;
        switch (type) {
            case 0:
                res = R.mipmap.vpk_type_black_dial;
                break;
            case 1:
                res = R.mipmap.vpk_type_black_blf;
                break;
            case 2:
                res = R.mipmap.vpk_type_black_blf_group;
                break;
            case 3:
                res = R.mipmap.vpk_type_black_intercom;
                break;
            case 5:
                res = R.mipmap.vpk_type_black_dtmf;
                break;
            default:
                res = R.mipmap.vpk_type_black_park;
                break;
        }
        return res;
    }
}
