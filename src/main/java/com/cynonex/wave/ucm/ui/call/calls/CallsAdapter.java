/*
 * Backs a RecyclerView of call-history rows with a private list of CallsData; the adapter changes
 * each row's expanded, selected and selectable flags in place and reads them back when binding.
 * Callers replace, append, prepend or remove rows through the public methods, and each follows its
 * change with the matching notify call. In selection mode, the methods that add or remove rows
 * also rerun the cap on picked rows and report the count. Click listeners are set once per holder
 * and look up the row by layout position at click time. A click then toggles selection or expands
 * a single row, while button taps and long presses go to Listener.
 */
package com.cynonex.wave.ucm.ui.call.calls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The call history list. A tap expands a row to show its action buttons (one row at a time); in
 * selection mode a tap selects the row instead.
 */
public class CallsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "CallsAdapter";

    private final Context mContext;
    /**
     * The adapter owns this list: callers' lists are copied in, but the CallsData objects are
     * shared, and their flags are changed here.
     */
    private final List<CallsData> mDataList = new ArrayList<>();
    private Listener mListener;
    private boolean mSelectionMode;

    public CallsAdapter(Context context) {
        mContext = context;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public List<CallsData> getDataList() {
        // A read-only view of the live list rather than a copy, so it changes as rows are added or
        // removed.
        return Collections.unmodifiableList(mDataList);
    }

    public CallsData getItem(int position) {
        // Out-of-range positions, such as RecyclerView.NO_POSITION (-1) from a holder that is
        // being removed, give null instead of an exception.
        if (position >= 0 && position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }

    public void setDataList(List<CallsData> list) {
        setDataList(list, true);
    }

    /**
     * collapse: show every row collapsed; otherwise rows keep the expanded state they carry.
     */
    public void setDataList(List<CallsData> list, boolean collapse) {
        mDataList.clear();
        mDataList.addAll(list);
        // This also resets the flag on the caller's CallsData objects, since they are the same
        // instances.
        if (collapse) {
            for (CallsData data : mDataList) {
                data.setExpand(false);
            }
        }
        notifyDataSetChanged();
    }

    public void appendData(List<CallsData> list) {
        // Read before addAll so it is the index of the first new row: 10 rows plus 3 new ones
        // notify an insert at 10 with count 3.
        int start = mDataList.size();
        mDataList.addAll(list);
        notifyItemRangeInserted(start, list.size());
        notifySelectNum();
    }

    public void addToTop(List<CallsData> list) {
        mDataList.addAll(0, list);
        notifyItemRangeInserted(0, list.size());
        notifySelectNum();
    }

    /**
     * Replaces the row at an existing position; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public void updateData(int position, CallsData data) {
        mDataList.set(position, data);
        notifyItemChanged(position);
    }

    /**
     * Removes the rows of these call-history ids.
     */
    public void removeItems(Set<Long> idSet) {
        // Walks backward so that removing row i does not shift the rows still to be checked: ids
        // [5,7,9] with the set {5,9} remove index 2, then index 0, each notified at its current
        // index.
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            if (idSet.contains(mDataList.get(i).getModel().getId())) {
                mDataList.remove(i);
                notifyItemRemoved(i);
            }
        }
        notifySelectNum();
    }

    /**
     * Rows are matched with List.contains, which uses CallsData.equals.
     */
    public void removeItems(List<CallsData> list) {
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            if (list.contains(mDataList.get(i))) {
                mDataList.remove(i);
                notifyItemRemoved(i);
            }
        }
        notifySelectNum();
    }

    public void deleteAllItem() {
        mDataList.clear();
        notifyDataSetChanged();
        notifySelectNum();
    }

    public boolean isSelectionMode() {
        return mSelectionMode;
    }

    /**
     * Entering or leaving selection mode collapses every row and clears the selection; every row
     * can be picked again.
     */
    public void setSelectionMode(boolean selectionMode) {
        mSelectionMode = selectionMode;
        // Every row's flags are reset and the whole list is rebound, so the checkbox column
        // appears or disappears on every row at once.
        for (CallsData data : mDataList) {
            data.setExpand(false);
            data.setSelectable(true);
            data.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public List<CallsData> getSelectedList() {
        List<CallsData> selected = new ArrayList<>();
        // Scans in list order, so the result is ordered like the rows, and a new list is built on
        // each call.
        for (CallsData data : mDataList) {
            if (data.isSelected()) {
                selected.add(data);
            }
        }
        return selected;
    }

    public void collapseAllItem() {
        for (int i = 0; i < mDataList.size(); i++) {
            CallsData data = mDataList.get(i);
            // Only rows that were expanded are rebound.
            if (data.isExpand()) {
                data.setExpand(false);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Once CallsFragment.MAX_CHOICE_COUNT rows are picked, the others can't be picked until one is
     * let go; rows added in selection mode follow the same cap.
     */
    private void notifySelectNum() {
        // Outside selection mode nothing changes and the listener is not told.
        if (!mSelectionMode) {
            return;
        }
        int selectedNum = getSelectedList().size();
        for (int i = 0; i < mDataList.size(); i++) {
            CallsData data = mDataList.get(i);
            // A row stays pickable while fewer rows than the cap are picked, and a picked row
            // always stays enabled so it can be unpicked; at the cap, only the picked rows are
            // selectable.
            boolean selectable = selectedNum < CallsFragment.MAX_CHOICE_COUNT || data.isSelected();
            // Only rows whose flag flips are rebound.
            if (data.isSelectable() != selectable) {
                data.setSelectable(selectable);
                notifyItemChanged(i);
            }
        }
        if (mListener != null) {
            mListener.onSelectNumChanged(selectedNum);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ucm_calls_adapter_item, parent, false);
        ItemHolder holder = new ItemHolder(itemView);
        // Set once per holder, with the position read at click time, so a recycled holder acts on
        // the row it shows now.
        itemView.setOnClickListener(v -> {
            int position = holder.getLayoutPosition();
            CallsData data = getItem(position);
            if (data == null) {
                return;
            }
            if (mSelectionMode) {
                // A row disabled by the cap ignores the tap; otherwise the row is redrawn and the
                // cap and count are recomputed.
                if (data.isSelectable()) {
                    data.setSelected(!data.isSelected());
                    notifyItemChanged(position);
                    notifySelectNum();
                }
                return;
            }
            // The new state is taken before collapseAllItem clears this row's flag: tapping the
            // open row closes it, and tapping another row closes the open one and opens this one.
            boolean expand = !data.isExpand();
            collapseAllItem();
            data.setExpand(expand);
            notifyItemChanged(position);
        });
        itemView.setOnLongClickListener(v -> {
            int position = holder.getLayoutPosition();
            CallsData data = getItem(position);
            if (data != null && !mSelectionMode && mListener != null) {
                mListener.onItemLongClicked(position, data, itemView);
            }
            // Returning true consumes the long press, so no click follows it, even when the press
            // is ignored in selection mode.
            return true;
        });
        for (int i = 0; i < holder.buttons.length; i++) {
            final int index = i;
            holder.buttons[i].setOnClickListener(v -> {
                int position = holder.getLayoutPosition();
                CallsData data = getItem(position);
                if (data == null || mListener == null) {
                    return;
                }
                List<CallsButtonData> buttonList = data.getButtonList();
                // index is the button slot in the row; a slot beyond the row's button list does
                // nothing.
                if (buttonList != null && index < buttonList.size()) {
                    mListener.onButtonClicked(position, buttonList.get(index).getType(), data);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        CallsData data = mDataList.get(position);
        ItemHolder holder = (ItemHolder) viewHolder;
        holder.avatarView.setTextAvatar(data.getAvatarConfig());
        holder.nameTextView.setText(data.getName());
        // Sets the left icon by resource id (0 leaves none) and clears any tag drawable left from
        // a recycled row.
        holder.nameTextView.setCompoundDrawablesWithIntrinsicBounds(data.getIcon(), 0, 0, 0);
        if (data.getTagDrawable() != null) {
            // setCompoundDrawables keeps the drawables' own bounds, so the tag drawable must
            // already have had setBounds called or it is not drawn.
            holder.nameTextView.setCompoundDrawables(holder.nameTextView.getCompoundDrawables()[0], null,
                    data.getTagDrawable(), null);
        }
        holder.numberTextView.setVisibility(data.isShowNumber() ? View.VISIBLE : View.GONE);
        holder.numberTextView.setText(data.getDisplayNumber());
        // -1 means no custom colour; resetting to the saved default is needed because a recycled
        // holder may still carry another row's colour.
        if (data.getNumberColor() != -1) {
            holder.nameTextView.setTextColor(data.getNumberColor());
        } else {
            holder.nameTextView.setTextColor(holder.defaultNameColors);
        }
        holder.dateTextView.setVisibility(View.VISIBLE);
        holder.dateTextView.setText(data.getFormattedDate());
        holder.durationTextView.setVisibility(View.VISIBLE);
        holder.durationTextView.setText(data.getFormattedDuration());
        if (data.getDurationColor() != -1) {
            holder.durationTextView.setTextColor(data.getDurationColor());
        } else {
            holder.durationTextView.setTextColor(holder.defaultDurationColors);
        }
        // Shown only when recordings are to be shown and this call has one.
        holder.recordImageView.setVisibility(data.isShowRecordingFiles() && data.hasRecord() ? View.VISIBLE : View.GONE);
        if (data.isShowStatus()) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setImageResource(data.getStatusResId());
        } else {
            holder.statusView.setVisibility(View.GONE);
        }
        holder.selectCheckBox.setVisibility(mSelectionMode ? View.VISIBLE : View.GONE);
        holder.selectCheckBox.setChecked(data.isSelected());
        // Disabled when the cap blocks this row, as set by notifySelectNum.
        holder.selectCheckBox.setEnabled(data.isSelectable());

        List<CallsButtonData> buttonList = data.getButtonList();
        // Buttons show only for an expanded row outside selection mode that has a button list.
        boolean expand = data.isExpand() && !mSelectionMode && buttonList != null;
        for (int i = 0; i < holder.buttons.length; i++) {
            ImageView button = holder.buttons[i];
            // Collapsed rows hide all five slots with GONE; expanded rows keep the slots past the
            // list INVISIBLE so the shown buttons stay in place. With 3 buttons, slots 0 to 2 show
            // and slots 3 and 4 stay invisible, and buttons past the fifth are never shown.
            if (!expand) {
                button.setVisibility(View.GONE);
            } else if (i < buttonList.size()) {
                button.setImageResource(buttonList.get(i).getIcon());
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.INVISIBLE);
            }
        }
        UCMLog.d(TAG, "bind " + position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Each callback gets the adapter position at the time of the event.
     */
    public interface Listener {
        void onSelectNumChanged(int num);

        void onButtonClicked(int pos, CallsButtonType type, CallsData data);

        void onItemLongClicked(int pos, CallsData data, View view);
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        final AvatarView avatarView;
        final AvatarStatusView statusView;
        final TextView nameTextView;
        final TextView numberTextView;
        final TextView dateTextView;
        final TextView durationTextView;
        final ImageView recordImageView;
        final CheckBox selectCheckBox;
        /**
         * Fixed at five slots, matching button0 to button4 in the layout.
         */
        final ImageView[] buttons = new ImageView[5];
        final ColorStateList defaultNameColors;
        final ColorStateList defaultDurationColors;

        ItemHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar_view);
            statusView = itemView.findViewById(R.id.status_view);
            nameTextView = itemView.findViewById(R.id.name_text_view);
            numberTextView = itemView.findViewById(R.id.number_text_view);
            dateTextView = itemView.findViewById(R.id.date_text_view);
            durationTextView = itemView.findViewById(R.id.duration_text_view);
            recordImageView = itemView.findViewById(R.id.record_image_view);
            selectCheckBox = itemView.findViewById(R.id.select_check_box);
            // Read when the holder is created, before any bind changes the colours, so
            // onBindViewHolder can restore the layout's own colours.
            defaultNameColors = nameTextView.getTextColors();
            defaultDurationColors = durationTextView.getTextColors();
            buttons[0] = itemView.findViewById(R.id.button0);
            buttons[1] = itemView.findViewById(R.id.button1);
            buttons[2] = itemView.findViewById(R.id.button2);
            buttons[3] = itemView.findViewById(R.id.button3);
            buttons[4] = itemView.findViewById(R.id.button4);
        }
    }
}
