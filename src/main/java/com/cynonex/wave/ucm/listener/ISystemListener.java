/*
 * Application lifecycle callbacks that ManageListener sends from its handler methods; register
 * receives the push-registration flag from handlerRegisterPush.
 */
package com.cynonex.wave.ucm.listener;

public interface ISystemListener extends IListener {
    void onLogin();

    void onLogout();

    void onRing();

    void onStartService();

    void onMoveToFront();

    void onStopService();

    void onExitApp();

    /***
     * Push registration method
     * @param bRegister
     */
    void register(boolean bRegister);
}
