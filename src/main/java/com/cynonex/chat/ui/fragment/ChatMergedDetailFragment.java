/*
 * Shows the messages contained in one merged (forwarded) message and handles image viewing and
 * file transfers for them. findView reads the merged item from the arguments, setupRecyclerView
 * binds ChatAdapter to the shared chatMessages list and asks IMSDK.getFwdMsg for the first page,
 * and each page handed to onMergedMessagesHistory is filtered and appended, with lastMsgSeq as the
 * paging cursor for load-more requests. Image taps and file actions come back from the adapter
 * through the two listener interfaces. Either the file is opened or viewed locally, or a download
 * is started; file task status updates then change the matching items in chatMessages and refresh
 * the adapter.
 */
package com.cynonex.chat.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.bean.ChatImageViewerData;
import com.cynonex.chat.listener.OnChatFileOperateListener;
import com.cynonex.chat.listener.OnImageClickListener;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.activity.ChatActivity;
import com.cynonex.chat.ui.activity.ChatImageViewerActivity;
import com.cynonex.chat.ui.adapter.ChatAdapter;
import com.cynonex.chat.util.FileParameterFactory;
import com.cynonex.chat.util.FileUtil;
import com.cynonex.chat.util.L;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.ReplyBodyEntity;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.fileload.MediaFileUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMergedDetailFragment extends ChatBaseFragment implements OnImageClickListener,
    OnChatFileOperateListener {

  public static final String TAG = "ChatMergedDetailFragment";
  SmartRefreshLayout mSmartRefreshLayout;
  RecyclerView recyclerView;
  ProgressBar mProgressBar;
  /**
   * sessionId and fwdMsgSeq identify the merged message; both are set in findView and passed to
   * the adapter, the page request and the download parameters.
   */
  long sessionId;
  long fwdMsgSeq;
  /**
   * The adapter holds this same list instance, so every change here must be followed by a notify
   * call to be shown.
   */
  List<HistoryMsg.MessageItem> chatMessages = new ArrayList<>();
  private ChatAdapter chatAdapter;
  /**
   * Paging cursor: 0 for the first request, then the msgSeq of the last item of the most recent
   * non-empty page.
   */
  long lastMsgSeq = 0;
  /**
   * Set on the first load-more gesture and never reset, so every later page also finishes the
   * load-more footer.
   */
  boolean loadMore = false;
  /**
   * Account used for SDK calls and to ignore file updates that belong to other accounts.
   */
  int sChatAccount = 0;
  int sLineIndex = 0;

  /**
   * Use this factory method to create a new instance of this fragment using the provided
   * parameters.
   *
   * @return A new instance of fragment ChatMergedDetailFragment.
   */
  public static ChatMergedDetailFragment newInstance(int account, int lineIndex,
      HistoryMsg.MessageItem messageItem) {
    // The bundle keys written here must match those read back in findView.
    ChatMergedDetailFragment fragment = new ChatMergedDetailFragment();
    Bundle args = new Bundle();
    args.putSerializable("item", messageItem);
    args.putInt("account", account);
    args.putInt("lineIndex", lineIndex);
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_chat_merged_detail, container, false);
  }


  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // findView must run first: it sets sessionId and fwdMsgSeq, which setupRecyclerView hands to
    // the adapter and which loadData sends in the first request.
    findView(view);
    setupRecyclerView();
    setupSmartRefreshLayout();
  }

  private void findView(@NonNull View view) {
    mSmartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
    recyclerView = view.findViewById(R.id.recyclerView);
    mProgressBar = view.findViewById(R.id.progressBar);
    TextView tvTitle = view.findViewById(R.id.tv_title);
    View ibBack = view.findViewById(R.id.ib_back);
    ibBack.setOnClickListener(v -> getFragmentManager().popBackStackImmediate());
    Bundle args = getArguments();
    // Without arguments the ids stay 0 and the title keeps its layout text.
    if (args != null) {
      HistoryMsg.MessageItem messageItem = (HistoryMsg.MessageItem) args.getSerializable("item");
      sChatAccount = args.getInt("account", 0);
      sLineIndex = args.getInt("lineIndex", 0);
      sessionId = messageItem.getSessionId();
      fwdMsgSeq = messageItem.getMsgSeq();
      String title = getTitle(messageItem.getMsgBody());
      tvTitle.setText(title);
    }
  }

  /**
   * Reads "title" from the JSON body. A missing or empty title, or invalid JSON, gives the generic
   * history title; for example {"title":"Team"} gives chat_merge_message_title formatted with
   * "Team".
   */
  private String getTitle(String msgBody) {
    String title;
    try {
      JSONObject jsonObject = new JSONObject(msgBody);
      title = jsonObject.optString("title", "");
      if (TextUtils.isEmpty(title)) {
        return getString(R.string.chat_history_title);
      }
      return String.format(getString(R.string.chat_merge_message_title), title);
    } catch (JSONException e) {
      e.printStackTrace();
      return getString(R.string.chat_history_title);
    }
  }

  private void setupRecyclerView() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    // chatMessages is passed by reference, so appends made in onMergedMessagesHistory appear after
    // the notify call there.
    chatAdapter = new ChatAdapter(getActivity(), chatMessages);
    chatAdapter.setChatType(2);
    chatAdapter.setAccountUser(true);
    chatAdapter.setOriginFwdMsg(fwdMsgSeq);
    chatAdapter.setOriginSessionId(sessionId);
    chatAdapter.setMergeMessageHistory(true);
    chatAdapter.setOnImageClickListener(this);
    chatAdapter.setOnChatFileOperateListener(this);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(chatAdapter);
    // Called here so the first page is requested as soon as the adapter exists.
    loadData();
  }

  /**
   * Page size; a page shorter than this ends paging.
   */
  int COUNT = 20;

  private void loadData() {
    // The spinner is shown only for the initial load; load-more uses the refresh layout's own
    // footer.
    if (chatMessages.size() == 0) {
      mProgressBar.setVisibility(View.VISIBLE);
    }
    // Nothing is returned here; the page is consumed in onMergedMessagesHistory. A cursor of 0 is
    // sent on the first call.
    IMSDK.instance(getActivity())
        .getFwdMsg(sChatAccount, sessionId, fwdMsgSeq, lastMsgSeq, COUNT, false);
  }

  private void setupSmartRefreshLayout() {
    mSmartRefreshLayout.setEnableLoadMore(true);
    mSmartRefreshLayout.setEnableRefresh(false);//关闭下拉刷新
    // Only pulling up at the bottom loads the next page.
    mSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
      loadMore = true;
      loadData();
    });
  }


  @Override
  public void onMergedMessagesHistory(int account, List<HistoryMsg.MessageItem> messageItemList) {
    super.onMergedMessagesHistory(account, messageItemList);
    // Size and last seq are taken before filterSystemMessage removes items in place. The COUNT
    // check therefore uses the raw size: a full page of 20 with 3 system messages removed still
    // allows more, and the cursor still advances past a trailing system message.
    int pageSize = messageItemList.size();
    long pageLastSeq = pageSize > 0 ? messageItemList.get(pageSize - 1).getMsgSeq() : lastMsgSeq;
    filterSystemMessage(messageItemList);
    chatMessages.addAll(messageItemList);
    // The whole list is refreshed after the append instead of only the new range.
    chatAdapter.notifyItemRangeChanged(0, chatAdapter.getItemCount());
    if (pageSize > 0) {
      lastMsgSeq = pageLastSeq;
    }
    // For example, requesting 20 and getting 12 disables load-more and shows the no-more-data
    // footer.
    if (pageSize < COUNT) {
      mSmartRefreshLayout.setEnableLoadMore(false);
      mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
    }
    if (loadMore) {
      mSmartRefreshLayout.finishLoadMore(true);
    }
    // The spinner is hidden after every page, empty ones included.
    mProgressBar.setVisibility(View.GONE);

  }
  //region file
  @Override
  public void onFileTaskStatusUpdate(FileParameter fileParameter) {
    super.onFileTaskStatusUpdate(fileParameter);
    updateFileMessage(fileParameter);
  }

  @Override
  public void onImageClick(HistoryMsg.MessageItem item, FileMessageEntity fileMessageEntity,
      ReplyBodyEntity replyBodyEntity) {
    // If a local file exists it is shown at once. Otherwise a download starts, and the viewer
    // opens from updateFileMessage once the download succeeds and the file is an image.
    String picturePath = item.getFilePath();
    if (!TextUtils.isEmpty(picturePath)) {//Judge picturePath not null
      //The file picturePath exists
      if (new File(picturePath).isFile()) {
        ChatImageViewerData chatImageViewerData = ChatImageViewerData.create(sChatAccount, item,
            fileMessageEntity, replyBodyEntity, picturePath);
        showImg(chatImageViewerData);
        return;
      }
    }
    //download file
    downloadFile(item, fileMessageEntity, replyBodyEntity);
  }

  /**
   * show image
   */
  private void showImg(ChatImageViewerData imageViewData) {
    IMLog.i(TAG, "showImg: data: " + imageViewData);
    //view chat image
    if (ActivityUtils.isAlive(getActivity(), ChatImageViewerActivity.class)) {
      return;
    }
    // Tags the viewer data with this merged message's seq and session before launch.
    imageViewData.setMergedChat(true);
    imageViewData.setMergedChatMsgSeq(fwdMsgSeq);
    imageViewData.setMergedChatSessionId(sessionId);
    if (mActivity instanceof ChatActivity) {
      ((ChatActivity) mActivity).mDoNotShowOverlayWindowOnce = true;
    }
    ChatImageViewerActivity.start(getActivity(), sChatAccount, imageViewData);
  }

  /**
   * Synchronized on the fragment, so concurrent download requests are built and submitted one at a
   * time. The parameter includes the merged sessionId and fwdMsgSeq.
   */
  private synchronized void downloadFile(HistoryMsg.MessageItem item,
      FileMessageEntity fileMessageEntity, ReplyBodyEntity replyBodyEntity) {
    FileParameter fileTransParam = FileParameterFactory.getDownloadInMerged(getActivity(),
        sChatAccount, item, fileMessageEntity, replyBodyEntity, sessionId, fwdMsgSeq);
    FileTaskHelper.getInstance().downloadFile(getActivity(), fileTransParam);
  }

  /**
   * Task states: 0 finished, 1 running, 2 failed, 3 canceled.
   */
  private void updateFileMessage(FileParameter fileParameter) {
    // Updates for another account or another merged session are ignored.
    if (fileParameter.getAccount() != sChatAccount) {
      return;
    }
    if (fileParameter.getMergedChatSessionId() != sessionId) {
      return;
    }
    DownloadStatus downloadStatus = fileParameter.getStatus();
    // Progress updates are not logged, only state changes.
    if (downloadStatus != DownloadStatus.ON_GOING) {
      IMLog.i(TAG, "updateFileMessage: " + fileParameter);
    }
    switch (fileParameter.getStatus()) {
      case SUCCESS:
        //upload success
        boolean isUpdate = false;
        // Upload success marks the first associated item finished and no longer uploading.
        if (fileParameter.isUpload()) {
          for (int i = 0; i < chatMessages.size(); i++) {
            HistoryMsg.MessageItem message = chatMessages.get(i);
            if (fileParameter.associateWith(message)) {
              message.setTaskState(0);
              message.setUpload(false);
              isUpdate = true;
              IMLog.i(TAG, "updateFileMessage: success upload message: " + message);
              break;
            }

          }

        } else {//Download completed

          // Download success opens image files in the viewer and shows a toast with the saved path
          // for any other file. It then scans every item, not just the first match.
          if (MediaFileUtil.isImageFileType(fileParameter.getFilePath())) {

            ChatImageViewerData picViewData = ChatImageViewerData.create(fileParameter);

            showImg(picViewData);
          } else {//Open other with
            IMLog.i(TAG, "updateFileMessage: success download toast");
            Toast.makeText(getActivity(),
                getResources().getString(com.cynonex.ucm.R.string.message_file_download_success_hint)
                    + fileParameter.getFilePath(), 0).show();
          }
          boolean isFindFwdMsg = false;
          for (int i = 0; i < chatMessages.size(); i++) {
            HistoryMsg.MessageItem message = chatMessages.get(i);
            L.d(TAG, "");

            // Items from a different session are skipped.
            if (fileParameter.getSessionId() != message.getSessionId()) {
              continue;
            }
            //only update the download one
            if (fileParameter.associateWith(message)) {
              isFindFwdMsg = true;
              L.i(TAG, "updateFileMessage: success download message0: " + message);
              message.setTaskState(0);
              message.setFilePath(fileParameter.getFilePath());
              continue;
            }
            // Matches items by relMsgSeq or msgSeq; both must be above 0, so a zero seq never
            // matches. For example, a file with msgSeq 57 also fills an item whose relMsgSeq is
            // 57.
            boolean replaySeqEquals = message.getRelMsgSeq() > 0
                && fileParameter.getMsgSeq() == message.getRelMsgSeq();
            boolean seqEquals =
                message.getMsgSeq() > 0 && fileParameter.getMsgSeq() == message.getMsgSeq();
            if (!(replaySeqEquals || seqEquals)) {
              continue;
            }
            L.i(TAG, "updateFileMessage: success download, replaySeqEquals=%b,"
                    + "seqEquals=%b  message1: %s", replaySeqEquals, seqEquals,
                message);
            // Items still running (state 1) are left untouched by this indirect match.
            if (message.getTaskState() == 1) {
              continue;
            }
            isFindFwdMsg = true;
            message.setTaskState(0);
            message.setFilePath(fileParameter.getFilePath());
          }
          isUpdate = isFindFwdMsg;

        }
        // The adapter is refreshed only when some item actually changed.
        if (isUpdate) {
          IMLog.i(TAG, "updateFileMessage: updateAdapter");
          chatAdapter.notifyItemRangeChanged(0, chatAdapter.getItemCount());
        }
        break;

      case FAILED:
        // Only the first associated item is marked failed and redrawn.
        for (int i = 0; i < chatMessages.size(); i++) {
          HistoryMsg.MessageItem message = chatMessages.get(i);
          if (fileParameter.associateWith(message)) {
            message.setTaskState(2);
            chatAdapter.notifyItemChanged(chatMessages.indexOf(message));
            IMLog.i(TAG, "updateFileMessage: failed download message: " + message);
            break;
          }
        }
        break;

      case CANCELED:
        for (int i = 0; i < chatMessages.size(); i++) {
          HistoryMsg.MessageItem message = chatMessages.get(i);
          if (fileParameter.associateWith(message)) {
            // A cancelled upload removes its item from the list and the adapter; a cancelled
            // download keeps the item in state 3.
            if (fileParameter.isUpload()) {
              int index = chatMessages.indexOf(message);
              chatMessages.remove(index);
              chatAdapter.notifyItemRemoved(index);
              IMLog.i(TAG, "updateFileMessage: cancel upload message: " + message);
            } else {
              message.setTaskState(3);
              chatAdapter.notifyItemChanged(chatMessages.indexOf(message));
              IMLog.i(TAG, "updateFileMessage: cancel download message: " + message);
            }
            break;
          }
        }
        break;

      case ON_GOING:
        for (int i = 0; i < chatMessages.size(); i++) {
          HistoryMsg.MessageItem message = chatMessages.get(i);
          if (fileParameter.associateWith(message)) {
            message.setTaskState(1);
            message.setFileProgress(fileParameter.getProgress());
            // Payload 1 asks the adapter for a partial rebind carrying the new progress, at index
            // i.
            chatAdapter.notifyItemChanged(i, 1);
            break;
          }
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onChatFile(int state, int index, HistoryMsg.MessageItem chatItem) {
    String filePath = chatItem.getFilePath();
    if (state == 2) {//open file
      L.i(TAG, "onChatFile: path: %s", filePath);
      if (TextUtils.isEmpty(filePath)) {
        Toast.makeText(getActivity(), com.cynonex.ucm.R.string.message_file_path_error, 0)
            .show();
        return;
      }
      File file = new File(filePath);
      // If the file is missing, the matching item's path is cleared and redrawn, so it no longer
      // points at the lost file.
      if (!file.exists() || !file.isFile() || file.length() < 0) {
        //delete error path
        //update UI
        for (HistoryMsg.MessageItem message : chatMessages) {
          if (message.equals(chatItem)) {
            message.setFilePath("");
            chatAdapter.notifyItemChanged(chatMessages.indexOf(message));
            break;
          }
        }
        Toast.makeText(getActivity(), com.cynonex.ucm.R.string.message_file_not_find, 0)
            .show();
        return;
      }
      FileUtil.openFileNew(filePath, getActivity());
    } else if (state == 1) {//start download
      // Items still uploading are not downloaded.
      if (!chatItem.isUpload()) {
        downloadFile(chatItem, null, null);
      }
    } else if (state == 3) {//cancel task
      // Cancels the file task for this account and item.
      FileTaskHelper.getInstance().cancelTask(sChatAccount, chatItem);
    }

  }

  //endregion

  /**
   * Filter system messages
   *
   * @param data messages to filter in place
   */
  private void filterSystemMessage(List<HistoryMsg.MessageItem> data) {
    // The cursor is seeded from the raw page's last item only while the list is still empty.
    if (chatMessages.size() == 0 && data.size() > 0) {
      this.lastMsgSeq = data.get(data.size() - 1).getMsgSeq();// Lasted message's msg_seq
    }

    // Iterates backwards so removing index i does not shift the items still to be visited.
    for (int i = data.size() - 1; i >= 0; i--) {
      HistoryMsg.MessageItem listItem = data.get(i);
      int msgType = listItem.getMsgType();
      int msgSubType = listItem.getMsgSubType();

      //Filter out creation msg
      if (msgType == 4 && msgSubType == 8) {
        data.remove(i);
      }
      //Filter out msg about joining or quitting group
      if (msgType == 4 && (msgSubType == 9 || msgSubType == 10)) {
        data.remove(i);
      }
      listItem.getEdit();

    }

  }
}
