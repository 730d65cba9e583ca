/*
 * Coordinates playback of voice clips through IMMediaPlayer for two sources: voice messages in a
 * chat list, addressed by index into the listener's getMessages(), and one recorded preview whose
 * VoiceMsgState comes from an OnVoicePreviewPlayListener. mVoiceType records which source owns the
 * player, and the player callbacks onPrepared, onProgress and onComplete write into that source's
 * state, then refresh the UI through updateVoiceItem or updateVoicePreview. A message whose file
 * is missing is downloaded first; the chat message listener sees the finished task and prepares
 * the file, which leads to onPrepared marking the item playing. Until setupItemPlayListener
 * supplies the listener, checkNullListener turns the state updates into no-ops, and release clears
 * it again. A phone line status listener clears the playing flag whenever the busy state of the
 * lines changes.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.listener.voice.OnVoiceItemPlayListener;
import com.cynonex.wave.ucm.ui.chat.listener.voice.OnVoicePreviewPlayListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.recorder.IMMediaPlayer;
import com.cynonex.wave.ucm.ui.chat.recorder.IMMediaRecorder;
import com.cynonex.wave.ucm.ui.chat.recorder.OnIMMediaPlayListener;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.manager.PhoneListenerManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements OnIMMediaPlayListener so it can register itself on the player. Every player call goes
 * through IMMediaPlayer.newInstance(), and the code treats the result as one player; for instance,
 * startPlay checks isPause() after pause() was issued from a different call.
 */
public class VoicePlayImproveHelper implements OnIMMediaPlayListener {
    public static final String TAG = "VoicePlayImproveHelper";

    /**
     * Used only to build the download parameters and start the download in downloadVoiceFile.
     */
    private final Context mContext;
    // message index
    private int index = -1;
    /**
     * Created in setupItemPlayListener and kept here so release can remove the same instance from
     * PhoneListenerManager; it is null before setup and after release.
     */
    private LineStatusChangeImpl mLineStatusChangeListener;
    // voice play state
    private VoiceMsgState mVoiceMsgSate;
    // call state
    private boolean isMediaDisable;
    // current play voice type
    private int mVoiceType;
    // check current message is the play message
    private HistoryMsg.MessageItem mMessageItem;

    /**
     * Values for mVoiceType. VOICE_MESSAGE routes player callbacks to the VoiceMsgState of the
     * message at index; VOICE_PREVIEW routes them to mVoiceMsgSate, the preview state.
     */
    public static final int VOICE_MESSAGE = 1;
    public static final int VOICE_PREVIEW = 2;
    /**
     * Supplies the message list and receives the UI refresh calls. It is null before
     * setupItemPlayListener and after release, and while it is null checkMessage, checkVoiceState
     * and the update methods do nothing.
     */
    private OnVoiceItemPlayListener mPlayListener;

    /**
     * Handles download results for the message at the current index. Matching is done either by
     * the task's own association or by comparing session id and file id. Uploads and downloads
     * still ongoing are ignored; a successful download is prepared at once, which starts playback
     * through onPrepared(), unless the preview has taken the player since.
     */
    private final AbstractChatMessageListenerImpl mListenerImpl = new AbstractChatMessageListenerImpl() {
        @Override
        public void onFileTaskStatusUpdate(FileParameter taskCallback) {
            super.onFileTaskStatusUpdate(taskCallback);
            // checkMessage also makes sure the item at index has a VoiceMsgState, so the later
            // getVoiceMsgState() writes land on a real object. Only the item at the current index
            // is compared with the task.
            if (checkMessage()) {
                HistoryMsg.MessageItem messageItem = mPlayListener.getMessages().get(index);

                // isRunningTask is the fallback match by session id and file id, for tasks that
                // associateWith does not link to this item.
                if (taskCallback.associateWith(messageItem) || isRunningTask(taskCallback, messageItem)) {
                    L.d(TAG, "^__^ voice file download callback ");
                    // Uploads and ongoing progress reports are skipped. Any other download status,
                    // FAILED included, clears the downloading flag and refreshes the item.
                    if (!taskCallback.isUpload() && taskCallback.getStatus() != DownloadStatus.ON_GOING) {
                        // The mVoiceType check keeps a download that finishes after the user
                        // switched to the preview from taking over the player.
                        if(taskCallback.getStatus() == DownloadStatus.SUCCESS && mVoiceType == VOICE_MESSAGE){
                            L.d(TAG, "^__^ voice file prepare play");
                            IMMediaPlayer.newInstance().prepare(taskCallback.getFilePath());
                        }
                        else if(taskCallback.getStatus() == DownloadStatus.FAILED){
                            L.w(TAG, "the voice file download failed");
                        }
                        getVoiceMsgState().isDownloading = false;
                        updateVoiceItem();
                        L.d(TAG, "^__^ update ui the voice file is download complete");
                    }
                }
            }
        }

        @Override
        public void onMessageHistory(int outcome, long mid, List<HistoryMsg.MessageItem> messageItems) {
            super.onMessageHistory(outcome, mid, messageItems);
            if (mPlayListener != null) {
                // is the current message
                if (mMessageItem != null && mPlayListener.getMessages().contains(mMessageItem)) {
                    // Loading history can shift positions in the list, so mMessageItem, the item
                    // last passed to playItemVoice, is looked up again and index keeps pointing at
                    // it. contains and indexOf rely on the item's equals.
                    index = mPlayListener.getMessages().indexOf(mMessageItem);
                }
            }
        }
    };

