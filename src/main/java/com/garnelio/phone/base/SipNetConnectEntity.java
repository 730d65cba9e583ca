package com.garnelio.phone.base;

import android.text.TextUtils;

import com.cynonex.wave.ucm.common.UCMLog;

/**
 * Mutable holder for one account's network state; every field is a raw string and may be null.
 */
public class SipNetConnectEntity {

	
	/**
	 * i  integer account
	 */
	public String acct;
	
    /**
     * s text; possible values: 'INITING', 'REGISTERING', 'INITED', 'REGISTERED',
     * 'UNREGISTERED', 'WAITINGCREDENTIAL', 'REGISTERFAIL', 'PUTONHOLD',
     * 'CALLIN', 'PUTHOLDENABLED', 'CALLOUT', 'CONNECTED', 'TALKING',
     * 'MEDIAFAILED'
     */
	public String type;
	
    /**
     * s text; VoIP account status code: 'INITING'
     */
	public String status;

	
	public SipNetConnectEntity() {
		super();
	}


	/**
	 * @return the acct as an integer, or -1 if it is empty or not a number
	 */
	public int getIntegerAccount() {
		// An empty or null acct skips parsing and yields -1, the same as a non-numeric one, so
		// callers cannot tell the two apart.
		if (!TextUtils.isEmpty(acct)) {
			try  {
				return Integer.parseInt(acct);
			} catch (Exception e) {
				// Parse failures are only logged; -1 is the single sentinel for "no usable
				// account".
				UCMLog.d("SipNetConnectEntity Exception :" + e);
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		return "SipNetConnectEntity{" +
				"acct='" + acct + '\'' +
				", type='" + type + '\'' +
				", status='" + status + '\'' +
				'}';
	}
}
