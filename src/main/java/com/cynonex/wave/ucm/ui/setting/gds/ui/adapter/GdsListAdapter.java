/*
 * Shows GdsData rows in a RecyclerView in two modes. Outside select mode, a row tap opens
 * GdsAddFragment for that row's gdsId through HomeActivity, and the call button dials its number.
 * In select mode, taps toggle each row's selected flag. The adapter keeps its own list, filled by
 * setData, and a running mSelectedCount updated by setSelectMode, switchSelectAll and
 * switchItemSelect, so getSelectedCount needs no scan. Selection changes are reported to the
 * IGdsListAdapterListener before rows are redrawn.
 */
package com.cynonex.wave.ucm.ui.setting.gds.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GdsData;
import com.cynonex.wave.ucm.ui.setting.gds.listener.IGdsListAdapterListener;
import com.cynonex.wave.ucm.ui.setting.gds.ui.fragment.GdsAddFragment;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GdsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "GdsListAdapter";

    private final Context mContext;

    private final LayoutInflater mInflater;

    /**
     * Owned list of rows; setData replaces its contents rather than keeping the caller's list.
     */
    private final List<GdsData> mDataList;

    private IGdsListAdapterListener mListener;

    /**
     * When true, rows show a select icon instead of the call group, and taps toggle selection.
     */
    private boolean mSelectMode;

    /**
     * Running count of rows whose flag is set, kept by the select methods rather than recounted;
     * getSelectedItemList trusts it to skip the scan when it is zero or less.
     */
    private int mSelectedCount;

    public GdsListAdapter(Context context) {
        UCMLog.i(TAG, "GdsListAdapter: ");
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDataList = new ArrayList<>();
    }

    public void setListener(IGdsListAdapterListener listener) {
        mListener = listener;
    }

    public void setData(List<GdsData> dataList) {
        UCMLog.i(TAG, "setData: ");
        mDataList.clear();
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public GdsData getData(int position) {
        UCMLog.i(TAG, "getData: " + position);
        // Out-of-range positions, including RecyclerView.NO_POSITION (-1) from a holder no longer
        // laid out, give null, and the click handlers then do nothing.
        if (position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    public List<GdsData> getDataList() {
        UCMLog.i(TAG, "getDataList: ");
        // Read-only view backed by mDataList, so it reflects later setData calls; writes through
        // it throw UnsupportedOperationException.
        return Collections.unmodifiableList(mDataList);
    }

    public int getSelectedCount() {
        UCMLog.i(TAG, "getSelectedCount: " + mSelectedCount);
        return mSelectedCount;
    }

    public List<GdsData> getSelectedItemList() {
        UCMLog.i(TAG, "getSelectedItemList: ");
        List<GdsData> selectedList = new ArrayList<>();

        if (mSelectedCount <= 0) {
            return selectedList;
        }

        for (GdsData data : mDataList) {
            if (data.isSelected()) {
                selectedList.add(data);
            }
        }

        return selectedList;
    }

    public void setSelectMode(boolean selectMode) {
        UCMLog.i(TAG, "setSelectMode: " + selectMode);
        // A repeat call with the current mode does nothing, so selections survive it.
        if (mSelectMode == selectMode) {
            return;
        }

        // The count restarts at zero in both directions, but flags are cleared only on entering
        // select mode; on leaving, old flags stay on the data until the next entry.
        mSelectedCount = 0;

        mSelectMode = selectMode;
        if (mSelectMode) {
            for (GdsData data : mDataList) {
                data.setSelected(false);
            }
        }

        notifyDataSetChanged();
    }

    public void switchSelectAll(boolean selectAll) {
        UCMLog.i(TAG, "switchSelectAll: " + selectAll);
        for (GdsData data : mDataList) {
            data.setSelected(selectAll);
        }

        if (selectAll) {
            // Example: with 5 rows, select all sets every flag and the count to 5; clearing sets
            // both to zero.
            mSelectedCount = getItemCount();
        } else {
            mSelectedCount = 0;
        }

        if (mListener != null) {
            mListener.onSelectChanged();
        }

        notifyDataSetChanged();
    }

    public void switchItemSelect(int position) {
        UCMLog.i(TAG, "switchItemSelect: " + position);
        GdsData data = getData(position);
        if (data == null) {
            return;
        }

        boolean selected = !data.isSelected();
        data.setSelected(selected);

        // Each toggle moves the count by one, keeping it equal to the number of set flags as long
        // as it started in step.
        if (data.isSelected()) {
            mSelectedCount++;
        } else {
            mSelectedCount--;
        }

        if (mListener != null) {
            mListener.onSelectChanged();
        }

        // Only this row is rebound, unlike switchSelectAll, which redraws all rows.
        notifyItemChanged(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_gds_main, parent, false);

        MainHolder holder = new MainHolder(view);

        view.setOnClickListener(v -> {
            // The position is read at click time, not captured at bind time, so it follows later
            // inserts and moves.
            int layoutPosition = holder.getLayoutPosition();
            if (mSelectMode) {
                switchItemSelect(layoutPosition);
            } else {
                GdsData data = getData(layoutPosition);
                if (data == null) {
                    return;
                }
                GdsAddFragment gdsAddFragment = GdsAddFragment.newInstance(data.getModel().getGdsId());
                ((HomeActivity) mContext).startFragment(gdsAddFragment, true);
            }
        });

        holder.callButton.setOnClickListener(v -> {
            int layoutPosition = holder.getLayoutPosition();
            GdsData data = getData(layoutPosition);
            if (data == null) {
                return;
            }

            // Dials the model's gdsNumber, not the text shown in the row.
            DialUtils.dialGdsOrIpc(mContext, data.getModel().getGdsNumber());
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates MainHolder, so the instanceof check passes for every
        // holder from this adapter.
        GdsData data = mDataList.get(position);

        if (holder instanceof MainHolder) {
            MainHolder mainHolder = (MainHolder) holder;
            mainHolder.nameTextView.setText(data.getName());
            mainHolder.numberTextView.setText(data.getNumber());
            // Select mode shows the checked or unchecked icon by the row's flag and hides the call
            // controls; normal mode does the reverse.
            if (mSelectMode) {
                mainHolder.selectImageView.setVisibility(View.VISIBLE);
                if (data.isSelected()) {
                    mainHolder.selectImageView.setImageResource(R.mipmap.gds_selected);
                } else {
                    mainHolder.selectImageView.setImageResource(R.mipmap.gds_unselected);
                }

                mainHolder.callGroup.setVisibility(View.GONE);
            } else {
                mainHolder.selectImageView.setVisibility(View.GONE);
                mainHolder.callGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Looks up the row's views once per inflated item, so binding does not repeat findViewById.
     */
    private static class MainHolder extends RecyclerView.ViewHolder {

        private final TextView nameTextView;
        private final TextView numberTextView;
        private final ImageView selectImageView;
        private final ImageView callButton;
        private final Group callGroup;

        public MainHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.name_text_view);
            numberTextView = itemView.findViewById(R.id.number_text_view);
            callGroup = itemView.findViewById(R.id.call_group);
            selectImageView = itemView.findViewById(R.id.select_image_view);
            callButton = itemView.findViewById(R.id.call_button);
        }
    }
}
