package com.cynonex.wave.ucm.ui.call.calls;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * One call-history record (CDR) from the server (JSON). Times are in seconds.
 */
public class CdrModel {
    private static final String DISPOSITION_ANSWERED = "ANSWERED";
    private static final String DISPOSITION_BUSY = "BUSY";

    @SerializedName("id")
    private long id;

    @SerializedName("acctid")
    private long acctId;

    /**
     * The history's sequence number after this record was written.
     */
    @SerializedName("seq")
    private long seqId;

    @SerializedName("session")
    private String session;

    @SerializedName("start")
    private long startTime;

    @SerializedName("billsec")
    private int duration;

    @SerializedName("src")
    private String srcNumber;

    @SerializedName("dst")
    private String dstNumber;

    @SerializedName("caller_name")
    private String callerName;

    @SerializedName("src_trunk_name")
    private String srcTrunkName;

    @SerializedName("dst_trunk_name")
    private String dstTrunkName;

    /**
     * "in" or "out", seen from this user.
     */
    @SerializedName("direction")
    private String direction;

    /**
     * ANSWERED, NO ANSWER, BUSY or FAILED.
     */
    @SerializedName("disposition")
    private String disposition;

    /**
     * "audio" or "video".
     */
    @SerializedName("media")
    private String media;

    /**
     * "call", "meeting", "ringgroup" or "queue".
     */
    @SerializedName("call_type")
    private String callType;

    /**
     * 1 when a ring-group or queue call was picked up by someone else.
     */
    @SerializedName("answered_elsewhere")
    private int answeredElsewhere;

    /**
     * 1 when the call was on a shared line (SCA), whose recordings are kept apart.
     */
    @SerializedName("is_sca")
    private int sca;

    @SerializedName("recordfiles")
    private List<RecordingFileModel> recordingFileModelList;

    public long getId() {
        return id;
    }

    public long getAcctId() {
        return acctId;
    }

    public long getSeqId() {
        return seqId;
    }

    public String getSession() {
        return session;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }

    public String getSrcNumber() {
        return srcNumber;
    }

    public String getDstNumber() {
        return dstNumber;
    }

    public String getCallerName() {
        return callerName;
    }

    public String getSrcTrunkName() {
        return srcTrunkName;
    }

    public String getDstTrunkName() {
        return dstTrunkName;
    }

    public List<RecordingFileModel> getRecordingFileModelList() {
        return recordingFileModelList;
    }

    public boolean isSca() {
        return sca == 1;
    }

    public boolean isMeCallOut() {
        return "out".equals(direction);
    }

    public boolean isMissCall() {
        return !DISPOSITION_ANSWERED.equals(disposition);
    }

    public boolean isNoAnswer() {
        return isMissCall();
    }

    public boolean isP2pMissCall() {
        return !isMeeting() && isMissCall();
    }

    public boolean isBusy() {
        return DISPOSITION_BUSY.equals(disposition);
    }

    public boolean isAnsweredElsewhere() {
        return answeredElsewhere == 1;
    }

    public boolean isAudioCall() {
        return !"video".equals(media);
    }

    public boolean isMeeting() {
        return "meeting".equals(callType);
    }

    public boolean isRingGroup() {
        return "ringgroup".equals(callType);
    }

    public boolean isCallQueue() {
        return "queue".equals(callType);
    }

    /**
     * Calls that reached the user through a group, and so show the group rather than the caller.
     */
    public boolean isSimilarWithRingGroup() {
        return isRingGroup() || isCallQueue();
    }

    /**
     * The other party is a web live-chat visitor.
     */
    public boolean isLiveChat() {
        String number = getOtherNumber();
        return !TextUtils.isEmpty(number) && number.startsWith("livechat");
    }

    /**
     * The other party came in through a WebRTC trunk.
     */
    public boolean isWebrtcTrunk() {
        String number = getOtherNumber();
        return !TextUtils.isEmpty(number) && number.startsWith("webrtc_trunk_");
    }

    private String getOtherNumber() {
        return isMeCallOut() ? dstNumber : srcNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CdrModel)) {
            return false;
        }
        CdrModel other = (CdrModel) o;
        return id == other.id && seqId == other.seqId && Objects.equals(disposition, other.disposition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, seqId, disposition);
    }
}