    /**
     * Reads the current line busy state once and passes it to ChatHelper. LineStatusChangeImpl
     * later compares new states against this value, so it reacts only to changes.
     */
    public VoicePlayImproveHelper(Context context) {
        mContext = context;
        isMediaDisable = LineStatusBase.instance().isAnyLineBusy();
        ChatHelper.isMediaDisable(isMediaDisable);
        L.d_debug(TAG, "init VoicePlayImproveHelper");
    }

    /**
     * Must be called before playback. It registers the chat message listener and the line status
     * listener, and release unregisters both later.
     */
    public void setupItemPlayListener(OnVoiceItemPlayListener listener) {
        mPlayListener = listener;
        mLineStatusChangeListener = new LineStatusChangeImpl(this);
        ChatManager.newInstance().registerChatMessageListener(mListenerImpl);
        PhoneListenerManager.instance().addLineStatusChangeListener(mLineStatusChangeListener);
        L.d_debug(TAG, "setup listener");
    }

    /**
     * play message voice
     *
     * @param i        voice message index
     * @param messages voice message item
     */
    public void playItemVoice(int i, HistoryMsg.MessageItem messages) {
        // mVoiceType and mMessageItem are set first: stopPreviousVoice and the later callbacks
        // branch on mVoiceType, and onMessageHistory relocates index through mMessageItem. The
        // playing flag is read from the item's own state, which may be null; isPlaying then
        // reports false.
        mVoiceType = VOICE_MESSAGE;
        mMessageItem = messages;
        boolean playing = isPlaying(messages.getVoiceMsgState());
        L.d(TAG, "isPlaying: %b", playing);
        // Set on every play because release clears it, and it is the only way onPrepared,
        // onProgress and onComplete reach this class.
        IMMediaPlayer.newInstance().setOnPlayListener(this);
        // if the voice changed, reset the previous voice status
        stopPreviousVoice(i, messages.getFilePath());

        // if current play voice is not audio record, set preview button status to stop
        stopPreviewVoicePlay();

        // the voice is playing, pause the voice
        if (playing) {
            // pause play voice message
            IMMediaPlayer.newInstance().pause();
            // Pausing keeps isPrepared and progress. A later tap therefore goes through startPlay,
            // which resumes the paused player instead of preparing the file again.
            getVoiceMsgState().isPlaying = false;
            getVoiceMsgState().isPause = true;
            updateVoiceItem();
            L.d(TAG, "^__^ pause play voice message");
        } else {
            // voice file has not download, download file
            if (!isDownloaded(messages)) {
                // A missing or zero-byte file is downloaded first. Playback then begins from
                // onFileTaskStatusUpdate once the task succeeds.
                downloadVoiceFile(messages);
            } else {
                startPlay(messages.getFilePath());
            }
        }
    }

