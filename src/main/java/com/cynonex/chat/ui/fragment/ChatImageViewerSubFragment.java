/*
 * Shows one chat image inside a viewer and picks one of four displays from the status in a
 * parcelable ChatImageViewerData: a preview with a spinner, the full zoomable image, a failure
 * view, or a deleted-message notice. At creation, initView keeps a DELETE status and otherwise
 * sets SUCCESS or IDLE depending on whether a local file exists. updateStatus writes the data back
 * into the fragment arguments and shows only the views for the current status. In IDLE it loads a
 * small preview and starts a download. Download progress arrives through onFileTaskStatusUpdate,
 * which moves the status forward, while onMessageDelete switches to the deleted notice from
 * outside.
 */
package com.cynonex.chat.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.cynonex.chat.bean.ChatImageViewerData;
import com.cynonex.chat.enumclass.ChatImageViewerStatus;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.FileParameterFactory;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.filetask.util.FileMsgUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.io.File;

public class ChatImageViewerSubFragment extends ChatLazyFragment {
    private static final String TAG = ChatImageViewerSubFragment.class.getSimpleName();
    private GestureImageView mOriginalImageView;
    private ImageView mPreviewImageView;
    private View mLoadingView;
    private TextView mDeleteView;
    private View mFailedView;
    /**
     * Mutable state read and written by every method here; updateStatus puts it back into the
     * arguments each time it redraws, so getData sees the latest status.
     */
    private ChatImageViewerData mData;

    public ChatImageViewerSubFragment() {
        this.mLogTag = TAG;
    }

    /**
     * The "data" key is shared with parseIntent, saveDataToArg and getData, so it must stay
     * identical in all four places.
     */
    public static ChatImageViewerSubFragment newInstance(ChatImageViewerData data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        ChatImageViewerSubFragment fragment = new ChatImageViewerSubFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UCMLog.i(TAG, "onCreateView: ");
        mRootView = inflater.inflate(R.layout.item_chat_image_viewer_main, container, false);

        initView();

        return mRootView;
    }

    private void initView() {
        mOriginalImageView = findViewById(R.id.original_image_view);
        mPreviewImageView = findViewById(R.id.preview_image_view);
        mLoadingView = findViewById(R.id.loading_view);
        mDeleteView = findViewById(R.id.delete_view);
        mFailedView = findViewById(R.id.failed_view);

        // Tapping anywhere closes the viewer; the destroyed/finishing check keeps onBackPressed
        // from running on an activity that is already going away.
        View.OnClickListener listener = v -> {
            if (!mContext.isDestroyed() && !mContext.isFinishing()) {
                mContext.onBackPressed();
            }
        };
        mRootView.setOnClickListener(listener);
        mOriginalImageView.setOnClickListener(listener);
        mPreviewImageView.setOnClickListener(listener);
        mLoadingView.setOnClickListener(listener);
        mDeleteView.setOnClickListener(listener);
        mFailedView.setOnClickListener(listener);

        // parseIntent must run before the status is read, because mData is null until then.
        parseIntent();
        // A DELETE status is kept as it is; any other incoming status, including a LOADING or
        // FAILED taken from the arguments, is recomputed from the local file.
        if (mData.getStatus() != ChatImageViewerStatus.DELETE) {
            String filePath = mData.getFilePath();
            // With no path in the data, asks the file task utility where this message's file would
            // have been downloaded and stores that path on mData.
            if (TextUtils.isEmpty(filePath)) {
                filePath = FileMsgUtils.getDownloadedPath(mData.getAccount(), mContext,
                        mData.getUserId(), mData.getSessionId(), mData.getTid(), mData.getFileId());
                mData.setFilePath(filePath);
            }
            if (TextUtils.isEmpty(filePath)) {
                mData.setStatus(ChatImageViewerStatus.IDLE);
            } else {
                // A path alone is not enough: only an existing regular file gives SUCCESS.
                // Otherwise the viewer falls back to IDLE, which makes updateStatus start a
                // download.
                if (new File(filePath).isFile()) {
                    mData.setStatus(ChatImageViewerStatus.SUCCESS);
                } else {
                    mData.setStatus(ChatImageViewerStatus.IDLE);
                }
            }
        }
        updateStatus();
    }

    private void parseIntent() {
        mData = getArguments().getParcelable("data");
        UCMLog.i(TAG, "parseIntent: " + mData);
    }

    private void saveDataToArg() {
        getArguments().putParcelable("data", mData);
        UCMLog.i(TAG, "saveDataToArg: " + mData);
    }

    /**
     * Falls back to the arguments when mData has not been parsed yet, i.e. before initView has
     * run.
     */
    public ChatImageViewerData getData() {
        return mData == null ? getArguments().getParcelable("data") : mData;
    }

