/*
 * Keeps one WavePrivilege per profile id in a single shared, thread-safe map and turns its string
 * flags into feature switches. setWavePrivilege stores or clears an entry and can post a change
 * summary on the message bus. The static checks read the map through instance() and treat any flag
 * value other than "0" as granted. A missing privilege, section or sub-section also counts as
 * granted, except in supportSDK, which then denies. Checks for chat and meeting sub-features first
 * require the parent feature.
 */
package com.cynonex.wave.ucm.model;

import com.cynonex.bus.MessageBus;
import com.cynonex.wave.ucm.bean.permission.Logout;
import com.cynonex.wave.ucm.bean.permission.WavePrivilege;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: WavePrivilege helper class
 */
public class WavePrivilegeHelper {

    private static final String TAG = "WavePrivilegeHelper";

    /**
     * Volatile so that the double-checked locking in instance() never hands another thread a
     * partly built object.
     */
    private static volatile WavePrivilegeHelper mInstance;
    /**
     * Keyed by profile id; ConcurrentHashMap rejects null values, which is why setWavePrivilege
     * removes the entry instead of storing null.
     */
    private final Map<Integer, WavePrivilege> wavePrivilegeMap = new ConcurrentHashMap<>();
    private static final boolean FORCE_ENABLED = false;

    /**
     * Lazily creates the singleton; the second null check inside the lock stops two racing threads
     * from each creating one.
     */
    public static WavePrivilegeHelper instance() {
        if (mInstance == null) {
            synchronized (WavePrivilegeHelper.class) {
                if (mInstance == null) {
                    mInstance = new WavePrivilegeHelper();
                }
            }
        }
        return mInstance;
    }

    public void setWavePrivilege(int profileId, WavePrivilege wavePrivilege, boolean needUpdateUI) {
        UCMLog.d(TAG, "setWavePrivilege: " + profileId + ", isReLogin: " + needUpdateUI + ", wavePrivilege: " + wavePrivilege);
        // A null privilege only clears the profile; no change event is posted even when
        // needUpdateUI is true, and later checks fall back to their defaults.
        if (wavePrivilege == null) {
            this.wavePrivilegeMap.remove(profileId);
            return;
        }
        // These four values must be read before the put below, because the static checks read the
        // singleton's map, so they capture the state before the update.
        boolean supportCustomStatus = enableCustomState(profileId);
        boolean supportMonitorVideoCall = enableVideoCall(profileId);
        boolean supportCallRecords = enableShowRecordingFiles(profileId);
        boolean supportChat = enableChat(profileId);

        this.wavePrivilegeMap.put(profileId, wavePrivilege);

        // Each flag is marked changed when its check differs before and after the put; e.g.
        // custom_state P going from "1" to "0" turns true into false, so customStatusChanged is
        // true.
        if (needUpdateUI) {
            WavePrivilegeChangedData privilegeChangedData = WavePrivilegeChangedData.newBuilder()
                    .customStatusChanged(supportCustomStatus != enableCustomState(profileId))
                    .videoCallChanged(supportMonitorVideoCall != enableVideoCall(profileId))
                    .showRecordingFilesChanged(supportCallRecords != enableShowRecordingFiles(profileId))
                    .chatChanged(supportChat != enableChat(profileId))
                    .build();
            // Posted whenever needUpdateUI is true, even if no flag changed.
            MessageBus.getDefault().post("update_wave_privilege", privilegeChangedData);
            // Only update contact if custom state enabled changed
            if (supportCustomStatus != enableCustomState(profileId)) {
                // The contact cache is refreshed only for a custom-state change, not for the other
                // three flags.
                ContactCache.newCache().notifyDataChanged();
            }
        }
    }

    public WavePrivilege getWavePrivilege(int profileId) {
        return this.wavePrivilegeMap.get(profileId);
    }

    /**
     * The only check that defaults to denied when the profile or its wave_sdk section is missing.
     */
    public static boolean supportSDK(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        if (wavePrivilege == null) {
            return false;
        }
        if (wavePrivilege.getWave_sdk() == null) {
            return false;
        }
        // A null P also grants, since "0".equals(null) is false; the same holds in every check
        // below.
        return !"0".equals(wavePrivilege.getWave_sdk().getP());
    }

    /**
     * Ignores the profile and any stored privilege.
     */
    public static boolean enableCdr(int profileId) {
        return true;
    }

    public static boolean canDeleteRecordingFiles(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        if (wavePrivilege == null) {
            return true;
        }
        if (wavePrivilege.getRecord_files() == null) {
            return true;
        }
        if (wavePrivilege.getRecord_files().getM() == null) {
            return true;
        }
        // Uses the delete flag of record_files' M sub-section, whereas enableShowRecordingFiles
        // reads its display flag.
        return !"0".equals(wavePrivilege.getRecord_files().getM().getDelete());
    }

    public static boolean enableMonitor(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        if (wavePrivilege == null) {
            return true;
        }
        if (wavePrivilege.getMonitor() == null) {
            return true;
        }
        return !"0".equals(wavePrivilege.getMonitor().getP());
    }

