/*
 * Process-wide registry of listeners for recording download status. onUpdateDownloadStatus passes
 * the given task to each registered listener in registration order, on the caller's thread.
 */
package com.cynonex.wave.ucm.network.record;

import com.cynonex.wave.ucm.model.RecordingFileTask;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecordingFileListener {

    private static class SingletonHolder {
        private static final RecordingFileListener INSTANCE = new RecordingFileListener();
    }

    public static RecordingFileListener getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Iteration runs over a snapshot, so a listener that registers or unregisters during dispatch
     * causes no ConcurrentModificationException and does not change the current round.
     */
    private final List<InnerListener> mListenerList = new CopyOnWriteArrayList<>();

    private RecordingFileListener() {
    }

    /**
     * A listener already present by equals is not added again, so it receives each update once.
     */
    public void register(InnerListener listener) {
        if (mListenerList.contains(listener)) {
            return;
        }
        mListenerList.add(listener);
    }

    public void unregister(InnerListener listener) {
        mListenerList.remove(listener);
    }

    public void onUpdateDownloadStatus(RecordingFileTask task) {
        Iterator<InnerListener> iterator = mListenerList.iterator();
        for (; iterator.hasNext(); ) {
            iterator.next().onUpdateRecordingFileDownloadStatus(task);
        }
    }

    public interface InnerListener {
        void onUpdateRecordingFileDownloadStatus(RecordingFileTask task);
    }
}
