/*
 * Collects a context, a prefs store and a logger through a Builder. In init it hands them to the
 * audio-route module's shared holders and registers the route receiver. Callers build first and
 * then call init; until init has run, code that reads AudioCtxHolder, such as
 * AccessibilityManage.instance(), has no context.
 */
package com.cynonex.audioroute;

import android.content.Context;

import com.cynonex.audioroute.listener.IAudioLog;
import com.cynonex.audioroute.listener.IAudioPrefs;
import com.cynonex.audioroute.receiver.AudioRouteReceiver;
import com.cynonex.audioroute.utils.AudioCtxHolder;
import com.cynonex.audioroute.utils.AudioLog;
import com.cynonex.audioroute.utils.AudioMainPrefs;

public class AudioRouteInitializer {

    private Context mContext;
    private IAudioPrefs mPrefs;
    private IAudioLog mLog;


    /**
     * Copies the builder's values with no null checks; the context must be set, because init
     * dereferences it.
     */
    private AudioRouteInitializer(Builder builder) {
        setContext(builder.mContext);
        setPrefs(builder.mPrefs);
        setLog(builder.mLog);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public IAudioPrefs getPrefs() {
        return mPrefs;
    }

    public void setPrefs(IAudioPrefs prefs) {
        this.mPrefs = prefs;
    }

    public IAudioLog getLog() {
        return mLog;
    }

    public void setLog(IAudioLog log) {
        this.mLog = log;
    }

    /**
     * Passes on the application context rather than the given one. The context holder, log and
     * prefs are set before the receiver is registered, so they are in place before registration.
     */
    public void init() {
        Context context = mContext.getApplicationContext();
        AudioCtxHolder.init(context);
        AudioLog.initLog(mLog);
        AudioMainPrefs.init(mPrefs);
        AudioRouteReceiver.register(context);
    }

    /**
     * Copies the current values into a fresh Builder, so an altered initializer can be built
     * without touching this one.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mContext = this.getContext();
        builder.mPrefs = this.getPrefs();
        builder.mLog = this.getLog();
        return builder;
    }

    public static final class Builder {
        private Context mContext;
        private IAudioPrefs mPrefs;
        private IAudioLog mLog;

        private Builder() {

        }

        public Builder context(Context val) {
            mContext = val;
            return this;
        }

        public Builder prefs(IAudioPrefs val) {
            mPrefs = val;
            return this;
        }

        public Builder log(IAudioLog val) {
            mLog = val;
            return this;
        }

        public AudioRouteInitializer build() {
            return new AudioRouteInitializer(this);
        }
    }
}
