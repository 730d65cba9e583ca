/*
 * Lists shared files. Each row shows the file's name, formatted size, creator, time, and an icon
 * chosen from the file name. The creator's name is looked up in the contact cache by user id, and
 * the userName on the bean is used when that lookup gives an empty name. setSearchMode and
 * setKeyword only store state. When search mode is on, the file name and creator go through
 * ContactHelper.highlight with the keyword. The setters do not refresh any rows, so callers must
 * rebind for a change to show.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.util.FileUtil;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.util.List;

public class ChatFileAdapter extends ChatBaseAdapter<FileListEntity.FileBean> {

    boolean isSearchMode;
    String keyword;

    public ChatFileAdapter(Context context, List<FileListEntity.FileBean> list) {
        super(context, list);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchMode(boolean searchMode) {
        isSearchMode = searchMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FileListEntity.FileBean cNoticeFile = mData.get(position);

        // The creator is found by the file's user id in the cached IM accounts.
        UCMContactAccount account = ContactCache.newCache().getImAccounts().get(cNoticeFile.getUserId());
        String creatorName = ContactHelper.fullName(mContext, account);

        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        fileViewHolder.fileNameTv.setText(fileName(cNoticeFile.getFileName()));
        fileViewHolder.fileSizeTv.setText(FileUtil.formatFileSize(cNoticeFile.getFileSize()));
        // TextUtils.isEmpty treats null and "" the same, so either one falls back to the bean's
        // own user name before highlighting.
        fileViewHolder.fileCreatorTv.setText(creatorName(TextUtils.isEmpty(creatorName) ? cNoticeFile.getUserName() : creatorName));
        // The time is formatted from the raw createTime through ChatTimeUtils, using the adapter's
        // context.
        fileViewHolder.fileCreateTimeTv.setText(ChatTimeUtils.formatMessageTime(mContext, cNoticeFile.getCreateTime()));
        fileViewHolder.fileIconIv.setImageResource(FileUtil.getFileIcon(cNoticeFile.getFileName()));

        fileViewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(mInflater.inflate(R.layout.item_chat_file, parent, false));
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {

        ImageView fileIconIv;
        TextView fileNameTv;
        TextView fileCreatorTv;
        TextView fileSizeTv;
        TextView fileCreateTimeTv;

        public FileViewHolder(View itemView) {
            super(itemView);
            // Some view ids come from com.cynonex.chat.ui.R and others from the imported
            // com.cynonex.ucm.R, which also supplies item_chat_file.
            fileIconIv = itemView.findViewById(com.cynonex.chat.ui.R.id.file_icon_iv);
            fileNameTv = itemView.findViewById(com.cynonex.chat.ui.R.id.file_name_tv);
            fileSizeTv = itemView.findViewById(R.id.file_size_tv);
            fileCreatorTv = itemView.findViewById(com.cynonex.chat.ui.R.id.file_creator_tv);
            fileCreateTimeTv = itemView.findViewById(R.id.file_create_time_tv);
        }
    }

    /**
     * The name is highlighted only in search mode; otherwise the plain string is returned
     * unchanged.
     */
    private CharSequence fileName(String fileName) {
        return isSearchMode ? ContactHelper.highlight(mContext, fileName, keyword) : fileName;
    }

    /**
     * Same rule as fileName, applied to the creator text after the fallback to userName.
     */
    private CharSequence creatorName(String creator) {
        return isSearchMode ? ContactHelper.highlight(mContext, creator, keyword) : creator;
    }
}
