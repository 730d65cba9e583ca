/*
 * Lists chat files, with matches highlighted when a search is active. For each FileBean it
 * resolves the uploader name from ContactCache, falling back to the name stored on the file, and
 * builds a secondary line of size, time and uploader. isDecryptedFile decides whether the real
 * name, type icon and size are shown or an unknown-file placeholder. keyword and isSearchMode, set
 * through their setters, decide whether the name and uploader pass through
 * ContactHelper.highlightAll.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wavesdk.R;

import java.io.File;
import java.util.List;

public class ChatFileAdapter extends ChatBaseAdapter<FileListEntity.FileBean> {
    String keyword ;
    boolean isSearchMode;

    public ChatFileAdapter(Context mContext,
            List<FileListEntity.FileBean> mData) {
        super(mContext, mData);
    }

    /**
     * The keyword and mode are read only while binding, so rows already on screen keep their old
     * highlighting until they are rebound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchMode(boolean searchMode) {
        isSearchMode = searchMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileViewHolder(mInflater.inflate(R.layout.item_chat_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileListEntity.FileBean fileBean = mData.get(position);

        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        Object account = ContactCache.newCache().getImAccounts().get(fileBean.getUserId());

        String userName = ContactHelper.fullName(mContext, (UCMContactAccount) account);

        String size = FileUtil.formatFileSize(fileBean.getFileSize());
        // If the contact lookup gives an empty name, the user name stored on the file is used
        // instead.
        CharSequence createName = creatorName(TextUtils.isEmpty(userName)
                ? fileBean.getUserName() : userName);

        String createTime = ChatTimeUtils.formatMessageTime(mContext, fileBean.getCreateTime());

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The size appears only for files whose content is readable. For example, a file with e2ee
        // 1, no local copy and no decrypted flag shows just the time, two spaces and the creator.
        if (isDecryptedFile(fileBean)) {
            builder.append(size);
            builder.append(" · ");
        }

        builder.append(createTime)
                .append("  ")
                .append(createName);

        fileViewHolder.fileNameTv.setText(fileName(fileBean));
        fileViewHolder.fileSizeTv.setText(builder);
        fileViewHolder.fileIconIv.setImageResource(fileIcon(fileBean));

        fileViewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
    }

    private CharSequence fileName(FileListEntity.FileBean fileBean) {
        if (!isDecryptedFile(fileBean)) {
            return mContext.getString(R.string.chat_unknown_file);
        }

        return fileName(fileBean.getFileName());
    }

    private int fileIcon(FileListEntity.FileBean fileBean) {
        if (isDecryptedFile(fileBean)) {
            return FileUtil.getFileIcon(fileBean.getFileName());
        }

        return R.mipmap.ic_file_unknown_big;
    }

    private boolean isDecryptedFile(FileListEntity.FileBean fileBean) {
        // Files with an e2ee value other than 1 always count as readable. For e2ee 1, && binds
        // tighter than ||, so the file counts as readable when a non-empty local path exists on
        // disk, or when the bean reports itself decrypted.
        if (fileBean.getE2ee() == 1) {
            String filePath = fileBean.getFilePath();

            return !TextUtils.isEmpty(filePath) && new File(filePath).exists()
                    || fileBean.isDecryptedFile();
        }
        return true;
    }

    /**
     * Only the displayed name is highlighted; the icon is still chosen from the raw file name.
     */
    private CharSequence fileName(String name) {
        return isSearchMode ? ContactHelper.highlightAll(mContext, name, keyword) : name;
    }

    private CharSequence creatorName(String name) {
        return isSearchMode ? ContactHelper.highlightAll(mContext, name, keyword) : name;
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView fileIconIv; //file type icon view
        TextView fileNameTv; //file name text view
        TextView fileSizeTv; //file size text view

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            fileIconIv = itemView.findViewById(R.id.file_icon_iv);
            fileNameTv = itemView.findViewById(R.id.file_name_tv);
            fileSizeTv = itemView.findViewById(R.id.file_size_tv);
        }
    }
}
