/*
 * Plays voice audio through the shared IMMediaPlayer for two kinds of source: voice messages in
 * the list supplied by OnChatVoiceItemPlayListener, and one preview file whose state is held in
 * mVoiceMsgSate. mVoiceType picks which VoiceMsgState the player callbacks (onPrepared,
 * onProgress, onComplete) write into, and index picks the message in the listener's list.
 * setupItemPlayListener must run before playback because it registers the chat listener, the line
 * status listener and this player callback; release undoes those registrations. A message not yet
 * on disk is downloaded first; the download callback prepares it, and onPrepared applies any
 * pending seek and marks it playing.
 */
package com.cynonex.chat.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cynonex.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.chat.listener.OnChatVoiceItemPlayListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.recorder.IMMediaPlayer;
import com.cynonex.chat.recorder.IMMediaRecorder;
import com.cynonex.chat.recorder.OnIMMediaPlayListener;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.PhoneApplication;
import com.garnelio.phone.base.LineStatusBase;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Chat voice play helper.
 * Include voice message and voice preview
 */
public class VoicePlayImproveHelper implements OnIMMediaPlayListener
{
    /**
     * Value of mVoiceType while a list message is the source, so callbacks write to that message's
     * own VoiceMsgState at index.
     */
    public static final int VOICE_MESSAGE = 0x01;
    /**
     * Value of mVoiceType while the preview file is the source, so callbacks write to
     * mVoiceMsgSate.
     */
    public static final int VOICE_PREVIEW = 0x02;
    public static final String TAG = "VoicePlayImproveHelper";
    /**
     * Registered with ChatManager in setupItemPlayListener; it handles download results for the
     * current message and re-locates mMessageItem after history loads change the list.
     */
    private final AbstractChatMessageListenerImpl mListenerImpl = new AbstractChatMessageListenerImpl()
    {
        @Override
        public void onFileTaskStatusUpdate(FileParameter fileParameter)
        {
            super.onFileTaskStatusUpdate(fileParameter);
            // Only events for the message at index matter; checkMessage runs first so that
            // get(index) is in range and the listener is set.
            if (checkMessage() && fileParameter.associateWith(mPlayListener.getMessages().get(index)))
            {
                L.d(TAG, "^__^ voice file download callback ");
                // Upload updates for the same message are ignored; only downloads change playing
                // state.
                if (fileParameter.isUpload())
                {
                    return;
                }

                // The file is prepared only if the source is still a message; if the user switched
                // to the preview during the download, it is not played. onPrepared later sets the
                // playing state.
                if (fileParameter.getStatus() == DownloadStatus.SUCCESS && mVoiceType == VOICE_MESSAGE)
                {
                    L.d(TAG, "^__^ voice file prepare play");
                    String filePath = fileParameter.getFilePath();
                    IMMediaPlayer.newInstance().prepare(filePath);
                }
                else if (fileParameter.getStatus() == DownloadStatus.FAILED)
                {
                    L.w(TAG, "the voice file download failed");
                }

                // Cleared for success, failure and any other reported status, so the item stops
                // showing a download in progress.
                getVoiceMsgState().isDownloading = false;
                updateVoiceItem();
                L.d(TAG, "^__^ update ui the voice file is download complete");
            }
        }

        @Override
        public void onMessageHistory(int account, long queryStartTime, List<HistoryMsg.MessageItem> messageItems)
        {
            super.onMessageHistory(account, queryStartTime, messageItems);
            L.d_debug(TAG, "onMessageHistory index: %d", index);
            // History results can move items, so index is recomputed from the stored item to keep
            // updates on the same message; e.g. if indexOf now returns 8 instead of 3, index
            // becomes 8.
            if (mPlayListener != null && mMessageItem != null && mPlayListener.getMessages().contains(mMessageItem))
            {
                index = mPlayListener.getMessages().indexOf(mMessageItem);
                L.d_debug(TAG, "onMessageHistory fixed index: %d", index);
            }
        }
    };
    private final Context mContext;
    private OnChatVoiceItemPlayListener mPlayListener;
    private LineStatusChangeImpl mLineStatusChangeListener;
    private HistoryMsg.MessageItem mMessageItem;
    /**
     * Preview state, taken from the listener in playVoice or created there when the listener has
     * none.
     */
    private VoiceMsgState mVoiceMsgSate;
    /**
     * Position of the selected message in the listener's list, set by stopPreviousVoice and
     * onMessageHistory; every list access through getVoiceMsgState uses it.
     */
    private int index;
    private int mVoiceType;
    /**
     * Last known "any line speaking" result; LineStatusChangeImpl compares against it so it reacts
     * only when the value flips.
     */
    private boolean isMediaDisable;

