/*
 * Turns a server recording, timed in seconds, into a list row timed in milliseconds, with date,
 * duration and position texts formatted ahead of time, and carries the row's changing playback,
 * seek-bar, expand and download state. create builds a row from a RecordingFileModel, and builder
 * copies a row's lasting fields into a Builder so an altered copy can be built. Both the Builder
 * and Parcel constructors restart playback: progress 0, load status IDLE, and request-play,
 * seek-bar and expand false. The position texts and play icon are derived, so they stay right only
 * while progress, load status and request-play change through their setters.
 */
package com.cynonex.wave.ucm.ui.call.record;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.ui.call.calls.RecordingFileModel;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailLoadStatus;
import com.cynonex.wavesdk.R;

import java.util.Locale;

/**
 * One row of a recordings list: the server's recording plus its playing and download state.
 * Times are in milliseconds.
 */
public class RecordingFileData implements Parcelable {
    private String mId;
    private String mTitle;
    private String mFileName;
    private String mDate;
    private long mCreateDateTime;
    private String mDurationTxt;
    private int mDuration;
    private int mProgress;
    /**
     * mCurrPos and mTotalPos are the "mm:ss" or "hh:mm:ss" texts of mProgress and mDuration,
     * rebuilt by setProgress and setDuration.
     */
    private String mCurrPos;
    private String mTotalPos;
    private VoiceMailLoadStatus mLoadStatus = VoiceMailLoadStatus.IDLE;
    /**
     * Drawable id derived from mLoadStatus and mRequestPlay by updatePauseBtnIcon.
     */
    private int mPauseBtnIcon;
    private boolean mRequestPlay;
    private boolean mSeekBarEnabled;
    private boolean mExpand;
    private DownloadStatus mStatus = DownloadStatus.IDLE;
    private int mDownloadProgress;
    private boolean mP2p;
    private boolean mVideo;
    private RecordingFileModel mModel;

    private RecordingFileData(Builder builder) {
        mId = builder.mId;
        mTitle = builder.mTitle;
        mFileName = builder.mFileName;
        mDate = builder.mDate;
        mCreateDateTime = builder.mCreateDateTime;
        mDurationTxt = builder.mDurationTxt;
        mStatus = builder.mStatus;
        mDownloadProgress = builder.mDownloadProgress;
        mP2p = builder.mP2p;
        mVideo = builder.mVideo;
        mModel = builder.mModel;
        // setDuration runs before setProgress because setProgress caps against mDuration; in the
        // other order the cap would use the previous duration.
        setDuration(builder.mDuration);
        setProgress(0);
        setLoadStatus(VoiceMailLoadStatus.IDLE);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * p2p: a call's recording (else a meeting's); video: a video recording.
     */
    public static RecordingFileData create(Context context, boolean p2p, boolean video, RecordingFileModel model) {
        String recordName = model.getFileName();
        String fileName = recordName;
        // Only the part after the first slash is kept as the shown name, so "d/x.wav" gives
        // "x.wav". A name with no slash, or whose first slash is its last character as in "d/", is
        // kept whole, and a null or empty name passes through unchanged.
        if (!TextUtils.isEmpty(recordName)) {
            int index = recordName.indexOf("/");
            // The pre-increment moves index past the slash, and the bound check keeps substring
            // from producing an empty name.
            if (index >= 0 && ++index < recordName.length()) {
                fileName = recordName.substring(index);
            }
        }
        // Seconds become milliseconds, so duration 65 gives 65000. Both texts are formatted once
        // here from the millisecond values.
        long createTime = model.getTime() * 1000L;
        int duration = model.getDuration() * 1000;
        // id keeps the full server name with any prefix, while title and fileName both take the
        // trimmed name.
        return newBuilder()
                .id(recordName)
                .title(fileName)
                .fileName(fileName)
                .createDateTime(createTime)
                .date(TimeUtils.formatDateAndTimeAuto(context, createTime))
                .duration(duration)
                .durationTxt(TimeUtils.formatLongDuration(context, duration))
                .p2p(p2p)
                .video(video)
                .model(model)
                .build();
    }

