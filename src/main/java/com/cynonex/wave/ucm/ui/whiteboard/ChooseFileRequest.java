/*
 * Request codes that tell the two file chooser result paths apart.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

public interface ChooseFileRequest {
    int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 22;
    int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID = 21;
}
