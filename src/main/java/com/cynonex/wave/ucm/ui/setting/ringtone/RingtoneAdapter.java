/*
 * Binds a list of ringtone entries to RecyclerView rows, one inflated row layout per entry. A
 * check sign marks the entry whose sign equals the call ringtone stored in preferences. Each row
 * click goes through its own OnItemClickImpl to the single listener set by the owner. After that
 * listener runs, every row is rebound so the check follows whatever was just stored. Only the last
 * row can also show a title string, supplied through setData or setSystemRingTone.
 */
package com.cynonex.wave.ucm.ui.setting.ringtone;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class RingtoneAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * setData replaces this with the caller's own list object, so changes the caller later makes
     * to that list show here after a notify.
     */
    private List<RingtoneEntity> mData = new ArrayList<>();

    private OnItemClickListener mItemClickListener;

    private String mSystemRingName;

    public RingtoneAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View containerView;
        containerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_ringtone_item, parent, false);

        return new ItemHolder(containerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RingtoneEntity data = mData.get(position);

        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.ringtoneName.setText(data.getName());

            // Matching is by the entry's sign, not by its position, so reordering the list does
            // not move the check.
            itemHolder.checkSign.setVisibility(
                    SharePreferenceUtil.getCallRingtone(mContext) == data.getSign() ? View.VISIBLE : View.INVISIBLE);

            // The listener captures the position at bind time; each rebind installs a new one.
            itemHolder.itemLayout.setOnClickListener(new OnItemClickImpl(position));

            // Only the last entry may show the title text. Every other row hides it, which also
            // clears it from recycled views that were last bound as the final row.
            if (position < (mData.size() - 1)) {
                itemHolder.systemRingName.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(mSystemRingName)) {
                    itemHolder.systemRingName.setText(mSystemRingName);
                }

                // An empty or null title hides the view, so a title text left over from an earlier
                // bind is never shown.
                itemHolder.systemRingName
                        .setVisibility(TextUtils.isEmpty(mSystemRingName) ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void setData(List data, String systemRingName) {
        this.mData = data;
        mSystemRingName = systemRingName;
        notifyDataSetChanged();
    }

    public void setSystemRingTone(String systemRingName) {
        this.mSystemRingName = systemRingName;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public RingtoneEntity getItem(int position) {
        // A position past the end is clamped to the last entry; for example, 9 in a list of eight
        // returns entry 7.
        if (position >= mData.size()) {
            position = mData.size() - 1;
        }
        return mData.get(position);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    class OnItemClickImpl implements View.OnClickListener {

        int position;

        public OnItemClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, a click does nothing and no rows are refreshed.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, position);
                // Rebinds all rows after the listener has run, so the check sign reflects the sign
                // it just stored.
                notifyDataSetChanged();
            }
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public TextView ringtoneName;

        public TextView systemRingName;

        public ImageView checkSign;

        private View itemLayout;

        public ItemHolder(View itemView) {
            super(itemView);

            ringtoneName = itemView.findViewById(R.id.ringtone_name);
            checkSign = itemView.findViewById(R.id.check_sign);
            itemLayout = itemView.findViewById(R.id.item_layout);
            systemRingName = itemView.findViewById(R.id.ringtone_system_ringtone);
        }
    }
}
