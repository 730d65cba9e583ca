/*
 * Keeps the list of current audio usages, made of call entries keyed by line id plus voice-message
 * entries, and answers which usage should drive routing. addCallUsage creates or updates call
 * entries and onCallFinished removes them. addVoiceMsgUsage and onVoiceMsgEnd handle the
 * voice-message entry. getActiveUsage and the has and is queries only read the list.
 */
package com.cynonex.audioroute.utils;

import com.cynonex.audioroute.data.AudioUsageInfo;
import com.cynonex.audioroute.enumclass.AudioUsage;
import com.cynonex.audioroute.listener.ILineInfo;

import java.util.ArrayList;
import java.util.List;

public class AudioUsageManagerV2 {
    public static final String TAG = "AudioUsageManagerV2";
    
    private static AudioUsageManagerV2 sInstance;
    /**
     * Entries are kept in insertion order, and lookups that return the first match depend on this
     * order.
     */
    private final List<AudioUsageInfo> mUsageList = new ArrayList<>();
    
    private AudioUsageManagerV2() {
        
    }
    
    /**
     * Created on the first call, with no reset, so the list lives as long as the process.
     */
    public static AudioUsageManagerV2 instance() {
        if (sInstance == null) {
            sInstance = new AudioUsageManagerV2();
        }
        return sInstance;
    }

    /**
     * Returns the first call entry for the line, or null.
     */
    public AudioUsageInfo getCallUsage(int lineId) {
        for (AudioUsageInfo usage : mUsageList) {
            if (usage.isUseForCall() && usage.getLineId() == lineId) {
                return usage;
            }
        }
        return null;
    }

    /**
     * Priority: the first unheld IN_CALL, then the first CALLING or RINGTONE, then the first
     * HANG_UP, then the last held IN_CALL or VOICE_MSG entry, otherwise null. Example: [held
     * IN_CALL, RINGTONE, IN_CALL] returns the third entry, and [held IN_CALL, HANG_UP] returns
     * HANG_UP.
     */
    public AudioUsageInfo getActiveUsage() {
        AudioUsageInfo ringOrCallingUsage = null;
        AudioUsageInfo hangUpUsage = null;
        AudioUsageInfo unsupportedUsage = null;
        for (AudioUsageInfo usage : mUsageList) {
            switch (usage.getUsage()) {
                case IN_CALL -> {
                    if (!usage.isHold()) {
                        return usage;
                    }
                    // A held call ranks with voice messages, and any later held call or voice
                    // message replaces it.
                    unsupportedUsage = usage;
                }
                case CALLING, RINGTONE -> {
                    if (ringOrCallingUsage == null) {
                        ringOrCallingUsage = usage;
                    }
                }
                case HANG_UP -> {
                    if (hangUpUsage == null) {
                        hangUpUsage = usage;
                    }
                }
                case VOICE_MSG -> {
                    unsupportedUsage = usage;
                }
            }
        }
        if (ringOrCallingUsage != null) {
            return ringOrCallingUsage;
        }
        if (hangUpUsage != null) {
            return hangUpUsage;
        }
        if (unsupportedUsage != null) {
            return unsupportedUsage;
        }
        return null;
    }
    
    /**
     * An existing call entry for the line is reused, so this method keeps at most one call entry
     * per line.
     */
    public AudioUsageInfo addCallUsage(ILineInfo line, AudioUsage usage) {
        for (AudioUsageInfo audioUsageInfo : mUsageList) {
            if (audioUsageInfo.isUseForCall() 
                    && audioUsageInfo.getLineId() == line.getLindId()) {
                audioUsageInfo.setUsage(usage);
                // Moving to HANG_UP, CALLING or RINGTONE clears the hold flag; IN_CALL keeps
                // whatever hold state the entry had.
                if (usage == AudioUsage.HANG_UP || usage == AudioUsage.CALLING || usage == AudioUsage.RINGTONE) {
                    audioUsageInfo.setHold(false);
                }
                return audioUsageInfo;
            }
        }
        // firstToastRoute is true only when the list holds no call entry yet.
        final AudioUsageInfo newUsage = AudioUsageInfo.newBuilder()
                .usage(usage)
                .lineId(line.getLindId())
                .firstToastRoute(!hasAnyCallUsage())
                .build();
        mUsageList.add(newUsage);
        return newUsage;
    }
    
