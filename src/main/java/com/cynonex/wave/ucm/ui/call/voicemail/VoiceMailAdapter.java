/*
 * Backs a RecyclerView list of voicemail entries: it holds the VoiceMailData list and the index of
 * the entry tied to the player, and turns row taps into expand, play, pause and selection changes.
 * Taps go through playItem, which changes the entry's load status and flags and asks the listener
 * to set up, start or pause playback. The host then reports back through onPlayerPrepared,
 * updateProgress, onPlayerCompletion and onPlayerError, which update the entry at mPlayingPos.
 * Selection mode shows check marks instead of playback controls, counts selected rows in
 * mSelectedNum and caps it at 100 by greying the rest. Partial redraws pass NOTIFY_* payload codes
 * to the payload-aware onBindViewHolder.
 */
package com.cynonex.wave.ucm.ui.call.voicemail;

import android.content.Context;
import android.graphics.Typeface;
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

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.call.voicemail.grouptextview.VoiceMailGroupTextView;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VoiceMailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VoiceMailItemDecoration.IRecyclerAdapter {

    private static final String TAG = "VoiceMailAdapter";

    /**
     * Payload codes passed to notifyItemChanged so the payload-aware onBindViewHolder refreshes
     * only part of a row; NOTIFY_OTHER, like any code not matched there, falls back to a full
     * bind.
     */
    private static final int NOTIFY_POS = 0;
    private static final int NOTIFY_SEEK_BAR_CHANGED = 1;
    private static final int NOTIFY_SELECTION = 2;
    private static final int NOTIFY_READ = 3;
    private static final int NOTIFY_PLAY = 4;
    private static final int NOTIFY_OTHER = 5;

    private final Context mContext;

    /**
     * Owned list backing the rows; getDataList and getSelectedList hand out unmodifiable views of
     * it or of a filtered copy.
     */
    private final List<VoiceMailData> mDataList;
    /**
     * Index in mDataList of the entry bound to the player, or -1 for none; getItem returns null
     * for -1, so player callbacks then do nothing. Inserts at the top shift it and deletions
     * recompute it so it keeps pointing at the same entry.
     */
    private int mPlayingPos = -1;
    /**
     * Set while attached; seekBarChanged reads it to avoid notifying during a layout pass.
     */
    private RecyclerView mRecyclerView;

    // for select
    private int mSelectedNum;
    /**
     * When true, rows show selection marks and a tap toggles selection instead of playing;
     * mSelectedNum is reset to 0 whenever the mode is switched.
     */
    private boolean mSelectionMode;


    private IAdapterListener mListener;
    /**
     * True while the user drags the seek bar; updateProgress ignores player ticks then so the
     * thumb does not jump away from the finger.
     */
    private boolean mTouchDown;


    public VoiceMailAdapter(Context context) {
        UCMLog.i(TAG, "VoiceMailAdapter: ");
        mContext = context;
        mDataList = new ArrayList<>();
    }

    public void setListener(IAdapterListener listener) {
        mListener = listener;
    }

    public int getSelectedNum() {
        return mSelectedNum;
    }

    /**
     * Read-only view over the live list, so it reflects later changes made through the adapter.
     */
    public List<VoiceMailData> getDataList() {
        return Collections.unmodifiableList(mDataList);
    }

    /**
     * Replaces the entry at pos and rebinds that row in full; pos must be inside the list, or
     * List.set throws IndexOutOfBoundsException.
     */
    public void updateData(int pos, VoiceMailData data) {
        mDataList.set(pos, data);
        notifyItemChanged(pos);
    }

    /**
     * Scans every entry for its selected flag and returns an unmodifiable snapshot copy; later
     * selection changes do not alter the returned list.
     */
    public List<VoiceMailData> getSelectedList() {
        UCMLog.i(TAG, "getSelectedList: ");
        List<VoiceMailData> list = new ArrayList<>();
        for (VoiceMailData data : mDataList) {
            if (data.isSelected()) {
                list.add(data);
            }
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Indexes the models by message id, so a later model with the same id replaces an earlier one,
     * then marks the matching entries read.
     */
    public void setItemListRead(List<VoiceMailMarkReadApiModel> modelList) {
        UCMLog.i(TAG, "setItemListRead: " + modelList.size());
        Map<String, VoiceMailMarkReadApiModel> map = new HashMap<>();
        for (VoiceMailMarkReadApiModel model : modelList) {
            map.put(model.getMsgId(), model);
        }
        setItemListRead(map);

    }

    /**
     * Marks each entry whose id is in the map and that is still unread as read, passing the
     * model's file name, and redraws only the title styling of that row with NOTIFY_READ. Entries
     * already read are skipped, so repeating the call sends no extra notifications. pos counts
     * every entry, so it stays equal to the adapter position.
     */
    private void setItemListRead(Map<String, VoiceMailMarkReadApiModel> map) {
        UCMLog.i(TAG, "setItemListRead: ");

        int pos = 0;
        for (VoiceMailData data : mDataList) {
            VoiceMailMarkReadApiModel model = map.get(data.getId());
            if (model != null && data.isUnread()) {
                data.markRead(model.getFileName());
                notifyItemChanged(pos, NOTIFY_READ);
            }
            pos++;
        }
    }

    /**
     * Collects the ids into a set so removal matches entries by id, not by object identity.
     */
    public void deleteItemList(List<VoiceMailData> list) {
        UCMLog.i(TAG, "deleteItemList: " + list.size());
        Set<String> set = new HashSet<>();
        for (VoiceMailData data : list) {
            set.add(data.getId());
        }
        deleteItemList(set);
    }


    /**
     * Removes every entry whose id is in the set in one pass. If the played entry is among them,
     * the listener stops the player and mPlayingPos becomes -1; otherwise mPlayingPos is
     * recomputed from the new index of the same entry.
     */
    public void deleteItemList(Set<String> set) {
        UCMLog.i(TAG, "deleteItemList: " + set.size());
        VoiceMailData playingItem = getItem(mPlayingPos);
        if (playingItem != null && set.contains(playingItem.getId())) {
            mPlayingPos = -1;
            if (mListener != null) {
                mListener.onPlayerStop();
            }
        }
        // pos advances only for kept entries, so after a removal it is still the current adapter
        // position of the next row, which is what notifyItemRemoved needs after earlier removals
        // were reported. Example: deleting the ids at 1 and 2 of five entries reports removed(1)
        // twice, and the old entry 3 ends at pos 1.
        int pos = 0;
        Iterator<VoiceMailData> it = mDataList.iterator();
        while (it.hasNext()) {
            VoiceMailData data = it.next();
            if (set.contains(data.getId())) {
                it.remove();
                notifyItemRemoved(pos);

                // Deselecting before onItemSelectStateChanged keeps mSelectedNum in step with the
                // rows that remain and lets it lift the greying once the count drops below 100.
                if (mSelectionMode && data.isSelected()) {
                    data.setSelected(false);
                    onItemSelectStateChanged(data);
                }
                continue;
            }
            // Matching by id finds where the played entry lands after earlier removals; e.g.
            // played at 4 with two rows before it deleted gives mPlayingPos 2.
            if (playingItem != null && data.getId().equals(playingItem.getId())) {
                mPlayingPos = pos;
            }

            pos++;
        }
    }

    /**
     * Stops playback, empties the list and resets the selection count, telling the listener about
     * both.
     */
    public void deleteAllItem() {
        mPlayingPos = -1;
        if (mListener != null) {
            mListener.onPlayerStop();
        }
        mDataList.clear();
        mSelectedNum = 0;
        if (mListener != null) {
            mListener.onSelectNumChanged(0);
        }
    }

    /**
     * Whichever way the mode switches, any expanded entry is collapsed with its play state reset,
     * every entry is made selectable and unselected, the count goes back to 0 and all rows are
     * rebound.
     */
    public void setSelectionMode(boolean selectionMode) {
        UCMLog.i(TAG, "setSelectionMode: " + selectionMode);
        for (VoiceMailData data : mDataList) {
            if (data.isExpand()) {
                data.setExpand(false);
                data.setRequestPlay(false);
                data.setLoadStatus(VoiceMailLoadStatus.IDLE);
                data.setProgress(0);
            }
            data.setSelectable(true);
            data.setSelected(false);
        }

        mSelectionMode = selectionMode;
        mSelectedNum = 0;
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return mSelectionMode;
    }

    public void setDataList(List<VoiceMailData> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Adds entries at the end; the row that was last before the insert is also rebound in full,
     * and the originSize check avoids notifying position -1 when the list was empty.
     */
    public void appendData(List<VoiceMailData> list) {
        UCMLog.i(TAG, "appendData: ");
        maybeSetAsSelectedMode(list);
        int originSize = mDataList.size();
        mDataList.addAll(list);
        notifyItemRangeInserted(originSize, list.size());
        if (originSize > 0) {
            notifyItemChanged(originSize - 1);
        }
        // In selection mode the listener is given the current count again after the new rows are
        // added.
        if (mSelectionMode) {
            checkSetCannotSelection(mSelectedNum);
            if (mListener != null) {
                mListener.onSelectNumChanged(mSelectedNum);
            }
        }
    }

    /**
     * removeIf drops entries already present, compared with equals, and it edits the caller's list
     * itself; returns false when nothing new is left, with no change to the adapter.
     */
    public boolean addDataToTop(List<VoiceMailData> list) {
        UCMLog.i(TAG, "addDataToTop: ");
        list.removeIf(mDataList::contains);
        if (list.isEmpty()) {
            UCMLog.i(TAG, "addDataToTop: filtered, empty");
            return false;
        }
        maybeSetAsSelectedMode(list);

        mDataList.addAll(0, list);
        notifyItemRangeInserted(0, list.size());
        // The row that was first before the insert is now at index list.size() and is rebound in
        // full.
        notifyItemChanged(list.size());
        // Shifts the played index by the insert count so it keeps pointing at the same entry; e.g.
        // playing at 2 with 3 new rows becomes 5.
        if (mPlayingPos >= 0) {
            mPlayingPos += list.size();
        }

        if (mSelectionMode) {
            checkSetCannotSelection(mSelectedNum);
            if (mListener != null) {
                mListener.onSelectNumChanged(mSelectedNum);
            }
        }
        return true;
    }

    /**
     * In selection mode, resets incoming entries to selectable and unselected so they start
     * unchecked; once the 100 limit is already reached they are left with the flags they came
     * with.
     */
    private void maybeSetAsSelectedMode(List<VoiceMailData> list) {
        if (!mSelectionMode) {
            return;
        }
        if (mSelectedNum >= 100) {
            return;
        }
        for (VoiceMailData data : list) {
            data.setSelectable(true);
            data.setSelected(false);
        }
    }

    /**
     * Select-all walks the list in order, selecting unselected entries until the count hits 100
     * and greying the remaining unselected ones; e.g. with 30 already selected and 150 unselected,
     * the first 70 of those get selected and the other 80 become unselectable. Deselect-all clears
     * every entry and makes each selectable. Both end with a full rebind and report the count.
     */
    public void switchSelectedAll(boolean isSelected) {
        UCMLog.i(TAG, "switchSelectedAll.start: " + isSelected + ", selectedNum=" + mSelectedNum);
        if (isSelected) {
            // Already at the limit: nothing changes and the listener is not called.
            if (mSelectedNum >= 100) {
                return;
            }
            for (VoiceMailData data : mDataList) {
                if (data.isSelected()) {
                    continue;
                }
                if (mSelectedNum >= 100) {
                    data.setSelectable(false);
                } else {
                    data.setSelectable(true);
                    data.setSelected(true);
                    mSelectedNum++;
                }
            }
            notifyDataSetChanged();
        } else {
            // Nothing selected: returns early without calling the listener.
            if (mSelectedNum <= 0) {
                return;
            }
            for (VoiceMailData data : mDataList) {
                data.setSelected(false);
                data.setSelectable(true);
            }
            notifyDataSetChanged();
            mSelectedNum = 0;
        }

        UCMLog.i(TAG, "switchSelectedAll.end: selectedNum=" + mSelectedNum);
        if (mListener != null) {
            mListener.onSelectNumChanged(mSelectedNum);
        }
    }

    /**
     * Bounds-checked lookup returning null for -1 or any other out-of-range index, so callers can
     * pass mPlayingPos or a stale layout position and just test for null.
     */
    @Nullable
    public VoiceMailData getItem(int pos) {
        if (pos < 0 || pos >= mDataList.size()) {
            return null;
        }
        return mDataList.get(pos);
    }

    /**
     * Linear search by id; returns the first match or null.
     */
    @Nullable
    public VoiceMailData getItemById(String id) {
        UCMLog.i(TAG, "getItemById: " + id);
        for (VoiceMailData data : mDataList) {
            if (data.getId().equals(id)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Player progress tick: stored on the played entry and redrawn with NOTIFY_POS, which updates
     * only the time text and seek bar. Ignored when no entry is played, when the entry is not
     * requesting play, or while the user drags the seek bar.
     */
    public void updateProgress(int progress) {
        VoiceMailData data = getItem(mPlayingPos);
        if (data == null) {
            return;
        }
        if (!data.isRequestPlay() || mTouchDown) {
            return;
        }
        data.setProgress(progress);
        notifyItemChanged(mPlayingPos, NOTIFY_POS);
    }

    /**
     * Acts only when the count crosses the 100 limit compared with oldNum, and sends a
     * NOTIFY_SELECTION redraw for each row it touches. Example: oldNum 100 and now 99 makes every
     * greyed entry selectable again; oldNum 99 and now 100 greys every unselected entry.
     */
    private void checkSetCannotSelection(int oldNum) {
        UCMLog.i(TAG, "checkSetCannotSelection: " + oldNum);
        if (oldNum >= 100 && mSelectedNum < 100) {
            // pos starts at -1 and is increased before the continue, so it equals each entry's
            // index even for skipped entries.
            int pos = -1;
            for (VoiceMailData data : mDataList) {
                pos++;
                if (data.isSelectable()) {
                    continue;
                }
                data.setSelectable(true);
                notifyItemChanged(pos, NOTIFY_SELECTION);
            }
        } else if (oldNum < 100 && mSelectedNum >= 100) {
            int pos = -1;
            for (VoiceMailData data : mDataList) {
                pos++;
                if (data.isSelected()) {
                    continue;
                }
                data.setSelectable(false);
                notifyItemChanged(pos, NOTIFY_SELECTION);
            }
        }
    }


    /**
     * Inflates the row and wires its listeners once per holder; each listener reads
     * holder.getLayoutPosition() when tapped, so it acts on whichever entry the recycled holder
     * shows at that moment.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ucm_voice_mail_adapter_item,
                parent,
                false);
        ItemHolder holder = new ItemHolder(view);
        holder.itemView.setOnClickListener(v -> {
            final int pos = holder.getLayoutPosition();
            final VoiceMailData data = getItem(pos);
            if (data == null) {
                return;
            }
            // In selection mode a tap toggles selection; selecting another row at 100 selected
            // only shows a toast, while deselecting is always allowed.
            if (mSelectionMode) {
                if (!data.isSelected() && mSelectedNum >= 100) {
                    Utils.showToast(mContext, R.string.chat_forward_limit_reached);
                    return;
                }
                data.setSelected(!data.isSelected());
                notifyItemChanged(pos, NOTIFY_SELECTION);
                onItemSelectStateChanged(data);

            } else {
                // Tapping an expanded row collapses it, resets its play state, clears mPlayingPos
                // and asks the listener to stop the player; the following row is rebound along
                // with it.
                if (data.isExpand()) {
                    mPlayingPos = -1;
                    data.setExpand(false);
                    data.setLoadStatus(VoiceMailLoadStatus.IDLE);
                    data.setRequestPlay(false);
                    data.setProgress(0);
                    notifyItemChanged(pos);
                    notifyNextItem(pos);
                    if (mListener != null) {
                        mListener.onPlayerStop();
                    }

                } else {
                    // Tapping a collapsed row makes it the played entry; the listener hears of the
                    // change first, and only when it is a different row from before.
                    if (mPlayingPos != pos && mListener != null) {
                        mListener.onPlayedPosChanged();
                    }

                    mPlayingPos = pos;
                    playItem(pos, data);
                }
            }
        });
        // Returns true, consuming the long press, when the entry is gone or the listener received
        // it; returns false for expanded rows and in selection mode so the touch is not consumed
        // as a long press.
        holder.itemView.setOnLongClickListener(v -> {
            VoiceMailData data = getItem(holder.getLayoutPosition());
            if (data == null) {
                return true;
            }
            if (data.isExpand()) {
                return false;
            }
            if (mSelectionMode) {
                return false;
            }
            if (mListener != null) {
                mListener.onItemLongClick(data, holder.itemView);
            }
            return true;
        });

        // Same path as tapping a collapsed row, but it also works on an expanded row, where
        // playItem toggles play and pause for a playable entry.
        holder.playButton.setOnClickListener(v -> {
            final int pos = holder.getLayoutPosition();
            VoiceMailData data = getItem(pos);
            if (data == null) {
                return;
            }
            if (mPlayingPos != pos && mListener != null) {
                mListener.onPlayedPosChanged();
            }
            mPlayingPos = pos;
            playItem(pos, data);
        });

        // Only user drags update the entry; drag start and stop bracket mTouchDown, and the final
        // position is sent to the listener as a seek only when the touch ends.
        holder.seekBar.setListener(new VoiceMailSeekBar.OnChangeListener() {
            @Override
            public void onProgressChanged(VoiceMailSeekBar seekBar,
                                          int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    seekBarChanged(seekBar, holder);
                }
            }

            @Override
            public void onStartTrackingTouch(VoiceMailSeekBar voiceMailSeekBar) {
                mTouchDown = true;
            }

            @Override
            public void onStopTrackingTouch(VoiceMailSeekBar seekBar) {
                mTouchDown = false;
                if (mListener != null) {
                    mListener.onPlayerSeekTo(seekBar.getProgress());
                }
            }
        });

        // Wires the five action button slots; pos is the slot index, mapped at tap time onto that
        // entry's button list, and a slot past the list's size does nothing.
        for (int i = 0, size = holder.buttons.length; i < size; i++) {
            final int pos = i;
            holder.buttons[i].setOnClickListener(v -> {
                final int position = holder.getLayoutPosition();
                final VoiceMailData data = getItem(position);
                if (data == null) {
                    return;
                }
                if (mListener != null) {
                    final List<VoiceMailButtonData> dataList = data.getButtonDataList();
                    if (pos < dataList.size()) {
                        mListener.onButtonClick(position, dataList.get(pos).getType(), data);
                    }
                }
            });
        }
        return holder;
    }

    /**
     * Called after an entry's selected flag was flipped: moves the count by one in that direction,
     * applies or lifts the greying when the 100 limit is crossed, and reports the new count.
     */
    private void onItemSelectStateChanged(VoiceMailData data) {
        // check if needs set item cannot selected
        int oldNum = mSelectedNum;
        if (data.isSelected()) {
            mSelectedNum++;
        } else {
            mSelectedNum--;
        }
        checkSetCannotSelection(oldNum);

        if (mListener != null) {
            mListener.onSelectNumChanged(mSelectedNum);
        }
    }

    /**
     * Rebinds the row after pos if one exists; callers use it whenever the row at pos is expanded
     * or collapsed.
     */
    private void notifyNextItem(int pos) {
        int nextPos = pos + 1;
        if (nextPos < getItemCount()) {
            notifyItemChanged(nextPos);
        }
    }

    /**
     * Stores the dragged position on the entry only when this holder shows the played row, then
     * redraws just the time text with NOTIFY_SEEK_BAR_CHANGED. RecyclerView throws
     * IllegalStateException when notified while computing a layout, so the redraw is skipped then,
     * while the progress is still saved.
     */
    private void seekBarChanged(VoiceMailSeekBar seekBar, ItemHolder holder) {
        int pos = holder.getLayoutPosition();
        if (pos != mPlayingPos) {
            return;
        }
        VoiceMailData data = getItem(pos);
        if (data == null) {
            return;
        }
        data.setProgress(seekBar.getProgress());
        if (mRecyclerView != null && mRecyclerView.isComputingLayout()) {
            return;
        }
        notifyItemChanged(mPlayingPos, NOTIFY_SEEK_BAR_CHANGED);
    }

    /**
     * Drives the entry's load state. A PLAYABLE entry toggles between playing and paused,
     * expanding it first and collapsing the others if it was collapsed. An IDLE or ERROR entry is
     * expanded, set to LOADING with the seek bar disabled and handed to the listener to set up its
     * source; playback then starts in onPlayerPrepared. Any other status, such as LOADING, matches
     * no case and nothing happens.
     */
    private void playItem(int pos, VoiceMailData data) {
        UCMLog.i(TAG, "playItem: " + pos + ", id=" + data.getId());
        switch (data.getLoadStatus()) {
            case PLAYABLE:
                if (data.isRequestPlay()) {
                    if (mListener != null) {
                        mListener.onPlayerPause();
                    }
                    data.setRequestPlay(false);
                    notifyItemChanged(pos, NOTIFY_PLAY);
                } else {
                    data.setRequestPlay(true);
                    if (data.isExpand()) {
                        notifyItemChanged(pos, NOTIFY_PLAY);
                    } else {
                        // collapseAllItem runs before setExpand so it cannot reset this entry,
                        // which is left as the expanded row.
                        collapseAllItem();
                        data.setExpand(true);
                        notifyItemChanged(pos);
                        notifyNextItem(pos);
                    }
                    if (mListener != null) {
                        mListener.onPlayerStart();
                    }
                }
                break;
            case IDLE:
            case ERROR:
                if (!data.isExpand()) {
                    collapseAllItem();
                    data.setExpand(true);
                }
                // setRequestPlay(true) lets onPlayerPrepared start playback; if the row is
                // collapsed while loading, the flag is false and the prepared callback does
                // nothing.
                data.setLoadStatus(VoiceMailLoadStatus.LOADING);
                data.setRequestPlay(true);
                data.setSeekBarEnabled(false);
                notifyItemChanged(pos);
                notifyNextItem(pos);

                initPlayer(data);

                break;
        }
    }

    /**
     * Resets the played entry to IDLE at progress 0 without collapsing it or clearing mPlayingPos,
     * redrawn in full via NOTIFY_OTHER; the next tap then loads the source again through the IDLE
     * branch of playItem.
     */
    public void stopCurrentItem() {
        UCMLog.i(TAG, "stopCurrentItem: ");
        final VoiceMailData data = getItem(mPlayingPos);
        if (data == null) {
            return;
        }
        data.setRequestPlay(false);
        data.setProgress(0);
        data.setLoadStatus(VoiceMailLoadStatus.IDLE);
        notifyItemChanged(mPlayingPos, NOTIFY_OTHER);
    }

    /**
     * Clears the play request so the button shows its play icon; the entry stays PLAYABLE, so the
     * next tap resumes through onPlayerStart without loading again.
     */
    public void pauseCurrentItem() {
        UCMLog.i(TAG, "pauseCurrentItem: ");
        final VoiceMailData data = getItem(mPlayingPos);
        if (data == null) {
            return;
        }
        data.setRequestPlay(false);
        notifyItemChanged(mPlayingPos, NOTIFY_PLAY);
    }

    /**
     * Asks the listener to load the entry's audio; the outcome comes back through onPlayerPrepared
     * or onPlayerError.
     */
    private void initPlayer(VoiceMailData data) {
        UCMLog.i(TAG, "initPlayer: " + data.getId());
        if (mListener != null) {
            mListener.onPlayerSetupSource(data);
        }
    }

    /**
     * Rewinds the played entry and clears its play request but leaves it PLAYABLE and expanded, so
     * another tap starts it without loading again.
     */
    public void onPlayerCompletion() {
        UCMLog.i(TAG, "onPlayerCompletion: ");
        final VoiceMailData data = getItem(mPlayingPos);
        if (data == null) {
            return;
        }
        data.setRequestPlay(false);
        data.setProgress(0);
        notifyItemChanged(mPlayingPos, NOTIFY_OTHER);
    }

    /**
     * Ignored unless the played entry still requests play, which covers a load that finishes after
     * the row was collapsed; otherwise the entry becomes PLAYABLE, the seek bar is enabled and the
     * listener is told to start.
     */
    public void onPlayerPrepared(int duration) {
        UCMLog.i(TAG, "onPlayerPrepared: duration=" + duration);
        final VoiceMailData data = getItem(mPlayingPos);
        if (data == null) {
            return;
        }
        if (!data.isRequestPlay()) {
            return;
        }
        UCMLog.i(TAG, "onPlayerPrepared: id=" + data.getId());
        data.setLoadStatus(VoiceMailLoadStatus.PLAYABLE);
        data.setSeekBarEnabled(true);
        notifyItemChanged(mPlayingPos, NOTIFY_OTHER);
        if (mListener != null) {
            mListener.onPlayerStart();
        }
    }

    /**
     * Marks the entry ERROR and drops the play request; a later tap takes the IDLE/ERROR branch in
     * playItem and sets up the source again.
     */
    public void onPlayerError() {
        UCMLog.i(TAG, "onPlayerError: ");
        final VoiceMailData data = getItem(mPlayingPos);
        if (data == null) {
            return;
        }
        data.setLoadStatus(VoiceMailLoadStatus.ERROR);
        data.setRequestPlay(false);
        notifyItemChanged(mPlayingPos);
    }

    /**
     * Collapses every expanded entry and resets its play state, rebinding it and the row after it;
     * it changes neither mPlayingPos nor the player.
     */
    private void collapseAllItem() {
        UCMLog.i(TAG, "collapseAllItem: ");

        int pos = 0;
        for (VoiceMailData data : mDataList) {
            if (data.isExpand()) {
                data.setExpand(false);
                data.setRequestPlay(false);
                data.setLoadStatus(VoiceMailLoadStatus.IDLE);
                data.setProgress(0);
                notifyItemChanged(pos);
                notifyNextItem(pos);
            }
            pos++;
        }
    }


    /**
     * Partial redraw: each payload is an Integer NOTIFY_* code and only the matching views are
     * updated; RecyclerView can merge several notifications into one list, so every code is
     * handled in turn. With no payloads, or for an unmatched code such as NOTIFY_OTHER, the base
     * class runs, which calls the full two-argument bind.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position, @NonNull final List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (!(holder instanceof ItemHolder)) {
                return;
            }
            final ItemHolder vh = (ItemHolder) holder;
            final VoiceMailData data = mDataList.get(position);
            for (Object payload : payloads) {
                // The cast unboxes the Integer code; a payload of any other type would throw
                // ClassCastException.
                final int n = (int) payload;
                switch (n) {
                    case NOTIFY_POS:
                        vh.currPosTextView.setText(data.getCurrPos());
                        vh.seekBar.setProgress(data.getProgress());
                        break;
                    case NOTIFY_SEEK_BAR_CHANGED:
                        vh.currPosTextView.setText(data.getCurrPos());
                        break;
                    case NOTIFY_SELECTION:
                        if (data.isSelectable()) {
                            vh.selectionImageView.setImageResource(data.isSelected() ? R.mipmap.voice_mail_selected : R.mipmap.voice_mail_unselected);
                        } else {
                            vh.selectionImageView.setImageResource(R.mipmap.voice_mail_cannot_selected);
                        }
                        break;
                    case NOTIFY_READ:
                        if (data.isUnread()) {
                            vh.titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
                            vh.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.voice_mail_unread, 0, 0, 0);
                        } else {
                            vh.titleTextView.setTypeface(Typeface.DEFAULT);
                            vh.titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        break;
                    case NOTIFY_PLAY:
                        vh.playButton.setImageResource(data.getPauseBtnIcon());
                        break;
                    default:
                        super.onBindViewHolder(holder, position, payloads);
                        break;
                }
            }
        }
    }

    /**
     * Full redraw from the entry: shared fields first, then one of three layouts, selection mode
     * with a check mark and no play controls or buttons, expanded with the playing group and
     * action buttons, or collapsed. Each branch sets every visibility it covers because holders
     * are recycled between entries.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VoiceMailData data = mDataList.get(position);
        if (holder instanceof ItemHolder) {
            final ItemHolder vh = (ItemHolder) holder;
            vh.iconImageView.setImageResource(data.getIcon());
            vh.durationTextView.setText(data.getDurationTxt());
            vh.dateTextView.setText(data.getDate());
            vh.currPosTextView.setText(data.getCurrPos());
            vh.totalPosTextView.setText(data.getTotalPos());
            vh.seekBar.setMax(data.getDuration(), data.getProgress());
            vh.playButton.setImageResource(data.getPauseBtnIcon());
            if (data.isUnread()) {
                vh.titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
                vh.titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.voice_mail_unread, 0, 0, 0);
            } else {
                vh.titleTextView.setTypeface(Typeface.DEFAULT);
                vh.titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            vh.numberTextView.setText(data.getSubtitle());
            vh.numberTextView.setVisibility(data.isShowNumber() ? View.VISIBLE : View.GONE);
            vh.titleTextView.setText(data.getTitle());
            vh.seekBar.setEnabled(data.isSeekBarEnabled());
            vh.groupTextView.setGroupName(data.getGroupTitle());
            vh.groupTextView.setGroupNum(data.getGroupSubtitle());
            // The group label is hidden only when both its title and subtitle are empty.
            if (TextUtils.isEmpty(data.getGroupTitle()) && TextUtils.isEmpty(data.getGroupSubtitle())) {
                vh.groupTextView.setVisibility(View.GONE);
            } else {
                vh.groupTextView.setVisibility(View.VISIBLE);
            }
            if (mSelectionMode) {
                vh.selectionImageView.setVisibility(View.VISIBLE);
                if (data.isSelectable()) {
                    vh.selectionImageView.setImageResource(data.isSelected() ? R.mipmap.voice_mail_selected : R.mipmap.voice_mail_unselected);
                } else {
                    vh.selectionImageView.setImageResource(R.mipmap.voice_mail_cannot_selected);
                }
                vh.playButton.setVisibility(View.GONE);
                vh.playingGroup.setVisibility(View.GONE);
                vh.bgView.setVisibility(View.VISIBLE);
                vh.expandBgView.setVisibility(View.GONE);
                vh.titleSpace.setVisibility(View.GONE);
                vh.hideAllButton();
            } else {
                if (data.isExpand()) {
                    vh.playingGroup.setVisibility(View.VISIBLE);
                    vh.bgView.setVisibility(View.INVISIBLE);
                    vh.expandBgView.setVisibility(View.VISIBLE);
                    vh.titleSpace.setVisibility(View.VISIBLE);

                    final ImageView[] buttons = vh.buttons;
                    final List<VoiceMailButtonData> dataList = data.getButtonDataList();
                    for (int i = 0, size = buttons.length; i < size; i++) {
                        final ImageView button = buttons[i];
                        if (i < dataList.size()) {
                            button.setImageResource(dataList.get(i).getIcon());
                            button.setVisibility(View.VISIBLE);
                        } else {
                            // Slots past the entry's button list take the visibility value the
                            // entry gives through getButtonHideType rather than a fixed GONE.
                            button.setVisibility(data.getButtonHideType());
                        }
                    }
                } else {
                    vh.playingGroup.setVisibility(View.GONE);
                    vh.bgView.setVisibility(View.VISIBLE);
                    vh.expandBgView.setVisibility(View.GONE);
                    vh.titleSpace.setVisibility(View.GONE);
                    vh.hideAllButton();
                }

                vh.playButton.setVisibility(View.VISIBLE);
                vh.selectionImageView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Answers the item decoration's expand query; out-of-range positions count as not expanded.
     */
    @Override
    public boolean isItemExpand(int pos) {
        VoiceMailData data = getItem(pos);
        return data != null && data.isExpand();
    }

    /**
     * Keeps the attached RecyclerView so seekBarChanged can check isComputingLayout; cleared again
     * on detach.
     */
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
     * Caches the row's views once per inflate; the button array has five fixed slots, which bounds
     * how many action buttons a row can show.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {

        ImageView iconImageView;
        TextView titleTextView;
        TextView numberTextView;
        TextView durationTextView;
        TextView dateTextView;

        Group playingGroup;
        ImageView playButton;
        TextView currPosTextView;
        TextView totalPosTextView;
        VoiceMailSeekBar seekBar;
        View bgView;
        View expandBgView;
        View titleSpace;

        ImageView selectionImageView;
        VoiceMailGroupTextView groupTextView;

        ImageView[] buttons;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            iconImageView = itemView.findViewById(R.id.icon_image_view);
            titleTextView = itemView.findViewById(R.id.title_text_view);
            numberTextView = itemView.findViewById(R.id.number_text_view);
            dateTextView = itemView.findViewById(R.id.date_text_view);
            durationTextView = itemView.findViewById(R.id.duration_text_view);
            playButton = itemView.findViewById(R.id.play_button);
            currPosTextView = itemView.findViewById(R.id.current_pos_text_view);
            totalPosTextView = itemView.findViewById(R.id.total_pos_text_view);
            seekBar = itemView.findViewById(R.id.seek_bar);
            selectionImageView = itemView.findViewById(R.id.selection_image_view);
            playingGroup = itemView.findViewById(R.id.playing_group);
            bgView = itemView.findViewById(R.id.bg_view);
            expandBgView = itemView.findViewById(R.id.expand_bg_view);

            buttons = new ImageView[5];
            buttons[0] = itemView.findViewById(R.id.button0);
            buttons[1] = itemView.findViewById(R.id.button1);
            buttons[2] = itemView.findViewById(R.id.button2);
            buttons[3] = itemView.findViewById(R.id.button3);
            buttons[4] = itemView.findViewById(R.id.button4);

            titleSpace = itemView.findViewById(R.id.title_space);
            groupTextView = itemView.findViewById(R.id.group_text_view);
        }

        /**
         * Used by the selection and collapsed layouts to hide all five slots.
         */
        private void hideAllButton() {
            for (ImageView button : buttons) {
                button.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Callbacks to the host that owns the player: the adapter asks it to set up a source, start,
     * pause, stop and seek, and reports selection count changes, action button taps, long clicks
     * and a change of played row.
     */
    public interface IAdapterListener {
        void onPlayerStart();

        void onPlayerPause();

        void onPlayerStop();

        void onPlayerSeekTo(int pos);


        void onSelectNumChanged(int selectedNum);

        void onButtonClick(int pos, VoiceMailButtonType type, VoiceMailData data);

        void onItemLongClick(VoiceMailData data, View anchorView);

        void onPlayedPosChanged();

        void showMoreDialog(VoiceMailData data);

        void onPlayerSetupSource(VoiceMailData data);
    }

}
