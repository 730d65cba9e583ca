/*
 * Adapts the audio-route library's logging interface to UCMLog. Each level formats the message
 * with String.format before passing it on, so a format string that does not match its arguments
 * throws IllegalFormatException here.
 */
package com.garnelio.phone.manager.audioroute;

import com.cynonex.audioroute.listener.IAudioLog;
import com.cynonex.wave.ucm.common.UCMLog;

public class AudioLogImpl implements IAudioLog {
    @Override
    public void i(String tag, String format, Object... args) {
        // Formats first, so UCMLog receives only the finished string with the same tag.
        UCMLog.i(tag, String.format(format, args));
    }

    @Override
    public void e(String tag, String format, Object... args) {
        UCMLog.e(tag, String.format(format, args));
    }

    @Override
    public void w(String tag, String format, Object... args) {
        UCMLog.w(tag, String.format(format, args));
    }

    @Override
    public void d(String tag, String format, Object... args) {
        UCMLog.d(tag, String.format(format, args));
    }

    @Override
    public void v(String tag, String format, Object... args) {
        UCMLog.v(tag, String.format(format, args));
    }
}