    /**
     * play or pause preview voice
     */
    public void playVoice() {
        // Preview playback works only when the listener is an OnVoicePreviewPlayListener. With any
        // other listener the method stops after setting the player listener.
        IMMediaPlayer.newInstance().setOnPlayListener(this);
        if (checkNullListener()) return;
        if (mPlayListener instanceof OnVoicePreviewPlayListener) {
            OnVoicePreviewPlayListener previewPlayListener = (OnVoicePreviewPlayListener) mPlayListener;
            mVoiceType = VOICE_PREVIEW;
            String voiceFile;
            // The state object is taken from the listener each time. When the listener has none
            // yet, a fresh one is made with the duration measured from the preview file, and it
            // reaches the listener through updateVoicePreview.
            mVoiceMsgSate = previewPlayListener.getVoiceState();
            if (mVoiceMsgSate == null) {
                mVoiceMsgSate = new VoiceMsgState();
                mVoiceMsgSate.duration = previewVoiceFileDuration();
            }

            voiceFile = previewPlayListener.getVoiceFile();
            L.d(TAG, "");
            // An empty preview path does nothing further, though mVoiceType and mVoiceMsgSate have
            // already switched to the preview. stopPreviousVoice receives the current index, so
            // index stays unchanged; because mVoiceType is already VOICE_PREVIEW, a different file
            // resets the preview state itself. stopMessageVoicePlay then stops the message at
            // index.
            if (!TextUtils.isEmpty(voiceFile)) {
                // if the voice changed, reset the previous voice status
                this.stopPreviousVoice(index, voiceFile);

                // if current play voice is not audio record, set audio record button status to stop
                stopMessageVoicePlay();

                // This is a toggle. A playing preview is paused and keeps its progress; otherwise
                // startPlay either resumes a paused player or prepares the file.
                if (mVoiceMsgSate.isPlaying) {
                    // pause play voice preview message
                    IMMediaPlayer.newInstance().pause();
                    mVoiceMsgSate.isPlaying = false;
                    mVoiceMsgSate.isPause = true;
                    updateVoicePreview();
                    L.d(TAG, "^__^ pause play preview voice message");
                } else {
                    startPlay(voiceFile);
                    L.d(TAG, "^__^ start play preview voice message");
                }
            }
        }
    }

    /**
     * Runs when a message starts playing. It stops the player only if the player currently holds
     * the preview file (checkAudio), then rewrites the preview's state and hands it back to the
     * listener.
     */
    private void stopPreviewVoicePlay() {
        if (checkNullListener()) return;
        if (mPlayListener instanceof OnVoicePreviewPlayListener) {
            OnVoicePreviewPlayListener previewPlayListener = (OnVoicePreviewPlayListener) mPlayListener;
            VoiceMsgState state = previewPlayListener.getVoiceState();
            L.d(TAG, "stopPreviewVoicePlay isPlaying: %b, isPause: %b", state != null && state.isPlaying, state != null && state.isPause);
            if (state != null && (state.isPlaying || state.isPause)) {
                if (IMMediaPlayer.newInstance().checkAudio(previewPlayListener.getVoiceFile())) {
                    IMMediaPlayer.newInstance().stop();
                }
                // set previous audio state to stop
                if (state.isPlaying) {
                    // A preview that was playing restarts from zero next time, since seekTo -1
                    // means no pending seek. A paused one keeps its progress as seekTo: paused at
                    // 2500 gives seekTo 2500, which onPrepared or startPlay applies on the next
                    // start.
                    state.isPause = false;
                    state.isPrepared = false;
                    state.progress = 0;
                    state.seekTo = -1;
                } else {
                    state.seekTo = state.progress;
                }
                state.isPlaying = false;
                previewPlayListener.onVoiceRecordPlay(state);
            }
        }
    }

    /**
     * Counterpart of stopPreviewVoicePlay for the message at index, used when the preview starts.
     * It applies the same stop rules and refreshes the list item instead of the preview.
     */
    private void stopMessageVoicePlay() {
        if (checkMessage()) {
            VoiceMsgState state = getVoiceMsgState();
            L.d(TAG, "stopMessageVoicePlay isPlaying: %b, isPause: %b", state.isPlaying, state.isPause);
            if (state.isPlaying || state.isPause) {
                if (IMMediaPlayer.newInstance().checkAudio(mPlayListener.getMessages().get(index).getFilePath())) {
                    IMMediaPlayer.newInstance().stop();
                }
                // set previous audio state to stop
                if (state.isPlaying) {
                    getVoiceMsgState().isPause = false;
                    getVoiceMsgState().isPrepared = false;
                    getVoiceMsgState().progress = 0;
                    getVoiceMsgState().seekTo = -1;
                } else {
                    getVoiceMsgState().seekTo = getVoiceMsgState().progress;
                }
                getVoiceMsgState().isPlaying = false;
                updateVoiceItem();
            }
        }
    }

