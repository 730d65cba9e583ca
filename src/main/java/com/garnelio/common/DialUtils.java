/*
 * Starts outgoing calls and ends or rejects lines for the app's own phone stack, with a fallback
 * to the system dialer. The public call either sends the number to the dial screen through the
 * private call when dial editing is on, or goes through callVoiceMail, which normalizes and
 * truncates the number and runs the dial plan before handing off to directDial. directDial records
 * call info and passes through directDialWithChannelId to directDialSend, which checks video
 * privilege, lines, account and permissions before raising the dial event in PhoneEventHandler.
 * endCall and rejectRinging tear down lines.
 */
package com.garnelio.common;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cynonex.wave.ucm.account.Account;
import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wave.ucm.common.DialerNumberUtils;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.DialPlan;
import com.garnelio.phone.base.DialPlanStateValue;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneAudioManager;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.phone.manager.StateCache;
import com.garnelio.settings.CallSettings;
import com.garnelio.settings.Settings;

import java.util.List;

public class DialUtils {

    public interface ICallReject {
        static final int CALL_REJECT_DEFAULT = 0;
        static final int CALL_REJECT_DND = 1;
        static final int CALL_REJECT_WAIT = 2;
    }

    private static final String TAG = "DialUtils";

    private static final String ERROR_NUMBER_FROM_API1 = "-1";
    private static final String ERROR_NUMBER_FROM_API2 = "-2";

    /**
     * The private call and directDialSend refuse these two values, and callVoiceMail shows an
     * invalid-number toast for them.
     */
    public static boolean isUnknownNumber(String numberOrName) {
        return ERROR_NUMBER_FROM_API1.equals(numberOrName) || ERROR_NUMBER_FROM_API2.equals(numberOrName);
    }

