/*
 * Shows one chat session's files in a paged, pull-to-refresh list, with a delayed keyword search
 * shown in a second list over it. Requests go out through IMSDK getChatFiles, and the returned tid
 * is stored. Answers arrive in onChatFiles and pass through handleFilePath, which for end-to-end
 * encrypted sessions fills in local file paths on a worker thread and posts back through the
 * Handler. They land in updateData, which uses the tid to pick the list. Focus on the search edit
 * sets isSearchMode, which changeMode shows in the views and load reads to choose the page and
 * which tid to record.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.db.entity.IMFile;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.im.sdk.entity.FileListEntity.FileBean;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatFileAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.widget.ClearEditText;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatFileFragment extends ChatBaseFragment implements OnItemClickListener,
        Handler.Callback {

    public static final String TAG = "ChatFileFragment";

    /**
     * Handler codes: MESSAGE_SEARCH runs the delayed search request, and MESSAGE_UPDATE carries a
     * FileListEntity from the worker thread back to updateData.
     */
    public static final int MESSAGE_SEARCH = 0;
    public static final int MESSAGE_UPDATE = 1;

    /**
     * True while the search edit has focus; it decides which tid load records, which list
     * updateData may fill and which list onItemClick reads.
     */
    boolean isSearchMode;
    /**
     * True makes the next normal answer replace mFiles and false makes it append; it starts true
     * so the first load replaces.
     */
    boolean isRefresh = true;

    /**
     * One-based page of the normal list: refresh resets it to 1 and load more adds one, while
     * search requests always ask for page 1.
     */
    int pageNum = 1;

    /**
     * Session whose files are listed, read from the "sessionId" argument in initData; it stays 0
     * when there are no arguments.
     */
    long mSessionId = 0;

    /**
     * Latest text of the search edit, passed with every request, normal or search.
     */
    String keyword;

    /**
     * Tids of the last request for the normal list and of the last search: an answer fills the list
     * its request was for.
     */
    long mFilesTid;
    long mSearchTid;

    RecyclerView mRecyclerView;
    SmartRefreshLayout mSmartRefreshLayout;

    /**
     * These lists back the two adapters and are changed in place before each notify call, so they
     * must not be swapped for new list objects.
     */
    List<FileBean> mFiles = new ArrayList<>();
    List<FileBean> mSearchFiles = new ArrayList<>();

    /**
     * search
     */
    View mActionBar;
    View mSearchBar;
    TextView mSearchCancel;
    ClearEditText mSearchEdit;
    View mSearchMask;
    TextView mNoResult;
    TextView mSearchNoResult;
    RecyclerView mSearchRecyclerView;

    Handler mHandler;
    /**
     * Y position of the last ACTION_DOWN on the search list, used to measure how far a drag has
     * moved.
     */
    float startY;

    private ChatFileAdapter mFileAdapter;
    private ChatFileAdapter mSearchFileAdapter;

    /**
     * Stores the session id under "sessionId", the key initData reads back.
     */
    public static ChatFileFragment newInstance(long sessionId) {
        ChatFileFragment fragment = new ChatFileFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("sessionId", sessionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_files, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found before the setup steps use them. initData runs last because it
        // creates mHandler and sends the first request, and the answer to that request needs the
        // adapters built here.
        findView(view);
        setupSearchView();
        setupRecyclerView();
        setupSmartRefreshLayout();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over whatever screen comes next.
        Common.hiddenInputSoft(getActivity(), mSearchEdit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void findView(View view) {
        mActionBar = view.findViewById(R.id.action_bar);
        mSearchBar = view.findViewById(R.id.search_bar);
        mSearchCancel = view.findViewById(R.id.search_cancel);
        mSearchEdit = view.findViewById(R.id.search_edit);
        mSearchMask = view.findViewById(R.id.search_mask);
        mSearchRecyclerView = view.findViewById(R.id.search_recyclerView);
        mSearchNoResult = view.findViewById(R.id.search_no_result);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mNoResult = view.findViewById(R.id.no_result);
        mSmartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);

        final TextView tvTitle = view.findViewById(R.id.tv_actionbar_title);
        final ImageButton btnBack = view.findViewById(R.id.btn_back);
        final ImageButton btnMenu = view.findViewById(R.id.btn_menu);

        tvTitle.setText(getString(R.string.chat_files));
        btnBack.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        // The menu button is hidden, so its icon and empty click handler have no visible effect.
        btnMenu.setVisibility(View.GONE);
        btnMenu.setImageResource(R.mipmap.ic_chat_file_filter);
        btnMenu.setOnClickListener(v -> {
        });
        mSearchCancel.setOnClickListener(v -> cancelSearch());
        mSearchMask.setOnClickListener(v -> cancelSearch());
        mSearchNoResult.setOnClickListener(v -> {
        });
    }

    private void setupRecyclerView() {
        // One divider decoration is shared by both lists; a missing drawable leaves the default
        // divider.
        final Drawable divider = ActivityCompat.getDrawable(getActivity(), R.drawable.divider_start_64);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        if (divider != null) {
            itemDecoration.setDrawable(divider);
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setLayoutManager(layoutManager);
        mFileAdapter = new ChatFileAdapter(getActivity(), mFiles);
        mFileAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mFileAdapter);

        /**
         * search
         */
        LinearLayoutManager layoutManager_search = new LinearLayoutManager(getActivity());
        layoutManager_search.setOrientation(LinearLayoutManager.VERTICAL);
        mSearchFileAdapter = new ChatFileAdapter(getActivity(), mSearchFiles);
        mSearchFileAdapter.setOnItemClickListener(this);
        mSearchRecyclerView.addItemDecoration(itemDecoration);
        mSearchRecyclerView.setLayoutManager(layoutManager_search);
        mSearchRecyclerView.setAdapter(mSearchFileAdapter);

        mSearchRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // When a touch moves more than 10 pixels vertically from where it went down, the
                // keyboard is hidden. The default result is returned, so the list still scrolls.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    startY = e.getY();
                } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    if (Math.abs(e.getY() - startY) > 10) {
                        Common.hiddenInputSoft(getActivity(), mSearchEdit);
                    }
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });
    }

    private void setupSearchView() {
        mSearchEdit.setOnSearchListener(new ClearEditText.OnSearchListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus clears the text, so the next time search mode starts it begins with
                // an empty keyword.
                isSearchMode = hasFocus;
                if (!hasFocus) {
                    mSearchEdit.setText("");
                }
                changeMode();
            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onAfterTextChanged(Editable s) {
                keyword = s.toString();
                search();
            }
        });
        mSearchEdit.setOnKeyListener((v, keyCode, event) -> {
            // Enter is consumed and does nothing, because searching is driven only by text
            // changes.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                return true;
            }
            return false;
        });
    }

    private void setupSmartRefreshLayout() {
        // Load more runs only when the user pulls, never automatically at the end of the list.
        mSmartRefreshLayout.setEnableAutoLoadMore(false);
        mSmartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            pageNum = 1;
            load();
        });
        mSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            pageNum++;
            load();
        });
    }

    private void initData() {
        mHandler = new Handler(this);
        Bundle args = getArguments();
        if (args != null) {
            mSessionId = args.getLong("sessionId", 0);
        }
        // Search is hidden from the start for end-to-end encrypted chats, and updateData keeps it
        // hidden for them.
        if (ChatHelper.isE2eeChat(mSessionId)) {
            mSearchBar.setVisibility(View.GONE);
        }
        load();
    }

    private void load() {
        // A search with no keyword sends nothing. With a page size of 20, a search shows at most
        // 20 results, because it always asks for page 1. The tid is recorded for the mode in
        // effect when the request is sent.
        if (isSearchMode && TextUtils.isEmpty(keyword)) {
            return;
        }
        final long tid = IMSDK.instance(getActivity()).getChatFiles(0, mSessionId, keyword, 0, isSearchMode ? 1 : pageNum, 20).tid;
        if (isSearchMode) {
            mSearchTid = tid;
        } else {
            mFilesTid = tid;
        }
    }

    /**
     * In search mode the mask and cancel button appear and the action bar is hidden. The search
     * bar is padded by the status bar height because it then sits at the top. Leaving search also
     * hides the result list and its empty text.
     */
    private void changeMode() {
        L.d(TAG, "change mode: %b", isSearchMode);
        mSearchBar.setFocusable(true);
        mSearchBar.setFocusableInTouchMode(true);
        mSearchMask.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        mSearchCancel.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        mSearchBar.setPadding(0, isSearchMode ? StatusBarUtil.statusBarHeight(getActivity()) : 0, 0, 0);
        mActionBar.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
        Common.setStatusBar(getActivity(), false);
        if (!isSearchMode) {
            mSearchNoResult.setVisibility(View.GONE);
            mSearchRecyclerView.setVisibility(View.GONE);
        }
    }

    private void search() {

        L.d(TAG, "keyword: %s", keyword);

        // An empty keyword hides the search results and cancels a MESSAGE_SEARCH already queued.
        if (TextUtils.isEmpty(keyword)) {
            mHandler.removeMessages(MESSAGE_SEARCH);
            mSearchNoResult.setVisibility(View.GONE);
            mSearchRecyclerView.setVisibility(View.GONE);
            return;
        }

        L.d(TAG, "send search message ");

        // Each change reschedules the request 500 ms ahead. Typing "abc" quickly sends a single
        // request for "abc", 500 ms after the last key.
        mHandler.removeMessages(MESSAGE_SEARCH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH, 500);
    }

    public void cancelSearch() {
        // Search mode is left through the edit's focus change handled in setupSearchView, not by
        // setting isSearchMode here.
        mSearchEdit.clearFocus();
        Common.hiddenInputSoft(mSearchEdit.getContext(), mSearchEdit);
    }

    /**
     * Returns true when the back press was used to leave search; false lets the caller handle it
     * as usual.
     */
    public boolean onBackPressed() {
        if (isSearchMode) {
            cancelSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onChatFiles(int seq, FileListEntity entity) {
        super.onChatFiles(seq, entity);
        L.d(TAG, "entity: %d", entity.getFileList().size());
        handleFilePath(entity);
    }

    private void handleFilePath(FileListEntity entity) {
        // A session missing from the cache is treated as not end-to-end encrypted and goes
        // straight to updateData.
        final IMSession session = SessionCache.newCache().getSession(mSessionId);
        final boolean isE2eeSession = session != null && session.getE2ee() == 1;

        if (isE2eeSession) {
            // 端到端加密聊天，需要在IMFile表中，获取本地加密文件真实地址。
            ThreadManager.execute(() -> {
                final List<FileBean> files = entity.getFileList();
                IMFile imFile;
                for (FileBean file : files) {
                    imFile = IMDBCommon.getFileByFileId(mActivity, file.getFileId());
                    if (imFile != null && !TextUtils.isEmpty(imFile.getFilePath())) {
                        file.setFilePath(imFile.getFilePath());
                    }
                }

                // An earlier answer still waiting in the queue is dropped, so only the latest one
                // reaches updateData. Message.obtain sets mHandler as the target, so sendToTarget
                // runs handleMessage on that handler's thread.
                mHandler.removeMessages(MESSAGE_UPDATE);
                final Message message = Message.obtain(mHandler);
                message.what = MESSAGE_UPDATE;
                message.obj = entity;
                message.sendToTarget();
            });
        } else {
            updateData(entity);
        }
    }

    private void updateData(FileListEntity entity) {
        // The answer goes to the list its request was for, by tid. A search answered after search
        // was left, or after a newer search went out, is dropped, as is a superseded page.
        if (entity.getTid() == mSearchTid && isSearchMode) {

            mSearchFileAdapter.setKeyword(keyword);
            mSearchFileAdapter.setSearchMode(true);
            // The whole search list is replaced: removal is reported with the old size before
            // clearing, and insertion with the new size after filling.
            mSearchFileAdapter.notifyItemRangeRemoved(0, mSearchFiles.size());

            mSearchFiles.clear();
            mSearchFiles.addAll(entity.getFileList());
            mSearchFileAdapter.notifyItemRangeInserted(0, mSearchFiles.size());

            if (mSearchFiles.size() > 0) {
                mSearchRecyclerView.setVisibility(View.VISIBLE);
                mSearchNoResult.setVisibility(View.GONE);
            } else {
                // An empty result shows the no-result text.
                mSearchNoResult.setVisibility(View.VISIBLE);
            }

        } else if (entity.getTid() == mFilesTid) {

            mFileAdapter.setKeyword("");
            mFileAdapter.setSearchMode(false);
            if (isRefresh) {
                // The old items are reported removed before the list is cleared. The new ones are
                // reported inserted only after the refresh state and visibilities are set.
                mFileAdapter.notifyItemRangeRemoved(0, mFiles.size());

                mFiles.clear();
                mFiles.addAll(entity.getFileList());

                mSmartRefreshLayout.finishRefresh(true);
                // For example, page 3 of 3 marks no more data, so further pulls for load more end
                // at once.
                if (!enableLoadMore(entity)) {
                    mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                }

                final boolean hasData = mFiles.size() > 0;
                // An empty first page turns off both pull gestures and shows only the no-result
                // text.
                mSmartRefreshLayout.setEnableRefresh(hasData);
                mSmartRefreshLayout.setEnableLoadMore(hasData);
                mNoResult.setVisibility(hasData ? View.GONE : View.VISIBLE);

                if (ChatHelper.isE2eeChat(mSessionId)) {
                    // 端到端加密聊天，不提供搜索功能
                    mSearchBar.setVisibility(View.GONE);
                } else {
                    mSearchBar.setVisibility(hasData ? View.VISIBLE : View.GONE);
                }


                mFileAdapter.notifyItemRangeInserted(0, mFiles.size());

            } else {
                // The new page is appended after the existing items, and its footer state is set
                // from the same page counts.
                mFiles.addAll(entity.getFileList());
                if (enableLoadMore(entity)) {
                    mSmartRefreshLayout.finishLoadMore(true);
                } else {
                    mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                }

                // getItemCount() is read after addAll, so the range starts that many items before
                // the end of the list.
                mFileAdapter.notifyItemRangeInserted(mFileAdapter.getItemCount() - entity.getFileList().size(), entity.getFileList().size());
            }

        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the list of the current mode, which is the list shown by the
        // adapter that was tapped.
        FileBean fileBean;
        if (isSearchMode) {
            fileBean = mSearchFiles.get(position);
        } else {
            fileBean = mFiles.get(position);
        }

        // For an encrypted file that is not yet decrypted, one of three toasts is shown, chosen by
        // the ChatHelper checks, and nothing is opened.
        if (!isDecryptedFile(fileBean)) {
            // 文件已加密，未解密

            if (!ChatHelper.enableE2ee(mActivity, 0)) {
                Toast.makeText(mActivity, getString(R.string.chat_e2ee_chat_closed), Toast.LENGTH_SHORT).show();
            } else if (ChatHelper.enableE2eeSecret(mActivity, 0)) {
                Toast.makeText(mActivity, getString(R.string.chat_e2ee_add_secret_decrypt_file), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, getString(R.string.chat_e2ee_synchronize_secret_decrypt_file), Toast.LENGTH_SHORT).show();
            }

            return;
        }

        // The download screen is added over the container and put on the back stack, so back
        // returns to this list. commitAllowingStateLoss lets the commit go through even after
        // state has been saved.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.container, ChatFileDownloadFragment.newInstance(fileBean));
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        if (isSearchMode) {
            Common.hiddenInputSoft(getActivity(), mSearchEdit);
        }
    }

    /**
     * FileBean e2ee 为1时，判断是否是已解密的加密文件。
     *
     * @param fileBean FileBean
     * @return true 文件已解密；否则，文件未解密。
     */
    private boolean isDecryptedFile(FileBean fileBean) {
        // Only files with e2ee equal to 1 are checked. Such a file counts as decrypted when its
        // local path exists on disk or when the bean marks it decrypted; every other file counts
        // as decrypted.
        if (fileBean.getE2ee() == 1) {
            final String filePath = fileBean.getFilePath();
            return !TextUtils.isEmpty(filePath) && new File(filePath).exists()
                    || fileBean.isDecryptedFile();
        } else {
            return true;
        }
    }

    private boolean enableLoadMore(FileListEntity entity) {
        // True while the answered page is before the last page, for example page 2 of 3.
        return entity.getPageIndex() < entity.getPageTotal();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_SEARCH:
                load();
                break;
            case MESSAGE_UPDATE:
                updateData((FileListEntity) msg.obj);
                break;
            default:
                break;
        }
        return true;
    }
}
