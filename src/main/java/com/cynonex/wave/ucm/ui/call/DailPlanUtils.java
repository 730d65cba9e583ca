/*
 * Runs a number through the default account's dial plan and turns the returned state into a
 * DailPlanResult. It shows a toast when the number is rejected or incomplete.
 */
package com.cynonex.wave.ucm.ui.call;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.DialPlan;
import com.garnelio.phone.base.DialPlanStateValue;
import com.garnelio.settings.CallSettings;

/**
 * 拨号规则工具类
 *
 */
public class DailPlanUtils {

    public static final String TAG = "DailPlanUtils";

    /**
     * 判断该号码是否可以拨出去
     */
    public static DailPlanResult canDialOut(Context context, String phoneNum){
        // The default result does not allow dialling and is returned for an empty number, a null
        // state or a state that is not handled.
        DailPlanResult result = DailPlanResult.newBuilder().build();
        if (TextUtils.isEmpty(phoneNum)) {
            return result;
        }
        // -1 is the fallback argument given to the lookup, and the same id is used for the
        // pound-dial setting and the check.
        int account = AccountManager.instance().getDefaultAccountID(context, -1);
        boolean moveForPoundDial = CallSettings.instance().isEnablePoundDial(account);
        DialPlanStateValue mDialPlanStateValue = DialPlan.instance().dialPlanCheck(context, account,
                phoneNum, phoneNum.length(), moveForPoundDial);
        if (mDialPlanStateValue != null) {
            // States 1 and 2 both allow dialling and copy the replacement data. -1 and 0 each show
            // their own toast, and any other value returns the default silently.
            if (mDialPlanStateValue.mState == 2
                    || mDialPlanStateValue.mState == 1) {
                result.setDtmfReplaced(mDialPlanStateValue.mDtmfReplaced);
                result.setAllowDialOut(true);
                result.setReplaced(mDialPlanStateValue.mReplaced);
            } else if (mDialPlanStateValue.mState == -1) {
                Utils.showToast(context,
                        R.string.code_251);
            } else if (mDialPlanStateValue.mState == 0) {
                Utils.showToast(context, R.string.dialplan_neadmore);
            }
        }
        return result;
    }
}