    /**
     * Returns true, after showing a toast, when PhoneAudioManager reports the phone in use, so
     * callers abort instead of starting another call.
     */
    private static boolean checkSystemPhoneInuse(Context context) {
        UCMLog.d(TAG, "checkSystemPhoneInuse phoneIsInUse");
        if (PhoneAudioManager.instance().phoneIsInUse()) {
            Toast.makeText(context, R.string.system_call_inuse, android.widget.Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Dials with no account preference (-1, resolved to the default account on the direct-dial
     * path), using the dial plan, without video and with special characters normalized.
     */
    public static void callFromAction(Context context, String phoneNumber, boolean callOrMeeting) {
        call(context, phoneNumber, -1, true, false, true, callOrMeeting);
    }

    /**
     * Empty or unknown input, and input that normalization empties, only shows a toast and returns
     * false. A number that passes the dial plan goes straight to directDial; otherwise the number
     * goes to the dial screen through the private call, including when the plan asks for more
     * digits, which shows its toast and still opens the screen.
     */
    public static boolean callVoiceMail(Context context, String phoneNumber, int accountID, boolean needDialPlan, boolean bVideo, boolean bReplaceSpecialCharacters, boolean callOrMeeting) {

        if (!TextUtils.isEmpty(phoneNumber) && !isUnknownNumber(phoneNumber)) {
            if (bReplaceSpecialCharacters) {
                phoneNumber = PhoneNumberUtils.normalizeNumberF(phoneNumber);
                Log.i("call phoneNumber－－:" + phoneNumber);
            }
            if (TextUtils.isEmpty(phoneNumber)) {
                Toast.makeText(context, R.string.invalid_number, android.widget.Toast.LENGTH_SHORT).show();
            } else {

                // Numbers are capped at 32 characters; a 40-character string keeps only its first
                // 32 before the dial plan sees it.
                if (phoneNumber.length() > 32) {
                    phoneNumber = phoneNumber.substring(0, 32);
                }

                // The plan check resolves an out-of-range account to the default for its own
                // lookup only; accountID itself is passed on unchanged.
                String dialPlanNumber = isDialPlanCanDialout(context, phoneNumber, accountID);
                Log.i("call numberDialPlanResult:" + dialPlanNumber);
                if (!TextUtils.isEmpty(dialPlanNumber)) {
                    return directDial(callOrMeeting, context, dialPlanNumber, accountID, bVideo);
                } else {
                    return call(context, phoneNumber, accountID, needDialPlan, bVideo);
                }
            }
        } else {
            Toast.makeText(context, R.string.invalid_number, android.widget.Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * While StateCache.mDotransfer is set nothing is dialed: the call screen is brought forward
     * and false is returned. With the dial-edit preference on, the number goes to the dial screen
     * untouched, skipping normalization, truncation and the dial plan, and
     * bReplaceSpecialCharacters and callOrMeeting are not used.
     */
    public static boolean call(Context context, String phoneNumber, int accountID, boolean needDialPlan, boolean bVideo, boolean bReplaceSpecialCharacters, boolean callOrMeeting) {
        Log.i("call phoneNumber:" + phoneNumber);
        if (StateCache.mDotransfer) {
            Intent intent = new Intent(context, CallActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that may not
            // be an Activity, such as an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        }
        if (SharePreferenceUtil.isDialEdit(context)) {
            return call(context, phoneNumber, accountID, needDialPlan, bVideo);
        }

        return callVoiceMail(context, phoneNumber, accountID, needDialPlan, bVideo, bReplaceSpecialCharacters, callOrMeeting);

    }

    /**
     * Returns the number to dial out, or null when the number is empty, the plan gives no result,
     * or its state is neither 1 nor 2. An accepted state yields the plan's DTMF-replaced string
     * when it is non-empty, otherwise the input; for example 8001 in state 1 with no replacement
     * returns 8001.
     */
    private static String isDialPlanCanDialout(Context context, String phoneNumber, int accountId) {
        String numberDialPlanResult = null;
        if (!TextUtils.isEmpty(phoneNumber)) {
            final int min_index = 0;
            final int max_index = 6;
            // Account ids 0 through 6 are kept; anything else, including -1, is swapped for the
            // default account before the plan check.
            if (accountId < min_index || accountId > max_index) {
                accountId = AccountManager.instance().getDefaultAccountID(context, -1);
            }
            DialPlanStateValue dialPlanStateValue = DialPlan.instance().dialPlanCheck(context,
                    accountId, phoneNumber, phoneNumber.length(), CallSettings.instance().isEnablePoundDial(accountId));

            if (dialPlanStateValue != null) {
                if (dialPlanStateValue.mState == 2
                        || dialPlanStateValue.mState == 1) {

                    if (!TextUtils.isEmpty(dialPlanStateValue.mDtmfReplaced)) {
                        numberDialPlanResult = dialPlanStateValue.mDtmfReplaced;
                        Log.d("CallLog", "--------DialPlan replace-string-->>" + dialPlanStateValue.mDtmfReplaced);
                    } else {
                        numberDialPlanResult = phoneNumber;
                    }
                } else if (dialPlanStateValue.mState == 0) {
                    // the dial plan needs more digits
                    Toast.makeText(context, R.string.dialplan_neadmore, android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        }
        return numberDialPlanResult;
    }

    /**
     * Hands the number to HomeActivity as intent extras instead of dialing here, so the keys dial,
     * needdialplan, dialnumber, accountid and isvideo must match what HomeActivity reads. Returns
     * true once the activity is started, whether or not a call is placed afterwards.
     */
    private static boolean call(Context context, String phoneNumber, int accountId, boolean needDialPlan, boolean bVideo) {
        if (isUnknownNumber(phoneNumber)) {
            return false;
        }

        if (checkSystemPhoneInuse(context)) {
            return false;
        }
        Log.d(TAG, "call=============================edit");
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("dial", true);
        intent.putExtra("needdialplan", needDialPlan);
        intent.putExtra("dialnumber", phoneNumber);
        intent.putExtra("accountid", accountId);
        intent.putExtra("isvideo", bVideo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return true;
    }

    /**
     * Runs the direct-dial checks in a fixed order, returns false at the first failure and raises
     * the dial event only when all pass. Video is first reduced to what the account's privilege
     * allows, separately for calls and meetings, unless disableVideo is set. A true result from
     * useSystemCall returns true at once, so the line, account and permission checks do not run
     * for that number.
     */
    private static boolean directDialSend(Context context, String number, int accountId,
                                          boolean video, boolean call, String channelId, boolean disableVideo, boolean fromBlindTransfer) {

        if (!disableVideo) {
            if (call) {
                if (video) {
                    video = WavePrivilegeHelper.enableVideoCall(accountId);
                }
            } else {
                if (video) {
                    video = WavePrivilegeHelper.enableVideoInMeeting(accountId);
                }
            }
        }
        if (isUnknownNumber(number)) {
            return false;
        }

        Log.i("----accountId-" + accountId);

        if (PhoneNumberUtils.useSystemCall(context, number)) {
            return true;
        }
        if (LineStatusBase.instance().isMaxLine()) {
            Toast.makeText(context, R.string.all_lines_busy, android.widget.Toast.LENGTH_SHORT).show();
            return false;
        }

        if (checkSystemPhoneInuse(context)) {
            return false;
        }

        // An id in 0..5 whose account is not written or not active is replaced by the default
        // account; ids outside that range are left for the next check to reject.
        if (accountId >= 0 && accountId < 6) {
            Account account = AccountManager.instance().getAccountByAccountID(accountId);
            if (!account.getAccountWritten() || !account.getActive()) {
                accountId = AccountManager.instance().getDefaultAccountID(context, -1);
                Log.i("----accountId--" + accountId);
            }
        }

        // If the default lookup also gives an id outside 0..5, or the number is empty, the dial
        // ends here with a toast.
        if (TextUtils.isEmpty(number) || accountId < 0 || accountId >= 6) {
            Log.i(TAG, "not available accountid:" + accountId + " or number empty :" + number);
            Toast.makeText(context, R.string.check_account_toast, android.widget.Toast.LENGTH_SHORT).show();
            return false;
        }

        UCMLog.i("holdConnectedLine nn:");
        // Final copies are needed because the permission callback and its lambda capture them; the
        // retry then uses the resolved account and the already-reduced video flag.
        final int finalAccount = accountId;
        final boolean finalVideo = video;
        // With permissions missing, false is returned now and the callback re-runs the whole
        // method, with every check, once they are granted. When RECORD_AUDIO was among the refused
        // permissions, the retry is posted 100 ms later.
        if (!PermissionManage.instance().hasCallPermission(context, finalVideo, new PermissionManage.IPermissionCallBack() {
            @Override
            public void onPermissionGrand(List refused) {
                // Retries only if the re-check now passes; otherwise the dial is dropped without a
                // message.
                if (PermissionManage.instance().hasCallPermission(context, finalVideo)) {
                    if (refused.contains(Manifest.permission.RECORD_AUDIO)) {
                        new Handler().postDelayed(() -> directDialSend(context, number, finalAccount, finalVideo, call, channelId, disableVideo, fromBlindTransfer), 100);
                    } else {
                        directDialSend(context, number, finalAccount, finalVideo, call, channelId, disableVideo, fromBlindTransfer);
                    }
                }
            }
        })) {
            return false;
        }

        // The negated call flag is passed, so a meeting dial sends true in that position.
        PhoneEventHandler.handleEvent(fromBlindTransfer ? 12 : 11, accountId, number, video, false, "",
                !call, channelId);

        return true;

    }

    /**
     * Reads the characters to filter from NVRAM entry 22012; a missing entry gives an empty set,
     * so deleteFilterChar then keeps every character.
     */
    public static char[] getFilterSet() {
        String str = Settings.getNvram("22012");
        if (null == str) {
            str = "";
        }
        return str.toCharArray();
    }

    /**
     * Builds a copy of number in which each decimal digit that Character.digit accepts is written
     * as its ASCII value and each non-digit found in the filter set is dropped. With filter set
     * "*-" and call feature 0 off, "*67-12" becomes "6712".
     */
    public static String deleteFilterChar(String number) {
        Log.d(TAG, "deleteFilterChar begain :" + number);
        StringBuilder sb = new StringBuilder();
        int len = number.length();
        char[] filterSet = DialUtils.getFilterSet();
        for (int i = 0; i < len; i++) {
            char oldChar = number.charAt(i);
            int retCode = Character.digit(oldChar, 10);
            if (retCode == -1) {
                boolean filtered = false;
                for (char filterChar : filterSet) {
                    if (oldChar == filterChar) {
                        filtered = true;
                        // A '*' survives when call feature 0 is on and the number starts with a
                        // three-character code found in the list, so "*67-12" then becomes
                        // "*6712". The test looks at the number's prefix, not the character's
                        // position, so every '*' in such a number is kept.
                        if (filterChar == '*' && CallSettings.instance().isEnableCallFeature(0)) {
                            if (number.startsWith("*")
                                    && number.length() >= 3) {
                                String feature = "*01*02*16*17*18*19*67*82*83*84*30*31*70*71*72*73*74*90*91*92*93*47";
                                String codeNum = number.substring(0, 3);
                                if (feature.contains(codeNum)) {
                                    filtered = false;
                                    continue;
                                }
                            }
                        }
                        break;
                    }
                }
                if (!filtered) {
                    sb.append(oldChar);
                }
            } else {
                // append(int) writes the digit value, so a full-width digit such as U+FF11 comes
                // out as '1'.
                sb.append(retCode);
            }
        }
        Log.d(TAG, "deleteFilterChar result :" + sb.toString());
        return sb.toString();
    }

    /**
     * Direct dial gds or ipc with string num.
     *
     * @param context     the context
     * @param phoneNumber the phone number
     * @return true on success, otherwise false
     */
    public static boolean dialGdsOrIpc(Context context, String phoneNumber) {
        // Uses account 0 and requests video with disableVideo set, so the privilege check is
        // skipped and video stays requested; unlike directDial, no CallInfo is stored.
        return directDialWithChannelId(true, context, phoneNumber, 0, true, null, true, false);
    }

    public static boolean directDial(boolean callOrMeeting, Context context, String phoneNumber, int accountId, boolean video) {
        return directDial(callOrMeeting, context, phoneNumber, accountId, video, false);
    }

    /**
     * Unless autoAddNumberPrefix is set, the number is cleaned with replaceSpecialCharacters,
     * rejected with a toast if not allowed, and stored in UCMConfig as CallInfo with the raw input
     * and connect type 0 for a call or 1 for a meeting. With autoAddNumberPrefix set, the number
     * goes on untouched and no CallInfo is stored.
     */
    public static boolean directDial(boolean callOrMeeting, Context context, String phoneNumber, int accountId, boolean video, boolean autoAddNumberPrefix, boolean fromBlindTransfer) {
        String srcPhoneNumber = phoneNumber;
        if (!autoAddNumberPrefix) {
            phoneNumber = DialerNumberUtils.replaceSpecialCharacters(phoneNumber);
            if (DialerNumberUtils.notAllowedCall(phoneNumber)) {
                Utils.showToast(context, R.string.number_format_error);
                return false;
            }
            UCMConfig.CallInfo callInfo = new UCMConfig.CallInfo(phoneNumber);
            callInfo.mRawNumber = srcPhoneNumber;
            callInfo.mConnectType = callOrMeeting ? 0 : 1;
            UCMConfig.instance().setCallInfo(callInfo);
        }
        return directDialWithChannelId(callOrMeeting, context, phoneNumber, accountId, video, null, false, fromBlindTransfer);
    }

    public static boolean directDial(boolean callOrMeeting, Context context, String phoneNumber, int accountId, boolean video, boolean autoAddNumberPrefix) {
        return directDial(callOrMeeting, context, phoneNumber, accountId, video, autoAddNumberPrefix, false);
    }

    public static boolean directDialWithChannelId(boolean callOrMeeting, Context context, String phoneNumber, int accountId,
                                                  boolean video, String channelId, boolean disableVideo, boolean fromBlindTransfer) {
        // Only -1 is replaced by the default account here; other out-of-range ids are resolved or
        // rejected in directDialSend.
        if (accountId == -1) {
            accountId = AccountManager.instance().getDefaultAccountID(context, -1);
        }

        return directDialSend(context, phoneNumber, accountId, video, callOrMeeting, channelId, disableVideo, fromBlindTransfer);
    }

    /**
     * Removes the parentheses from the number.
     *
     * @param number the number
     * @return new number
     */
    public static String convertNumber(String number) {
        // Null or empty input is returned as is; "(010)1234" becomes "0101234".
        if (!TextUtils.isEmpty(number)) {
            number = number.replace("(", "");
            UCMLog.d(TAG, "test aaaaaa :" + number);
            number = number.replace(")", "");
        }
        return number;
    }

    /**
     * Resolves the account the same way as directDialSend, then raises the IPCALL event without
     * the unknown-number, line, system-phone or permission checks. Returns false only when no
     * account in 0..5 is usable.
     */
    public static boolean directIPCall(Context context, String phoneNumber, int accountId, boolean video) {

        if (accountId == -1) {
            accountId = AccountManager.instance().getDefaultAccountID(context, -1);
        }

        if (accountId >= 0 && accountId < 6) {
            Account account = AccountManager.instance().getAccountByAccountID(accountId);
            if (!account.getAccountWritten() || !account.getActive()) {
                accountId = AccountManager.instance().getDefaultAccountID(context, -1);
                Log.i("----accountId--" + accountId);
            }
        }

        if (accountId < 0 || accountId >= 6) {
            return false;
        }

        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.IPCALL,
                accountId, phoneNumber, video, "");
        return true;
    }

    /*
     * Whether the device has no telephony radio
     * return boolean the result
     */
    public static boolean isPad(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = telephonyManager.getPhoneType();
        if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * @param phoneNumber
     * @return true if the system phone call was started
     */
    public static boolean callUseLocalPhone(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL,
                getCallUri(phoneNumber));
        // On KITKAT and older the intent is pinned to the phone app's OutgoingCallBroadcaster, on
        // API 21 and 22 to the telecom CallActivity, and from M on no component is set so the
        // system resolves ACTION_CALL.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            intent.setClassName("com.android.phone", "com.android.phone.OutgoingCallBroadcaster");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            intent.setClassName("com.android.server.telecom", "com.android.server.telecom.CallActivity");
        }

        // Only ActivityNotFoundException is caught and turned into false; other exceptions reach
        // the caller.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }


    private static Uri getCallUri(String phoneNumber) {
        // Uri.fromParts encodes the number as the scheme-specific part, so a character such as #
        // stays in the number instead of starting a fragment.
        return Uri.fromParts("tel", phoneNumber, null);
    }

    /**
     * Marks a non-idle line as hung up locally and records its end time through MediaJNI before
     * raising END_LINE.
     */
    public static void endCall(int lineId) {
        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        if (lineObj.mState != LineStatusBase.STATUS_IDLE) {
            lineObj.mActiveHandUp = true;
        }
        MediaJNI.instance().setEndLineTime(lineId);
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.END_LINE, lineId);
    }

    /**
     * Only a line in preview or ringing state gets a REJECT_RINGING event carrying reason; any
     * other state, such as a connected line, is ended through endCall and reason is ignored.
     */
    public static void rejectRinging(int lineId, int reason) {
        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        int state = lineObj.mState;
        UCMLog.d(TAG, "rejectRinging " + state);
        if (state != LineStatusBase.STATUS_IDLE) {
            lineObj.mActiveHandUp = true;
        }
        if (state == LineStatusBase.STATUS_PREVIEW || state == LineStatusBase.STATUS_RINGING) {
            MediaJNI.instance().setEndLineTime(lineId);

            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.REJECT_RINGING, lineId, reason);
        } else {
            endCall(lineId);
        }
    }

}
