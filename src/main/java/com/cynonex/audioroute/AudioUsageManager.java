/*
 * Deprecated tracker of active audio uses, kept as a plain list of AudioUsage values behind a
 * lazily created singleton. Callers add and remove values, then ask whether any usage, a given
 * usage or a call-related usage is present.
 */
package com.cynonex.audioroute;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AudioUsageManager {

    public static final String TAG = AudioUsageManager.class.getSimpleName();

    private static AudioUsageManager sInstance;

    private final List<AudioUsage> mUsageList = new ArrayList<>();

    private AudioUsageManager() {
    }

    public static AudioUsageManager instance() {
        if (sInstance == null) {
            sInstance = new AudioUsageManager();
        }

        return sInstance;
    }

    /**
     * Duplicates are kept, so adding the same usage twice needs two removals to clear it.
     */
    public void addUsage(AudioUsage type) {
        mUsageList.add(type);
    }

    /**
     * List.remove(Object) drops only the first matching entry per argument: with [RINGTONE,
     * RINGTONE], removeUsages(RINGTONE) leaves one.
     */
    public void removeUsages(AudioUsage ...type) {
        for (AudioUsage usage : type) {
            mUsageList.remove(usage);
        }
    }

    public boolean contains(AudioUsage type) {
        return mUsageList.contains(type);
    }

    public boolean containsOr(AudioUsage ...usages) {
        for (AudioUsage usage : usages) {
            if (mUsageList.contains(usage)) {
                return true;
            }
        }

        return false;
    }

    public boolean hasAnyAudioPlay() {
        return !mUsageList.isEmpty();
    }

    public boolean hasNothingAudioPlay() {
        return mUsageList.isEmpty();
    }

    public boolean isCallStatus() {
        return mUsageList.contains(AudioUsage.IN_CALL)
                || mUsageList.contains(AudioUsage.CALLING)
                || mUsageList.contains(AudioUsage.RINGTONE)
                || mUsageList.contains(AudioUsage.HANG_UP);
    }

    /**
     * True only for a one-entry list holding RINGTONE while the ring-by-speaker preference is on.
     * [RINGTONE] with the preference off, or [RINGTONE, IN_CALL], gives false. The size checks
     * come first, so an empty or longer list never reads AudioMainPrefs.
     */
    public boolean hasRingtoneOnly() {
        if (mUsageList.isEmpty()) {
            return false;
        }

        if (mUsageList.size() >=2) {
            return false;
        }

        if (!AudioMainPrefs.getRingBySpeaker()) {
            return false;
        }

        return mUsageList.get(0) == AudioUsage.RINGTONE;
    }

    /**
     * Each entry is followed by a comma, so [RINGTONE, IN_CALL] prints as "[RINGTONE,IN_CALL,]"
     * and an empty list as "[]".
     */
    private String usageListToString() {
        final StringBuilder builder = new StringBuilder("[");
        for (AudioUsage usage : mUsageList) {
            builder.append(usage.toString()).append(",");
        }

        return builder.append("]").toString();
    }

    @Override
    public String toString() {
        return usageListToString();
    }
}
