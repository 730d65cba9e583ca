/*
 * Logging abstraction with five severity levels, each taking a tag, a format string and the
 * arguments that fill it.
 */
package com.cynonex.audioroute;

public interface IAudioLog {

    void e(String tag, String format, Object... args);

    void i(String tag, String format, Object... args);

    void d(String tag, String format, Object... args);

    void w(String tag, String format, Object... args);

    void v(String tag, String format, Object... args);
}
