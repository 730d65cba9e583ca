/*
 * Holds the mutable state of one recording download: its id, names, temp and save paths, status,
 * progress and error details. Instances come from Builder; create derives a fresh IDLE task from
 * RecordingFileData, and builder() copies a task's current values into a new Builder so a modified
 * copy can be built. Setters let fields change after construction. Equality depends on mId alone,
 * so a task keeps its identity while its status or progress changes.
 */
package com.cynonex.wave.ucm.model;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.filetask.util.OkHttpTagUtils;
import com.cynonex.wave.ucm.ui.call.calls.RecordingFileModel;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileData;

import java.io.File;
import java.util.Objects;

public class RecordingFileTask {

    private boolean mP2p;
    private String mRecordName;
    private RecordingFileModel mModel;
    private DownloadStatus mStatus;
    private int mErrorCode;
    private String mErrorMsg;
    private String mTaskTag;
    /**
     * create places this under FileTaskHelper's temp directory with a nanosecond suffix, so
     * repeated downloads of the same name get distinct temp files.
     */
    private String mTempPath;
    private int mProgress;
    private boolean mIgnoreProgress;
    private String mFileName;
    private String mId;
    private String mSavePath;
    private boolean mVideo;

    /**
     * Copies every Builder field through the setters. Fields never set on the builder keep Java
     * defaults (false, 0 or null), so mStatus is null unless status() was called.
     */
    private RecordingFileTask(Builder builder) {
        setP2p(builder.mP2p);
        setRecordName(builder.mRecordName);
        setModel(builder.mModel);
        setStatus(builder.mStatus);
        setErrorCode(builder.mErrorCode);
        setErrorMsg(builder.mErrorMsg);
        setTaskTag(builder.mTaskTag);
        setTempPath(builder.mTempPath);
        setProgress(builder.mProgress);
        setIgnoreProgress(builder.mIgnoreProgress);
        setFileName(builder.mFileName);
        setId(builder.mId);
        setSavePath(builder.mSavePath);
        setVideo(builder.mVideo);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isP2p() {
        return mP2p;
    }

    public void setP2p(boolean p2p) {
        this.mP2p = p2p;
    }

    public String getRecordName() {
        return mRecordName;
    }

    public void setRecordName(String recordName) {
        this.mRecordName = recordName;
    }

    public RecordingFileModel getModel() {
        return mModel;
    }

    public void setModel(RecordingFileModel model) {
        this.mModel = model;
    }

    public DownloadStatus getStatus() {
        return mStatus;
    }

    /**
     * Changing status leaves equals and hashCode unchanged because only mId is compared.
     */
    public void setStatus(DownloadStatus status) {
        this.mStatus = status;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.mErrorMsg = errorMsg;
    }

    public String getTaskTag() {
        return mTaskTag;
    }

    public void setTaskTag(String taskTag) {
        this.mTaskTag = taskTag;
    }

    public String getTempPath() {
        return mTempPath;
    }

    public void setTempPath(String tempPath) {
        this.mTempPath = tempPath;
    }

    public boolean isIgnoreProgress() {
        return mIgnoreProgress;
    }

    public void setIgnoreProgress(boolean ignoreProgress) {
        this.mIgnoreProgress = ignoreProgress;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getId() {
        return mId;
    }

    /**
     * equals and hashCode depend on this value, so change it only while the task is not held as a
     * key in a hash-based collection.
     */
    public void setId(String id) {
        this.mId = id;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public void setSavePath(String savePath) {
        this.mSavePath = savePath;
    }

    public boolean isVideo() {
        return mVideo;
    }

    public void setVideo(boolean video) {
        this.mVideo = video;
    }

    /**
     * Strips everything up to and including the first '/'. For "abc/def/x.wav", index 3 becomes 4
     * and fileName is "def/x.wav". A name without '/' is kept whole, as is "abc/", where 4 equals
     * the length and nothing would remain. The temp file then uses only the last path element,
     * "x.wav" plus "_" and the elapsed-realtime nanos.
     */
    public static RecordingFileTask create(Context context, RecordingFileData data) {
        String recordName = data.getModel().getFileName();
        String fileName = recordName;
        if (!TextUtils.isEmpty(recordName)) {
            // Keep only the part after the first '/'
            int index = recordName.indexOf("/");
            // The pre-increment moves past the slash, and the length check requires at least one
            // character to remain after it.
            if (index >= 0 && ++index < recordName.length()) {
                fileName = recordName.substring(index);
            }
        }
        File tempFile = new File(FileTaskHelper.getTempFile(context), new File(fileName).getName() + "_" + SystemClock.elapsedRealtimeNanos());
        // New tasks start IDLE with progress 0, error code 0 and no save path or error message;
        // the model is the same reference held by data.
        return RecordingFileTask.newBuilder()
                .p2p(data.isP2p())
                .video(data.isVideo())
                .id(data.getId())
                .recordName(recordName)
                .fileName(fileName)
                .status(DownloadStatus.IDLE)
                .taskTag(OkHttpTagUtils.getRecordingFileTag())
                .tempPath(tempFile.getAbsolutePath())
                .model(data.getModel())
                .build();
    }

    @Override
    public String toString() {
        return "RecordingFileTask{" +
                "mP2p=" + mP2p +
                ", mRecordName='" + mRecordName + '\'' +
                ", mModel=" + mModel +
                ", mStatus=" + mStatus +
                ", mErrorCode=" + mErrorCode +
                ", mErrorMsg='" + mErrorMsg + '\'' +
                ", mTaskTag='" + mTaskTag + '\'' +
                ", mTempPath='" + mTempPath + '\'' +
                ", mProgress=" + mProgress +
                ", mIgnoreProgress=" + mIgnoreProgress +
                ", mFileName='" + mFileName + '\'' +
                ", mId='" + mId + '\'' +
                ", mSavePath='" + mSavePath + '\'' +
                ", mVideo=" + mVideo +
                '}';
    }

    /**
     * Only mId is compared, so two tasks with the same id are equal regardless of status or
     * progress. hashCode likewise uses only mId.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecordingFileTask that = (RecordingFileTask) o;
        return Objects.equals(mId, that.mId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mId);
    }

    /**
     * Takes a snapshot of the current fields into a new Builder; building from it yields a
     * separate task and leaves this one unchanged, though both share the same model reference. For
     * example, task.builder().status(...).build() gives a copy with only the status changed.
     */
    public Builder builder() {
        return new Builder()
                .p2p(isP2p())
                .recordName(getRecordName())
                .model(getModel())
                .status(getStatus())
                .errorCode(getErrorCode())
                .errorMsg(getErrorMsg())
                .taskTag(getTaskTag())
                .tempPath(getTempPath())
                .progress(getProgress())
                .ignoreProgress(isIgnoreProgress())
                .fileName(getFileName())
                .id(getId())
                .savePath(getSavePath())
                .video(isVideo());
    }

    /**
     * Its constructor is private, so a Builder is obtained only through newBuilder() or builder().
     * Each setter returns the builder for chaining, and no field is validated.
     */
    public static final class Builder {
        private boolean mP2p;
        private String mRecordName;
        private RecordingFileModel mModel;
        private DownloadStatus mStatus;
        private int mErrorCode;
        private String mErrorMsg;
        private String mTaskTag;
        private String mTempPath;
        private int mProgress;
        private boolean mIgnoreProgress;
        private String mFileName;
        private String mId;
        private String mSavePath;
        private boolean mVideo;

        private Builder() {
        }

        public Builder p2p(boolean val) {
            mP2p = val;
            return this;
        }

        public Builder recordName(String val) {
            mRecordName = val;
            return this;
        }

        public Builder model(RecordingFileModel val) {
            mModel = val;
            return this;
        }

        public Builder status(DownloadStatus val) {
            mStatus = val;
            return this;
        }

        public Builder errorCode(int val) {
            mErrorCode = val;
            return this;
        }

        public Builder errorMsg(String val) {
            mErrorMsg = val;
            return this;
        }

        public Builder taskTag(String val) {
            mTaskTag = val;
            return this;
        }

        public Builder tempPath(String val) {
            mTempPath = val;
            return this;
        }

        public Builder progress(int val) {
            mProgress = val;
            return this;
        }

        public Builder ignoreProgress(boolean val) {
            mIgnoreProgress = val;
            return this;
        }

        public Builder fileName(String val) {
            mFileName = val;
            return this;
        }

        public Builder id(String val) {
            mId = val;
            return this;
        }

        public Builder savePath(String val) {
            mSavePath = val;
            return this;
        }

        public Builder video(boolean val) {
            mVideo = val;
            return this;
        }

        /**
         * Each call creates a new task from the builder's current values, so one builder can
         * produce several independent tasks.
         */
        public RecordingFileTask build() {
            return new RecordingFileTask(this);
        }
    }
}