    /**
     * Has two paths. If the player reports a pause, it is resumed with start() and any pending
     * seekTo of 0 or more is applied at once. Otherwise the file is prepared, and onPrepared later
     * applies seekTo and sets the playing state. Nothing happens when mVoiceType has no usable
     * state.
     */
    private void startPlay(String voiceFile) {
        if (IMMediaPlayer.newInstance().isPause()) {
            L.d(TAG, "^__^  startPlay the voice is pause ");
            // recover play the voice in pause
            if (mVoiceType == VOICE_MESSAGE && checkMessage()) {
                IMMediaPlayer.newInstance().start();
                int seek = getVoiceMsgState().seekTo;
                if (seek >= 0) {
                    IMMediaPlayer.newInstance().seek(seek);
                    L.d(TAG, "^__^ startPlay message voice seek to : %d", seek);
                }
                // update message voice action state
                if (mVoiceType == VOICE_MESSAGE && checkMessage()) {
                    getVoiceMsgState().isPlaying = true;
                    getVoiceMsgState().isPause = false;
                    getVoiceMsgState().seekTo = -1;
                    // update ui
                    updateVoiceItem();
                    L.d(TAG, "^__^  startPlay update ui start play voice");
                }
            } else if (mVoiceType == VOICE_PREVIEW && checkVoiceState()) {
                IMMediaPlayer.newInstance().start();
                // This reads the preview state's own seekTo.
                int seek = mVoiceMsgSate.seekTo;
                if (seek >= 0) {
                    IMMediaPlayer.newInstance().seek(seek);
                    L.d(TAG, "^__^ startPlay preview voice seek to : %d", seek);
                }
                // update preview voice action state
                mVoiceMsgSate.isPlaying = true;
                mVoiceMsgSate.isPause = false;
                mVoiceMsgSate.seekTo = -1;
                // update ui preview
                updateVoicePreview();
                L.d(TAG, "^__^  startPlay update ui start play preview voice");
            }
        } else {
            // Before preparing, a state left paused turns its progress into seekTo. For example, a
            // message paused at 4100 and then stopped by another voice resumes at 4100 once
            // onPrepared runs.
            if (mVoiceType == VOICE_MESSAGE && checkMessage()) {
                if (getVoiceMsgState().isPause) {
                    getVoiceMsgState().seekTo = getVoiceMsgState().progress;
                }
                IMMediaPlayer.newInstance().prepare(voiceFile);
                L.d(TAG, "^__^  the voice is prepare ");
            } else if (mVoiceType == VOICE_PREVIEW && checkVoiceState()) {
                if (mVoiceMsgSate.isPause) {
                    mVoiceMsgSate.seekTo = mVoiceMsgSate.progress;
                }
                IMMediaPlayer.newInstance().prepare(voiceFile);
                L.d(TAG, "^__^  the preview voice is prepare ");
            }
        }
    }

    /**
     * pause play voice
     */
    public void pause() {
        // Acts only while the player is playing. The pause flag written here is what startPlay and
        // the stop methods read later to keep the position.
        L.d(TAG, "^__^ pause play voice");
        if (IMMediaPlayer.newInstance().isPlaying()) {
            IMMediaPlayer.newInstance().pause();
            if (mVoiceType == VOICE_MESSAGE && checkMessage()) {
                getVoiceMsgState().isPlaying = false;
                getVoiceMsgState().isPause = true;
                updateVoiceItem();
            } else if (mVoiceType == VOICE_PREVIEW && checkVoiceState()) {
                mVoiceMsgSate.isPlaying = false;
                mVoiceMsgSate.isPause = true;
                updateVoicePreview();
            }
        }
    }