    public VoicePlayImproveHelper(Context context)
    {
        mContext = context;
        // The speaking state at creation is stored and passed to ChatHelper.
        boolean isSpeaking = LineStatusBase.instance().isUCMAnyLineSpeaking();
        isMediaDisable = isSpeaking;
        ChatHelper.isMediaDisable(isSpeaking);
        // Gives the shared player the application context and the current chat account.
        IMMediaPlayer.newInstance().setContext(PhoneApplication.getContext(), ChatManager.newInstance().getChatAccount());
        L.d_debug(TAG, "init VoicePlayImproveHelper");
    }


    /**
     * Until this runs, mPlayListener is null and checkNullListener makes most methods return
     * early; release removes what is registered here.
     */
    public void setupItemPlayListener(OnChatVoiceItemPlayListener listener)
    {
        mPlayListener = listener;
        mLineStatusChangeListener = new LineStatusChangeImpl(this);
        ChatManager.newInstance().registerChatMessageListener(mListenerImpl);
        LineStatusBase.instance().addLineStatusChangeListener(mLineStatusChangeListener);
        // Routes the player's prepare, progress and complete callbacks to this helper.
        IMMediaPlayer.newInstance().setOnPlayListener(this);
        L.d_debug(TAG, "setup listener");
    }

    /**
     * Play or pause the item message voice
     *
     * @param index       Position of the item in the messages
     * @param messageItem External current message item
     */
    public void playItemVoice(int index, HistoryMsg.MessageItem messageItem)
    {
        // Set before stopPreviousVoice, because resetPreviousAudioState uses mVoiceType and the
        // old index to reset the previously selected message.
        mVoiceType = VOICE_MESSAGE;
        mMessageItem = messageItem;
        // Read before any stopping so the toggle decision uses the tapped item's own state.
        boolean isPlaying = isPlaying(messageItem.getVoiceMsgState());
        L.d(TAG, "isPlaying: %b", isPlaying);
        // If the tapped file differs from the player's loaded audio, the old audio is stopped and
        // the previous message is reset before index moves to the tapped position.
        stopPreviousVoice(index, messageItem.getFilePath());
        // Clears a playing or paused preview so only one source shows as active.
        stopPreviewVoicePlay();
        // Toggle: a playing item is paused; otherwise it plays from disk or is downloaded first.
        if (isPlaying)
        {
            IMMediaPlayer.newInstance().pause();
            getVoiceMsgState().isPlaying = false;
            getVoiceMsgState().isPause = true;
            updateVoiceItem();
            L.d(TAG, "^__^ pause play voice message");
        }
        else if (isDownloaded(messageItem))
        {
            startPlay(messageItem.getFilePath());
        }
        else
        {
            // Playback then begins from the download callback in mListenerImpl.
            downloadVoiceFile(messageItem);
        }
    }


