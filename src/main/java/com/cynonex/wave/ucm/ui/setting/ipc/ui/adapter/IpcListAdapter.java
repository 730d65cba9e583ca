/*
 * Shows IPC entries in a RecyclerView as name and extension rows, each with a call button. A click
 * records the row's call details in UCMConfig and then dials the extension through DialUtils.
 * setData replaces the whole list and redraws it.
 */
package com.cynonex.wave.ucm.ui.setting.ipc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.setting.ipc.bean.IpcModel;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;

import java.util.ArrayList;
import java.util.List;

public class IpcListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "IpcListAdapter";
    private final LayoutInflater mInflater;

    private final List<IpcModel> mDataList = new ArrayList<>();

    private final Context mContext;

    public IpcListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = mInflater.inflate(R.layout.item_ipc, parent, false);
        MainHolder holder = new MainHolder(rootView);
        // Set once per holder, not per bind. The position is read when the click happens, so a
        // recycled holder dials the entry it currently shows.
        holder.callButton.setOnClickListener(v -> {
            int position = holder.getLayoutPosition();
            IpcModel ipcModel = mDataList.get(position);
            if (ipcModel == null) return;
            UCMConfig.CallInfo info = new UCMConfig.CallInfo();
            info.mCallNumber = ipcModel.getExtension();
            info.mConnectType = 0;
            info.mSubject = ipcModel.getIpcName();
            // The call info is stored before dialing: the extension as the number, the IPC name as
            // the subject, connect type 0.
            UCMConfig.instance().setCallInfo(info);
            DialUtils.dialGdsOrIpc(mContext, ipcModel.getExtension());
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IpcModel ipcModel = mDataList.get(position);
        if (holder instanceof MainHolder) {
            MainHolder mainHolder = (MainHolder) holder;
            mainHolder.nameTextView.setText(ipcModel.getIpcName());
            mainHolder.numberTextView.setText(ipcModel.getExtension());
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * The list is copied into the adapter, so later changes to the caller's list are not shown. It
     * must not be null, because addAll throws on null.
     */
    public void setData(List<IpcModel> list) {
        UCMLog.i(TAG, "setData: ");
        mDataList.clear();
        mDataList.addAll(list);
        // Redraws every row, since the whole list has been replaced.
        notifyDataSetChanged();
    }

    private static class MainHolder extends RecyclerView.ViewHolder {
        private final TextView nameTextView;
        private final TextView numberTextView;
        private final ImageView callButton;

        public MainHolder(View view) {
            super(view);
            nameTextView = view.findViewById(R.id.name_text_view);
            numberTextView = view.findViewById(R.id.number_text_view);
            callButton = view.findViewById(R.id.call_button);
        }
    }
}
