/*
 * Backs a RecyclerView of recording rows of two kinds: video rows open VideoPlayerActivity on
 * click, and audio rows expand inline with a play button and seek bar. The adapter does not play
 * audio itself. It keeps per-row state (expanded, load status, request-play, progress) and the
 * index of the one active audio row in mPlayingPos, and asks the IAdapterListener host to set up,
 * start, pause, seek or stop the player. The host reports back through onPlayerPrepared,
 * updateProgress, onPlayerCompletion and onPlayerError. Integer payload marks let progress ticks
 * rebind only the position text, seek bar or play icon instead of the whole row.
 */
package com.cynonex.wave.ucm.ui.call.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.call.videoplayer.VideoPlayerActivity;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailItemDecoration;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailLoadStatus;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailSeekBar;
import com.cynonex.wavesdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RecordingFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VoiceMailItemDecoration.IRecyclerAdapter {

    /**
     * Has no case in the payload switch of onBindViewHolder, so passing it as a payload falls into
     * the default branch and does a full rebind.
     */
    public static final int NOTIFY_DOWNLOAD = 6;

    private static final String TAG = "RecordingFileAdapter";


    /**
     * Integer payload marks read by onBindViewHolder(holder, position, payloads). NOTIFY_OTHER
     * also has no case there, so it causes a full rebind.
     */
    private static final int NOTIFY_POS = 0;
    private static final int NOTIFY_SEEK_BAR_CHANGED = 1;
    private static final int NOTIFY_PLAY = 4;
    private static final int NOTIFY_OTHER = 5;

    private final Context mContext;
    private final List<RecordingFileData> mDataList;
    @Nullable
    private IAdapterListener mListener;

    /**
     * Non-null only while attached; seekBarChanged uses it to avoid notifying during a layout
     * pass.
     */
    private RecyclerView mRecyclerView;
    /**
     * Index into mDataList of the active audio row, or -1 for none. Every insertion above it or
     * removal must shift it, or player callbacks would update the wrong row.
     */
    private int mPlayingPos = -1;
    /**
     * True between the start and end of a seek-bar drag; updateProgress skips its updates
     * meanwhile so player ticks don't move the bar under the user's finger.
     */
    private boolean mTouchDown;

    public RecordingFileAdapter(Context context) {
        UCMLog.i(TAG, "RecordingFileAdapter: ");
        mContext = context;
        mDataList = new ArrayList<>();
    }

    public void setListener(@Nullable IAdapterListener listener) {
        mListener = listener;
    }

    public List<RecordingFileData> getDataList() {
        UCMLog.i(TAG, "getDataList: ");
        // Read-only view backed by mDataList, so it reflects later changes to the adapter.
        return Collections.unmodifiableList(mDataList);
    }

    public void deleteItemList(List<RecordingFileData> list) {
        UCMLog.i(TAG, "deleteItemList: " + list.size());
        // Duplicate ids collapse in the set, so a row listed twice is removed once.
        Set<String> set = new HashSet<>();
        for (RecordingFileData item : list) {
            set.add(item.getId());
        }
        deleteItemList(set);
    }

    /**
     * Stops playback first if the active row is being deleted. deletedPos counts rows kept so far,
     * which is the live adapter index of the current row because earlier removals were already
     * notified. Example: rows A,B,C,D with D playing at 3, deleting {A,C}: A removed at 0, B kept
     * (deletedPos 1), C removed at 1, D kept, so mPlayingPos becomes 2.
     */
    public void deleteItemList(Set<String> idSet) {
        UCMLog.i(TAG, "deleteItemList: " + idSet.size());
        int deletedPos = 0;
        final RecordingFileData currentItem = getItem(mPlayingPos);
        if (currentItem != null && idSet.contains(currentItem.getId())) {
            mPlayingPos = -1;
            if (mListener != null) {
                mListener.onPlayerStop();
            }
        }
        for (final Iterator<RecordingFileData> it = mDataList.iterator(); it.hasNext(); ) {
            final RecordingFileData item = it.next();
            if (idSet.contains(item.getId())) {
                it.remove();
                notifyItemRemoved(deletedPos);
            } else {
                if (currentItem != null && item.getId().equals(currentItem.getId())) {
                    mPlayingPos = deletedPos;
                }
                deletedPos++;
            }
        }
    }

    /**
     * Download status is recomputed from the presence of the local file. This happens only here,
     * not in appendData or addDataToTop, so appended rows keep whatever status they already carry.
     * mPlayingPos follows the playing row into the new list; if that row is gone, playback stops.
     */
    public void setDataList(List<RecordingFileData> list) {
        UCMLog.i(TAG, "setDataList: ");
        // Captured before clearing, because the index is meaningless after the list is replaced.
        final RecordingFileData currentItem = getItem(mPlayingPos);
        mDataList.clear();
        for (RecordingFileData item : list) {
            File file = FileTaskHelper.getDownloadFile(mContext, item.getFileName());
            item.setStatus(file.isFile() ? DownloadStatus.SUCCESS : DownloadStatus.IDLE);
        }
        mDataList.addAll(list);
        // indexOf relies on RecordingFileData.equals, so the playing row is found only if the new
        // list holds an equal object.
        mPlayingPos = currentItem == null ? -1 : mDataList.indexOf(currentItem);
        if (currentItem != null && mPlayingPos < 0 && mListener != null) {
            mListener.onPlayerStop();
        }
        notifyDataSetChanged();
    }

    public void appendData(List<RecordingFileData> list) {
        UCMLog.i(TAG, "appendData: ");
        final int start = mDataList.size();
        mDataList.addAll(list);
        // Rows are added after the existing ones, so mPlayingPos needs no shift.
        notifyItemRangeInserted(start, list.size());
    }

    public void addDataToTop(List<RecordingFileData> list) {
        UCMLog.i(TAG, "addDataToTop: ");
        mDataList.addAll(0, list);
        notifyItemRangeInserted(0, list.size());
        // Inserted rows push the active row down. Example: playing at 2, three rows added at the
        // top, it becomes 5.
        if (mPlayingPos >= 0) {
            mPlayingPos += list.size();
        }
    }

    /**
     * Out-of-range positions, including -1, return null, so callers can pass mPlayingPos directly
     * and just check for null.
     */
    @Nullable
    public RecordingFileData getItem(int pos) {
        UCMLog.i(TAG, "getItem: " + pos);
        if (pos >= 0 && pos < mDataList.size()) {
            return mDataList.get(pos);
        } else {
            return null;
        }
    }

    @Nullable
    public RecordingFileData getItemById(String id) {
        UCMLog.i(TAG, "getItemById: " + id);
        for (RecordingFileData item : mDataList) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Called by the host with the playback position in msec. Ignored when there is no active row,
     * when it is paused (request-play false) or during a drag. It uses the NOTIFY_POS payload so
     * only the position text and seek bar rebind.
     */
    public void updateProgress(int msec) {
        UCMLog.i(TAG, "updateProgress: " + msec);
        RecordingFileData item = getItem(mPlayingPos);
        boolean bOk = item != null && item.isRequestPlay() && !mTouchDown;
        if (bOk) {
            item.setProgress(msec);
            notifyItemChanged(mPlayingPos, NOTIFY_POS);
        }
    }

    @RecordingFileAdapterItemType
    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, @RecordingFileAdapterItemType int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than VIDEO gets the audio layout.
        if (viewType == RecordingFileAdapterItemType.VIDEO) {
            final View view = inflater.inflate(R.layout.ucm_recording_file_adapter_item_video, parent, false);
            final VideoHolder holder = new VideoHolder(view);
            holder.itemView.setOnClickListener(v -> {
                // Position is read at click time because a holder is reused for different rows; a
                // holder no longer laid out yields a null item and the click is ignored.
                final RecordingFileData item = getItem(holder.getLayoutPosition());
                if (item == null) {
                    return;
                }
                VideoPlayerActivity.start(mContext, item);
            });
            holder.itemView.setOnLongClickListener(v -> {
                final RecordingFileData item = getItem(holder.getLayoutPosition());
                if (item == null) {
                    return true;
                }
                if (mListener != null) {
                    return mListener.onItemLongClick(item, holder.itemView);
                }
                // Without a listener the long click is still consumed.
                return true;
            });
            return holder;
        } else {
            final View view = inflater.inflate(R.layout.ucm_recording_file_adapter_item_audio, parent, false);
            final ItemHolder holder = new ItemHolder(view);
            holder.itemView.setOnClickListener(v -> {
                final int position = holder.getLayoutPosition();
                final RecordingFileData item = getItem(position);
                if (item == null) {
                    return;
                }
                // Clicking an expanded row collapses it and resets its state, then tells the host
                // to stop. The next row is refreshed so its decoration redraws.
                if (item.isExpand()) {
                    mPlayingPos = -1;
                    // collapse it
                    item.setExpand(false);
                    item.setLoadStatus(VoiceMailLoadStatus.IDLE);
                    item.setRequestPlay(false);
                    item.setProgress(0);
                    notifyItemChanged(position);
                    notifyNextItem(position);
                    if (mListener != null) {
                        mListener.onPlayerStop();
                    }
                } else {
                    // onPlayedPosChanged fires only when moving to a different row, not when
                    // toggling the same row.
                    if (mPlayingPos != position) {
                        if (mListener != null) {
                            mListener.onPlayedPosChanged();
                        }
                    }
                    mPlayingPos = position;
                    playItem(position, item);
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                final RecordingFileData item = getItem(holder.getLayoutPosition());
                if (item == null) {
                    return true;
                }
                if (item.isExpand()) {
                    // Expanded audio rows do not consume long clicks, so the listener's menu is
                    // not offered while playing.
                    return false;
                }
                if (mListener != null) {
                    return mListener.onItemLongClick(item, holder.itemView);
                }
                return true;
            });
            // Unlike a row click, the play button never collapses the row; playItem toggles
            // between play and pause.
            holder.playButton.setOnClickListener(v -> {
                final int position = holder.getLayoutPosition();
                final RecordingFileData item = getItem(position);
                if (item == null) {
                    return;
                }
                if (mPlayingPos != position) {
                    if (mListener != null) {
                        mListener.onPlayedPosChanged();
                    }
                }
                mPlayingPos = position;
                playItem(position, item);
            });
            holder.seekBar.setListener(new VoiceMailSeekBar.OnChangeListener() {
                @Override
                public void onProgressChanged(VoiceMailSeekBar seekBar, int progress, boolean fromUser) {
                    // Only changes flagged as user-made are forwarded.
                    if (fromUser) {
                        seekBarChanged(seekBar, holder);
                    }
                }

                @Override
                public void onStartTrackingTouch(VoiceMailSeekBar seekBar) {
                    mTouchDown = true;
                }

                @Override
                public void onStopTrackingTouch(VoiceMailSeekBar seekBar) {
                    // The host seeks only once, when the drag ends, to the final progress.
                    mTouchDown = false;
                    if (mListener != null) {
                        mListener.onPlayerSeekTo(seekBar.getProgress());
                    }
                }
            });
            return holder;
        }
    }

    /**
     * Refreshes the row below, because the item decoration draws from isItemExpand of neighbouring
     * rows.
     */
    private void notifyNextItem(int position) {
        final int nextPosition = position + 1;
        if (nextPosition < getItemCount()) {
            notifyItemChanged(nextPosition);
        }
    }

    /**
     * Drags on rows other than the active one are ignored. Progress is always stored, but
     * notifying is skipped while RecyclerView computes layout, where notify calls throw
     * IllegalStateException.
     */
    private void seekBarChanged(VoiceMailSeekBar voiceMailSeekBar, ItemHolder itemHolder) {
        final int position = itemHolder.getLayoutPosition();
        if (position != mPlayingPos) {
            return;
        }
        final RecordingFileData item = getItem(position);
        if (item == null) {
            return;
        }
        item.setProgress(voiceMailSeekBar.getProgress());
        if (mRecyclerView != null && mRecyclerView.isComputingLayout()) {
            return;
        }
        notifyItemChanged(mPlayingPos, NOTIFY_SEEK_BAR_CHANGED);
    }

    /**
     * Status drives the action. IDLE or ERROR: expand, mark LOADING and ask the host to set up the
     * source. PLAYABLE: toggle pause and play. LOADING: ignore, so repeated taps don't request
     * setup twice.
     */
    private void playItem(int position, RecordingFileData item) {
        UCMLog.i(TAG, "playItem: " + position + ", id=" + item.getId());
        switch (item.getLoadStatus()) {
            case IDLE:
            case ERROR: {
                if (!item.isExpand()) {
                    // Collapsing every row first keeps at most one row expanded.
                    collapseAllItem();
                    item.setExpand(true);
                }
                item.setLoadStatus(VoiceMailLoadStatus.LOADING);
                item.setRequestPlay(true);
                // Seeking stays disabled until onPlayerPrepared confirms the source is ready.
                item.setSeekBarEnabled(false);
                notifyItemChanged(position);
                notifyNextItem(position);
                initPlayer(item);
                break;
            }
            case PLAYABLE:
                if (item.isRequestPlay()) {
                    if (mListener != null) {
                        mListener.onPlayerPause();
                    }
                    item.setRequestPlay(false);
                    notifyItemChanged(position, NOTIFY_PLAY);
                } else {
                    // to play
                    item.setRequestPlay(true);
                    if (item.isExpand()) {
                        notifyItemChanged(position, NOTIFY_PLAY);
                    } else {
                        // expand item
                        collapseAllItem();
                        item.setExpand(true);
                        notifyItemChanged(position);
                        notifyNextItem(position);
                    }
                    if (mListener != null) {
                        mListener.onPlayerStart();
                    }
                }
                break;
            case LOADING:
            default:
                break;
        }
    }

    /**
     * Load status returns to IDLE, so the next play goes through source setup again; the row stays
     * expanded.
     */
    public void stopCurrentItem() {
        UCMLog.i(TAG, "stopCurrentItem: ");
        final RecordingFileData item = getItem(mPlayingPos);
        if (item == null) {
            return;
        }
        item.setRequestPlay(false);
        item.setProgress(0);
        item.setLoadStatus(VoiceMailLoadStatus.IDLE);
        notifyItemChanged(mPlayingPos, NOTIFY_OTHER);
    }

    /**
     * Load status stays PLAYABLE, so the next tap resumes through the PLAYABLE branch without
     * reloading.
     */
    public void pauseCurrentItem() {
        UCMLog.i(TAG, "pauseCurrentItem: ");
        final RecordingFileData item = getItem(mPlayingPos);
        if (item == null) {
            return;
        }
        item.setRequestPlay(false);
        notifyItemChanged(mPlayingPos, NOTIFY_PLAY);
    }

    private void initPlayer(RecordingFileData item) {
        UCMLog.i(TAG, "initPlayer: " + item.getId());
        if (mListener != null) {
            mListener.onPlayerSetupSource(item);
        }
    }

    /**
     * Status stays PLAYABLE, so replaying after the end does not reload the source.
     */
    public void onPlayerCompletion() {
        UCMLog.i(TAG, "onPlayerCompletion: ");
        final RecordingFileData item = getItem(mPlayingPos);
        if (item == null) {
            return;
        }
        item.setRequestPlay(false);
        item.setProgress(0);
        notifyItemChanged(mPlayingPos, NOTIFY_OTHER);
    }

    /**
     * duration is only logged here.
     */
    public void onPlayerPrepared(int duration) {
        UCMLog.i(TAG, "onPlayerPrepared: " + duration);
        final RecordingFileData item = getItem(mPlayingPos);
        if (item == null) {
            return;
        }
        // playback is no longer wanted, e.g. the list was closed while loading
        if (!item.isRequestPlay()) {
            return;
        }
        item.setLoadStatus(VoiceMailLoadStatus.PLAYABLE);
        item.setSeekBarEnabled(true);
        notifyItemChanged(mPlayingPos, NOTIFY_OTHER);
        if (mListener != null) {
            mListener.onPlayerStart();
        }
    }

    public void onPlayerError() {
        UCMLog.i(TAG, "onPlayerError: ");
        final RecordingFileData item = getItem(mPlayingPos);
        if (item == null) {
            return;
        }
        // ERROR sends the next tap through the IDLE/ERROR branch, retrying source setup.
        item.setLoadStatus(VoiceMailLoadStatus.ERROR);
        item.setRequestPlay(false);
        notifyItemChanged(mPlayingPos);
    }

    private void collapseAllItem() {
        UCMLog.i(TAG, "collapseAllItem: ");
        // position mirrors the adapter index of each item as the loop walks mDataList.
        int position = 0;
        for (RecordingFileData item : mDataList) {
            if (item.isExpand()) {
                item.setExpand(false);
                item.setRequestPlay(false);
                item.setLoadStatus(VoiceMailLoadStatus.IDLE);
                item.setProgress(0);
                notifyItemChanged(position);
                // notify next item for decoration
                notifyNextItem(position);
            }
            position++;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // No payload means a full bind through the two-argument overload.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Video rows ignore payload-only updates.
        if (holder instanceof ItemHolder) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            final RecordingFileData item = mDataList.get(position);
            for (Object payload : payloads) {
                // Payloads must be Integer marks; anything else fails this cast with
                // ClassCastException.
                final int mark = (int) payload;
                switch (mark) {
                    case NOTIFY_POS:
                        itemHolder.currPosTextView.setText(item.getCurrPos());
                        itemHolder.seekBar.setProgress(item.getProgress());
                        break;
                    case NOTIFY_SEEK_BAR_CHANGED:
                        itemHolder.currPosTextView.setText(item.getCurrPos());
                        break;
                    case NOTIFY_PLAY:
                        itemHolder.playButton.setImageResource(item.getPauseBtnIcon());
                        break;
                    default:
                        // The base implementation delegates to the two-argument onBindViewHolder,
                        // a full bind.
                        super.onBindViewHolder(holder, position, payloads);
                        break;
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final RecordingFileData item = mDataList.get(position);
        if (holder instanceof ItemHolder) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.durationTextView.setText(item.getDurationTxt());
            itemHolder.dateTextView.setText(item.getDate());
            itemHolder.currPosTextView.setText(item.getCurrPos());
            itemHolder.totalPosTextView.setText(item.getTotalPos());
            // Max and progress are set together so the progress is applied against the right
            // range.
            itemHolder.seekBar.setMax(item.getDuration(), item.getProgress());
            itemHolder.playButton.setImageResource(item.getPauseBtnIcon());
            itemHolder.titleTextView.setText(item.getTitle());
            itemHolder.titleTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            itemHolder.seekBar.setEnabled(item.isSeekBarEnabled());
            // Expanded rows show the playing controls and the expanded background and spacing;
            // collapsed rows show the plain background. Each branch sets all six views because
            // holders are reused.
            if (item.isExpand()) {
                itemHolder.playingGroup.setVisibility(View.VISIBLE);
                itemHolder.bgView.setVisibility(View.INVISIBLE);
                itemHolder.expandBgView.setVisibility(View.VISIBLE);
                itemHolder.bgShadowTopSpace.setVisibility(View.VISIBLE);
                itemHolder.collapsedBottomSpace.setVisibility(View.GONE);
                itemHolder.expandBottomSpace.setVisibility(View.VISIBLE);
            } else {
                itemHolder.playingGroup.setVisibility(View.GONE);
                itemHolder.bgView.setVisibility(View.VISIBLE);
                itemHolder.expandBgView.setVisibility(View.GONE);
                itemHolder.bgShadowTopSpace.setVisibility(View.GONE);
                itemHolder.collapsedBottomSpace.setVisibility(View.VISIBLE);
                itemHolder.expandBottomSpace.setVisibility(View.GONE);
            }
            itemHolder.playButton.setVisibility(View.VISIBLE);
        } else if (holder instanceof VideoHolder) {
            final VideoHolder videoHolder = (VideoHolder) holder;
            videoHolder.durationTextView.setText(item.getDurationTxt());
            videoHolder.dateTextView.setText(item.getDate());
            videoHolder.titleTextView.setText(item.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public boolean isItemExpand(int i) {
        final RecordingFileData item = getItem(i);
        return item != null && item.isExpand();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    /**
     * Implemented by the host that owns the media player; the adapter calls it to drive playback
     * and to hand off long clicks.
     */
    public interface IAdapterListener {
        void onPlayerPause();

        void onPlayerStart();

        void onPlayerStop();

        void onPlayerSeekTo(int progress);

        void onPlayerSetupSource(RecordingFileData item);

        void onClickDownloadButton(RecordingFileData item);

        void onClickDeleteButton(RecordingFileData data);

        void onPlayedPosChanged();

        boolean onItemLongClick(RecordingFileData data, View view);
    }

    /**
     * Holds the title, date and duration views of a video row.
     */
    private static class VideoHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView dateTextView;
        TextView durationTextView;

        public VideoHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.title_text_view);
            dateTextView = view.findViewById(R.id.date_text_view);
            durationTextView = view.findViewById(R.id.duration_text_view);
        }
    }

    /**
     * Holds the views of an audio row. playingGroup holds the controls shown only while expanded.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView dateTextView;
        TextView durationTextView;
        ImageView playButton;
        TextView currPosTextView;
        TextView totalPosTextView;
        VoiceMailSeekBar seekBar;
        View bgView;
        View expandBgView;
        View bgShadowTopSpace;
        View collapsedBottomSpace;
        View expandBottomSpace;
        Group playingGroup;

        public ItemHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.title_text_view);
            dateTextView = view.findViewById(R.id.date_text_view);
            durationTextView = view.findViewById(R.id.duration_text_view);
            playButton = view.findViewById(R.id.play_button);
            currPosTextView = view.findViewById(R.id.current_pos_text_view);
            totalPosTextView = view.findViewById(R.id.total_pos_text_view);
            seekBar = view.findViewById(R.id.seek_bar);
            playingGroup = view.findViewById(R.id.playing_group);
            bgView = view.findViewById(R.id.bg_view);
            expandBgView = view.findViewById(R.id.expand_bg_view);
            bgShadowTopSpace = view.findViewById(R.id.bg_shadow_top_space);
            collapsedBottomSpace = view.findViewById(R.id.collapsed_bottom_space);
            expandBottomSpace = view.findViewById(R.id.expand_bottom_space);
        }
    }
}