    /**
     * Play or pause the preview voice
     */
    public void playVoice()
    {
        // Without a listener there is no preview file or state to use.
        if (checkNullListener())
        {
            return;
        }
        mVoiceType = VOICE_PREVIEW;
        // Reusing the listener's state keeps a paused position between calls; a new state gets its
        // duration from the file.
        mVoiceMsgSate = mPlayListener.getVoiceState();
        if (mVoiceMsgSate == null)
        {
            mVoiceMsgSate = new VoiceMsgState();
            mVoiceMsgSate.duration = previewVoiceFileDuration();
        }
        String file = mPlayListener.getVoiceFile();
        L.d(TAG, "");
        if (!TextUtils.isEmpty(file))
        {
            // The current index is passed back, so index stays unchanged; the player is stopped
            // only when a different file is loaded.
            stopPreviousVoice(index, file);
            // Resets the current message item if it is playing or paused so its row leaves the
            // active state.
            stopMessageVoicePlay();
            if (mVoiceMsgSate.isPlaying)
            {
                IMMediaPlayer.newInstance().pause();
                mVoiceMsgSate.isPlaying = false;
                mVoiceMsgSate.isPause = true;
                updateVoicePreview();
                L.d(TAG, "^__^ pause play preview voice message");
            }
            else
            {
                startPlay(file);
                L.d(TAG, "^__^ start play preview voice message");
            }
        }
    }

    /**
     * A playing preview is reset to the start, while a paused one keeps its place by copying
     * progress into seekTo, so paused at 4200 gives seekTo 4200 for the next start.
     */
    private void stopPreviewVoicePlay()
    {
        if (checkNullListener())
        {
            return;
        }

        VoiceMsgState voiceState = mPlayListener.getVoiceState();
        L.d(TAG, "stopPreviewVoicePlay isPlaying: %b, isPause: %b", voiceState != null && voiceState.isPlaying, voiceState != null && voiceState.isPause);
        if (voiceState != null && (voiceState.isPlaying || voiceState.isPause))
        {
            // The player is stopped only when its loaded audio is the preview file, so another
            // message's audio is not cut off.
            if (IMMediaPlayer.newInstance().checkAudio(mPlayListener.getVoiceFile()))
            {
                IMMediaPlayer.newInstance().stop();
            }
            if (voiceState.isPlaying)
            {
                voiceState.isPause = false;
                voiceState.isPrepared = false;
                voiceState.isSeekEnd = false;
                voiceState.progress = 0;
                voiceState.seekTo = -1;
            }
            else
            {
                voiceState.seekTo = voiceState.progress;
            }

            voiceState.isPlaying = false;
            mPlayListener.onVoiceRecordPlay(voiceState);
        }
    }

    /**
     * Same rule as stopPreviewVoicePlay for the message at index: playing resets to the start,
     * paused keeps its position in seekTo.
     */
    private void stopMessageVoicePlay()
    {
        if (checkMessage())
        {
            VoiceMsgState voiceMsgState = getVoiceMsgState();
            L.d(TAG, "stopMessageVoicePlay isPlaying: %b, isPause: %b", voiceMsgState.isPlaying, voiceMsgState.isPause);
            if (voiceMsgState.isPlaying || voiceMsgState.isPause)
            {
                // Only stops the player when it holds this message's file.
                if (IMMediaPlayer.newInstance().checkAudio(mPlayListener.getMessages().get(index).getFilePath()))
                {
                    IMMediaPlayer.newInstance().stop();
                }
                if (voiceMsgState.isPlaying)
                {
                    getVoiceMsgState().isPause = false;
                    getVoiceMsgState().isPrepared = false;
                    getVoiceMsgState().progress = 0;
                    getVoiceMsgState().seekTo = -1;
                }
                else
                {
                    getVoiceMsgState().seekTo = getVoiceMsgState().progress;
                }
                getVoiceMsgState().isPlaying = false;
                updateVoiceItem();
            }
        }
    }

