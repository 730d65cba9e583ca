/*
 * Reports a success flag together with a File; it has one method, so a lambda fits.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import java.io.File;

public interface OnChatTxtFileListener {

    void onChatTxtFile(boolean isSucceed, File txtFile);
}
