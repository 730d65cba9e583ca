/*
 * Static access to audio preferences stored behind an IAudioPrefs. init must run before any
 * getter. Each getter passes the Context from AudioCtxHolder, so that holder must be set as well.
 */
package com.cynonex.audioroute.utils;

import com.cynonex.audioroute.listener.IAudioPrefs;

public class AudioMainPrefs {
    private final IAudioPrefs mPrefs;

    private static AudioMainPrefs sInstance;

    private AudioMainPrefs(IAudioPrefs prefs) {
        mPrefs = prefs;
    }

    /**
     * Each call replaces the instance, so the last provider given wins.
     */
    public static void init(IAudioPrefs prefs) {
        sInstance = new AudioMainPrefs(prefs);
    }

    private static AudioMainPrefs getInstance() {
        return sInstance;
    }

    public static boolean getRingBySpeaker() {
        return getInstance().mPrefs.getRingBySpeaker(AudioCtxHolder.getContext());
    }

    public static boolean getUseTelecomApi() {
        return getInstance().mPrefs.getUseTelecomApi(AudioCtxHolder.getContext());
    }

    public static boolean getUseAAudio() {
        return getInstance().mPrefs.getUseAAudio(AudioCtxHolder.getContext());
    }

}
