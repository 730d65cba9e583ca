/*
 * Entry points for placing outgoing calls from dialed text. The public call path either hands the
 * number to HomeActivity through intent extras, or runs it through the dial plan. When the plan
 * yields a number, that number is dialed directly on a line through PhoneEventHandler, or sent as
 * an IP call when it has the form of an IP address. Direct dialing checks for the unknown markers,
 * a free line, a busy system phone and a usable account in the range 0 to 5 before it fires the
 * event. Small helpers strip filter characters and parentheses, detect devices without telephony
 * and fall back to the platform dialer.
 */
package com.garnelio.phone.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.account.Account;
import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.garnelio.common.Log;
import com.garnelio.common.PhoneNumberUtils;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.DialPlan;
import com.garnelio.phone.base.DialPlanStateValue;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.event.LineStatusBinder;
import com.garnelio.phone.event.PhoneAudioManager;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.settings.CallSettings;
import com.garnelio.settings.Settings;

public class DialUtils {

	private static final String TAG = "DialUtils";

	/**
	 * Only the exact strings "-1" and "-2" count as unknown. Null and every other value return
	 * false, so callers still need their own empty check.
	 */
	public static boolean isUnknownNumber(String number) {
		if("-1".equals(number) || "-2".equals(number))
			return true;
		
		return false;
	}
	
	/**
	 * Returns true, after a toast, when PhoneAudioManager reports the system phone in use. Each
	 * dialing path stops on true, so no call starts alongside a system call.
	 */
	private static boolean checkSystemPhoneInuse(Context mContext){
		UCMLog.d("DialUtils","checkSystemPhoneInuse phoneIsInUse");
		// if system phone is in use not allow send call
		if (PhoneAudioManager.instance().phoneIsInUse()){
			Toast.makeText(mContext, R.string.system_call_inuse, 0).show();
			return true;
		}
		return false;
	}
	
	/**
	 * Dials with no fixed account, since -1 is resolved to the default account later. The dial
	 * plan is wanted, the call is audio only and the number is trimmed.
	 */
	public static void callFromAction(Context context, String number , boolean skiplocalphone){
		call(context, number, -1, true, false, true,skiplocalphone);
	}
    
	/**
	 * Despite the name this is the general dial plan route. The number is validated, optionally
	 * normalized and capped, then checked against the plan. A plan result goes straight to a line,
	 * while no result falls back to the HomeActivity intent.
	 */
	public static boolean callVoiceMail(Context context, String number , int accountId, boolean needDialPlan, boolean isVideo, boolean trim,boolean skiplocalphone) {
		if(TextUtils.isEmpty(number) || isUnknownNumber(number)){
			Toast.makeText(context, R.string.invalid_number, 0).show();
			return false;
		}else if (trim) {
			// Normalizing can leave the number empty, which is why emptiness is checked again
			// right after.
			number = PhoneNumberUtils.normalizeNumberF(number);
			Log.i("call phoneNumber\uff0d\uff0d:"+number);
		}
		// Numbers longer than 32 characters are cut to their first 32 before the dial plan sees
		// them. For example, a 40-digit string keeps only digits 1 to 32.
		if (TextUtils.isEmpty(number)) {
			Toast.makeText(context, R.string.invalid_number, 0).show();
			return false;
		} else if (number.length() > 32) {
			//isDialPlanCanDialout 要replace这个号码，所以要超长号码进行处理
			number = number.substring(0, 32);
		}
		String numberDialPlanResult = isDialPlanCanDialout(context, number, accountId);
		Log.i("call numberDialPlanResult:"+numberDialPlanResult);
		
		if(!TextUtils.isEmpty(numberDialPlanResult))  // no matching rule returns null
		{
			// An IP-shaped plan result becomes an IP call. Any other result is dialed on a line,
			// with skiplocalphone passed on as the local mutex flag.
			if (Utils.isIP(numberDialPlanResult)) {
				return directIPCall(context, numberDialPlanResult, accountId, isVideo);
			}
			return directDial(skiplocalphone,context, numberDialPlanResult, accountId, isVideo);
		} else {
			return call(context, number, accountId, needDialPlan, isVideo);
		}
	}
	
	/**
	 * While StateCache.mDotransfer is set, no call is placed: the in-call screen is brought
	 * forward, false is returned and the number is dropped. Otherwise the dial-edit preference
	 * chooses between the HomeActivity hand-off and the dial plan route.
	 */
	public static boolean call(Context context, String number ,
			int accountId, boolean needDialPlan, boolean isVideo , boolean trim,boolean skiplocalphone) {
		Log.i("call phoneNumber:"+number);

		if (StateCache.mDotransfer) {
			Intent intent = new Intent(context, CallActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intent);
	        return false;
		}
		
		if(SharePreferenceUtil.isDialEdit(context)){
			return call(context, number, accountId, needDialPlan, isVideo);
		}else{
			return callVoiceMail(context, number, accountId, needDialPlan, isVideo, trim,skiplocalphone);
		}
        
	}

