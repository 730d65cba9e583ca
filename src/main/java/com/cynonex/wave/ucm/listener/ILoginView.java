package com.cynonex.wave.ucm.listener;

import android.content.Intent;

/**
 * Login screen contract driven by login logic.
 */
public interface ILoginView {

    /**
     * Supplies the intent that started the screen so its extras can be read.
     */
    Intent getFromIntent();

    /**
     * Update login screen
     *
     * @param accountStr
     * @param passwordStr
     * @param serverStr
     * @param accountEditable
     * @param passwordEditable
     * @param serverEditable
     */
    void updateInput(String accountStr, String passwordStr, String serverStr,
                     boolean accountEditable, boolean passwordEditable, boolean serverEditable);

    /**
     * Prompt apk version is too low
     */
    void showVersionHigh(String downloadUrl);

    /**
     * After successful login, enter the home page
     */
    void startHomeActivity(Intent intent);

    //显示注销提示框
    void showLogout(int reasonCode);
}