    public boolean hasConflictUsage(ILineInfo line, AudioUsage usage) {
        boolean result = false;
        // Usages without a case, such as VOICE_MSG, report no conflict.
        switch (usage) {
            case HANG_UP -> {
                result = false;
                for (AudioUsageInfo info : mUsageList) {
                    if (!(info.isUseForCall()
                            && info.getLineId() == line.getLindId()
                            && info.getUsage() != usage)) {
                        result = true;
                        break;
                    }
                }
            }
            // Ringing or calling conflicts with any RINGTONE, CALLING or IN_CALL entry on any
            // line, including this line.
            case RINGTONE, CALLING -> {
                result = false;
                for (AudioUsageInfo info : mUsageList) {
                    if (info.getUsage() == AudioUsage.RINGTONE
                            || info.getUsage() == AudioUsage.CALLING
                            || info.getUsage() == AudioUsage.IN_CALL) {
                        result = true;
                        break;
                    }
                }
            }
            // A new IN_CALL conflicts with any existing IN_CALL entry.
            case IN_CALL -> {
                result = false;
                for (AudioUsageInfo info : mUsageList) {
                    if (info.getUsage() == AudioUsage.IN_CALL) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    public void addVoiceMsgUsage() {
        for (AudioUsageInfo audioUsageInfo : mUsageList) {
            if (audioUsageInfo.isUseForVoiceMsg()) {
                mUsageList.remove(audioUsageInfo);
                return;
            }
        }
        mUsageList.add(AudioUsageInfo.newBuilder()
                .usage(AudioUsage.VOICE_MSG)
                .defUseSpeaker(true)
                .build());
    }
    
    /**
     * Removes only the first matching call entry. Returning right after remove keeps the for-each
     * iterator from advancing over the modified list, which would throw
     * ConcurrentModificationException.
     */
    public void onCallFinished(ILineInfo line) {
        for (AudioUsageInfo usage : mUsageList) {
            if (usage.isUseForCall() 
                    && usage.getLineId() == line.getLindId()) {
                mUsageList.remove(usage);
                return;
            }
        }
    }
    
    public void onVoiceMsgEnd() {
        for (AudioUsageInfo audioUsageInfo : mUsageList) {
            if (audioUsageInfo.isUseForVoiceMsg()) {
                mUsageList.remove(audioUsageInfo);
                return;
            }
        }
    }

    public boolean hasAnyCallUsage() {
        for (AudioUsageInfo usage : mUsageList) {
            if (usage.isUseForCall()) {
                return true;
            }
        }
        return false;
    }
    
    public boolean hasInCallUsage() {
        for (AudioUsageInfo usage : mUsageList) {
            if (usage.getUsage() == AudioUsage.IN_CALL) {
                return true;
            }
        }
        return false;
    }

    /**
     * False if any RINGTONE or CALLING exists; otherwise true only for exactly one IN_CALL.
     * HANG_UP and VOICE_MSG are ignored, so [IN_CALL, HANG_UP] gives true and [IN_CALL, IN_CALL]
     * gives false.
     */
    public boolean hasInCallOnly() {
        int inCallCount = 0;
        for (AudioUsageInfo usage : mUsageList) {
            if (usage.getUsage() == AudioUsage.RINGTONE
                    || usage.getUsage() == AudioUsage.CALLING) {
                return false;
            }
            if (usage.getUsage() == AudioUsage.IN_CALL) {
                inCallCount++;
            }
        }
        return inCallCount == 1;
    }

    /**
     * True when at least one RINGTONE exists and there is no IN_CALL or CALLING; HANG_UP and
     * VOICE_MSG are ignored.
     */
    public boolean hasRingtoneOnly() {
        boolean ringtoneOnly = false;
        for (AudioUsageInfo usage : mUsageList) {
            if (usage.getUsage() == AudioUsage.IN_CALL
                    || usage.getUsage() == AudioUsage.CALLING) {
                return false;
            }
            if (usage.getUsage() == AudioUsage.RINGTONE) {
                ringtoneOnly = true;
            }
        }
        return ringtoneOnly;
    }

    public boolean hasRingtone() {
        for (AudioUsageInfo usage : mUsageList) {
            if (usage.getUsage() == AudioUsage.RINGTONE) {
                return true;
            }
        }
        return false;
    }
    
    public boolean hasAnyVoiceMsgUsage() {
        for (AudioUsageInfo usage : mUsageList) {
            if (usage.isUseForVoiceMsg()) {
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
    
    public boolean isOnlyOneUsage() {
        return mUsageList.size() == 1;
    }
    
    /**
     * True for an empty list, or when every entry is held and none is a voice message. A
     * voice-message entry counts as active whatever its hold flag.
     */
    public boolean isNoActive() {
        for (AudioUsageInfo usage : mUsageList) {
            if (usage.isUseForVoiceMsg()) {
                return false;
            }
            if (!usage.isHold()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lists usages in order with a trailing comma, such as "[IN_CALL,RINGTONE,]"; an empty list
     * gives "[]".
     */
    public String asString() {
        StringBuilder sb = new StringBuilder("[");
        for (AudioUsageInfo usage : mUsageList) {
            sb.append(usage.getUsage()).append(",");
        }
        sb.append("]");
        return sb.toString();
    }
}
