/*
 * Shows one file from a chat's file list and lets the user download it, cancel a running download,
 * open the local copy, or forward it. The file bean arrives in the argument bundle built by
 * newInstance, and initData fills the header from it. isFileExist looks up the local copy by file
 * id in the IM database and caches its path in filePath for the open and share actions. A download
 * runs through FileTaskHelper with a FileParameter built here, and onFileTaskStatusUpdate matches
 * each update by session id and file id, then switches the main button between its download,
 * cancel and open states.
 */
package com.cynonex.chat.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.activity.ChatForwardActivity;
import com.cynonex.chat.util.FileParameterFactory;
import com.cynonex.chat.util.FileUtil;
import com.cynonex.chat.util.GsonUtil;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.db.entity.IMFile;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.ForwardFileMessage;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.filetask.util.MD5Util;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.io.File;

public class ChatFileDownloadFragment extends ChatBaseFragment {

    ImageButton btnMenu;
    ImageView fileIconIv;
    TextView fileNameTv;
    TextView fileCreatorTv;
    TextView fileTimeTv;
    Button fileDownloadBtn;
    ProgressBar progressBar;
    TextView fileDownloadingTv;

    /**
     * The tracked download task. It stays null until downloadFile starts one or a matching status
     * update arrives, and a task status of 1 turns the main button into a cancel button.
     */
    FileParameter fileParameter;
    FileListEntity.FileBean fileBean;
    /**
     * Set as a side effect of isFileExist and on a successful download. The share action reads it,
     * and the share icon is shown only after one of those two has set it.
     */
    String filePath;

    /**
     * The bean goes in as a Serializable under "bean", the key initData reads it back with.
     */
    public static ChatFileDownloadFragment newInstance(FileListEntity.FileBean bean) {
        ChatFileDownloadFragment fragment = new ChatFileDownloadFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_file_download, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        initData();
    }

    private void findView(View view) {
        TextView titleTv = view.findViewById(R.id.tv_actionbar_title);
        view.findViewById(R.id.action_bar_divider_line).setVisibility(View.GONE);
        titleTv.setText("");
        btnMenu = view.findViewById(R.id.btn_menu);
        btnMenu.setImageResource(com.cynonex.ucm.R.mipmap.share);
        // Forwards the local copy: the message entity carries the bean's id, name and size plus an
        // MD5 computed from the file at filePath, and is passed as JSON to the forward screen with
        // request code 10015.
        btnMenu.setOnClickListener(v -> {
            FileMessageEntity fileMessageEntity = new FileMessageEntity();
            fileMessageEntity.setFileId(fileBean.getFileId());
            fileMessageEntity.setFileName(fileBean.getFileName());
            fileMessageEntity.setFilesize(fileBean.getFileSize());
            fileMessageEntity.setMd5(MD5Util.md5(new File(filePath)));
            fileMessageEntity.setFileType(2);
            ChatForwardActivity.start(getActivity(), 10015, fileBean.getSessionId(), fileBean.getMsgSeq(), filePath, GsonUtil.toJson(fileMessageEntity));
        });

        View back = view.findViewById(R.id.btn_back);
        back.setOnClickListener(v -> getActivity().onBackPressed());
        fileIconIv = view.findViewById(R.id.file_icon_iv);
        fileNameTv = view.findViewById(R.id.file_name_tv);
        fileCreatorTv = view.findViewById(R.id.file_creator_tv);
        fileTimeTv = view.findViewById(R.id.file_time_tv);
        fileDownloadBtn = view.findViewById(R.id.btn_download);
        progressBar = view.findViewById(R.id.progressBar);
        fileDownloadingTv = view.findViewById(R.id.file_downloading_tv);
        // Chooses among three actions: open when a local copy exists, cancel when the tracked task
        // has status 1, otherwise start a download. isFileExist checks the disk on every click, so
        // a file deleted meanwhile falls through to downloading.
        fileDownloadBtn.setOnClickListener(v -> {
            if (isFileExist()) {
                FileUtil.openFileNew(filePath, getActivity());
            } else {
                if (fileParameter != null && fileParameter.getMsgTaskStatus() == 1) {
                    cancelDownloadFile();
                } else {
                    downloadFile();
                }
            }
        });
    }

    /**
     * The button goes straight back to its download look, while the progress bar and label are
     * hidden later, when the CANCELED update reaches onFileTaskStatusUpdate.
     */
    private void cancelDownloadFile() {

        FileTaskHelper.getInstance().cancelTask(fileParameter);
        fileDownloadBtn.setText(getString(R.string.chat_down_file));
        fileDownloadBtn.setBackgroundResource(R.drawable.chat_button_blue_background);
        fileDownloadBtn.setTextColor(ActivityCompat.getColor(getActivity(), com.cynonex.ucm.R.color.white));
    }

    /**
     * Replacing fileParameter makes later status updates match this request's session and file id.
     * The progress is reset to 0 before the bar is shown so it does not start from an earlier
     * run's value.
     */
    private void downloadFile() {
        fileParameter = FileParameterFactory.getDownloadInFileList(getActivity(), 0,
                fileBean.getFileName(), fileBean.getSessionId(), fileBean.getFileId());
        FileTaskHelper.getInstance().downloadFile(getActivity(), fileParameter);
        progressBar.setProgress(0);
        showDownload();
    }