    /**
     * Download status and download progress carry over because they sit in the Builder. The
     * playback fields are left to the constructor's reset.
     */
    public Builder builder() {
        return newBuilder()
                .id(mId)
                .title(mTitle)
                .fileName(mFileName)
                .date(mDate)
                .createDateTime(mCreateDateTime)
                .duration(mDuration)
                .durationTxt(mDurationTxt)
                .status(mStatus)
                .downloadProgress(mDownloadProgress)
                .p2p(mP2p)
                .video(mVideo)
                .model(mModel);
    }

    /**
     * Picks the adapter view type from mVideo alone, so call and meeting recordings of the same
     * media share a type.
     */
    public int getItemType() {
        return mVideo ? RecordingFileAdapterItemType.VIDEO : RecordingFileAdapterItemType.AUDIO;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public long getCreateDateTime() {
        return mCreateDateTime;
    }

    public String getDurationTxt() {
        return mDurationTxt;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * Kept private and called only from the constructors, so mDuration is fixed after construction
     * and mTotalPos always matches it.
     */
    private void setDuration(int duration) {
        mDuration = duration;
        mTotalPos = formatProgress(duration);
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Capped at the duration; also refreshes the current-position text.
     */
    public void setProgress(int progress) {
        // With duration 90000 and progress 125000, this stores 90000 and sets mCurrPos to "01:30".
        // Values below the duration are stored as given.
        mProgress = Math.min(progress, mDuration);
        mCurrPos = formatProgress(mProgress);
    }

    public String getCurrPos() {
        return mCurrPos;
    }

    public String getTotalPos() {
        return mTotalPos;
    }

    public VoiceMailLoadStatus getLoadStatus() {
        return mLoadStatus;
    }

    public void setLoadStatus(VoiceMailLoadStatus loadStatus) {
        mLoadStatus = loadStatus;
        // mLoadStatus is assigned only here, so the icon is recomputed on every status change.
        updatePauseBtnIcon();
    }

    public int getPauseBtnIcon() {
        return mPauseBtnIcon;
    }

    public boolean isRequestPlay() {
        return mRequestPlay;
    }

    public void setRequestPlay(boolean requestPlay) {
        mRequestPlay = requestPlay;
        // The icon depends on this flag only while the status is PLAYABLE.
        updatePauseBtnIcon();
    }

    public boolean isSeekBarEnabled() {
        return mSeekBarEnabled;
    }

    public void setSeekBarEnabled(boolean seekBarEnabled) {
        mSeekBarEnabled = seekBarEnabled;
    }

    public boolean isExpand() {
        return mExpand;
    }

    public void setExpand(boolean expand) {
        mExpand = expand;
    }

    public DownloadStatus getStatus() {
        return mStatus;
    }

    public void setStatus(DownloadStatus status) {
        mStatus = status;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        mDownloadProgress = downloadProgress;
    }

    public boolean isP2p() {
        return mP2p;
    }

    public boolean isVideo() {
        return mVideo;
    }

    public RecordingFileModel getModel() {
        return mModel;
    }

    /**
     * Same icons as a voicemail row: spinner while loading, play while playing, else pause.
     */
    private void updatePauseBtnIcon() {
        // LOADING shows the spinner. PLAYABLE shows voice_mail_play when a play was requested and
        // voice_mail_pause otherwise. IDLE and any other status show voice_mail_pause.
        switch (mLoadStatus) {
            case LOADING:
                mPauseBtnIcon = R.drawable.chat_loading;
                break;
            case PLAYABLE:
                mPauseBtnIcon = mRequestPlay ? R.mipmap.voice_mail_play : R.mipmap.voice_mail_pause;
                break;
            default:
                mPauseBtnIcon = R.mipmap.voice_mail_pause;
                break;
        }
    }

    private static String formatProgress(int progress) {
        // Milliseconds are rounded to whole seconds first. For example, 3725400 gives 3725 s,
        // which is 1 h, 2 min and 5 s, or "01:02:05". 59600 rounds to 60 and gives "01:00", with
        // no hour field below one hour.
        int totalSeconds = Math.round(progress / 1000f);
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds % 3600 / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Duration comes last and goes
     * through setDuration so mTotalPos is rebuilt, and playback then restarts as in the Builder
     * constructor.
     */
    protected RecordingFileData(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mFileName = in.readString();
        mDate = in.readString();
        mCreateDateTime = in.readLong();
        mDurationTxt = in.readString();
        // The status travels as its ordinal, so both sides need the same DownloadStatus order. An
        // out-of-range number throws ArrayIndexOutOfBoundsException.
        mStatus = DownloadStatus.values()[in.readInt()];
        mDownloadProgress = in.readInt();
        mP2p = in.readByte() != 0;
        mVideo = in.readByte() != 0;
        // The model is read with its own class's loader so that its CREATOR can be found.
        mModel = in.readParcelable(RecordingFileModel.class.getClassLoader());
        setDuration(in.readInt());
        setProgress(0);
        setLoadStatus(VoiceMailLoadStatus.IDLE);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Playback position, load status, request-play, seek-bar, expand, the position texts and
        // the icon are not written; reading rebuilds or resets them.
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mFileName);
        dest.writeString(mDate);
        dest.writeLong(mCreateDateTime);
        dest.writeString(mDurationTxt);
        dest.writeInt(mStatus.ordinal());
        dest.writeInt(mDownloadProgress);
        dest.writeByte((byte) (mP2p ? 1 : 0));
        dest.writeByte((byte) (mVideo ? 1 : 0));
        dest.writeParcelable(mModel, flags);
        dest.writeInt(mDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordingFileData> CREATOR = new Creator<RecordingFileData>() {
        @Override
        public RecordingFileData createFromParcel(Parcel in) {
            return new RecordingFileData(in);
        }

        @Override
        public RecordingFileData[] newArray(int size) {
            return new RecordingFileData[size];
        }
    };

    /**
     * Unset fields stay null, 0 or false, except status, which starts as IDLE.
     */
    public static final class Builder {
        private String mId;
        private String mTitle;
        private String mFileName;
        private String mDate;
        private long mCreateDateTime;
        private String mDurationTxt;
        private int mDuration;
        private DownloadStatus mStatus = DownloadStatus.IDLE;
        private int mDownloadProgress;
        private boolean mP2p;
        private boolean mVideo;
        private RecordingFileModel mModel;

        private Builder() {
        }

        public Builder id(String val) {
            mId = val;
            return this;
        }

        public Builder title(String val) {
            mTitle = val;
            return this;
        }

        public Builder fileName(String val) {
            mFileName = val;
            return this;
        }

        public Builder date(String val) {
            mDate = val;
            return this;
        }

        public Builder createDateTime(long val) {
            mCreateDateTime = val;
            return this;
        }

        public Builder durationTxt(String val) {
            mDurationTxt = val;
            return this;
        }

        public Builder duration(int val) {
            mDuration = val;
            return this;
        }

        public Builder status(DownloadStatus val) {
            mStatus = val;
            return this;
        }

        public Builder downloadProgress(int val) {
            mDownloadProgress = val;
            return this;
        }

        public Builder p2p(boolean val) {
            mP2p = val;
            return this;
        }

        public Builder video(boolean val) {
            mVideo = val;
            return this;
        }

        public Builder model(RecordingFileModel val) {
            mModel = val;
            return this;
        }

        /**
         * The constructor derives the texts and icon from these values and reads the Builder
         * without changing it, so one Builder can build several rows.
         */
        public RecordingFileData build() {
            return new RecordingFileData(this);
        }
    }
}
