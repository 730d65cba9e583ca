/*
 * Reports a text file result: a success flag and the output file.
 */
package com.cynonex.chat.listener;

import java.io.File;

public interface OnChatTxtFileListener {
    void onChatTxtFile(boolean success, File outputFile);
}
