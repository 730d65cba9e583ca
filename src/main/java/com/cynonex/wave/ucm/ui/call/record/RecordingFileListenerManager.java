package com.cynonex.wave.ucm.ui.call.record;

import androidx.annotation.NonNull;

import com.cynonex.wave.ucm.common.UCMLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every open list that a recording was deleted, so a recording removed in one screen leaves
 * the others too. Used on the main thread.
 */
public class RecordingFileListenerManager {
    public static final String TAG = "RecordingFileListenerManager";
    private static RecordingFileListenerManager sInstance;
    private final List<InnerListener> mListenerList = new ArrayList<>();

    private RecordingFileListenerManager() {
    }

    public static RecordingFileListenerManager getInstance() {
        if (sInstance == null) {
            sInstance = new RecordingFileListenerManager();
        }
        return sInstance;
    }

    public void register(@NonNull InnerListener listener) {
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    public void unregister(@NonNull InnerListener listener) {
        mListenerList.remove(listener);
    }

    /**
     * parentId is the call-history entry the recording belongs to, or -1 when not known.
     */
    public void sendDeleteAction(long parentId, String recordId) {
        UCMLog.i(TAG, "sendDeleteAction: parent=" + parentId + ", id=" + recordId);
        for (InnerListener listener : new ArrayList<>(mListenerList)) {
            listener.onDeleteRecordingFile(parentId, recordId);
        }
    }

    public interface InnerListener {
        void onDeleteRecordingFile(long parentId, String recordId);
    }
}