    /**
     * If the player is paused it resumes with start and applies the pending seekTo; otherwise the
     * file is prepared and playing state is set later in onPrepared. Both callers run
     * stopPreviousVoice first, so a paused player here holds the same file.
     */
    private void startPlay(String filepath)
    {
        if (IMMediaPlayer.newInstance().isPause())
        {
            L.d(TAG, "^__^  startPlay the voice is pause ");
            if (mVoiceType == VOICE_MESSAGE && checkMessage())
            {
                IMMediaPlayer.newInstance().start();
                // A seekTo of 0 or more is a position saved by a pause or stop; -1 means none is
                // pending.
                int seekTo = getVoiceMsgState().seekTo;
                if (seekTo >= 0)
                {
                    IMMediaPlayer.newInstance().seek(seekTo);
                    L.d(TAG, "^__^ startPlay message voice seek to : %d", seekTo);
                }
                if (mVoiceType == VOICE_MESSAGE && checkMessage())
                {
                    getVoiceMsgState().isPlaying = true;
                    getVoiceMsgState().isPause = false;
                    getVoiceMsgState().seekTo = -1;
                    // progress takes the resumed position so the UI shows it at once; seekTo is
                    // cleared because the seek has been applied.
                    getVoiceMsgState().progress = seekTo;
                    updateVoiceItem();
                    L.d(TAG, "^__^  startPlay update ui start play voice");
                }
            }
            else if (mVoiceType == VOICE_PREVIEW && checkVoiceState())
            {
                IMMediaPlayer.newInstance().start();
                int seekTo = mVoiceMsgSate.seekTo;
                if (seekTo >= 0)
                {
                    IMMediaPlayer.newInstance().seek(seekTo);
                    L.d(TAG, "^__^ startPlay preview voice seek to : %d", seekTo);
                }
                mVoiceMsgSate.isPlaying = true;
                mVoiceMsgSate.isPause = false;
                mVoiceMsgSate.seekTo = -1;
                updateVoicePreview();
                L.d(TAG, "^__^  startPlay update ui start play preview voice");
            }
        }
        else
        {
            if (mVoiceType == VOICE_MESSAGE && checkMessage())
            {
                // The item is paused but the player is not (it was stopped when another source
                // took over), so saved progress becomes seekTo and onPrepared seeks back there.
                if (getVoiceMsgState().isPause)
                {
                    getVoiceMsgState().seekTo = getVoiceMsgState().progress;
                }
                IMMediaPlayer.newInstance().prepare(filepath);
                L.d(TAG, "^__^  the voice is prepare ");
            }
            else if (mVoiceType == VOICE_PREVIEW && checkVoiceState())
            {
                // Same restore of a paused position for the preview.
                if (mVoiceMsgSate.isPause)
                {
                    mVoiceMsgSate.seekTo = mVoiceMsgSate.progress;
                }
                IMMediaPlayer.newInstance().prepare(filepath);
                L.d(TAG, "^__^  the preview voice is prepare ");
            }
        }
    }


    /**
     * Pause voice play
     */
    public void pause()
    {
        L.d(TAG, "^__^ pause play voice");
        if (IMMediaPlayer.newInstance().isPlaying())
        {
            IMMediaPlayer.newInstance().pause();
            if (mVoiceType == VOICE_MESSAGE && checkMessage())
            {
                getVoiceMsgState().isPlaying = false;
                getVoiceMsgState().isPause = true;
                updateVoiceItem();
            }
            else if (mVoiceType == VOICE_PREVIEW && checkVoiceState())
            {
                mVoiceMsgSate.isPlaying = false;
                mVoiceMsgSate.isPause = true;
                updateVoicePreview();
            }
        }
    }

    /**
     * Stop voice play
     */
    public void stop()
    {
        L.d(TAG, "^__^ stop play voice");
        if (IMMediaPlayer.newInstance().isPlaying())
        {
            IMMediaPlayer.newInstance().stop();
        }
        if (mVoiceType == VOICE_MESSAGE && checkMessage())
        {
            getVoiceMsgState().isPlaying = false;
            getVoiceMsgState().isPause = false;
            getVoiceMsgState().isPrepared = false;
            getVoiceMsgState().seekTo = -1;
            getVoiceMsgState().progress = 0;
            updateVoiceItem();

        }
        else if (mVoiceType == VOICE_PREVIEW && checkVoiceState())
        {
            mVoiceMsgSate.isPlaying = false;
            mVoiceMsgSate.isPause = false;
            mVoiceMsgSate.isPrepared = false;
            mVoiceMsgSate.seekTo = -1;
            mVoiceMsgSate.progress = 0;
            updateVoicePreview();
        }
    }