    /**
     * stop play voice
     */
    public void stop() {
        // The player is stopped only while it plays, but the current source's state is always
        // fully reset: progress goes back to 0 and no seek is left pending.
        L.d(TAG, "^__^ stop play voice");
        if (IMMediaPlayer.newInstance().isPlaying()) {
            IMMediaPlayer.newInstance().stop();
        }
        if (mVoiceType == VOICE_MESSAGE && checkMessage()) {
            getVoiceMsgState().isPlaying = false;
            getVoiceMsgState().isPause = false;
            getVoiceMsgState().isPrepared = false;
            getVoiceMsgState().seekTo = -1;
            getVoiceMsgState().progress = 0;
            updateVoiceItem();
        } else if (mVoiceType == VOICE_PREVIEW && checkVoiceState()) {
            mVoiceMsgSate.isPlaying = false;
            mVoiceMsgSate.isPause = false;
            mVoiceMsgSate.isPrepared = false;
            mVoiceMsgSate.seekTo = -1;
            mVoiceMsgSate.progress = 0;
            updateVoicePreview();
        }
    }

    /**
     * Null-tolerant check on a message's own state, used before checkMessage has made sure a state
     * exists.
     */
    private boolean isPlaying(VoiceMsgState voiceMsgState) {
        return voiceMsgState != null && voiceMsgState.isPlaying;
    }

    /**
     * checkAudio compares voiceFile with the file the player holds. When they differ, the player
     * is stopped if it is playing or paused, and the current source's state is reset. index is
     * assigned only after resetPreviousAudioState, so that reset still addresses the previously
     * played message.
     */
    private void stopPreviousVoice(int i, String voiceFile) {
        boolean isSame = IMMediaPlayer.newInstance().checkAudio(voiceFile);
        L.d(TAG, "^__^ check the audio is same: %b", isSame);
        // voice is changed
        if (!isSame) {
            // stop last play
            if (IMMediaPlayer.newInstance().isPlaying() || IMMediaPlayer.newInstance().isPause()) {
                IMMediaPlayer.newInstance().stop();
            }
            // set previous audio state to stop
            resetPreviousAudioState();
        }
        index = i;
    }

    /**
     * Same stop rules as stopMessageVoicePlay: a playing voice loses its position, and a paused
     * one has its progress saved into seekTo. Only the source named by mVoiceType is touched.
     */
    private void resetPreviousAudioState() {
        if (mVoiceType == VOICE_MESSAGE && checkMessage()) {
            if (getVoiceMsgState().isPlaying) {
                getVoiceMsgState().progress = 0;
                getVoiceMsgState().seekTo = -1;
                getVoiceMsgState().isPause = false;
                getVoiceMsgState().isPrepared = false;
            } else {
                getVoiceMsgState().seekTo = getVoiceMsgState().progress;
            }
            getVoiceMsgState().isPlaying = false;
            updateVoiceItem();
            L.d(TAG, "^__^ reset previous index: %d", index);
        } else if (mVoiceType == VOICE_PREVIEW && checkVoiceState()) {
            if (mVoiceMsgSate.isPlaying) {
                mVoiceMsgSate.progress = 0;
                mVoiceMsgSate.seekTo = -1;
                mVoiceMsgSate.isPause = false;
                mVoiceMsgSate.isPrepared = false;
                L.d(TAG, "^__^ reset seek ");
            } else {
                mVoiceMsgSate.seekTo = mVoiceMsgSate.progress;
            }
            mVoiceMsgSate.isPlaying = false;
            updateVoicePreview();
        }
    }

    /**
     * Counts as downloaded only when the path is non-empty and names an existing file longer than
     * zero bytes, so a zero-byte file is downloaded again.
     */
    private boolean isDownloaded(HistoryMsg.MessageItem msgContent) {
        String filePath = msgContent.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.length() > 0;
    }

    /**
     * Parses the message body as JSON. When parsing yields null, an empty entity is returned, so
     * callers can read getDuration() without a null check.
     */
    private FileMessageEntity getFileMessage(String content) {
        FileMessageEntity fileMessageEntity = GsonUtil.fromJson(content, FileMessageEntity.class);
        if (fileMessageEntity == null) {
            fileMessageEntity = new FileMessageEntity();
        }
        return fileMessageEntity;
    }

