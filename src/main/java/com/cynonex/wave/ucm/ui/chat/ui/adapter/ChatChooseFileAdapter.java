/*
 * Lists chosen files by name and type icon. Unlike the other adapters here, it extends
 * RecyclerView.Adapter directly and keeps its own context, inflater and list, so it has no click
 * handling. Each row is bound only with the UriData file name and an icon that FileUtil picks from
 * that name.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.bean.UriData;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ChatChooseFileAdapter extends RecyclerView.Adapter<ChatChooseFileAdapter.FileViewHolder> {
    LayoutInflater mInflater;
    Context mContext;
    List<UriData> mDataList;

    public ChatChooseFileAdapter(Context mContext,
            List<UriData> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        // The inflater is created once from the constructor's context and reused for every row.
        mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileViewHolder(mInflater.inflate(R.layout.item_chat_choose_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        UriData uriData = mDataList.get(position);
        holder.mFileNameTv.setText(uriData.fileName );
        holder.mFileIconIv.setImageResource(FileUtil.getFileIcon( uriData.fileName));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception, so onBindViewHolder, which reads
        // mDataList directly, is only reached when the count is above zero.
        return mDataList == null ? 0 : mDataList.size();
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {

        ImageView mFileIconIv;
        TextView mFileNameTv;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);

            mFileIconIv = itemView.findViewById(R.id.file_icon_iv);
            mFileNameTv = itemView.findViewById(R.id.tv_file_name);
        }
    }
}