    /**
     * A missing state counts as not playing.
     */
    private boolean isPlaying(VoiceMsgState voiceMsgState)
    {
        return voiceMsgState != null && voiceMsgState.isPlaying;
    }


    /**
     * Reset is applied to the previous source before index is overwritten, because
     * resetPreviousAudioState reads index.
     */
    private void stopPreviousVoice(int index, String currentAudioFile)
    {
        boolean isSame = IMMediaPlayer.newInstance().checkAudio(currentAudioFile);
        L.d(TAG, "^__^ check the audio is same: %b", isSame);
        if (!isSame)
        {
            if (IMMediaPlayer.newInstance().isPlaying() || IMMediaPlayer.newInstance().isPause())
            {
                IMMediaPlayer.newInstance().stop();
            }
            resetPreviousAudioState();
        }
        this.index = index;
    }

    /**
     * Resets the source selected before the switch: a playing one returns to the start, a paused
     * one keeps its position in seekTo for a later resume.
     */
    private void resetPreviousAudioState()
    {
        if (mVoiceType == VOICE_MESSAGE && checkMessage())
        {
            if (getVoiceMsgState().isPlaying)
            {
                getVoiceMsgState().progress = 0;
                getVoiceMsgState().seekTo = -1;
                getVoiceMsgState().isPause = false;
                getVoiceMsgState().isPrepared = false;
            }
            else
            {
                getVoiceMsgState().seekTo = getVoiceMsgState().progress;
            }
            getVoiceMsgState().isPlaying = false;
            updateVoiceItem();
            L.d(TAG, "^__^ reset previous index: %d", index);
        }
        else if (mVoiceType == VOICE_PREVIEW && checkVoiceState())
        {
            if (mVoiceMsgSate.isPlaying)
            {
                mVoiceMsgSate.progress = 0;
                mVoiceMsgSate.seekTo = -1;
                mVoiceMsgSate.isPause = false;
                mVoiceMsgSate.isPrepared = false;
                L.d(TAG, "^__^ reset seek ");
            }
            else
            {
                mVoiceMsgSate.seekTo = mVoiceMsgSate.progress;
            }
            mVoiceMsgSate.isPlaying = false;
            updateVoicePreview();
        }

    }

    /**
     * A zero-length file counts as not downloaded, so it is fetched again.
     */
    private boolean isDownloaded(HistoryMsg.MessageItem messageItem)
    {
        String filePath = messageItem.getFilePath();
        if (TextUtils.isEmpty(filePath))
        {
            return false;
        }

        File file = new File(filePath);
        return file.exists() && file.length() > 0;
    }

    /**
     * Never returns null: an unparsable body yields a default entity, so callers can read the
     * duration without checks.
     */
    private FileMessageEntity getFileMessage(String content)
    {
        FileMessageEntity fileMessageEntity = GsonUtil.fromJson(content, FileMessageEntity.class);
        if (fileMessageEntity == null)
        {
            fileMessageEntity = new FileMessageEntity();
        }
        return fileMessageEntity;
    }

