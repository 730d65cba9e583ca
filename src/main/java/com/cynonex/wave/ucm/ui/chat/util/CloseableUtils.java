package com.cynonex.wave.ucm.ui.chat.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Quiet closing of streams in finally blocks.
 */
public class CloseableUtils {

    private static final String TAG = "CloseableUtils";

    /**
     * Closes each one given, in order; null entries are skipped and a failure to close one does
     * not stop the others.
     */
    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                L.e(TAG, "close: %s", e.toString());
            }
        }
    }
}