    /**
     * Called both when a download starts here and from an ON_GOING update while the bar is still
     * hidden.
     */
    private void showDownload() {
        progressBar.setVisibility(View.VISIBLE);
        fileDownloadingTv.setVisibility(View.VISIBLE);
        fileDownloadBtn.setText(getString(com.cynonex.ucm.R.string.cancel));
        fileDownloadBtn.setBackgroundResource(R.drawable.chat_button_cancel_download_background);
        fileDownloadBtn.setTextColor(ActivityCompat.getColor(getActivity(), com.cynonex.ucm.R.color.color_7C828A));
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fileBean = (FileListEntity.FileBean) bundle.getSerializable("bean");
        }
        // Without a bean there is nothing to show, so the screen is left before any view is
        // filled.
        if (fileBean == null) {
            getActivity().onBackPressed();
            return;
        }
        // The creator's contact is looked up by the bean's user id as a Long, and the display
        // falls back to the bean's user name when no full name results.
        UCMContactAccount account = (UCMContactAccount) ContactCache.newCache().getImAccounts().get(Long.valueOf(fileBean.getUserId()));
        String fullName = ContactHelper.fullName(getActivity(), account);

        fileIconIv.setImageResource(FileUtil.getFileIcon(fileBean.getFileName()));
        fileNameTv.setText(fileBean.getFileName());
        fileCreatorTv.setText(TextUtils.isEmpty(fullName) ? fileBean.getUserName() : fullName);

        // Produces the formatted date and time, two spaces, then the formatted size.
        StringBuilder sb = new StringBuilder(TimeUtils.formatDateAndTime(getActivity(), fileBean.getCreateTime()));
        sb.append("  ");
        sb.append(FileUtil.formatFileSize(fileBean.getFileSize()));
        fileTimeTv.setText(sb);

        // Each isFileExist call queries the database again. The share icon and the button label
        // both follow whether a local copy exists.
        btnMenu.setVisibility(isFileExist() ? View.VISIBLE : View.GONE);
        fileDownloadBtn.setText(getString(isFileExist() ? R.string.chat_open_file : R.string.chat_down_file));
    }

    /**
     * True only when the database has a record with a non-empty path and that file is on disk.
     * filePath is set whenever the stored path is non-empty, even if the file is missing.
     */
    private boolean isFileExist() {
        boolean exist = false;
        IMFile file = IMDBCommon.getFileByFileId(getActivity(), fileBean.getFileId());
        if (file != null && !TextUtils.isEmpty(file.getFilePath())) {
            filePath = file.getFilePath();
            exist = new File(filePath).exists();
        }
        return exist;
    }

    /**
     * While no task is tracked, the first update whose file and session id match the bean is
     * adopted without changing the view. After that, only updates for the tracked task apply, and
     * each one replaces fileParameter so the cancel check sees the latest status.
     */
    @Override
    public void onFileTaskStatusUpdate(FileParameter fileParameter) {
        super.onFileTaskStatusUpdate(fileParameter);
        if (this.fileParameter== null) {
            if (fileBean != null && fileBean.getFileId() ==fileParameter.getFileId() && fileBean.getSessionId() == fileParameter.getSessionId()) {
                this.fileParameter = fileParameter;
            }
            return;
        }
        if (fileParameter.getSessionId() == this.fileParameter.getSessionId() && fileParameter.getFileId() == this.fileParameter.getFileId()) {
            this.fileParameter = fileParameter;
            // On success the button returns to its open look, the progress UI is hidden, share is
            // shown, and the path comes from the task so open and share use the downloaded file.
            if (fileParameter.getStatus() == DownloadStatus.SUCCESS) {
                fileDownloadBtn.setText(getString(R.string.chat_open_file));
                fileDownloadBtn.setTextColor(ActivityCompat.getColor(getActivity(), com.cynonex.ucm.R.color.white));
                fileDownloadBtn.setBackgroundResource(R.drawable.chat_button_blue_background);
                progressBar.setVisibility(View.GONE);
                fileDownloadingTv.setVisibility(View.GONE);
                btnMenu.setVisibility(View.VISIBLE);
                filePath = fileParameter.getFilePath();
                Toast.makeText(getActivity(), getString(com.cynonex.ucm.R.string.message_file_download_success_hint) + fileParameter.getFilePath(), 0).show();
            } else if (fileParameter.getStatus() == DownloadStatus.ON_GOING) {
                if (progressBar.getVisibility() != View.VISIBLE) showDownload();
                progressBar.setProgress(fileParameter.getProgress());
            } else if (fileParameter.getStatus() == DownloadStatus.FAILED) {
                Toast.makeText(getActivity(), getString(com.cynonex.ucm.R.string.message_file_download_fail_hint), 0).show();
                fileDownloadBtn.setText(getString(R.string.chat_down_file));
                fileDownloadBtn.setTextColor(ActivityCompat.getColor(getActivity(), com.cynonex.ucm.R.color.white));
                fileDownloadBtn.setBackgroundResource(R.drawable.chat_button_blue_background);
                progressBar.setVisibility(View.GONE);
                fileDownloadingTv.setVisibility(View.GONE);
            } else if (fileParameter.getStatus() == DownloadStatus.CANCELED) {
                fileDownloadingTv.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }
    }

    @Override
    public void onForwardFileMessage(int result, ForwardFileMessage msg) {
        super.onForwardFileMessage(result, msg);
        // The first argument carries the account id; the result is in the message.
        if (msg.getErrorCode() != 0) {
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.chat_forward_sent_success), 0).show();
    }
}
