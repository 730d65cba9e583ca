package com.cynonex.chat.recorder;

public interface OnIMMediaPlayListener {

    /**
     * Audio prepare finished
     */
    void onPrepared();

    /**
     * Audio play complete
     */
    void onComplete();

    /**
     * Play progress.
     * @param progress current play position in milliseconds
     */
    void onProgress(int progress);
}
