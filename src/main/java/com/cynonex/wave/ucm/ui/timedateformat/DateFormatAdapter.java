/*
 * RecyclerView adapter listing date-format choices, each row showing a name and a check mark when
 * selected. setDataList copies the caller's items into an internal list. It does not notify
 * observers, so data set after the adapter is attached needs a separate notify call. Row clicks
 * are resolved to an item by position through getItem and forwarded to the OnItemClickListener.
 */
package com.cynonex.wave.ucm.ui.timedateformat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class DateFormatAdapter extends RecyclerView.Adapter<DateFormatAdapter.ItemViewHolder> {

    private static final String TAG = DateFormatAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;
    /**
     * Owned list; later changes to the caller's list do not affect the rows.
     */
    private final List<DateFormatData> mDataList;
    private OnItemClickListener mListener;

    public DateFormatAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mDataList = new ArrayList<>();
    }

    public void setListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setDataList(List<DateFormatData> dataList) {
        mDataList.clear();
        // Copies the elements rather than keeping the list, so later edits to dataList are not
        // seen here; a null argument throws in addAll.
        mDataList.addAll(dataList);
    }

    public DateFormatData getItem(int position) {
        UCMLog.i(TAG, "getItem: ");
        // Out-of-range positions, including NO_POSITION (-1) from a holder not yet laid out,
        // return null instead of throwing.
        if (position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder itemViewHolder = new ItemViewHolder(mInflater.inflate(R.layout.item_date_format, parent, false));
        // Attached once per holder and reads the layout position at click time, so a recycled
        // holder reports the row it currently shows.
        itemViewHolder.itemView.setOnClickListener(view -> {
            int position = itemViewHolder.getLayoutPosition();
            DateFormatData dateFormatData = getItem(position);
            if (dateFormatData == null) {
                return;
            }
            // Clicks are dropped silently when no listener has been set.
            if (mListener != null) {
                mListener.onItemClick(position, dateFormatData);
            }
        });
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        DateFormatData item = mDataList.get(position);
        holder.nameTextView.setText(item.getName());
        // GONE rather than INVISIBLE, so unchecked rows reserve no space for the mark.
        holder.checkedImageView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        ImageView checkedImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
            checkedImageView = (ImageView) itemView.findViewById(R.id.checked_image_view);
        }
    }

    /**
     * Called only for positions that resolve to an item, with that position and its data.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, DateFormatData dateFormatData);
    }

}
