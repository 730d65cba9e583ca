package com.cynonex.chat.recorder;

import java.io.File;

public interface OnResultListener {
    /**
     * view record|audio data and state @see RecordResult.SUCCESS @see RecordResult.FAILED
     */
    void onRecord(int isSuccess, File file);

    /**
     * record failed
     */
    void onRecordFailed(Exception e);
}
