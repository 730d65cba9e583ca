/*
 * Gives static access to three boolean settings (ring by speaker, use Telecom API, use AAudio),
 * each read from the IAudioPrefs given to init using the Context held in AudioCtxHolder. init must
 * run before any getter because sInstance starts null, and a second init replaces the instance.
 */
package com.cynonex.audioroute;

public class AudioMainPrefs {

    private final IAudioPrefs mPrefs;

    private static AudioMainPrefs sInstance;

    private AudioMainPrefs(IAudioPrefs prefs) {
        mPrefs = prefs;
    }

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
