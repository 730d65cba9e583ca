/*
 * Shows GdsData entries in a RecyclerView that works in two modes. In normal mode, tapping a row
 * opens a GdsAddFragment for that entry's id, and a call button dials its number. In select mode,
 * taps toggle a checkmark. Selection flags live on each GdsData. mSelectedCount tracks how many
 * are set: switchItemSelect updates it step by step, and setSelectMode and switchSelectAll reset
 * it. Each selection change notifies the optional IGdsListAdapterListener before the views
 * refresh, so a host can read getSelectedCount or getSelectedItemList inside onSelectChanged.
 */
package com.cynonex.gds.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.gds.bean.GdsData;
import com.cynonex.gds.listener.IGdsListAdapterListener;
import com.cynonex.gds.ui.fragment.GdsAddFragment;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.garnelio.phone.manager.DialUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GdsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "GdsListAdapter";
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<GdsData> mDataList;
    /**
     * Number of entries whose selected flag is set, kept in step by the toggle methods rather than
     * recounted from the list.
     */
    private int mSelectedCount;
    /**
     * When true, rows show the select image and hide the call group, and a row tap toggles
     * selection instead of opening the entry.
     */
    private boolean mSelectMode;
    /**
     * Optional; every use is null-checked.
     */
    private IGdsListAdapterListener mListener;

    public GdsListAdapter(Context context) {
        UCMLog.i(TAG, "GdsListAdapter: ");
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataList = new ArrayList<>();
    }

    public void setListener(IGdsListAdapterListener adapterListener) {
        mListener = adapterListener;
    }

    /**
     * Copies the entries into the adapter's own list, so later edits to the caller's list only
     * show after another setData; mSelectedCount is left unchanged here.
     */
    public void setData(@NonNull List<GdsData> gdsDataList) {
        UCMLog.i(TAG, "setData: ");
        mDataList.clear();
        mDataList.addAll(gdsDataList);
        notifyDataSetChanged();
    }

    public GdsData getData(int position) {
        UCMLog.i(TAG, "getData: " + position);
        // Out-of-range positions, including the -1 that getLayoutPosition gives for a row not yet
        // laid out, return null, and every caller treats that as a no-op.
        if (position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    public List<GdsData> getDataList() {
        UCMLog.i(TAG, "getDataList: ");
        // Read-only view over the live internal list, so it reflects later setData calls.
        return Collections.unmodifiableList(mDataList);
    }

    public int getSelectedCount() {
        UCMLog.i(TAG, "getSelectedCount: " + mSelectedCount);
        return mSelectedCount;
    }

    @NonNull
    public List<GdsData> getSelectedItemList() {
        UCMLog.i(TAG, "getSelectedItemList: ");
        List<GdsData> selectedItemList = new ArrayList<>();
        // Skips the scan when the count says nothing is selected.
        if (mSelectedCount <= 0) {
            return selectedItemList;
        }
        for (GdsData gdsData : mDataList) {
            if (gdsData.isSelected()) {
                selectedItemList.add(gdsData);
            }
        }
        return selectedItemList;
    }

    public void setSelectMode(boolean selectMode) {
        UCMLog.i(TAG, "setSelectMode: " + selectMode);
        //状态未变更不刷新
        if (mSelectMode == selectMode) {
            return;
        }
        //选择数量恢复
        mSelectedCount = 0;
        // Only entering the mode clears every flag, which makes the zero count exact; leaving it
        // zeroes the count but keeps the flags as they were.
        mSelectMode = selectMode;
        //打开选择模式
        if (mSelectMode) {
            //全部清空选择
            for (GdsData gdsData : mDataList) {
                gdsData.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public void switchSelectAll(boolean selectAll) {
        UCMLog.i(TAG, "switchSelectAll: " + selectAll);
        //设置全选状态
        for (GdsData gdsData : mDataList) {
            gdsData.setSelected(selectAll);
        }
        //根据选择状态设置数量
        if (selectAll) {
            // The count becomes the list size, for example 7 entries give 7.
            mSelectedCount = getItemCount();
        } else {
            mSelectedCount = 0;
        }
        // The listener runs after flags and count already agree, and before the views refresh.
        if (mListener != null) {
            mListener.onSelectChanged();
        }
        //刷新
        notifyDataSetChanged();
    }

    public void switchItemSelect(int position) {
        UCMLog.i(TAG, "switchItemSelect: " + position);
        GdsData gdsData = getData(position);
        // An invalid position is ignored without touching the count.
        if (gdsData == null) {
            return;
        }
        //变更选择状态
        gdsData.setSelected(!gdsData.isSelected());
        //更新选择数量
        if (gdsData.isSelected()) {
            // Each toggle moves the count by one, for example selecting two rows and then
            // unselecting one leaves 1.
            mSelectedCount++;
        } else {
            mSelectedCount--;
        }
        if (mListener != null) {
            mListener.onSelectChanged();
        }
        // Only this row is rebound, which swaps its checkmark image.
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Listeners are attached once per holder and read the holder's position at click time, so
        // they stay correct after rows move or are rebound.
        View mainView = mInflater.inflate(R.layout.item_gds_main, parent, false);
        MainHolder mainHolder = new MainHolder(mainView);
        // 主布局点击事件
        mainView.setOnClickListener(v -> {
            int layoutPosition = mainHolder.getLayoutPosition();
            // In select mode a tap only toggles selection and never opens the entry.
            if (mSelectMode) {
                switchItemSelect(layoutPosition);
                return;
            }
            GdsData gdsData = getData(layoutPosition);
            if (gdsData == null) {
                return;
            }
            // Opens the entry by its gdsId; mContext must be a HomeActivity, or the cast throws
            // ClassCastException.
            GdsAddFragment gdsAddFragment = GdsAddFragment.newInstance(gdsData.getModel().getGdsId());
            ((HomeActivity) mContext)
                    .startFragment(gdsAddFragment, true);
        });
        // 呼叫按键点击事件
        mainHolder.callButton.setOnClickListener(v -> {
            GdsData gdsData = getData(mainHolder.getLayoutPosition());
            if (gdsData == null) {
                return;
            }
            DialUtils.directDial(false, mContext, gdsData.getModel().getGdsNumber(), 0, true, false);
        });
        return mainHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Reads the list directly, since RecyclerView binds only positions below getItemCount.
        GdsData gdsData = mDataList.get(position);
        if (holder instanceof MainHolder) {
            MainHolder mainHolder = (MainHolder) holder;
            //名称显示
            mainHolder.nameTextView.setText(gdsData.getName());
            //区分选择模式
            if (mSelectMode) {
                //打开选择模式
                mainHolder.selectImageView.setVisibility(View.VISIBLE);
                //绑定已选/未选图像资源
                if (gdsData.isSelected()) {
                    mainHolder.selectImageView.setImageResource(R.mipmap.gds_selected);
                } else {
                    mainHolder.selectImageView.setImageResource(R.mipmap.gds_unselected);
                }
                // Hiding the call group in select mode keeps the call button from being tapped
                // while selecting.
                mainHolder.callGroup.setVisibility(View.GONE);
            } else {
                //关闭选择模式
                mainHolder.selectImageView.setVisibility(View.GONE);
                mainHolder.callGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /* ========================================内部类======================================== */
    private static class MainHolder extends RecyclerView.ViewHolder {
        private final TextView nameTextView;
        private final Group callGroup;
        private final ImageView selectImageView;
        private final ImageView callButton;

        /**
         * Looks up the row views once per holder, and binding and the click handlers reuse these
         * references.
         */
        public MainHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.name_text_view);
            callGroup = itemView.findViewById(R.id.call_group);
            selectImageView = itemView.findViewById(R.id.select_image_view);
            callButton = itemView.findViewById(R.id.call_button);
        }
    }
}
