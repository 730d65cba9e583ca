/*
 * Shows a list of VpkDtmfData rows, each with a title resource and a code, in a RecyclerView. The
 * adapter keeps its own copy of the items. A tap on a row reports its position to an
 * InnerListener, which reads the item back through getData.
 */
package com.cynonex.wave.ucm.ui.vpk.dtmflist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class VpkDtmfListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "VpkDtmfListAdapter";

    private final List<VpkDtmfData> mDataList = new ArrayList<>();

    protected final LayoutInflater mInflater;
    protected final Context mContext;

    private InnerListener mListener;

    public VpkDtmfListAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setListener(InnerListener listener) {
        mListener = listener;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list are not
     * seen; null leaves the adapter empty.
     */
    public void setData(List<VpkDtmfData> data) {
        mDataList.clear();
        if (null != data) {
            mDataList.addAll(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.vpk_dtmf_list_adapter_main_item, parent, false);
        MainHolder viewHolder = new MainHolder(view);
        // The position is read when the row is tapped rather than when the holder is made, because
        // a holder is reused for other rows.
        view.setOnClickListener(view1 -> {
            int pos = viewHolder.getLayoutPosition();
            if (null != mListener) {
                mListener.onDtmfSelected(pos);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VpkDtmfData data = getData(position);
        if (null == data) {
            return;
        }
        if (holder instanceof MainHolder) {
            MainHolder mainHolder = (MainHolder) holder;
            // setText with an int treats it as a string resource id, so titleRes must name a real
            // string.
            mainHolder.mTitleTextView.setText(data.getTitleRes());
            mainHolder.mDtmfTextView.setText(data.getDtmf());
        }
    }

    /**
     * Returns null outside 0 to size minus 1, for example for RecyclerView.NO_POSITION (-1) passed
     * from a click during a layout change.
     */
    public VpkDtmfData getData(int pos) {
        if (pos < 0 || pos >= mDataList.size()) {
            return null;
        }
        return mDataList.get(pos);
    }

    public List<VpkDtmfData> getDataList() {
        return mDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private static class MainHolder extends RecyclerView.ViewHolder {

        private TextView mTitleTextView;
        private TextView mDtmfTextView;

        public MainHolder(View itemView) {
            super(itemView);
            mTitleTextView = itemView.findViewById(R.id.title_text_view);
            mDtmfTextView = itemView.findViewById(R.id.dtmf_text_view);
        }

    }

    public interface InnerListener {
        void onDtmfSelected(int pos);
    }
}
