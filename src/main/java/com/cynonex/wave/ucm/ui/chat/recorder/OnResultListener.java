/*
 * Receives a recording's outcome: a RecordResult code with its file, or the failure's exception.
 */
package com.cynonex.wave.ucm.ui.chat.recorder;

import java.io.File;

public interface OnResultListener {

    void onRecord(@RecordResult int RecordResult, File file);

    void onRecordFailed(Exception e);
}