    /**
     * Starts the download task and shows the item as downloading; the listener's file callback
     * finishes the flow.
     */
    private void downloadVoiceFile(HistoryMsg.MessageItem messageItem)
    {
        L.d(TAG, "^__^ start download voice file");
        FileMessageEntity fileMessageEntity = getFileMessage(messageItem.getMsgBody());
        FileParameter fileParameter = FileParameterFactory.getDownloadInChat(mContext, ChatManager.newInstance().getChatAccount(), messageItem, fileMessageEntity, null);
        FileTaskHelper.getInstance().downloadFile(mContext, fileParameter);
        // checkMessage guards index, which stopPreviousVoice has already set to this item.
        if (checkMessage())
        {
            getVoiceMsgState().isDownloading = true;
            getVoiceMsgState().isPrepared = false;
            getVoiceMsgState().isPlaying = false;
            getVoiceMsgState().isPause = false;
            // The body's duration is multiplied by 1000, e.g. 12 becomes 12000, the scale used by
            // progress and seekTo here.
            getVoiceMsgState().duration = fileMessageEntity.getDuration() * 1000L;
            updateVoiceItem();
            L.d(TAG, "^__^ update ui the item voice message start downloading");
        }
    }

    /**
     * Besides the range check, it creates a missing VoiceMsgState, so callers may use
     * getVoiceMsgState directly after it returns true.
     */
    private boolean checkMessage()
    {
        if (checkNullListener())
        {
            return false;
        }
        if (index < 0 || index >= mPlayListener.getMessages().size())
        {
            return false;
        }

        if (getVoiceMsgState() == null)
        {
            mPlayListener.getMessages().get(index).setVoiceMsgState(new VoiceMsgState());
        }
        return true;
    }

    private boolean checkVoiceState()
    {
        if (checkNullListener())
        {
            return false;
        }
        return mVoiceMsgSate != null;
    }

    /**
     * With no listener it returns a throwaway state, so writes are discarded; there is no bounds
     * check, so callers run checkMessage first.
     */
    private VoiceMsgState getVoiceMsgState()
    {
        if (checkNullListener())
        {
            return new VoiceMsgState();
        }
        return mPlayListener.getMessages().get(index).getVoiceMsgState();
    }

    /**
     * Must call this method release resource
     */
    public void release()
    {
        ChatManager.newInstance().unregisterChatMessageListener(mListenerImpl);
        LineStatusBase.instance().removeLineStatusChangeListener(mLineStatusChangeListener);
        IMMediaPlayer.newInstance().setOnPlayListener(null);
        mPlayListener = null;
        mLineStatusChangeListener = null;
        L.d_debug(TAG, "release ");
    }

    /**
     * Only a paused player is moved to 0, stopped and reset; no VoiceMsgState is changed.
     */
    public void rest()
    {
        if (IMMediaPlayer.newInstance().isPause())
        {
            IMMediaPlayer.newInstance().seek(0);
            IMMediaPlayer.newInstance().stop();
            IMMediaPlayer.newInstance().reset();
        }
    }

    /**
     * Returns 0 with no listener or a missing or empty file; otherwise the length comes from
     * IMMediaRecorder.
     */
    private long previewVoiceFileDuration()
    {
        if (checkNullListener())
        {
            return 0;
        }
        String file = mPlayListener.getVoiceFile();
        if (file != null && !TextUtils.isEmpty(file))
        {
            File voiceFile = new File(file);
            if (voiceFile.exists() && voiceFile.length() > 0)
            {
                return IMMediaRecorder.newInstance().duration(voiceFile);
            }
        }

        return 0;
    }