	// returns the number to dial after the dial plan check, or null if it can't be dialed yet
	private static String isDialPlanCanDialout(Context context, String phoneNumber, int accountId) {
		// Empty input returns null. For state 1 or 2 the method returns the number, or its dial
		// plan replacement when one is given. State 0 shows the need-more-digits toast and returns
		// null, as does a null state or any other state value.
		if (!TextUtils.isEmpty(phoneNumber)) {
			// Account ids outside 0 to 6, for example the -1 sent by callFromAction, are swapped
			// for the default account before the plan check.
			if(accountId < 0 || accountId > 6){
				accountId = AccountManager.instance().getDefaultAccountID(context, -1);
			}
			DialPlanStateValue state = DialPlan.instance().dialPlanCheck(accountId, phoneNumber, phoneNumber.length(),
					CallSettings.instance().isEnablePoundDial(accountId));
			if (state != null ) {
				if(state.mState == 2  || state.mState  == 1){
					if (!TextUtils.isEmpty(state.mDtmfReplaced)) {
						phoneNumber = state.mDtmfReplaced;
						Log.d("CallLog", "--------DialPlan replace-string-->>"+state.mDtmfReplaced);
					}
					return phoneNumber;
				} else if(state.mState  == 0){
					Toast.makeText(context, R.string.dialplan_neadmore, 0).show();
				}
			}
		}
		return null;
	}
	