    /**
     * Needs initView to have run, since mData and the views are used directly. receiverId replaces
     * the user id so the DELETE case names that user in the notice.
     */
    public void onMessageDelete(long receiverId) {
        UCMLog.i(TAG, "onMessageDelete: userId=" + receiverId + ", msgSeq" + mData.getMsgSeq() + ", fileId=" + mData.getFileId());
        mData.setStatus(ChatImageViewerStatus.DELETE);
        mData.setUserId(receiverId);
        updateStatus();
    }

    /**
     * Saves first, hides all five views, then shows only those of the current status. Each call in
     * IDLE issues another download request.
     */
    private void updateStatus() {
        saveDataToArg();
        mOriginalImageView.setVisibility(View.GONE);
        mPreviewImageView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mDeleteView.setVisibility(View.GONE);
        mFailedView.setVisibility(View.GONE);
        switch (mData.getStatus()) {
            case LOADING:
                mPreviewImageView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                loadImage(mData.getFilePath(), mOriginalImageView);
                mOriginalImageView.setVisibility(View.VISIBLE);
                break;
            case FAILED:
                mFailedView.setVisibility(View.VISIBLE);
                break;
            case DELETE:
                String name = "";
                // The contact cache's IM accounts are looked up by user id; any other account asks
                // the chat manager for a conference user name, and an empty result from either
                // falls back to the stored user name.
                if (mData.getAccount() == 0) {// receiver name is wave contact account
                    UCMContactAccount account = ContactCache.newCache().getImAccounts().get(mData.getUserId());
                    name = ContactHelper.fullName(mContext, account);
                } else {
                    name = ChatManager.newInstance().confUsername(mData.getUserId());
                }
                if (TextUtils.isEmpty(name)) {
                    name = mData.getUserName();
                }
                mDeleteView.setText(mContext.getString(R.string.chat_message_delete_from, name));
                mDeleteView.setVisibility(View.VISIBLE);
                break;
            case IDLE:
            default:
                // Merged chats look up the thumbnail under the merged chat session id, and the
                // merged message sequence is passed in both cases.
                String smallImageUrl = ChatHelper.getSmallImgUrl(mContext, mData.getAccount(),
                        mData.isMergedChat() ? mData.getMergedChatSessionId() : mData.getSessionId(),
                        mData.getFileId(), mData.getMergedChatMsgSeq());
                Glide.with(mContext).load(smallImageUrl).into(mPreviewImageView);

                // Progress for this download comes back through onFileTaskStatusUpdate.
                FileParameter fileParameter = FileParameterFactory.getDownloadInImageList(mContext, mData);
                FileTaskHelper.getInstance().downloadFile(mContext, fileParameter);
                mPreviewImageView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * An empty path leaves the view blank. Gesture settings are applied before Glide sets the
     * image: zoom up to 10x with panning and double tap, rotation off, no overscroll, fitted
     * inside and centred.
     */
    private void loadImage(String filePath, GestureImageView gestureImageView) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        Settings settings = gestureImageView.getController().getSettings();
        settings.setMaxZoom(10).setDoubleTapZoom(-1).setPanEnabled(true)
                .setZoomEnabled(true).setDoubleTapEnabled(true).setRotationEnabled(false)
                .setRestrictRotation(false).setOverscrollDistance(0, 0).setOverzoomFactor(2f)
                .setFillViewport(true).setFitMethod(Settings.Fit.INSIDE)
                .setGravity(Gravity.CENTER);

        Glide.with(mContext).load(filePath).fitCenter().into(gestureImageView);
    }

    /**
     * Drops uploads and tasks for another account, session or file. SUCCESS stores the downloaded
     * path, CANCELED and FAILED become FAILED, and every other download status counts as LOADING.
     * A DELETE state is never left, and an unchanged status skips the redraw, so repeated progress
     * updates while LOADING do not reload the views.
     */
    @Override
    public void onFileTaskStatusUpdate(FileParameter fileTask) {
        super.onFileTaskStatusUpdate(fileTask);
        if (fileTask.isUpload()) return;
        if (fileTask.getAccount() != mData.getAccount()) return;
        if (fileTask.getSessionId() != mData.getSessionId()) return;
        if (fileTask.getFileId() != mData.getFileId()) return;

        DownloadStatus status = fileTask.getStatus();
        ChatImageViewerStatus newStatus;
        switch (status) {
            case SUCCESS:
                mData.setFilePath(fileTask.getFilePath());
                newStatus = ChatImageViewerStatus.SUCCESS;
                break;
            case CANCELED:
            case FAILED:
                newStatus = ChatImageViewerStatus.FAILED;
                break;
            default:
                newStatus = ChatImageViewerStatus.LOADING;
                break;
        }
        if (mData.getStatus() == ChatImageViewerStatus.DELETE) return;
        if (mData.getStatus() == newStatus) return;
        mData.setStatus(newStatus);
        updateStatus();
    }
}