    public static boolean enableDeleteCdr(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        if (wavePrivilege == null) {
            return true;
        }
        if (wavePrivilege.getCall_history() == null) {
            return true;
        }
        return !"0".equals(wavePrivilege.getCall_history().getP());
    }

    public static boolean enableAccountSetting(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        if (wavePrivilege == null) {
            return true;
        }
        if (wavePrivilege.getAccount_setting() == null) {
            return true;
        }
        // Returns the same result the final comparison would give for a null P.
        if (wavePrivilege.getAccount_setting().getP() == null) {
            return true;
        }
        return !"0".equals(wavePrivilege.getAccount_setting().getP());
    }

    /**
     * Ignores the profile and any stored privilege.
     */
    public static boolean enableVoiceMail(int profileId) {
        return true;
    }

    public static boolean supportLogout(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        if (wavePrivilege == null) {
            return true;
        }
        Logout logout = wavePrivilege.getLogout();
        if (logout == null) {
            return true;
        }
        // e.g. logout P "0" gives false, while "1", "" or null give true.
        return !"0".equals(logout.getP());
    }

    public static boolean enableGds(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        if (wavePrivilege == null) {
            return true;
        }
        if (wavePrivilege.getDoor_system() == null) {
            return true;
        }
        return !"0".equals(wavePrivilege.getDoor_system().getP());
    }

    public static boolean enableShowRecordingFiles(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        if (wavePrivilege == null) {
            return true;
        }
        if (wavePrivilege.getRecord_files() == null) {
            return true;
        }
        if (wavePrivilege.getRecord_files().getM() == null) {
            return true;
        }
        // One of the four flags compared in setWavePrivilege.
        return !"0".equals(wavePrivilege.getRecord_files().getM().getDisplay());
    }

    /**
     * Its change is the only one that also refreshes the contact cache in setWavePrivilege.
     */
    public static boolean enableCustomState(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        if (wavePrivilege == null) {
            return true;
        }
        if (wavePrivilege.getCustom_state() == null) {
            return true;
        }
        return !"0".equals(wavePrivilege.getCustom_state().getP());
    }

    public static boolean enableMeeting(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        if (wavePrivilege == null) {
            return true;
        }
        if (wavePrivilege.getConference() == null) {
            return true;
        }
        return !"0".equals(wavePrivilege.getConference().getP());
    }

    /**
     * Also gates the three chat sub-feature checks below.
     */
    public static boolean enableChat(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        if (wavePrivilege == null) {
            return true;
        }
        if (wavePrivilege.getChat() == null) {
            return true;
        }
        return !"0".equals(wavePrivilege.getChat().getP());
    }

    public static boolean enableE2eeChat(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        // The chat gate comes first, so chat P "0" gives false whatever e2ee_chat says; otherwise
        // missing parts default to granted.
        if (!enableChat(profileId)) {
            return false;
        }
        if (wavePrivilege == null) {
            return true;
        }
        if (wavePrivilege.getChat() == null) {
            return true;
        }
        if (wavePrivilege.getChat().getM() == null) {
            return true;
        }
        return !"0".equals(wavePrivilege.getChat().getM().getE2ee_chat());
    }

    public static boolean enableChatDelete(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        // Same chat gate as enableE2eeChat, then reads the delete flag of chat's M sub-section.
        if (!enableChat(profileId)) {
            return false;
        }
        if (wavePrivilege == null) {
            return true;
        }
        if (wavePrivilege.getChat() == null) {
            return true;
        }
        if (wavePrivilege.getChat().getM() == null) {
            return true;
        }
        return !"0".equals(wavePrivilege.getChat().getM().getDelete());
    }

    public static boolean enableChatSendFile(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        // Same chat gate, then reads the send_file flag of chat's M sub-section.
        if (!enableChat(profileId)) {
            return false;
        }
        if (wavePrivilege == null) {
            return true;
        }
        if (wavePrivilege.getChat() == null) {
            return true;
        }
        if (wavePrivilege.getChat().getM() == null) {
            return true;
        }
        return !"0".equals(wavePrivilege.getChat().getM().getSend_file());
    }

    public static boolean enableVideoInMeeting(int profileId) {
        // Meeting must be enabled first; e.g. conference P "0" gives false even when its M video
        // flag is "1".
        if (!enableMeeting(profileId)) {
            return false;
        }
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        if (wavePrivilege == null) {
            return true;
        }
        if (wavePrivilege.getConference() == null) {
            return true;
        }
        if (wavePrivilege.getConference().getM() == null) {
            return true;
        }
        return !"0".equals(wavePrivilege.getConference().getM().getVideo());
    }

    /**
     * Reads the video flag of call's M sub-section, with no parent gate on call's own P; one of
     * the flags compared in setWavePrivilege.
     */
    public static boolean enableVideoCall(int profileId) {
        WavePrivilege wavePrivilege = WavePrivilegeHelper.instance().getWavePrivilege(profileId);
        if (wavePrivilege == null) {
            return true;
        }
        if (wavePrivilege.getCall() == null) {
            return true;
        }
        if (wavePrivilege.getCall().getM() == null) {
            return true;
        }
        return !"0".equals(wavePrivilege.getCall().getM().getVideo());
    }

}