    /**
     * Favorite items use a separate download parameter builder. The download starts before the
     * state is marked, and isDownloading stays true until onFileTaskStatusUpdate reports a status
     * other than ON_GOING.
     */
    private void downloadVoiceFile(HistoryMsg.MessageItem msgContent) {
        L.d(TAG, "^__^ start download voice file");
        FileMessageEntity messageEntity = getFileMessage(msgContent.getMsgBody());
        FileParameter callback;
        if (msgContent instanceof MsgFavoriteList.MsgFavoriteItem) {
            callback = FileParameterFactory.getDownloadInChatFav(mContext, ChatManager.newInstance().getChatAccount(),
                    (MsgFavoriteList.MsgFavoriteItem) msgContent);
        } else {
            callback = FileParameterFactory.getDownloadInChat(mContext, ChatManager.newInstance().getChatAccount(),
                    msgContent);
        }
        FileTaskHelper.getInstance().downloadFile(mContext, callback);
        if (checkMessage()) {
            getVoiceMsgState().isDownloading = true;
            getVoiceMsgState().isPrepared = false;
            getVoiceMsgState().isPlaying = false;
            getVoiceMsgState().isPause = false;
            // The duration is taken from the message body and scaled by 1000, so 7 becomes 7000.
            // It is shown while the file downloads, and onPrepared writes the same value again.
            getVoiceMsgState().duration = messageEntity.getDuration() * 1000L;
            updateVoiceItem();
            L.d(TAG, "^__^ update ui the item voice message start downloading");
        }
    }

    /**
     * True when a listener exists and index lies in [0, size). As a side effect, it creates a
     * VoiceMsgState for the item when it has none, which is why callers can write through
     * getVoiceMsgState() right after it.
     */
    private boolean checkMessage() {
        if (checkNullListener()) {
            return false;
        }
        if (index < 0 || index >= mPlayListener.getMessages().size()) {
            return false;
        }
        if (getVoiceMsgState() == null) {
            mPlayListener.getMessages().get(index).setVoiceMsgState(new VoiceMsgState());
        }
        return true;
    }

    private boolean checkVoiceState() {
        if (checkNullListener()) {
            return false;
        }
        return mVoiceMsgSate != null;
    }

    /**
     * Without a listener, a throwaway state is returned and writes to it are lost. With index
     * below zero, it returns the preview state mVoiceMsgSate, which may be null. Otherwise the
     * item at index is read without checking the upper bound, so callers run checkMessage first.
     */
    private VoiceMsgState getVoiceMsgState() {
        if (checkNullListener()) {
            return new VoiceMsgState();
        }
        if (index < 0) {
            return mVoiceMsgSate;
        }
        return mPlayListener.getMessages().get(index).getVoiceMsgState();
    }

    /**
     * Undoes setupItemPlayListener and releases the player. Clearing mPlayListener makes any
     * callbacks that still arrive return early through checkNullListener.
     */
    public void release() {
        ChatManager.newInstance().unregisterChatMessageListener(mListenerImpl);
        PhoneListenerManager.instance().removeLineStatusChangeListener(mLineStatusChangeListener);
        IMMediaPlayer.newInstance().stop();
        IMMediaPlayer.newInstance().release();
        IMMediaPlayer.newInstance().setOnPlayListener(null);
        mPlayListener = null;
        mLineStatusChangeListener = null;
        L.d_debug(TAG, "release ");
    }

    /**
     * Only a paused player is rewound to 0, stopped and reset. VoiceMsgState objects are left
     * unchanged, so the UI keeps its paused display until another update.
     */
    public void rest() {
        if (IMMediaPlayer.newInstance().isPause()) {
            IMMediaPlayer.newInstance().seek(0);
            IMMediaPlayer.newInstance().stop();
            IMMediaPlayer.newInstance().reset();
        }
    }

    /**
     * Returns 0 when there is no preview listener, the path is empty, or the file is missing or
     * empty. Otherwise IMMediaRecorder measures the duration from the file.
     */
    private long previewVoiceFileDuration() {
        if (checkNullListener()) {
            return 0L;
        }
        if (mPlayListener instanceof OnVoicePreviewPlayListener) {
            String voiceFile = ((OnVoicePreviewPlayListener) mPlayListener).getVoiceFile();
            if (voiceFile != null && !TextUtils.isEmpty(voiceFile)) {
                File file = new File(voiceFile);
                if (file.exists() && file.length() > 0) {
                    return IMMediaRecorder.newInstance().duration(file);
                }
            }
        }
        return 0L;
    }

