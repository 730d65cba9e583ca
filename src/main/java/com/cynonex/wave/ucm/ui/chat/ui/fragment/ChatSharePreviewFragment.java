/*
 * Shows a preview of content shared into the app and lets the user choose where to send it. The
 * ShareData comes from the fragment arguments, and setupView sorts each file entry by its failure
 * code into an oversize, read-failed or unsupported-type bucket; entries with no failure code that
 * fit the byte limit are previewable. The screen then shows a single image, a single file card, a
 * three-column grid, or the shared text, and posts a back press when there is neither a valid file
 * nor text. Failures are reported by a toast when a bucket holds exactly one entry, or by a chain
 * of dialogs when it holds several, each opened after the previous one is dismissed. The share
 * buttons pass the info list to the hosting ChatForwardActivity.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cynonex.im.sdk.common.IMSPUtil;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.bean.ChatSharePreviewData;
import com.cynonex.wave.ucm.ui.chat.bean.UriData;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatSharePreviewAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChooseFilePreviewDialog;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.MediaFileUtil;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareData;
import com.cynonex.wave.ucm.ui.chat.util.shareintent.ShareFileInfo;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatSharePreviewFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "ChatSharePreviewFragment";

    /**
     * Read once in parseArgs; setupView treats a null value as an error and posts a back press
     * instead of building the preview.
     */
    private ShareData mShareData;
    private View mBackButton;
    private TextView mShareTextView;
    private View mShareTextGroup;

    private ImageView mFileIconImageView;
    private TextView mFileTitleTextView;
    private TextView mFileSizeTextView;

    private View mShareToFriendsButton;
    private View mShareToMyselfButton;
    private View mShareToSessionButton;

    private ImageView mPicImageView;
    private View mSingleFileGroup;
    private View mSingleFileSpace;
    private RecyclerView mRecyclerView;
    /**
     * Created in setupView and used only to defer the back press; its pending callbacks are
     * removed in onDestroyView.
     */
    private Handler mHandler;
    /**
     * Kept as a field only for the shared-text case, so that onDestroyView can drop its spans and
     * content.
     */
    private SpannableStringBuilder mSpannable;

    /**
     * The "shareData" key must match the one read in parseArgs.
     */
    public static ChatSharePreviewFragment newInstance(ShareData data) {
        ChatSharePreviewFragment fragment = new ChatSharePreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("shareData", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_share_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both calls must come before setupView, which reads mShareData and every view field they
        // assign.
        parseArgs();
        findView(view);

        setupView();


    }

    private void parseArgs() {
        Bundle args = getArguments();
        mShareData = args.getParcelable("shareData");
    }

    /**
     * 查找view
     */
    private void findView(View root) {
        mPicImageView = root.findViewById(R.id.pic_image_view);
        mBackButton = root.findViewById(R.id.ib_back);
        mFileIconImageView = root.findViewById(R.id.file_icon_image_view);
        mFileTitleTextView = root.findViewById(R.id.file_title_text_view);
        mFileSizeTextView = root.findViewById(R.id.file_size_text_view);
        mSingleFileGroup = root.findViewById(R.id.single_file_group);
        mRecyclerView = root.findViewById(R.id.recycler_view);
        mShareToFriendsButton = root.findViewById(R.id.share_to_friends_button);
        mShareToMyselfButton = root.findViewById(R.id.share_to_myself_button);
        mShareToSessionButton = root.findViewById(R.id.share_to_session_button);
        mShareTextView = root.findViewById(R.id.share_text_view);
        mShareTextGroup = root.findViewById(R.id.share_text_group);
        mSingleFileSpace = root.findViewById(R.id.single_file_space);
    }

    private void setupView() {
        mShareToFriendsButton.setOnClickListener(this);
        mShareToMyselfButton.setOnClickListener(this);
        mShareToSessionButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);

        // Built before the early returns below, because both of those exit paths post to it.
        mHandler = new Handler();

        if (mShareData == null) {
            UCMLog.i(TAG, "setupView: null");
            Utils.showToast(mActivity, R.string.share_path_error);
            // Posted rather than called directly, so the back navigation runs after onViewCreated
            // has returned; any exception it throws is caught and printed.
            mHandler.post(() -> {
                try {
                    mActivity.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            return;
        }
        FileMultiListData fileMultiListData = new FileMultiListData();
        List<ShareFileInfo> successList = new ArrayList<>();
        // Codes 1, 2 and 3, and 4 fill the three buckets. Any other code makes the entry a
        // candidate. Example: an entry with no failure code, length 2000 and getMaxFileBytes of
        // 1000 is set to code 1 and counted as oversize. The setFailedType call changes the shared
        // ShareFileInfo object itself.
        for (ShareFileInfo info : mShareData.getInfoList()) {
            switch (info.getFailedType()) {
                case 1:
                    fileMultiListData.mReachMaxList.add(info);
                    break;
                case 2:
                case 3:
                    fileMultiListData.mCopyFailedList.add(info);
                    break;
                case 4:
                    fileMultiListData.mFileTypeIllegalList.add(info);
                    break;
                default:
                    // The limit is inclusive: a length exactly equal to getMaxFileBytes is
                    // accepted.
                    if (info.getLength() <= mShareData.getMaxFileBytes()) {
                        successList.add(info);
                    } else {
                        info.setFailedType(1);
                        fileMultiListData.mReachMaxList.add(info);
                    }
            }
        }

        // The screen is closed only when both are missing; shared text alone, with every file
        // rejected, still shows the text preview.
        if (successList.isEmpty() && TextUtils.isEmpty(mShareData.getShareText())) {
            UCMLog.i(TAG, "setupView: empty");
            Utils.showToast(mActivity, R.string.share_path_error);
            mHandler.post(() -> {
                try {
                    mActivity.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            return;
        }

        // Files take precedence: when at least one file is valid, the text group is hidden even if
        // share text is also present.
        if (!successList.isEmpty()) {
            mShareTextGroup.setVisibility(View.GONE);
            if (successList.size() == 1) {
                mRecyclerView.setVisibility(View.GONE);
                mSingleFileSpace.setVisibility(View.VISIBLE);
                ShareFileInfo shareFileInfo = successList.get(0);
                // An image is previewed full size through Glide; any other file gets an icon, its
                // name and its formatted size.
                if (MediaFileUtil.isImageFileType(shareFileInfo.getFilePath())) {
                    mPicImageView.setVisibility(View.VISIBLE);
                    mSingleFileGroup.setVisibility(View.GONE);
                    Glide.with(this).load(shareFileInfo.getFilePath()).into(mPicImageView);
                } else {
                    mPicImageView.setVisibility(View.GONE);
                    mSingleFileGroup.setVisibility(View.VISIBLE);
                    // The displayed size is read from the file on disk through File.length, not
                    // from the entry's getLength value; File.length reports 0 for a missing file.
                    File file = new File(shareFileInfo.getFilePath());
                    String fileName = shareFileInfo.getFileName();
                    mFileIconImageView.setImageResource(FileUtil.getFileIcon(fileName));
                    mFileTitleTextView.setText(fileName);
                    mFileSizeTextView.setText(FileUtil.formatFileSize(file.length()));
                }
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mSingleFileGroup.setVisibility(View.GONE);
                mPicImageView.setVisibility(View.GONE);
                mSingleFileSpace.setVisibility(View.GONE);
                List<ChatSharePreviewData> previewDataList = new ArrayList<>();
                for (ShareFileInfo shareFileInfo : successList) {
                    String filePath = shareFileInfo.getFilePath();
                    // Item type 1 carries only path and name for an image cell. Type 2 also
                    // carries the icon and the formatted size for a file cell.
                    if (MediaFileUtil.isImageFileType(filePath)) {
                        previewDataList.add(ChatSharePreviewData.newBuilder()
                                .itemType(1)
                                .filePath(filePath)
                                .fileName(shareFileInfo.getFileName())
                                .build());
                    } else {
                        File file = new File(filePath);
                        previewDataList.add(ChatSharePreviewData.newBuilder()
                                .itemType(2)
                                .filePath(filePath)
                                .fileName(shareFileInfo.getFileName())
                                .iconRes(FileUtil.getFileIcon(shareFileInfo.getFileName()))
                                .fileSize(FileUtil.formatFileSize(file.length()))
                                .build());
                    }
                }
                ChatSharePreviewAdapter previewAdapter = new ChatSharePreviewAdapter(mActivity);
                previewAdapter.setDataList(previewDataList);
                // The grid has three columns, so seven valid files fill three rows.
                mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
                mRecyclerView.setAdapter(previewAdapter);
            }
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mSingleFileGroup.setVisibility(View.GONE);
            mPicImageView.setVisibility(View.GONE);
            mSingleFileSpace.setVisibility(View.GONE);
            mShareTextGroup.setVisibility(View.VISIBLE);
            // matchMessage builds the spannable. The color span then covers its full length, from
            // 0 to length.
            mSpannable = ChatForwardEditFragment.matchMessage(mActivity, mShareData.getShareText());
            mSpannable.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mActivity, R.color.color_222222)), 0, mSpannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mShareTextView.setText(mSpannable);
        }

        UCMLog.i(TAG, "setupView: successSize: " + successList.size() + ", reachMaxSize: " + fileMultiListData.mReachMaxList.size() + ", copyFailedSize: "
                + fileMultiListData.mCopyFailedList.size() + ", fileTypeIllegalSize: " + fileMultiListData.mFileTypeIllegalList.size());
        // A toast is shown only when the bucket holds exactly one entry; two or more are listed by
        // the dialog chain started at the end of this method, and zero produces nothing.
        if (fileMultiListData.mReachMaxList.size() == 1) {
            ShareFileInfo shareFileInfo = fileMultiListData.mReachMaxList.get(0);
            // The limit shown to the user comes from IMSPUtil.getMaxFileSize and is used as text.
            // An empty value falls back to "50".
            String maxFileSize = IMSPUtil.getMaxFileSize(mContext);
            if (TextUtils.isEmpty(maxFileSize)) {
                maxFileSize = "50";
            }
            String msg = mContext.getString(R.string.chat_selected_file_size_too_much, shareFileInfo.getFileName(), maxFileSize);
            Utils.showToast(mContext, msg);
        }

        if (fileMultiListData.mCopyFailedList.size() == 1) {
            ShareFileInfo shareFileInfo = fileMultiListData.mCopyFailedList.get(0);
            String msg = mContext.getString(R.string.chat_selected_file_read_failed, shareFileInfo.getFileName());
            Utils.showToast(mContext, msg);
        }

        if (fileMultiListData.mFileTypeIllegalList.size() == 1) {
            ShareFileInfo shareFileInfo = fileMultiListData.mFileTypeIllegalList.get(0);
            String msg = mContext.getString(R.string.share_file_not_support_s_file_typed, shareFileInfo.getFileName());
            Utils.showToast(mContext, msg);
        }
        // Always called, even when every bucket is empty; each step of the chain then simply
        // passes on.
        showReachMaxDialog(fileMultiListData);
    }

    /**
     * First step of a fixed order: oversize, then read-failed, then unsupported type. A step with
     * zero or one entry skips straight to the next one, otherwise it shows a dialog and continues
     * on dismiss. Example: three oversize, no read-failed and two unsupported entries show the
     * oversize dialog; on dismiss the read-failed step passes and the unsupported-type dialog
     * opens.
     */
    private void showReachMaxDialog(@NonNull FileMultiListData fileMultiListData) {
        if (fileMultiListData.mReachMaxList.size() <= 1) {
            showCopyFailedDialog(fileMultiListData);
        } else {
            // Each UriData is filled only with the file name, which is all the dialog receives
            // from here.
            ArrayList<UriData> uriDataList = new ArrayList<>();
            for (ShareFileInfo shareFileInfo : fileMultiListData.mReachMaxList) {
                UriData uriData = new UriData();
                uriData.fileName = shareFileInfo.getFileName();
                uriDataList.add(uriData);
            }
            ChooseFilePreviewDialog dialog = ChooseFilePreviewDialog.create(uriDataList, 3);
            dialog.setOnDismissListener(dialogInterface -> {
                // The next dialog is not shown if the host has been destroyed by the time this one
                // is dismissed.
                if (ActivityUtils.isDestroyed(mContext)) {
                    return;
                }
                showCopyFailedDialog(fileMultiListData);
            });
            dialog.show(mContext.getFragmentManager(), "ChooseFilePreviewDialog");
        }
    }

    private void showCopyFailedDialog(@NonNull FileMultiListData fileMultiListData) {
        // Second step; it is reached either directly or from the dismissal of the oversize dialog.
        if (fileMultiListData.mCopyFailedList.size() <= 1) {
            showFileTypeIllegalDialog(fileMultiListData);
        } else {
            ArrayList<UriData> uriDataList = new ArrayList<>();
            for (ShareFileInfo shareFileInfo : fileMultiListData.mCopyFailedList) {
                UriData uriData = new UriData();
                uriData.fileName = shareFileInfo.getFileName();
                uriDataList.add(uriData);
            }
            ChooseFilePreviewDialog dialog = ChooseFilePreviewDialog.create(uriDataList, 2);
            // Same guard as in showReachMaxDialog: without it the chain would try to show a dialog
            // on a destroyed host.
            dialog.setOnDismissListener(dialogInterface -> {
                if (ActivityUtils.isDestroyed(mContext)) {
                    return;
                }
                showFileTypeIllegalDialog(fileMultiListData);
            });
            dialog.show(mContext.getFragmentManager(), "ChooseFilePreviewDialog");
        }
    }

    /**
     * Last step of the chain, so its dialog has no dismiss listener.
     */
    private void showFileTypeIllegalDialog(@NonNull FileMultiListData fileMultiListData) {
        if (fileMultiListData.mFileTypeIllegalList.size() <= 1) {
            return;
        }

        ArrayList<UriData> uriDataList = new ArrayList<>();
        for (ShareFileInfo shareFileInfo : fileMultiListData.mFileTypeIllegalList) {
            UriData uriData = new UriData();
            uriData.fileName = shareFileInfo.getFileName();
            uriDataList.add(uriData);
        }

        ChooseFilePreviewDialog dialog = ChooseFilePreviewDialog.create(uriDataList, 4);
        dialog.show(mContext.getFragmentManager(), "ChooseFilePreviewDialog");
    }

    /**
     * Each share button acts only when the host is a ChatForwardActivity; on any other host the
     * click does nothing. All three hand over the complete getInfoList, including entries that
     * setupView placed in a failure bucket.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            mActivity.onBackPressed();
        } else if (id == R.id.share_to_friends_button) {
            if (mActivity instanceof ChatForwardActivity) {
                ChatForwardActivity forwardActivity = (ChatForwardActivity) mActivity;
                forwardActivity.updateShareList(mShareData.getInfoList());
                // The friends button and the session button both open the forward fragment with
                // false, passing 2 here and 1 for the session button.
                forwardActivity.showForwardFragment(false, 2);
            }
        } else if (id == R.id.share_to_myself_button) {
            if (mActivity instanceof ChatForwardActivity) {
                ChatForwardActivity forwardActivity = (ChatForwardActivity) mActivity;
                forwardActivity.updateShareList(mShareData.getInfoList());
                forwardActivity.shareToMyself();
            }
        } else if (id == R.id.share_to_session_button) {
            if (mActivity instanceof ChatForwardActivity) {
                ChatForwardActivity forwardActivity = (ChatForwardActivity) mActivity;
                forwardActivity.updateShareList(mShareData.getInfoList());
                forwardActivity.showForwardFragment(false, 1);
            }
        }
    }

    /**
     * Removing pending callbacks keeps a posted back press from firing after the view is gone.
     * Clearing the spannable drops the spans set in setupView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mSpannable != null) {
            mSpannable.clearSpans();
            mSpannable.clear();
            mSpannable = null;
        }
    }

    /**
     * Built fresh in each setupView call and captured by the dismiss listeners, so every step of
     * the dialog chain reads the same three lists.
     */
    private static class FileMultiListData {
        private final List<ShareFileInfo> mReachMaxList;
        private final List<ShareFileInfo> mCopyFailedList;
        private final List<ShareFileInfo> mFileTypeIllegalList;

        public FileMultiListData() {
            mReachMaxList = new ArrayList<>();
            mCopyFailedList = new ArrayList<>();
            mFileTypeIllegalList = new ArrayList<>();
        }
    }
}
