/*
 * Detail screen for one file from a chat file list: it shows the icon, name, creator, time and
 * size, and lets the user download, cancel, open or forward the file. The FileBean arrives through
 * newInstance's arguments and is read in initData after findView has bound the views. The download
 * button switches on isFileExist, which also fills filePath from the local file record.
 * downloadFile creates the FileParameter that onFileTaskStatusUpdate later matches by session and
 * file id to drive the progress bar, button style and forward button.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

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
import com.cynonex.protacol.signal.SignalJNI;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardExtra;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.FileParameterFactory;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wavesdk.R;

import java.io.File;

public class ChatFileDownloadFragment extends ChatBaseFragment {

    ImageView fileIconIv;
    TextView fileNameTv;
    TextView fileCreatorTv;
    TextView fileTimeTv;
    Button fileDownloadBtn;

    ProgressBar progressBar;
    TextView fileDownloadingTv;
    ImageButton btnMenu;


    /**
     * Local path taken either from the file database or from a finished download. isFileExist sets
     * it as a side effect, even when the file is no longer on disk.
     */
    String filePath;

    FileListEntity.FileBean fileBean;
    /**
     * Current download task. It stays null until downloadFile runs or a matching status update is
     * adopted, and each matching update replaces it so its status reflects the latest event.
     */
    FileParameter fileParameter;

    /**
     * Arguments are the only route for the bean; initData reads it back under the same key.
     */
    public static ChatFileDownloadFragment newInstance(FileListEntity.FileBean bean) {
        Bundle args = new Bundle();
        args.putSerializable("bean", bean);
        ChatFileDownloadFragment fragment = new ChatFileDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_file_download, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        initData();

    }


    private void findView(View view) {
        TextView title = view.findViewById(R.id.tv_actionbar_title);
        view.findViewById(R.id.action_bar_divider_line).setVisibility(View.GONE);
        title.setText("");
        btnMenu = view.findViewById(R.id.btn_menu);
        btnMenu.setImageResource(R.mipmap.share);
        // The share button is visible only after isFileExist returned true, which also set
        // filePath, so the MD5 step has a path whenever this click is reachable.
        btnMenu.setOnClickListener(v -> {

            FileMessageEntity fileMessageEntity = new FileMessageEntity();
            fileMessageEntity.setFileId(fileBean.getFileId());
            fileMessageEntity.setFileName(fileBean.getFileName());
            fileMessageEntity.setFilesize(fileBean.getFileSize());
            fileMessageEntity.setMd5(MD5Util.md5(new File(filePath)));
            fileMessageEntity.setFileType(2);
            ForwardExtra extra = ForwardExtra.newBuilder()
                    .forwardedSource(3)
                    .forwardedSessionId(fileBean.getSessionId())
                    .forwardedFileBean(fileBean)
                    .build();
            ChatForwardActivity.start(getActivity(), extra, 10015);
        });
        view.findViewById(R.id.btn_back).setOnClickListener(v ->
                getActivity().onBackPressed());

        this.fileIconIv = view.findViewById(R.id.file_icon_iv);
        this.fileNameTv = view.findViewById(R.id.file_name_tv);
        this.fileCreatorTv = view.findViewById(R.id.file_creator_tv);
        this.fileTimeTv = view.findViewById(R.id.file_time_tv);
        this.fileDownloadBtn = view.findViewById(R.id.btn_download);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.fileDownloadingTv = view.findViewById(R.id.file_downloading_tv);


        // Three-way button: an existing local file is opened; otherwise a task whose status is 1
        // is cancelled, and anything else, including having no task yet, starts a download.
        this.fileDownloadBtn.setOnClickListener(v -> {
            if (isFileExist()) {
                FileUtil.openFileNew(filePath, getActivity());
            } else {
                // 下载中再次点击则取消下载
                if (fileParameter != null && fileParameter.getMsgTaskStatus() == 1) {
                    cancelDownloadFile();
                } else {
                    downloadFile();
                }
            }
        });
    }


    private void cancelDownloadFile() {
        // Only the button is reset here; the progress bar and its label are hidden when the
        // CANCELED status reaches onFileTaskStatusUpdate.
        FileTaskHelper.getInstance().cancelTask(fileParameter);
        fileDownloadBtn.setText(getString(R.string.chat_down_file));
        fileDownloadBtn.setBackgroundResource(R.drawable.chat_button_blue_background);
        fileDownloadBtn.setTextColor(ActivityCompat.getColor(getActivity(), R.color.white));
    }


    private void downloadFile() {
        // The bean's secret is decoded with its uuid, and both the raw and decoded forms are
        // handed to the factory together with the E2ee flag.
        String secret = SignalJNI.instance().decodeMsg(fileBean.getSecret(), fileBean.getUuid());
        this.fileParameter = FileParameterFactory.getDownloadInFileList(
                getActivity(),
                0,
                fileBean.getFileName(),
                fileBean.getSessionId(),
                fileBean.getFileId(),
                fileBean.getE2ee(),
                fileBean.getSecret(),
                secret
        );
        // The parameter is stored before the task starts, so later status updates are compared
        // against it by session and file id.
        FileTaskHelper.getInstance().downloadFile(getActivity(), fileParameter);
        // The same bar is reused after a cancelled or failed attempt, so progress starts again
        // from 0.
        progressBar.setProgress(0);
        showDownload();
    }

    private void showDownload() {
        progressBar.setVisibility(View.VISIBLE);
        fileDownloadingTv.setVisibility(View.VISIBLE);
        fileDownloadBtn.setText(getString(R.string.cancel));
        fileDownloadBtn.setBackgroundResource(R.drawable.chat_button_cancel_download_background);
        fileDownloadBtn.setTextColor(ActivityCompat.getColor(getActivity(), R.color.color_7C828A));
    }


    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fileBean = (FileListEntity.FileBean) bundle.getSerializable("bean");
        }
        // Without a bean there is nothing to show, so the fragment backs out before reading any
        // bean field.
        if (fileBean == null) {
            getActivity().onBackPressed();
            return;
        }
        UCMContactAccount account = ContactCache.newCache().getImAccounts().get(fileBean.getUserId());
        String creatorName = ContactHelper.fullName(getActivity(), account);
        fileIconIv.setImageResource(FileUtil.getFileIcon(fileBean.getFileName()));
        fileNameTv.setText(fileBean.getFileName());
        // Prefers the contact cache's full name for the creator and falls back to the user name
        // carried by the bean when that name is empty.
        fileCreatorTv.setText(TextUtils.isEmpty(creatorName) ? fileBean.getUserName() : creatorName);

        StringBuilder builder = new StringBuilder();
        // Joins the creation date and the formatted size with two spaces on one line.
        builder.append(TimeUtils.formatDateAndTime(getActivity(), fileBean.getCreateTime()))
                .append("  ")
                .append(FileUtil.formatFileSize(fileBean.getFileSize()));
        fileTimeTv.setText(builder);
        fileDownloadBtn.setText(getString(isFileExist() ? R.string.chat_open_file : R.string.chat_down_file));

        forwardButtonVisible();
    }

    private void forwardButtonVisible() {
        // Forwarding needs a local file and is hidden for E2ee sessions; this check runs again
        // after a successful download.
        btnMenu.setVisibility((isFileExist() && !isE2ee()) ? View.VISIBLE : View.GONE);
    }

    private boolean isE2ee() {
        return ChatHelper.isE2eeChat(fileBean.getSessionId());
    }

    private boolean isFileExist() {
        // Existence needs both a database record with a non-empty path and the file on disk; a
        // record whose file was deleted gives false.
        IMFile file = IMDBCommon.getFileByFileId(getActivity(), fileBean.getFileId());
        if (file != null && !TextUtils.isEmpty(file.getFilePath())) {
            File temp = new File(file.getFilePath());
            filePath = file.getFilePath();
            return temp.exists();
        }
        return false;
    }

    @Override
    public void onFileTaskStatusUpdate(FileParameter fileParameter) {
        super.onFileTaskStatusUpdate(fileParameter);
        // The first update carrying this bean's ids is adopted without touching the views, which
        // lets the cancel branch of the button act on a task this fragment did not start. The
        // views change from the next matching update.
        if (this.fileParameter == null) {
            if (fileBean != null && fileBean.getFileId() == fileParameter.getFileId()
                    && fileBean.getSessionId() == fileParameter.getSessionId()) {
                this.fileParameter = fileParameter;
            }
        } else if (fileParameter.getSessionId() == this.fileParameter.getSessionId()
                && fileParameter.getFileId() == this.fileParameter.getFileId()) {
            this.fileParameter = fileParameter;
            // On success the button switches to open, the progress views are hidden, and the
            // finished path becomes the one used for opening and sharing.
            if (fileParameter.getStatus() == DownloadStatus.SUCCESS) {
                fileDownloadBtn.setText(getString(R.string.chat_open_file));
                fileDownloadBtn.setTextColor(ActivityCompat.getColor(getActivity(), R.color.white));
                fileDownloadBtn.setBackgroundResource(R.drawable.chat_button_blue_background);
                progressBar.setVisibility(View.GONE);
                fileDownloadingTv.setVisibility(View.GONE);
                filePath = fileParameter.getFilePath();
                forwardButtonVisible();
                Toast.makeText(getActivity(), getString(R.string.message_file_download_success_hint) + fileParameter.getFilePath(), Toast.LENGTH_SHORT).show();
            } else if (DownloadStatus.ON_GOING == fileParameter.getStatus()) {
                // An adopted task has never shown the progress views, so they are switched on at
                // its first ON_GOING update.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    showDownload();
                }
                progressBar.setProgress(fileParameter.getProgress());
            } else if (DownloadStatus.FAILED == fileParameter.getStatus()) {
                Toast.makeText(getActivity(), getString(R.string.message_file_download_fail_hint), Toast.LENGTH_SHORT).show();
                fileDownloadBtn.setText(getString(R.string.chat_down_file));
                fileDownloadBtn.setTextColor(ActivityCompat.getColor(getActivity(), R.color.white));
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
    public void onForwardFileMessage(int operation, ForwardFileMessage message) {
        super.onForwardFileMessage(operation, message);

    }


}
