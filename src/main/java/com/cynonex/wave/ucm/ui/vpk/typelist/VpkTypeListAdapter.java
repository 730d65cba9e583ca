/*
 * Binds a list of VpkTypeData to rows that show an icon, a title and a select mark, and reports
 * row taps to a single listener by position. setData replaces the adapter's own list, and
 * onBindViewHolder copies each item's fields onto the private MainHolder. The click handler passes
 * the tapped position back through InnerListener, where the owner can look the item up again with
 * getData.
 */
package com.cynonex.wave.ucm.ui.vpk.typelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class VpkTypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "VpkTypeListAdapter";

    private InnerListener mListener;
    private final List<VpkTypeData> mDataList = new ArrayList<>();
    protected final Context mContext;
    protected final LayoutInflater mInflater;

    public VpkTypeListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setListener(InnerListener listener) {
        mListener = listener;
    }

    /**
     * Items are copied into the internal list by reference; passing null just empties it.
     */
    public void setData(List<VpkTypeData> datas) {
        mDataList.clear();
        if (datas != null) {
            mDataList.addAll(datas);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.vpk_type_list_adapter_main_item, parent, false);
        MainHolder holder = new MainHolder(view);
        // The listener is set once per holder and reads the position at tap time, so a recycled
        // holder reports the row it currently shows.
        view.setOnClickListener(v -> {
            // This can be -1 when the holder is not laid out; getData then returns null.
            int position = holder.getLayoutPosition();
            InnerListener listener = mListener;
            if (listener != null) {
                listener.onSelectedChanged(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VpkTypeData data = getData(position);
        if (data == null) {
            return;
        }

        if (holder instanceof MainHolder) {
            MainHolder mainHolder = (MainHolder) holder;
            // GONE rather than INVISIBLE, so unselected rows reserve no space for the mark.
            mainHolder.mSelectImageView.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
            mainHolder.mIconImageView.setImageResource(data.getIconRes());
            mainHolder.mTitleTextView.setText(data.getTitle());
        }
    }

    /**
     * Returns null for any index outside the list, such as -1 or size(), instead of throwing.
     */
    public VpkTypeData getData(int position) {
        if (position >= 0 && position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }

    /**
     * This is the live backing list, so changes made through it alter what gets bound.
     */
    public List<VpkTypeData> getDataList() {
        return mDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public interface InnerListener {
        void onSelectedChanged(int position);
    }

    private static class MainHolder extends RecyclerView.ViewHolder {
        private TextView mTitleTextView;
        private ImageView mIconImageView;
        private ImageView mSelectImageView;

        public MainHolder(View itemView) {
            super(itemView);
            mTitleTextView = itemView.findViewById(R.id.title_text_view);
            mIconImageView = itemView.findViewById(R.id.icon_image_view);
            mSelectImageView = itemView.findViewById(R.id.select_image_view);
        }
    }
}
