/*
 * Callback reporting that registration was forbidden on a given line, fanned out by
 * ManageListener.
 */
package com.cynonex.wave.ucm.callback;

public interface IRegisterForbiddenCallBack extends IListener{
	void registerForbidden(int line);
}
