/*
 * Lists stored server addresses for the login screen's history popup and highlights the row whose
 * address equals the server set through setServer. The data list is shared with the caller, and
 * each bind reads the row's position when it is clicked. On delete, the adapter removes the
 * address from local storage, then tells the delete listener the row's position, and then
 * refreshes.
 */
package com.cynonex.wave.ucm.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.DBCommon;
import com.cynonex.wave.ucm.db.entity.Server;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the login screen's server history: tapping a row picks the server, the delete button
 * removes it from the stored history. The row equal to the typed server is highlighted.
 */
public class PopupWindowAdapter extends RecyclerView.Adapter<PopupWindowAdapter.ViewHolder> {

    private final Context mContext;
    private List<Server> mDataList = new ArrayList<>();
    /**
     * Compared with each row's address; null or no match leaves every row in the normal colour.
     */
    private String mServer;
    private OnItemClickListener mOnItemClickListener;
    private OnItemClickListener mOnItemDeleteListener;

    /** The server field is not read: rows report picks through the listeners.*/
    public PopupWindowAdapter(Context context, EditText editText) {
        mContext = context;
    }

    public void setServer(String server) {
        mServer = server;
        notifyDataSetChanged();
    }

    /** The list is kept, not copied: the login screen removes deleted rows from the same list.*/
    public void setDataList(List<Server> dataList) {
        // A null list becomes an empty one, so getItemCount and binding never dereference null.
        mDataList = dataList == null ? new ArrayList<>() : dataList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemDeleteListener(OnItemClickListener listener) {
        mOnItemDeleteListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_popup_window_server, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String address = mDataList.get(position).getServerAddress();
        holder.serverTextView.setText(address);
        // A row with a null address is never highlighted, because equals is only called on a
        // non-null address.
        boolean current = address != null && address.equals(mServer);
        holder.serverTextView.setTextColor(ContextCompat.getColor(mContext, current ? R.color.color_2286F0 : R.color.color_333333));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not taken from the bound position, because rows
            // shift after deletions. NO_POSITION means the holder is being removed, so the click
            // is ignored.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, pos);
            }
        });
        holder.deleteImageView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The adapter removes nothing from mDataList itself. The row disappears only if the
            // delete listener removes the entry at pos, which it must do before the
            // notifyDataSetChanged below redraws the list.
            DBCommon.deleteLocalServer(mDataList.get(pos).getServerAddress());
            if (mOnItemDeleteListener != null) {
                mOnItemDeleteListener.onItemClick(v, pos);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView serverTextView;
        final ImageView deleteImageView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            serverTextView = itemView.findViewById(R.id.server_address_text_view);
            deleteImageView = itemView.findViewById(R.id.server_delete_image_view);
        }
    }
}
