/*
 * Receives the forbidden-registration type that ManageListener.handlerRegisterForbidden passes to
 * every registered instance.
 */
package com.cynonex.wave.ucm.listener;

public interface IRegisterForbiddenCallBack extends IListener {
    void registerForbidden(int type);
}
