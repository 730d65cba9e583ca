/*
 * Turns a PhoneMessageType status code into a localized error text from the app's string
 * resources. getErrorMessage covers eight codes, 3 to 9 and 15, and returns null for every other
 * code, including the success and transfer codes, so callers must handle null.
 */
package com.garnelio.phone.manager;

import android.content.Context;

import com.cynonex.ucm.R;
import com.garnelio.phone.base.PhoneMessageType;

public class LanguageUtil {
	
	public static final int LAN_ID_ERROR_MSG_NO_RESPONSE = 540;
	public static final int LAN_ID_ERROR_MSG_SRTP_ENFORE_FAILED = 539;
	public static final int LAN_ID_ERROR_MSG_403_FORBIDDEN = 541;
	
	public static final int LAN_ID_ERROR_MSG_404_NOT_FOUND = 542;
	public static final int LAN_ID_ERROR_MSG_TIMEOUT = 543;
	public static final int LAN_ID_ERROR_MSG_488_NOT_ACCEPTABLE = 545;
	public static final int LAN_ID_ERROR_MSG_486_BUSY = 544;
	
	/**
	 * Thin wrapper over Context.getString. The id must be a string resource id, such as one from
	 * R.string.
	 */
	public static String getString(Context context, int id) {
		return context.getString(id);
	}
	
	public static String getErrorMessage(Context context, int statusID){
		String msg = null;
		// For example, status 8 (MESSAGE_486_BUSY) returns the busy_486 text. Status 1
		// (MESSAGE_TRANSFER_SUCCESSFUL) matches no case, so msg keeps its initial null.
		switch (statusID) {

		case PhoneMessageType.MESSAGE_SRTP_ENFORE_FAILED:
			msg = getString(context , R.string.srtp_enfore_false);
			break;
		case PhoneMessageType.MESSAGE_NO_RESPONSE:
			msg = getString(context, R.string.noresponse);
			break;
		case PhoneMessageType.MESSAGE_403_FORBIDDEN:
			msg = getString(context, R.string.forbidden_403);
			break;
		case PhoneMessageType.MESSAGE_404_NOTFOUND:
			msg = getString(context, R.string.notfound_404);
			break;
		case PhoneMessageType.MESSAGE_TIMEOUT:
			msg = getString(context, R.string.timeout_exception);
			break;
		case PhoneMessageType.MESSAGE_486_BUSY:
			msg = getString(context, R.string.busy_486);
			break;
		case PhoneMessageType.MESSAGE_488_NOT_ACCEPTABLE:
			msg = getString(context, R.string.not_acceptable_488);
			break;
		case PhoneMessageType.MESSAGE_SERVICE_UNAVAILABLE:
			msg = getString(context, R.string.service_unavaible_503);
			break;
		}
		return msg;
	}
}
