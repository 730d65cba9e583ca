/*
 * Adds an edit mode to the main VPK list. switchEditMode(true) fills a separate row list from
 * clones of each model, and while the flag is set the data, count and lookup methods serve that
 * list instead of the base adapter's. Taps toggle row selection, selected rows can be deleted or
 * pinned, and drags from a handle reorder rows through the ItemTouchHelperAdapter moves on the
 * same list. mModelList changes only when saveEditData copies the surviving models back and
 * rebuilds the base rows; getEditModelList reads them without saving.
 */
package com.cynonex.wave.ucm.ui.vpk.mainlist;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.vpk.data.VpkModel;
import com.cynonex.wave.ucm.ui.vpk.helper.ItemTouchHelperAdapter;
import com.cynonex.wave.ucm.ui.vpk.mainlist.viewholder.VpkBlfGroupItemHolder;
import com.cynonex.wave.ucm.ui.vpk.mainlist.viewholder.VpkBlfSubItemHolder;
import com.cynonex.wave.ucm.ui.vpk.mainlist.viewholder.VpkMainItemHolder;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class VpkEditListAdapter extends VpkMainListAdapter implements ItemTouchHelperAdapter {

    public static final String TAG = "VpkEditListAdapter";

    /**
     * Working rows for edit mode, filled by switchEditMode and changed by the edit actions and
     * drags.
     */
    private final List<VpkListData> mDataList = new ArrayList<>();
    private boolean mEditMode;
    private InnerListener mListener;

    public VpkEditListAdapter(Context context) {
        super(context);
    }

    public void setListener(InnerListener listener) {
        mListener = listener;
    }

    /**
     * 保存编辑数据到主列表List<VpkModel>
     */
    public void saveEditData() {
        // Rows with no model are dropped; the rest replace mModelList in their edited order before
        // the base rows are rebuilt from it.
        List<VpkModel> list = new ArrayList<>();
        for (VpkListData listData : mDataList) {
            VpkModel model = listData.getModel();
            if (model == null) {
                continue;
            }
            list.add(model);
        }

        mModelList.clear();
        mModelList.addAll(list);
        createDataFromModelList();
    }

    /**
     * 获取编辑数据
     */
    public List<VpkModel> getEditModelList() {
        List<VpkModel> list = new ArrayList<>();
        for (VpkListData listData : mDataList) {
            VpkModel model = listData.getModel();
            if (model == null) {
                continue;
            }
            list.add(model);
        }
        return list;
    }

    public void switchEditMode(boolean enable) {
        // Turning edit mode off only clears the flag: mDataList is kept and no change is notified.
        mEditMode = enable;
        if (mEditMode) {
            mDataList.clear();
            for (VpkModel model : mModelList) {
                mDataList.add(VpkListData.create(mContext, model.clone()));
            }
            notifyDataSetChanged();
        }
    }

    public VpkNumberData getSelectedNum() {
        if (!mEditMode) {
            return VpkNumberData.newBuilder().build();
        }
        int size = mDataList.size();
        int selectCount = 0;
        int selectMainCount = 0;
        int selectedTopMainCount = 0;
        // topSide stays true while the view-type-1 rows met so far are all selected; rows of other
        // types don't end the run.
        boolean topSide = true;
        for (int i = 0; i < size; i++) {
            VpkListData listData = mDataList.get(i);
            if (topSide && listData.getViewType() == 1) {
                if (listData.isSelected()) {
                    selectedTopMainCount++;
                } else {
                    topSide = false;
                }
            }

            if (listData.isSelected()) {
                selectCount++;
                if (listData.getViewType() == 1) {
                    selectMainCount++;
                }
            }
        }
        // continueFromTop holds when every selected type-1 row is in that leading run. Example:
        // type-1 rows selected, selected, unselected, selected give 2 top against 3 in total, so
        // false; with none selected, 0 equals 0 and it is true.
        return VpkNumberData.newBuilder()
                .selectCount(selectCount)
                .selectMainCount(selectMainCount)
                .continueFromTop(selectedTopMainCount == selectMainCount)
                .build();
    }

    public void deleteSelectedItem() {
        Iterator<VpkListData> iterator = mDataList.iterator();
        // pos is the index the current row has after earlier removals, so it advances only past
        // kept rows. Example: with rows 1 and 3 of five selected, the removals are notified at 1
        // and then at 2.
        int pos = 0;
        int firstDelPos = -1;
        while (iterator.hasNext()) {
            VpkListData listData = iterator.next();
            if (listData.isSelected()) {
                iterator.remove();
                notifyItemRemoved(pos);

                if (firstDelPos < 0) {
                    firstDelPos = pos;
                }
            } else {
                pos++;
            }
        }

        // Refreshes the rows that moved up. If nothing was selected, firstDelPos stays -1 and
        // nothing is refreshed.
        if (firstDelPos >= 0) {
            notifyItemRangeChanged(firstDelPos, mDataList.size() - firstDelPos);
        }
    }

    public void topSelectedItem() {
        Iterator<VpkListData> iterator = mDataList.iterator();
        int pos = 0;
        List<VpkListData> topList = new ArrayList<>();
        while (iterator.hasNext()) {
            VpkListData listData = iterator.next();
            // Only selected type-1 rows are pinned; they are unselected and keep their relative
            // order, while selected rows of other types stay in place and stay selected.
            if (listData.isSelected() && listData.getViewType() == 1) {
                iterator.remove();
                notifyItemRemoved(pos);
                listData.setSelected(false);
                topList.add(listData);
            } else {
                pos++;
            }
        }
        mDataList.addAll(0, topList);
        // A full refresh covers the rows inserted at the top, since only the removals were
        // notified one by one.
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<VpkListData> data) {
        if (!mEditMode) {
            super.setData(data);
            return;
        }
        // Edit-mode setters change mDataList without any notify call; a null list just empties it.
        mDataList.clear();
        if (data != null)
            mDataList.addAll(data);
    }

    @Override
    public void addData(VpkListData data) {
        if (!mEditMode) {
            super.addData(data);
            return;
        }
        mDataList.add(data);
    }

    @Override
    public void addData(List<VpkListData> data) {
        if (!mEditMode) {
            super.addData(data);
            return;
        }
        mDataList.addAll(data);
    }

    @Override
    public void addData(int position, VpkListData data) {
        if (!mEditMode) {
            super.addData(position, data);
            return;
        }
        mDataList.add(position, data);
    }

    @Override
    public void addData(int position, List<VpkListData> data) {
        if (!mEditMode) {
            super.addData(position, data);
            return;
        }
        mDataList.addAll(position, data);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder instanceof VpkMainItemHolder) {
            VpkMainItemHolder vpkMainHolder = (VpkMainItemHolder) holder;
            // Every touch event on the handle, not only the press, is passed to onStartDrag;
            // returning false leaves the event unconsumed.
            vpkMainHolder.getDragButton().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mListener != null) {
                        mListener.onStartDrag(holder);
                    }
                    return false;
                }
            });

            vpkMainHolder.getBgView().setOnClickListener(v -> {
                // In edit mode a tap toggles selection; otherwise the row at the holder's layout
                // position is reported as a click, or ignored if no row is found.
                if (mEditMode) {
                    switchSelectHolder(holder);
                    return;
                } else {
                    int position = vpkMainHolder.getLayoutPosition();
                    VpkListData listData = getData(position);
                    if (listData == null) {
                        return;
                    }
                    if (mListener != null) {
                        mListener.onClickItem(position, listData);
                    }
                }
            });
        } else if (holder instanceof VpkBlfGroupItemHolder) {
            VpkBlfGroupItemHolder groupItemHolder = (VpkBlfGroupItemHolder) holder;
            // Group rows toggle selection on tap in either mode.
            groupItemHolder.getBgView().setOnClickListener(v -> {
                switchSelectHolder(holder);
            });
        }

        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder createBlfSubHolder(ViewGroup parent) {
        // Edit mode inflates the sub-item layout into VpkBlfSubItemHolder instead of the base
        // adapter's sub holder.
        if (mEditMode) {
            View view = mInflater.inflate(R.layout.vpk_main_list_adapter_blf_sub_item, parent, false);
            return new VpkBlfSubItemHolder(view);
        } else {
            return super.createBlfSubHolder(parent);
        }
    }

    private void switchSelectHolder(RecyclerView.ViewHolder holder) {
        // The row at the layout position is redrawn even if no data was found, then the listener
        // is told the selection changed.
        int position = holder.getLayoutPosition();
        VpkListData listData = getData(position);
        if (listData != null) {
            listData.setSelected(!listData.isSelected());
        }
        notifyItemChanged(position);
        if (mListener != null) {
            mListener.onSelectNumChanged();
        }
    }

    @Override
    public boolean isEditMode() {
        return mEditMode;
    }

    @Override
    public List<VpkListData> getDataList() {
        if (mEditMode) {
            // Returns the live working list, so changes made through it skip this adapter's
            // notifications.
            return mDataList;
        }
        return super.getDataList();
    }

    @Override
    public int getItemCount() {
        if (mEditMode) {
            return mDataList.size();
        }
        return super.getItemCount();
    }

    @Override
    public VpkListData getData(int position) {
        if (mEditMode) {
            // Out-of-range positions give null instead of throwing.
            if (position < 0 || position >= mDataList.size()) {
                return null;
            }
            return mDataList.get(position);
        } else {
            return super.getData(position);
        }
    }


    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return true;
        }

        if (fromPosition < toPosition) {
            // Adjacent swaps slide the row along and shift the rows between by one. Example:
            // moving 1 to 4 swaps (1,2), (2,3), (3,4), so the row ends at 4 and rows 2 to 4 move
            // up to 1 to 3.
            for (int i = fromPosition; i < toPosition; i = i + 1) {
                Collections.swap(mDataList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDataList, i, i - 1);
            }
        }

        // Returning true tells ItemTouchHelper the row now sits at the target position.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public void onItemDragStart(int position) {
        ItemTouchHelperAdapter.super.onItemDragStart(position);
        UCMLog.i(TAG, "onItemDragStart: " + position);
    }

    @Override
    public void onItemDragEnd(int fromPosition, int toPosition) {
        ItemTouchHelperAdapter.super.onItemDragEnd(fromPosition, toPosition);
        UCMLog.i(TAG, "onItemDragEnd: " + fromPosition + "->" + toPosition);
        // The refresh spans both ends inclusive: from 5 to 2 gives start 2 and count 3, refreshing
        // rows 2 to 5; a drop in place refreshes one row.
        int start = Math.min(fromPosition, toPosition);
        int count = Math.abs(toPosition - fromPosition);
        notifyItemRangeChanged(start, count + 1);

        // First item dropped back in place: also refresh the item below it
        if (fromPosition == toPosition
                && fromPosition == 0
                && getItemCount() > 1) {
            notifyItemChanged(1);
        }
    }

    /**
     * Callbacks to the owner for a handle touch, a selection toggle and a tap on a row outside
     * edit mode.
     */
    public interface InnerListener {
        void onStartDrag(RecyclerView.ViewHolder holder);

        void onSelectNumChanged();

        void onClickItem(int pos, VpkListData listData);
    }
}