	/**
	 * Does no dialing itself: it packs the number, account, dial plan and video flags into extras
	 * and starts HomeActivity in a new task. It returns true once that activity is started, and
	 * false for the unknown markers or a busy system phone.
	 */
	private static boolean call(Context context, String number , int accountId, boolean needDialPlan, boolean isVideo) {
		if (isUnknownNumber(number)) {
			return false;
		}
		// if system phone is in use not allow send call
		if (checkSystemPhoneInuse(context)) {
			return false;
		}
		
		Log.d(TAG, "call=============================edit");
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("dial", true);
		intent.putExtra("needdialplan", needDialPlan);
		intent.putExtra("dialnumber", number);
		intent.putExtra("accountid", accountId);
		intent.putExtra("isvideo", isVideo);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
	
	/**
	 * Checks run in this order: unknown marker, idle line count, system phone, then account. The
	 * first failure returns false, with a toast for the line and account cases.
	 */
	private static boolean directDialSend(Context context, String number, int accountId, boolean isvideo, boolean needDialKey,boolean skiplocalmutex) {
		boolean bResult = true;
		
		if (!TextUtils.isEmpty(number)) {
			// Spaces are removed before the unknown check, so " - 1" becomes "-1" and is rejected
			// as unknown.
			number = number.replaceAll(" ", "");
			UCMLog.d(TAG, "directDialSend replace space :"+number);
		}
		
		if (isUnknownNumber(number)) {
			bResult = false;
			
		} else {
			Log.i("----accountId-"+accountId);
			if (LineStatusBase.instance().getIdleLineCount() <= 0) {
				Toast.makeText(context, R.string.all_lines_busy, 0).show();
				bResult = false;
				
			} else {
				
				// if system phone is in use not allow send call
				if (checkSystemPhoneInuse(context)) {
					return false;
				}
				// An account in range that is unwritten or inactive is replaced by the default
				// account. An out-of-range id skips this step and is rejected by the next check,
				// which shows the check-account toast.
				if(accountId >= 0 && accountId < 6){
					Account account = AccountManager.instance().getAccountByAccountID(accountId);
					if(!account.getAccountWritten() || !account.getActive()) {
						accountId = AccountManager.instance().getDefaultAccountID(context, -1); 
						Log.i("----accountId--"+accountId);
					}
				}
				if ((!TextUtils.isEmpty(number))&& accountId>=0 && accountId < 6) {

					UCMLog.i("holdConnectedLine nn:");
					// Any connected line is put on hold before dialing. This happens before the IP
					// test, so IP calls trigger the hold as well.
					LineStatusBinder.instance().holdConnectedLine();
					if (number != null && number.contains("*")) {
						// '*' and '#' stand for '.' and ':' when dialing an IP address
						String ipNumber = number.replace("*", ".").replace("#", ":");
						if (Utils.isIP(ipNumber)) {
							return directIPCall(context, ipNumber, accountId, isvideo);
						}
					}
					// The final flag passed here is the inverse of skiplocalmutex.
					PhoneEventHandler.handleEvent(11, accountId, number, isvideo, false, "",!skiplocalmutex);
					
				} else {
					Log.i("DialUtils", "not available accountid:" + accountId +" or number empty"+" :"+number);
					Toast.makeText(context, R.string.check_account_toast, 0).show();
					bResult = false;
				}
			}
		}
		
		return bResult;
	}

	/**
	 * The characters of the nvram value stored under key 22012 form the filter set. A null value
	 * yields an empty set, so deleteFilterChar then keeps every character.
	 */
	public static char[] getFilterSet(){
		String spechar = Settings.getNvram("22012");
		if(spechar == null)
			return new char[0];
		
		char[] spectmp = spechar.toCharArray();
		return spectmp;
	}
	/**
	 * Keeps each decimal digit and each non-digit outside the filter set, and drops filtered
	 * characters. Source must be non-null, since its length is read first. Digits are written back
	 * through Character.digit, so any Unicode decimal digit, such as a full-width one, comes out
	 * in ASCII form.
	 */
	public static String deleteFilterChar(String source){
		Log.d(TAG, "deleteFilterChar begain :"+source);
		StringBuilder buf = new StringBuilder();
        int len = source.length();
        
        char[] filter = getFilterSet();
        for (int i = 0; i < len; i++) {
        	char c = source.charAt(i);
            int digit = Character.digit(c, 10);
            if (digit == -1) {
                boolean singecharFound = false;
                for(final char sc : filter){
                	if (c == sc) {
                		// A filtered '*' survives when call feature 0 is on and the source starts
                		// with one of the listed three-character codes, so "*67123" stays
                		// "*67123". The test looks at the prefix of the whole source, so every '*'
                		// in such a number is kept, not only the first.
                		if(sc == '*'){
                			if(CallSettings.instance().isEnableCallFeature(0)){
                				if(source.startsWith("*") && source.length() >= 3){
                					String dialstr = source.substring(0, 3);
                					// keep '*' of feature codes
                					if("*01*02*16*17*18*19*67*82*83*84*30*31*70*71*72*73*74*90*91*92*93*47".contains(dialstr)){
                						// Leaving the loop here skips setting singecharFound, and
                						// that is what keeps the character.
                						break;
                					}
                				}
                			}
                		} 
                		singecharFound = true;
                		break;
                	}
                }
                if(!singecharFound){
                	buf.append(c);
                }
        	} else {
        		buf.append (digit);
            }
        }
        
        Log.d(TAG, "deleteFilterChar result :"+buf.toString());
        return buf.toString();
        
	}

	/**
	 * Convenience overload that passes needDialKey as false.
	 */
	public static boolean directDial(boolean skiplocalphone,Context context, String number, int accountId, boolean isvideo){
	    return directDial(skiplocalphone,context, number, accountId, isvideo, false);
	}
	
	/**
	 * Only -1 is mapped to the default account here. Other ids are passed on unchanged and
	 * validated in directDialSend.
	 */
	public static boolean directDial(boolean skiplocalphone,Context context, String number, int accountId, boolean isvideo, boolean needDialKey){
		if (accountId  == -1) {
			accountId = AccountManager.instance().getDefaultAccountID(context, -1);
		}
		return directDialSend(context,number,accountId,isvideo,needDialKey,skiplocalphone);
	}
	
	/**
	 * Removes every '(' and ')' and leaves spaces and dashes in place, so "(010) 555" becomes "010
	 * 555". Null or empty input is returned as is.
	 */
	public static String convertNumber(String number){
		if(!TextUtils.isEmpty(number)) {
			number = number.replace("(", "");
			UCMLog.d(TAG, "test aaaaaa :"+number);
			number = number.replace(")", "");
		}
		return number;
	}

	/**
	 * Resolves the account the same way as directDialSend, then sends the IP dial event. It
	 * returns false only when no account in 0 to 5 results. Unlike directDialSend, it checks
	 * neither idle lines nor the system phone.
	 */
	public static boolean directIPCall(Context context, String number, int accountId, boolean isvideo){
		if (accountId  == -1) {
			accountId = AccountManager.instance().getDefaultAccountID(context, -1);
		}
		if (accountId >= 0 && accountId < 6){
			Account account = AccountManager.instance().getAccountByAccountID(accountId);
			if(!account.getAccountWritten() || !account.getActive()) {
				accountId = AccountManager.instance().getDefaultAccountID(context, -1); 
				Log.i("----accountId--"+accountId);
			}
		}
		if (accountId >= 0 && accountId < 6) {
			PhoneEventHandler.handleEvent(13, accountId, number, isvideo, "");
		} else {
			return false;
		}
		return true;
	}

	/**
	 * True when TelephonyManager reports PHONE_TYPE_NONE, meaning the device has no phone radio
	 * type.
	 */
	public static boolean isPad(Activity context){
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int liveTag = telephonyManager.getPhoneType();
		if(liveTag == TelephonyManager.PHONE_TYPE_NONE){
			return true;
		}
		return false;
	}
	
    /**
     * Places the call through the platform dialer with a tel: URI. On API 19 and below, and on API
     * 20 to 22, the intent is pinned to the platform call component of that API level; from API 23
     * the system resolves it. Only ActivityNotFoundException is caught, and it yields false.
     */
    public static boolean callUseLocalPhone(Context context, String number){
    	Intent intent = new Intent(Intent.ACTION_CALL, getCallUri(number));
        if (Build.VERSION.SDK_INT <= 19) {
            intent.setClassName("com.android.phone", "com.android.phone.OutgoingCallBroadcaster");
        } else if(Build.VERSION.SDK_INT < 23){
            intent.setClassName("com.android.server.telecom", "com.android.server.telecom.CallActivity");
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
        	e.printStackTrace();
            return false;
        }
    }
    
    private static Uri getCallUri(String number) {
        return Uri.fromParts("tel", number, null);
    }
}