    /**
     * Runs after a prepare call: applies a pending seek and marks the source prepared and playing.
     * A message's duration comes from its body, the preview's is measured from the file again.
     */
    @Override
    public void onPrepared()
    {
        if (checkNullListener())
        {
            return;
        }
        if (mVoiceType == VOICE_MESSAGE && checkMessage())
        {
            int seekTo = getVoiceMsgState().seekTo;
            L.d(TAG, "onPrepared voiceType: %s seek to: %d", mVoiceType, seekTo);
            if (seekTo >= 0)
            {
                IMMediaPlayer.newInstance().seek(seekTo);
            }
            FileMessageEntity fileMessageEntity = getFileMessage(mPlayListener.getMessages().get(index).getMsgBody());
            long duration = fileMessageEntity.getDuration() * 1000L;
            getVoiceMsgState().isPrepared = true;
            getVoiceMsgState().isPlaying = true;
            getVoiceMsgState().duration = duration;
            // Paused at 4200 and prepared again gives a seek to 4200, progress 4200 and seekTo
            // cleared to -1.
            getVoiceMsgState().progress = seekTo;
            getVoiceMsgState().seekTo = -1;
            updateVoiceItem();

        }
        else if (mVoiceType == VOICE_PREVIEW && checkVoiceState())
        {
            int seekTo = mVoiceMsgSate.seekTo;
            L.d(TAG, "onPrepared voiceType: %s seek to: %d", mVoiceType, seekTo);
            if (seekTo >= 0)
            {
                IMMediaPlayer.newInstance().seek(seekTo);
            }
            mVoiceMsgSate.isPrepared = true;
            mVoiceMsgSate.isPlaying = true;
            mVoiceMsgSate.duration = previewVoiceFileDuration();
            mVoiceMsgSate.progress = seekTo;
            mVoiceMsgSate.seekTo = -1;
            updateVoicePreview();
        }
    }

    /**
     * Each tick goes through fixedProgress so the shown position never moves backward.
     */
    @Override
    public void onProgress(int progress)
    {
        if (mVoiceType == VOICE_MESSAGE && checkMessage())
        {
            getVoiceMsgState().progress = fixedProgress(getVoiceMsgState().seekTo, getVoiceMsgState().progress, progress);
            updateVoiceItem();
        }
        else if (mVoiceType == VOICE_PREVIEW && checkVoiceState())
        {
            mVoiceMsgSate.progress = fixedProgress(mVoiceMsgSate.seekTo, mVoiceMsgSate.progress, progress);
            updateVoicePreview();
        }
    }

    /**
     * The first update shows the final position; 10 ms later, on a Handler bound to the calling
     * thread's looper, the state is reset to the start.
     */
    @Override
    public void onComplete()
    {
        if (mVoiceType == VOICE_MESSAGE && checkMessage())
        {
            updateVoiceItem();
            new Handler().postDelayed(() ->
            {
                getVoiceMsgState().progress = 0;
                getVoiceMsgState().seekTo = -1;
                getVoiceMsgState().isSeekEnd = false;
                getVoiceMsgState().isPlaying = false;
                getVoiceMsgState().isPause = false;
                getVoiceMsgState().isPrepared = false;
                updateVoiceItem();
            }, 10);
        }
        else if (mVoiceType == VOICE_PREVIEW && checkVoiceState())
        {
            updateVoicePreview();
            new Handler().postDelayed(() ->
            {
                mVoiceMsgSate.progress = 0;
                mVoiceMsgSate.seekTo = -1;
                mVoiceMsgSate.isSeekEnd = false;
                mVoiceMsgSate.isPlaying = false;
                mVoiceMsgSate.isPause = false;
                mVoiceMsgSate.isPrepared = false;
                updateVoicePreview();
            }, 10);
        }
    }

    /**
     * Works for any item, not only the playing one: the position is stored in the item's state and
     * the player is moved only if this is the current index and it is playing; otherwise the
     * stored seekTo is applied on the next start or prepare.
     */
    public void seekTo(int index, int progress, HistoryMsg.MessageItem messageItem)
    {
        if (checkNullListener())
        {
            return;
        }
        if (index >= 0 && index < mPlayListener.getMessages().size())
        {
            VoiceMsgState voiceMsgState = mPlayListener.getMessages().get(index).getVoiceMsgState();
            FileMessageEntity fileMessageEntity = getFileMessage(messageItem.getMsgBody());
            // A new state is attached to the item so the writes below land on the list entry.
            if (voiceMsgState == null)
            {
                voiceMsgState = new VoiceMsgState();
                mPlayListener.getMessages().get(index).setVoiceMsgState(voiceMsgState);
            }
            long duration = fileMessageEntity.getDuration() * 1000L;
            L.d_debug(TAG, "progress: %d, duration: %d, seekTo: %d", progress, duration, progress);
            // A seek exactly to the end is pulled back by 500, e.g. duration 12000 and progress
            // 12000 gives 11500 with isSeekEnd true; other values stay as given.
            boolean isSeekEnd = progress == duration;
            if (isSeekEnd)
            {
                progress = progress - 500;
            }
            L.d_debug(TAG, "seek to end: %b", isSeekEnd);
            mPlayListener.getMessages().get(index).getVoiceMsgState().progress = progress;
            mPlayListener.getMessages().get(index).getVoiceMsgState().seekTo = progress;
            mPlayListener.getMessages().get(index).getVoiceMsgState().duration = duration;
            mPlayListener.getMessages().get(index).getVoiceMsgState().isSeekEnd = isSeekEnd;
            mPlayListener.onVoiceItemUpdate(index);
            if (this.index == index && IMMediaPlayer.newInstance().isPlaying())
            {
                IMMediaPlayer.newInstance().seek(progress);
            }
        }
    }

