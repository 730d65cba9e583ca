/*
 * Turns an SDK dial request into one of three outcomes: opening the dialer screen with the number
 * filled in, placing a direct call through the phone event handler, or placing an IP call. The
 * public call entry first checks for a transfer in progress and the dial-edit preference.
 * Otherwise it normalizes and trims the number and runs it through the account's dial plan, whose
 * result picks the route. Routes return null once the request is handed off, or an SDKErrorBean
 * with a numeric code and localized message when the number, the lines, the system phone or the
 * account rule the call out.
 */
package com.garnelio.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cynonex.wave.ucm.account.Account;
import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wave.ucm.common.DialerNumberUtils;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.DialPlan;
import com.garnelio.phone.base.DialPlanStateValue;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.event.PhoneAudioManager;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.phone.manager.StateCache;
import com.garnelio.settings.CallSettings;
import com.garnelio.settings.Settings;

public class SDKDialUtils {

    private static final String TAG = "SDKDialUtils";

    /**
     * Returns error 1301 when the audio manager reports the phone already in use, otherwise null.
     * Both the dialer-screen route and directDialSend check this before starting anything.
     */
    public static ErrorCode.SDKErrorBean checkSystemPhoneInuse(Context context) {
        UCMLog.d(TAG, "checkSystemPhoneInuse phoneIsInUse");
        if (PhoneAudioManager.instance().phoneIsInUse()) {
            return new ErrorCode.SDKErrorBean(1301, context.getString(R.string.system_call_inuse));
        }
        return null;
    }

    /**
     * Reads the dial-plan string stored under NVRAM key "22012" as a character array. A missing
     * value gives an empty array rather than null, so callers can iterate without a null check.
     */
    public static char[] getFilterSet() {
        String dialPlan = Settings.getNvram("22012");
        if (dialPlan == null) {
            return "".toCharArray();
        }
        return dialPlan.toCharArray();
    }

    /**
     * Handles the dial path used when dial-edit is off. An empty or unknown number yields 1305,
     * and so does a number that normalization turns empty. The dial-plan result then picks the
     * route: empty means the plan did not accept it, so the number goes to the dialer screen; an
     * IP address goes to directIPCall; anything else is dialed directly.
     */
    public static ErrorCode.SDKErrorBean callVoiceMail(Context context, String number, int accountid, boolean needDialPlan, boolean isVideo, boolean needNormalizeNumberF, boolean isNormalcall) {
        if (!TextUtils.isEmpty(number) && !DialUtils.isUnknownNumber(number)) {
            if (needNormalizeNumberF) {
                number = PhoneNumberUtils.normalizeNumberF(number);
                Log.i("call phoneNumber－－:" + number);
            }
            if (TextUtils.isEmpty(number)) {
                return new ErrorCode.SDKErrorBean(1305, context.getString(R.string.invalid_number));
            }
            // Example: a 40-character string keeps characters 0 to 31, and the dial plan only ever
            // sees this trimmed form.
            if (number.length() > 32) {
                number = number.substring(0, 32);
            }
            String numberDialPlanResult = isDialPlanCanDialout(context, number, accountid);
            Log.i("call numberDialPlanResult:" + numberDialPlanResult);
            if (TextUtils.isEmpty(numberDialPlanResult)) {
                return call(context, number, accountid, needDialPlan, isVideo);
            }
            // The dial plan may replace the digits with an IP address string; that result keeps
            // the original account id on the IP call path.
            if (Utils.isIP(numberDialPlanResult)) {
                return directIPCall(context, numberDialPlanResult, accountid, isVideo);
            }
            return directDial(isNormalcall, context, numberDialPlanResult, accountid, isVideo);
        }
        return new ErrorCode.SDKErrorBean(1305, context.getString(R.string.invalid_number));
    }

    /**
     * Public dial entry. While StateCache.mDotransfer is set, the number is ignored and the call
     * screen is brought forward, returning null. With the dial-edit preference on, the number goes
     * to the dialer screen for editing; otherwise callVoiceMail dials it. needNormalizeNumberF and
     * isNormalcall only matter on that last path.
     */
    public static ErrorCode.SDKErrorBean call(Context context, String number, int accountid, boolean needDialPlan, boolean isVideo, boolean needNormalizeNumberF, boolean isNormalcall) {
        Log.i("call phoneNumber:" + number);
        if (StateCache.mDotransfer) {
            Intent intent = new Intent(context, CallActivity.class);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and
            // callers may pass any Context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return null;
        } else if (SharePreferenceUtil.isDialEdit(context)) {
            return call(context, number, accountid, needDialPlan, isVideo);
        } else {
            return callVoiceMail(context, number, accountid, needDialPlan, isVideo, needNormalizeNumberF, isNormalcall);
        }
    }

