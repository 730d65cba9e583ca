/*
 * Callback for a finished contact refresh; ManageListener uses it for two separate lists.
 */
package com.cynonex.wave.ucm.callback;

public interface ICompanyContactRefresh extends IListener {
	
	void onComplete();

}
