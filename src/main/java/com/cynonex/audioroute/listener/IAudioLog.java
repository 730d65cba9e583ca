/*
 * Logging hook with one method per level, each taking a tag, a message and optional format
 * arguments.
 */
package com.cynonex.audioroute.listener;

public interface IAudioLog {

    void v(String tag, String message, Object... args);

    void i(String tag, String message, Object... args);

    void d(String tag, String message, Object... args);

    void e(String tag, String message, Object... args);

    void w(String tag, String message, Object... args);
}
