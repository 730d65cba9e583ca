/*
 * Shows a list of join and leave time pairs in a RecyclerView. setDataList copies entries into an
 * internal list, onCreateViewHolder inflates one row layout and caches its two text views in an
 * ItemHolder, and onBindViewHolder writes the entry at the bound position into those views.
 */
package com.cynonex.wave.ucm.ui.meeting.joinleavetime;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class JoinLeaveTimeAdapter extends RecyclerView.Adapter<JoinLeaveTimeAdapter.ItemHolder> {

    private final List<JoinLeaveTimeData> mDataList = new ArrayList<>();

    /**
     * Replaces the contents with a copy, so later changes to the caller's list do not reach the
     * rows. No notify call is made, so this must run before the adapter is attached, as the popup
     * does, or be followed by one.
     */
    public void setDataList(List<JoinLeaveTimeData> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
    }

    @NonNull
    @Override
    public JoinLeaveTimeAdapter.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.join_leave_time_adapter_item, parent, false);
        return new JoinLeaveTimeAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull JoinLeaveTimeAdapter.ItemHolder holder, int position) {
        // Positions index mDataList directly and getItemCount reports its size, so every bound
        // position stays in range while the list only changes before attachment.
        JoinLeaveTimeData joinLeaveTimeData = mDataList.get(position);
        holder.joinTimeTextView.setText(joinLeaveTimeData.getJoinTime());
        holder.leaveTimeTextView.setText(joinLeaveTimeData.getLeaveTime());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        private final TextView joinTimeTextView;
        private final TextView leaveTimeTextView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            joinTimeTextView = itemView.findViewById(R.id.join_time_text_view);
            leaveTimeTextView = itemView.findViewById(R.id.leave_time_text_view);
        }
    }
}
