/*
 * Holds a disabled logging flag and timing hooks whose bodies are empty, so the private start-time
 * map is never written or read.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditorMode {

    public static final boolean LOG = false;
    private static final Map<String, Long> mMethodStartTime = new ConcurrentHashMap<>();

    public static void startMethod(String methodName) {
    }

    public static void endMethod(String tag, String methodName) {
    }

    public static void endMethod(String tag, String methodName, String message) {
    }

}