    /**
     * Player callback after prepare. It applies a pending seekTo, marks the current source
     * prepared and playing, and clears seekTo. For a message, the duration is recomputed from the
     * message body; for the preview, it is measured from the file again.
     */
    @Override
    public void onPrepared() {
        if (checkNullListener()) {
            return;
        }
        if (mVoiceType == VOICE_MESSAGE && checkMessage()) {
            int seekTo = getVoiceMsgState().seekTo;
            L.d(TAG, "onPrepared voiceType: %s seek to: %d", mVoiceType, seekTo);

            if (seekTo >= 0) {
                IMMediaPlayer.newInstance().seek(seekTo);
            }

            long duration = getFileMessage(mPlayListener.getMessages().get(index).getMsgBody()).getDuration() * 1000L;
            getVoiceMsgState().isPrepared = true;
            getVoiceMsgState().isPlaying = true;
            getVoiceMsgState().duration = duration;
            getVoiceMsgState().seekTo = -1;
            updateVoiceItem();
        } else if (mVoiceType == VOICE_PREVIEW && checkVoiceState()) {
            int seekTo = mVoiceMsgSate.seekTo;
            L.d(TAG, "onPrepared voiceType: %s seek to: %d", mVoiceType, seekTo);
            if (seekTo >= 0) {
                IMMediaPlayer.newInstance().seek(seekTo);
            }
            mVoiceMsgSate.isPrepared = true;
            mVoiceMsgSate.isPlaying = true;
            mVoiceMsgSate.duration = previewVoiceFileDuration();
            mVoiceMsgSate.seekTo = -1;
            updateVoicePreview();
        }
    }

    /**
     * Each progress report from the player is written into the source that mVoiceType names and
     * pushed to the UI.
     */
    @Override
    public void onProgress(int audioProgress) {
        if (mVoiceType == VOICE_MESSAGE && checkMessage()) {
            getVoiceMsgState().progress = audioProgress;
            updateVoiceItem();
        } else if (mVoiceType == VOICE_PREVIEW && checkVoiceState()) {
            mVoiceMsgSate.progress = audioProgress;
            updateVoicePreview();
        }
    }

    /**
     * The UI is refreshed once with the final state. The reset is then posted 10 ms later on a
     * Handler bound to the calling thread's Looper, so the end position and the reset reach the UI
     * as separate updates. The posted block reads getVoiceMsgState() when it runs, so it applies
     * to whatever index holds at that moment.
     */
    @Override
    public void onComplete() {
        if (mVoiceType == VOICE_MESSAGE && checkMessage()) {
            updateVoiceItem();
            new Handler().postDelayed(() -> {
                getVoiceMsgState().progress = 0;
                getVoiceMsgState().seekTo = -1;
                getVoiceMsgState().isPlaying = false;
                getVoiceMsgState().isPause = false;
                getVoiceMsgState().isPrepared = false;
                updateVoiceItem();
            }, 10);
        } else if (mVoiceType == VOICE_PREVIEW && checkVoiceState()) {
            updateVoiceItem();
            new Handler().postDelayed(() -> {
                mVoiceMsgSate.progress = 0;
                mVoiceMsgSate.seekTo = -1;
                mVoiceMsgSate.isPlaying = false;
                mVoiceMsgSate.isPause = false;
                mVoiceMsgSate.isPrepared = false;
                updateVoicePreview();
            }, 10);
        }
    }

