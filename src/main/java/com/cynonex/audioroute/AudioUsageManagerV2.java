/*
 * Tracks current audio uses as a list of AudioUsageInfo entries: call entries, which addCallUsage
 * keeps to one per line id and updates in place as the call moves between stages, plus
 * voice-message entries. A lazily created singleton owns the list. Add methods create or update
 * entries, onCallFinished and onVoiceMsgEnd remove them, and the query methods pick the active
 * entry or test which usages are present.
 */
package com.cynonex.audioroute;

import java.util.ArrayList;
import java.util.List;

public class AudioUsageManagerV2 {

    public static final String TAG = AudioUsageManagerV2.class.getSimpleName();

    private static AudioUsageManagerV2 sInstance;

    private final List<AudioUsageInfo> mUsageList = new ArrayList<>();

    private AudioUsageManagerV2() {
    }

    public static AudioUsageManagerV2 instance() {
        if (sInstance == null) {
            sInstance = new AudioUsageManagerV2();
        }

        return sInstance;
    }

    /**
     * Returns the first call entry for the line, or null. Voice-message entries never match, even
     * though their line id of 0 could equal the argument.
     */
    public AudioUsageInfo getCallUsage(int lineId) {
        for (AudioUsageInfo usageInfo : mUsageList) {
            if (!usageInfo.isUseForCall()) {
                continue;
            }
            if (usageInfo.getLineId() == lineId) {
                return usageInfo;
            }
        }

        return null;
    }

    /**
     * An unheld IN_CALL entry is returned at once. Otherwise the first RINGTONE or CALLING entry
     * wins, then the first HANG_UP, then the last held IN_CALL or VOICE_MSG entry. For example,
     * [held IN_CALL, RINGTONE] gives the ringtone, [held IN_CALL, VOICE_MSG] gives the voice
     * message, and an empty list gives null.
     */
    public AudioUsageInfo getActiveUsage() {
        AudioUsageInfo callUsage = null;
        AudioUsageInfo hangUpUsage = null;
        AudioUsageInfo otherUsage = null;
        for (AudioUsageInfo usageInfo : mUsageList) {
            switch (usageInfo.getUsage()) {
                case RINGTONE:
                case CALLING:
                    if (callUsage == null) {
                        callUsage = usageInfo;
                    }
                    break;
                case IN_CALL:
                    // A held IN_CALL falls through into the VOICE_MSG case, so it is ranked with
                    // voice messages as otherUsage.
                    if (!usageInfo.isHold()) {
                        return usageInfo;
                    }
                case VOICE_MSG:
                    otherUsage = usageInfo;
                    break;
                case HANG_UP:
                    if (hangUpUsage == null) {
                        hangUpUsage = usageInfo;
                    }
                    break;
            }
        }

        if (callUsage != null) {
            return callUsage;
        }

        if (hangUpUsage != null) {
            return hangUpUsage;
        }

        if (otherUsage != null) {
            return otherUsage;
        }

        return null;
    }

    /**
     * Reuses the line's existing call entry, changing its usage and clearing hold for HANG_UP,
     * CALLING or RINGTONE, so the same object follows the call through its stages. A new entry
     * gets firstToastRoute true only when no call entry existed before it.
     */
    public AudioUsageInfo addCallUsage(ILineInfo lineInfo, AudioUsage usage) {
        for (AudioUsageInfo usageInfo : mUsageList) {
            if (!usageInfo.isUseForCall()) {
                continue;
            }

            if (usageInfo.getLineId() == lineInfo.getLindId()) {
                usageInfo.setUsage(usage);
                if (usage == AudioUsage.HANG_UP
                        || usage == AudioUsage.CALLING
                        || usage == AudioUsage.RINGTONE) {
                    usageInfo.setHold(false);
                }

                return usageInfo;
            }
        }

        AudioUsageInfo usageInfo = AudioUsageInfo.newBuilder()
                .usage(usage)
                .lineId(lineInfo.getLindId())
                .firstToastRoute(!hasAnyCallUsage())
                .build();
        mUsageList.add(usageInfo);
        return usageInfo;
    }

    public boolean hasConflictUsage(ILineInfo lineInfo, AudioUsage usage) {
        boolean result = false;
        switch (usage) {
            case CALLING:
            case RINGTONE:
                for (AudioUsageInfo usageInfo : mUsageList) {
                    if (usageInfo.getUsage() == AudioUsage.IN_CALL
                            || usageInfo.getUsage() == AudioUsage.CALLING
                            || usageInfo.getUsage() == AudioUsage.RINGTONE) {
                        result = true;
                        break;
                    }
                }
                break;
            case IN_CALL:
                for (AudioUsageInfo usageInfo : mUsageList) {
                    if (usageInfo.getUsage() == AudioUsage.IN_CALL) {
                        result = true;
                        break;
                    }
                }
                break;
            case HANG_UP:
                for (AudioUsageInfo usageInfo : mUsageList) {
                    if (usageInfo.isUseForCall()
                            && usageInfo.getLineId() == lineInfo.getLindId()
                            && usageInfo.getUsage() != usage) {
                        continue;
                    }
                    result = true;
                    break;
                }
                break;
        }
        return result;
    }