    /**
     * Runs the number through DialPlan and returns the number to dial, or null. Account ids
     * outside 0 to 6 inclusive fall back to the default account. States 1 and 2 accept, using
     * mDtmfReplaced instead when the plan supplies it. State -1 rejects silently, state 0 also
     * shows a "need more" toast, and a null check result or any other state gives null.
     */
    private static String isDialPlanCanDialout(Context context, String number, int accountid) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        int count = number.length();
        int dialPlanAccountId = accountid;
        if (accountid < 0 || accountid > 6) {
            dialPlanAccountId = AccountManager.instance().getDefaultAccountID(context, -1);
        }
        DialPlanStateValue dialPlanStateValue = DialPlan.instance().dialPlanCheck(context, dialPlanAccountId, number, count, CallSettings.instance().isEnablePoundDial(dialPlanAccountId));
        if (dialPlanStateValue != null) {
            if (dialPlanStateValue.mState == 2 || dialPlanStateValue.mState == 1) {
                if (!TextUtils.isEmpty(dialPlanStateValue.mDtmfReplaced)) {
                    number = dialPlanStateValue.mDtmfReplaced;
                    Log.d("CallLog", "--------DialPlan replace-string-->>" + dialPlanStateValue.mDtmfReplaced);
                }
                return number;
            } else if (dialPlanStateValue.mState == -1) {
                return null;
            } else {
                if (dialPlanStateValue.mState == 0) {
                    Toast.makeText(context, R.string.dialplan_neadmore, Toast.LENGTH_SHORT).show();
                }
            }
        }
        return null;
    }

    /**
     * Dials as a normal video call on account 0 with no channel id and the GDS flag set, so
     * directDialSend skips the video privilege checks.
     */
    public static ErrorCode.SDKErrorBean dialGdsOrIpc(Context context, String number) {
        return directDialWithChannelId(true, context, number, 0, true, null, true);
    }

    /**
     * Opens HomeActivity in dial mode with the number, account, dial-plan flag and video flag as
     * extras, leaving the user to place the call. Unknown numbers are dropped with null, and a
     * busy system phone returns 1301 before any screen opens.
     */
    private static ErrorCode.SDKErrorBean call(Context context, String number, int accountid, boolean needDialPlan, boolean isVideo) {
        if (DialUtils.isUnknownNumber(number)) {
            return null;
        }
        ErrorCode.SDKErrorBean errorBean = checkSystemPhoneInuse(context);
        if (errorBean != null) {
            return errorBean;
        }
        Log.d(TAG, "call=============================edit");
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("dial", true);
        intent.putExtra("needdialplan", needDialPlan);
        intent.putExtra("dialnumber", number);
        intent.putExtra("accountid", accountid);
        intent.putExtra("isvideo", isVideo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return null;
    }

    /**
     * Only -1 is resolved to the default account here; any other id, even out of range, is passed
     * on and validated in directDialSend.
     */
    public static ErrorCode.SDKErrorBean directDialWithChannelId(boolean isNormalcall, Context context, String number, int accountId, boolean isVideo, String channelId, boolean isGds) {
        int id;
        if (accountId == -1) {
            id = AccountManager.instance().getDefaultAccountID(context, -1);
        } else {
            id = accountId;
        }
        return directDialSend(context, number, id, isVideo, isNormalcall, channelId, isGds);
    }

    /**
     * When isNormalNumber is false, special characters are stripped and a disallowed result is
     * refused with 1308. Otherwise UCMConfig records call info with both forms and a connect type
     * of 1 for non-normal calls and 0 for normal ones. The dial itself still uses the original,
     * uncleaned number.
     */
    public static ErrorCode.SDKErrorBean directDial(boolean isNormalcall, Context context, String number, int accountId, boolean isVideo, boolean isNormalNumber) {
        if (!isNormalNumber) {
            String rawPhoneNumber = DialerNumberUtils.replaceSpecialCharacters(number);
            if (DialerNumberUtils.notAllowedCall(rawPhoneNumber)) {
                return new ErrorCode.SDKErrorBean(1308, context.getString(R.string.number_format_error));
            }
            UCMConfig.CallInfo callInfo = new UCMConfig.CallInfo(rawPhoneNumber);
            callInfo.mRawNumber = number;
            callInfo.mConnectType = !isNormalcall ? 1 : 0;
            UCMConfig.instance().setCallInfo(callInfo);
        }
        return directDialWithChannelId(isNormalcall, context, number, accountId, isVideo, null, false);
    }

    public static ErrorCode.SDKErrorBean directDial(boolean isNormalcall, Context context, String number, int accountId, boolean isVideo) {
        return directDialWithChannelId(isNormalcall, context, number, accountId, isVideo, null, false);
    }

    /**
     * Removes every '(' and ')'; empty or null input comes back unchanged. Example: "(010)1234"
     * becomes "0101234".
     */
    public static String convertNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            number = number.replace("(", "");
            UCMLog.d(TAG, "test aaaaaa :" + number);
            number = number.replace(")", "");
        }
        return number;
    }

    /**
     * Final dispatch for direct calls. Spaces are stripped first. For non-GDS calls, a video
     * request drops to audio when the account lacks the video-call privilege (normal calls) or the
     * meeting-video privilege (otherwise). Checks run in order: unknown number gives null, all
     * lines busy gives 1306, busy system phone gives 1301. An unwritten or inactive account in 0
     * to 5 is swapped for the default, and an empty number or an id outside 0 to 5 gives 1307.
     */
    private static ErrorCode.SDKErrorBean directDialSend(Context context, String number, int accountId, boolean isVideo, boolean isNormalcall, String channelId, boolean isGds) {
        if (!TextUtils.isEmpty(number)) {
            number = number.replaceAll(" ", "");
            UCMLog.d(TAG, "directDialSend replace space :" + number);
        }
        if (!isGds) {
            if (isNormalcall) {
                if (isVideo) {
                    isVideo = WavePrivilegeHelper.enableVideoCall(accountId);
                }
            } else if (isVideo) {
                isVideo = WavePrivilegeHelper.enableVideoInMeeting(accountId);
            }
        }
        if (DialUtils.isUnknownNumber(number)) {
            return null;
        }
        Log.i("----accountId-" + accountId);
        if (LineStatusBase.instance().isMaxLine()) {
            Log.i(TAG, "not available accountid:" + accountId + " or number empty :" + number);
            return new ErrorCode.SDKErrorBean(1306, context.getString(R.string.all_lines_busy));
        }
        ErrorCode.SDKErrorBean errorBean = checkSystemPhoneInuse(context);
        if (errorBean != null) {
            return errorBean;
        }
        if (accountId >= 0 && accountId < 6) {
            Account account = AccountManager.instance().getAccountByAccountID(accountId);
            if (!account.getAccountWritten() || !account.getActive()) {
                accountId = AccountManager.instance().getDefaultAccountID(context, -1);
                Log.i("----accountId--" + accountId);
            }
        }
        if (TextUtils.isEmpty(number) || accountId < 0 || accountId >= 6) {
            Log.i(TAG, "not available accountid:" + accountId + " or number empty :" + number);
            return new ErrorCode.SDKErrorBean(1307, context.getString(R.string.check_account_toast));
        }
        UCMLog.i("holdConnectedLine nn:");
        if (!(number == null || !number.contains("*") || !Utils.isIP(number.replace("*", ".").replace("#", ":")))) {
            return directIPCall(context, number.replace("*", ".").replace("#", ":"), accountId, isVideo);
        }
        // The handler receives the inverse of isNormalcall as its non-normal flag, and channelId
        // may be null.
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.DIRECT_CALL, accountId, number, isVideo, false, "", !isNormalcall, channelId);
        return null;
    }

    /**
     * Places an IP call. Account id -1 maps to the default, and an unwritten or inactive account
     * in 0 to 5 is replaced by the default. If the id still falls outside 0 to 5, the call is
     * dropped. Every path returns null, so no error reaches the caller.
     */
    public static ErrorCode.SDKErrorBean directIPCall(Context context, String number, int accountId, boolean video) {
        int id;
        if (accountId == -1) {
            id = AccountManager.instance().getDefaultAccountID(context, -1);
        } else {
            id = accountId;
        }
        if (id >= 0 && id < 6) {
            Account account = AccountManager.instance().getAccountByAccountID(id);
            if (!account.getAccountWritten() || !account.getActive()) {
                id = AccountManager.instance().getDefaultAccountID(context, -1);
                Log.i("----accountId--" + id);
            }
        }
        if (id < 0 || id >= 6) {
            return null;
        }
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.IPCALL, id, number, video, "");
        return null;
    }
}