    /**
     * 设置SeekBar 跟播放进度
     *
     * @param index         当前消息的索引
     * @param seekToMs      跳转到某个位置播放
     * @param messageItem   当前消息
     */
    public synchronized void seekTo(int index, int seekToMs, HistoryMsg.MessageItem messageItem) {
        // The index parameter shadows the field; this.index is the item currently played. progress
        // is always updated so the bar shows the new position. If that item is the one playing,
        // the player seeks now. Otherwise the value is stored in seekTo: dragging a paused item to
        // 3000 stores 3000, which startPlay or onPrepared applies on the next play.
        if (checkNullListener()) {
            return;
        }
        if (index < 0 || index >= mPlayListener.getMessages().size()) {
            return;
        }
        VoiceMsgState voiceMsgState = mPlayListener.getMessages().get(index).getVoiceMsgState();
        FileMessageEntity fileMessageEntity = getFileMessage(messageItem.getMsgBody());
        if (voiceMsgState == null) {
            voiceMsgState = new VoiceMsgState();
            mPlayListener.getMessages().get(index).setVoiceMsgState(voiceMsgState);
        }
        L.d_debug(TAG, "duration: %d, seekTo: %d", fileMessageEntity.getDuration() * 1000L, seekToMs);
        mPlayListener.getMessages().get(index).getVoiceMsgState().progress = seekToMs;
        // 当前播放中的消息请求播放当前进度
        if (this.index == index && IMMediaPlayer.newInstance().isPlaying()) {
            IMMediaPlayer.newInstance().seek(seekToMs);
        }
        else // 跳转进度被保存播放跳转到该进度播放
        {
            mPlayListener.getMessages().get(index).getVoiceMsgState().seekTo = seekToMs;
        }
    }

    /**
     * Recomputes the position of the last played item in the current list. indexOf gives -1 when
     * the item is no longer there, and -1 is also returned when there is no listener or item.
     */
    public int index() {
        if (mMessageItem != null && mPlayListener != null) {
            return mPlayListener.getMessages().indexOf(mMessageItem);
        }
        return -1;
    }

    public boolean checkNullListener() {
        return mPlayListener == null;
    }

    /**
     * Passes the current index to the listener; it is -1 when nothing has been played yet.
     */
    public void updateVoiceItem() {
        if (checkNullListener()) {
            return;
        }
        mPlayListener.onVoiceItemUpdate(index);
    }

    /**
     * Hands the preview state, which may be null before the first playVoice, to an
     * OnVoicePreviewPlayListener. Other listener types get no call.
     */
    public void updateVoicePreview() {
        if (checkNullListener()) {
            return;
        }
        if (mPlayListener instanceof OnVoicePreviewPlayListener) {
            ((OnVoicePreviewPlayListener) mPlayListener).onVoiceRecordPlay(mVoiceMsgSate);
        }
    }

    /**
     * The session id is the file's URL session id when positive, otherwise the message's own
     * session id; with URL session 0 and message session 42, the task is compared against 42. If
     * the body has no file entity, both ids stay 0, so only a task with session 0 and file 0
     * matches.
     */
    private boolean isRunningTask(FileParameter taskCallback, HistoryMsg.MessageItem messageItem) {
        FileMessageEntity fileMsg = MessageBodyUtil.getFile(messageItem);
        long sessionId = 0;
        if (fileMsg != null) {
            sessionId = fileMsg.getUrlSessionId() > 0 ?
                    fileMsg.getUrlSessionId() : messageItem.getSessionId();
        }
        long fileId = fileMsg != null ? fileMsg.getFileId() : 0;
        return (taskCallback.getSessionId() == sessionId && taskCallback.getFileId() == fileId);
    }

    /**
     * Holds the helper weakly so its registration in PhoneListenerManager does not keep the helper
     * alive. ChatHelper is told the busy state on every change. The helper is touched only when
     * the busy state differs from isMediaDisable, and then only isPlaying is cleared; the player
     * itself is not paused here.
     */
    private static class LineStatusChangeImpl implements PhoneListenerManager.OnLineStatusChangeListener {
        WeakReference<VoicePlayImproveHelper> reference;

        public LineStatusChangeImpl(VoicePlayImproveHelper helper) {
            reference = new WeakReference<>(helper);
        }

        @Override
        public void onLineStatusChanged() {
            boolean isBusy = LineStatusBase.instance().isAnyLineBusy();
            ChatHelper.isMediaDisable(isBusy);
            if (reference != null) {
                VoicePlayImproveHelper helper = reference.get();
                if (helper != null) {
                    // if the call status changed, reset the playing state
                    if (helper.isMediaDisable != isBusy) {
                        helper.isMediaDisable = isBusy;
                        if (helper.mVoiceType == VOICE_MESSAGE && helper.checkMessage()) {
                            helper.getVoiceMsgState().isPlaying = false;
                            helper.updateVoiceItem();
                        } else if (helper.mVoiceType == VOICE_PREVIEW) {
                            helper.mVoiceMsgSate.isPlaying = false;
                            helper.updateVoicePreview();
                        }
                    }
                }
            }
        }
    }
}
