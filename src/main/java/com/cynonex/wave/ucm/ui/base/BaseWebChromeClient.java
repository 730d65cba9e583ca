/*
 * Sends WebView console output to the app log as "[LEVEL:CONSOLE(line)] text", for example
 * "[LOG:CONSOLE(12)] ready", and drops any message that contains "password".
 */
package com.cynonex.wave.ucm.ui.base;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.Locale;

public class BaseWebChromeClient extends WebChromeClient {
    public static final String TAG = "BaseWebChromeClient";

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Case-sensitive match, so "Password" is still logged.
        if(!consoleMessage.message().contains("password")) {
            L.d(TAG, "onConsoleMessage: %s",
                    String.format(Locale.getDefault(), "[%s:CONSOLE(%d)] %s", consoleMessage.messageLevel().toString(), consoleMessage.lineNumber(), consoleMessage.message()));
        }
        // Returns the superclass result whether or not the message was logged.
        return super.onConsoleMessage(consoleMessage);
    }
}
