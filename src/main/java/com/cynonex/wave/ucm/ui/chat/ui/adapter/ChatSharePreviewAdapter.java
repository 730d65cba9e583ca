/*
 * Shows the items being shared as a scrolling preview: picture items as an image loaded by Glide,
 * and every other item as an icon, an ellipsized name and a size. setDataList copies the caller's
 * items into the adapter's own list and redraws. getItemViewType hands each item's type to
 * onCreateViewHolder, which picks the picture or file layout. onBindViewHolder then fills the row
 * according to which holder class was created.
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

import com.bumptech.glide.Glide;
import com.cynonex.wave.ucm.ui.chat.bean.ChatSharePreviewData;
import com.cynonex.wave.ucm.ui.view.EllipsizeTextView;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class ChatSharePreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final List<ChatSharePreviewData> mDataList = new ArrayList<>(10);

    public ChatSharePreviewAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list is ignored and the current items stay; any other list, even an empty one,
     * replaces them all. Because the items are copied, later changes to the caller's list are not
     * shown until this is called again.
     */
    public void setDataList(List<ChatSharePreviewData> dataList) {
        if (dataList == null) {
            return;
        }
        mDataList.clear();
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type comes back as viewType in onCreateViewHolder, so it should be
        // ITEM_TYPE_PIC or ITEM_TYPE_FILE.
        return mDataList.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Only ITEM_TYPE_PIC gets the picture layout; ITEM_TYPE_FILE and any unknown value fall
        // through to the file layout.
        if (viewType == ITEM_TYPE_PIC) {
            View view = inflater.inflate(R.layout.chat_share_preview_item_pic, parent, false);
            return new PicHolder(view);
        } else {
            View view = inflater.inflate(R.layout.chat_share_preview_item_file, parent, false);
            return new FileHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatSharePreviewData data = mDataList.get(position);

        // The binding is chosen by holder class rather than by re-reading the item type, so it
        // always matches the layout that was inflated.
        if (holder instanceof PicHolder) {
            PicHolder picHolder = (PicHolder) holder;
            // Glide loads the file path in the background and sets the image once it is ready,
            // tied to the adapter's context.
            Glide.with(mContext)
                    .load(data.getFilePath())
                    .into(picHolder.picImageView);
        } else if (holder instanceof FileHolder) {
            FileHolder fileHolder = (FileHolder) holder;
            fileHolder.iconImageView.setImageResource(data.getIconRes());
            fileHolder.titleTextView.setContent(data.getFileName());
            fileHolder.sizeTextView.setText(data.getFileSize());
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Holds the single image view of the picture layout.
     */
    public static class PicHolder extends RecyclerView.ViewHolder {

        private final ImageView picImageView;

        public PicHolder(@NonNull View itemView) {
            super(itemView);

            picImageView = itemView.findViewById(R.id.pic_image_view);

        }
    }

    /**
     * Holds the file layout's views, looked up once here so that binding does not search the view
     * tree again.
     */
    public static class FileHolder extends RecyclerView.ViewHolder {

        private final EllipsizeTextView titleTextView;
        private final TextView sizeTextView;
        private final ImageView iconImageView;

        public FileHolder(@NonNull View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.title_text_view);
            sizeTextView = itemView.findViewById(R.id.size_text_view);
            iconImageView = itemView.findViewById(R.id.icon_image_view);

        }
    }

    /**
     * These values are compared against ChatSharePreviewData.getItemType() when choosing a layout.
     */
    public static final int ITEM_TYPE_PIC = 1;
    public static final int ITEM_TYPE_FILE = 2;

}
