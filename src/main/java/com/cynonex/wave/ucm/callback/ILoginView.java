/*
 * Methods a login screen exposes for loading state, input fields, logout and version messages, and
 * starting the home activity from an Intent.
 */
package com.cynonex.wave.ucm.callback;

import android.content.Intent;

public interface ILoginView
{

    void hiddenPassword();

    void showLogout(int errCode);

    Intent getFromIntent();

    void showVersionHigh(String version);

    boolean isLoading();

    void showLoading();

    void updateInput(String userName, String password, String serverAddress);

    void dismissLoading();

    void startHomeActivity(Intent intent);

    void showALC();

}
