/*
 * Maps VPK type values to what the type picker shows: getTypes gives the list order, and getName
 * and getBlackIconRes turn a type into its string and black icon resource. Both mappers handle
 * five types explicitly and send everything else to the park resources.
 */
package com.cynonex.wave.ucm.ui.vpk.typelist;

import android.content.Context;

import com.cynonex.wave.ucm.ui.vpk.annotation.VpkType;
import com.cynonex.wavesdk.R;

public class VpkTypeUtils {
    public static int[] getTypes() {
        // Returns a new array on every call, so callers may change it; this order is the row order
        // of the picker.
        return new int[]{VpkType.DIAL, VpkType.BLF, VpkType.BLF_GROUP, VpkType.INTERCOM, VpkType.PARK, VpkType.DTMF};
    }

    public static String getName(Context context, int type) {
        int res;
        switch (type) {
            case VpkType.DIAL:
                res = R.string.vpk_type_dial;
                break;
            case VpkType.BLF:
                res = R.string.vpk_type_blf;
                break;
            case VpkType.BLF_GROUP:
                res = R.string.vpk_type_blf_group;
                break;
            case VpkType.INTERCOM:
                res = R.string.vpk_type_intercom;
                break;
            case VpkType.DTMF:
                res = R.string.vpk_type_dtmf;
                break;
            // PARK has no case of its own and lands here, as does any value not matched above.
            default:
                res = R.string.vpk_type_park;
                break;
        }
        return context.getString(res);
    }

    public static int getBlackIconRes(int type) {
        int res;
        switch (type) {
            case VpkType.DIAL:
                res = R.mipmap.vpk_type_black_dial;
                break;
            case VpkType.BLF:
                res = R.mipmap.vpk_type_black_blf;
                break;
            case VpkType.BLF_GROUP:
                res = R.mipmap.vpk_type_black_blf_group;
                break;
            case VpkType.INTERCOM:
                res = R.mipmap.vpk_type_black_intercom;
                break;
            case VpkType.DTMF:
                res = R.mipmap.vpk_type_black_dtmf;
                break;
            // Uses the same fallback as getName, so a type's name and icon stay paired.
            default:
                res = R.mipmap.vpk_type_black_park;
                break;
        }
        return res;
    }
}
