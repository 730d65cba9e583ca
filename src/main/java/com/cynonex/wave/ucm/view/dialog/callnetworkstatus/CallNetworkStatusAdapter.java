/*
 * Binds per-stream packet-loss rows into a RecyclerView list. `updateList` swaps in a new snapshot
 * of `CallNetworkStatusData` and refreshes every row. `onBindViewHolder` then copies each item's
 * avatar, name, uplink/downlink loss text and the trailing rtp-type text into the holder's cached
 * views. Each loss view's visibility comes from the item's show flags, not from its text.
 */
package com.cynonex.wave.ucm.view.dialog.callnetworkstatus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class CallNetworkStatusAdapter extends RecyclerView.Adapter<CallNetworkStatusAdapter.MainHolder> {
    /**
     * Owned by the adapter. `updateList` clears it and re-adds the caller's elements, so later
     * changes to the caller's list object do not affect what is shown.
     */
    private final List<CallNetworkStatusData> mDataList = new ArrayList<>();

    @NonNull
    @Override
    public MainHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_net_lost_list_item, parent, false);
        return new MainHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainHolder holder, int position) {
        CallNetworkStatusData data = mDataList.get(position);
        holder.avatarView.setTextAvatar(data.getAvatarConfig());
        holder.nameTextView.setText(data.getName());
        holder.networkUpTextView.setText(data.getUpLoss());
        // The visibility follows the flag, not the text. `CallNetworkStatusData.Builder.upLoss`
        // sets that flag to whether the string was non-null, so a null loss hides the view instead
        // of showing an empty label.
        holder.networkUpTextView.setVisibility(data.isShowUpLoss() ? View.VISIBLE : View.GONE);
        holder.networkDownTextView.setText(data.getDownLoss());
        holder.networkDownTextView.setVisibility(data.isShowDownLoss() ? View.VISIBLE : View.GONE);
        holder.rtpTypeTextView.setText(data.getRtpType());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Replaces the whole content and calls `notifyDataSetChanged`, so every visible row rebinds,
     * with no per-item diff. Passing null throws from `addAll` after the old rows were already
     * cleared.
     */
    public void updateList(List<CallNetworkStatusData> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }



    /**
     * Looks up the five child views once per inflated row, so binding only sets text, avatar and
     * visibility.
     */
    static class MainHolder extends RecyclerView.ViewHolder {
        AvatarView avatarView;
        TextView nameTextView;
        TextView networkUpTextView;
        TextView networkDownTextView;
        TextView rtpTypeTextView;

        public MainHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar_view);
            nameTextView = itemView.findViewById(R.id.name_text_view);
            networkUpTextView = itemView.findViewById(R.id.network_up_text_view);
            networkDownTextView = itemView.findViewById(R.id.network_down_text_view);
            rtpTypeTextView = itemView.findViewById(R.id.rtp_type_text_view);
        }
    }
}