    /**
     * Acts as a toggle. An existing voice-message entry is removed and nothing is added; otherwise
     * a new entry defaulting to speaker is appended. Returning right after remove keeps the
     * for-each from iterating the changed list, which could throw ConcurrentModificationException.
     */
    public void addVoiceMsgUsage() {
        for (AudioUsageInfo usageInfo : mUsageList) {
            if (usageInfo.isUseForVoiceMsg()) {
                mUsageList.remove(usageInfo);
                return;
            }
        }
        mUsageList.add(AudioUsageInfo.newBuilder()
                .usage(AudioUsage.VOICE_MSG)
                .defUseSpeaker(true)
                .build());
    }

    /**
     * Removes only the first call entry for the line; the break ends iteration right after the
     * removal.
     */
    public void onCallFinished(ILineInfo lineInfo) {
        for (AudioUsageInfo usageInfo : mUsageList) {
            if (usageInfo.isUseForCall()
                    && usageInfo.getLineId() == lineInfo.getLindId()) {
                mUsageList.remove(usageInfo);
                break;
            }
        }
    }
    public void onVoiceMsgEnd() {
        for (AudioUsageInfo usageInfo : mUsageList) {
            if (usageInfo.isUseForVoiceMsg()) {
                mUsageList.remove(usageInfo);
                break;
            }
        }
    }

    public boolean hasAnyCallUsage() {
        for (AudioUsageInfo usageInfo : mUsageList) {
            if (usageInfo.isUseForCall()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasInCallUsage() {
        for (AudioUsageInfo usageInfo : mUsageList) {
            if (usageInfo.getUsage() == AudioUsage.IN_CALL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs exactly one IN_CALL and no RINGTONE or CALLING entry, while HANG_UP and voice entries
     * are ignored. [IN_CALL, HANG_UP] gives true; [IN_CALL, IN_CALL] and [IN_CALL, RINGTONE] give
     * false.
     */
    public boolean hasInCallOnly() {
        int count = 0;
        for (AudioUsageInfo usageInfo : mUsageList) {
            if (usageInfo.getUsage() == AudioUsage.IN_CALL) {
                count ++;
                continue;
            }
            if (usageInfo.getUsage() == AudioUsage.RINGTONE
                    || usageInfo.getUsage() == AudioUsage.CALLING) {
                return false;
            }
        }
        return count == 1;
    }

    /**
     * True when a RINGTONE entry exists and no IN_CALL or CALLING entry does; HANG_UP and voice
     * entries do not matter.
     */
    public boolean hasRingtoneOnly() {
        boolean hasRingtone = false;
        for (AudioUsageInfo usageInfo : mUsageList) {
            if (usageInfo.getUsage() == AudioUsage.IN_CALL
                    || usageInfo.getUsage() == AudioUsage.CALLING) {
                return false;
            }
            if (usageInfo.getUsage() == AudioUsage.RINGTONE) {
                hasRingtone = true;
            }
        }
        return hasRingtone;
    }


    public boolean hasRingtone() {
        for (AudioUsageInfo usageInfo : mUsageList) {
            if (usageInfo.getUsage() == AudioUsage.RINGTONE) {
                return true;
            }
        }

        return false;
    }

    public boolean hasAnyVoiceMsgUsage() {
        for (AudioUsageInfo usageInfo : mUsageList) {
            if (usageInfo.isUseForVoiceMsg()) {
                return true;
            }
        }
        return false;
    }


    public boolean hasAnyUsage() {
        return !mUsageList.isEmpty();
    }

    public boolean isNoUsage() {
        return mUsageList.isEmpty();
    }

    /**
     * True when no entry is a voice message or unheld, so an empty list gives true. Any entry with
     * hold false gives false, including CALLING, RINGTONE or HANG_UP entries whose hold
     * addCallUsage clears.
     */
    public boolean isNoActive() {
        for (AudioUsageInfo usageInfo : mUsageList) {
            if (usageInfo.isUseForVoiceMsg()) {
                return false;
            }

            // In call
            if (!usageInfo.isHold()) {
                return false;
            }
        }

        return true;
    }

    public String asString() {
        final StringBuilder builder = new StringBuilder("[");
        for (AudioUsageInfo usageInfo : mUsageList) {
            builder.append(usageInfo.getUsage()).append(",");
        }

        return builder.append("]").toString();
    }
}