    /**
     * Computed from mMessageItem rather than the index field; -1 when no item is set, no listener
     * is set, or the item is not in the list.
     */
    public int index()
    {
        if (mMessageItem != null && mPlayListener != null)
        {
            return mPlayListener.getMessages().indexOf(mMessageItem);
        }
        return -1;
    }

    /**
     * True before setupItemPlayListener and after release.
     */
    public boolean checkNullListener()
    {
        return mPlayListener == null;
    }

    public void updateVoiceItem()
    {
        if (checkNullListener())
        {
            return;
        }
        mPlayListener.onVoiceItemUpdate(index);
    }

    public void updateVoicePreview()
    {
        if (checkNullListener())
        {
            return;
        }
        mPlayListener.onVoiceRecordPlay(mVoiceMsgSate);
    }

    /**
     * Keeps the progress from falling behind a pending seek or the previous progress
     */
    private int fixedProgress(int seekTo, int preProgress, int newProgress)
    {
        if (seekTo > 0)
        {
            if (newProgress < seekTo)
            {
                newProgress = seekTo;
            }
        }
        if (newProgress < preProgress)
        {
            newProgress = preProgress;
        }

        return newProgress;
    }

    /**
     * Holds the helper through a WeakReference, so registration with LineStatusBase does not keep
     * the helper from being collected.
     */
    private static class LineStatusChangeImpl implements LineStatusBase.OnLineStatusChangeListener
    {

        WeakReference<VoicePlayImproveHelper> reference;

        public LineStatusChangeImpl(VoicePlayImproveHelper helper)
        {
            reference = new WeakReference<>(helper);

        }

        @Override
        public void onLineStatusChanged(int oldStatus, int newStatus, int line)
        {
            // ChatHelper is updated on every line change, whether or not a helper is still
            // reachable.
            boolean newMediaDisable = LineStatusBase.instance().isUCMAnyLineSpeaking();
            ChatHelper.isMediaDisable(newMediaDisable);
            if (reference != null)
            {
                VoicePlayImproveHelper voicePlayImproveHelper = reference.get();
                // Acts only when the speaking state flips: the current source is marked not
                // playing and its UI refreshed; the player itself is not paused here.
                if (voicePlayImproveHelper != null && voicePlayImproveHelper.isMediaDisable != newMediaDisable)
                {
                    voicePlayImproveHelper.isMediaDisable = newMediaDisable;
                    if (voicePlayImproveHelper.mVoiceType == VOICE_MESSAGE && voicePlayImproveHelper.checkMessage())
                    {
                        voicePlayImproveHelper.getVoiceMsgState().isPlaying = false;
                        voicePlayImproveHelper.updateVoiceItem();
                    }
                    else if (voicePlayImproveHelper.mVoiceType == VOICE_PREVIEW)
                    {
                        voicePlayImproveHelper.mVoiceMsgSate.isPlaying = false;
                        voicePlayImproveHelper.updateVoicePreview();
                    }
                }
            }
        }

    }
}
