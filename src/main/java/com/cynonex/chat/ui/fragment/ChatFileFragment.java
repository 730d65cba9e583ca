/*
 * Lists the files of one chat session page by page, offers a keyword search over them, and opens
 * ChatFileDownloadFragment for a tapped entry. The paged list and the search both go through IMSDK
 * getChatFiles. load records the returned tid for the current mode, and onChatFiles uses that tid
 * to choose which list the answer fills. Pull-to-refresh resets to page 1 and replaces the list,
 * while load-more advances pageNum and appends. Search mode follows the focus of the search field,
 * and typing schedules a debounced search through DelayHandler, which calls load 500 ms after the
 * last change.
 */
package com.cynonex.chat.ui.fragment;

import android.app.FragmentManager;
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

import com.cynonex.chat.listener.OnItemClickListener;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.adapter.ChatFileAdapter;
import com.cynonex.chat.ui.widget.ClearEditText;
import com.cynonex.chat.util.L;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.FileListEntity;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatFileFragment extends ChatBaseFragment implements OnItemClickListener {
    public static final String TAG = "ChatFileFragment";
    RecyclerView mRecyclerView;
    SmartRefreshLayout mSmartRefreshLayout;

    private ChatFileAdapter mFileAdapter;

    View mActionBar;
    View mSearchBar;
    TextView mSearchCancel;
    ClearEditText mSearchEdit;
    View mSearchMask;
    TextView mSearchNoResult;
    TextView mNoResult;
    RecyclerView mSearchRecyclerView;
    private ChatFileAdapter mSearchFileAdapter;
    /**
     * Y position of the last ACTION_DOWN on the search results, used to tell a drag of more than
     * 10 px from a tap.
     */
    float startY;

    DelayHandler mHandler;
    /**
     * Set only from the search field's focus callback. Both load and onItemClick read it to pick
     * the mode.
     */
    boolean isSearchMode;

    /**
     * The adapters were built on these exact lists, so they are only cleared and refilled in
     * place, never reassigned.
     */
    List<FileListEntity.FileBean> mFiles = new ArrayList<>();
    List<FileListEntity.FileBean> mSearchFiles = new ArrayList<>();
    long mSessionId = 0;
    /**
     * isRefresh and pageNum are set by the refresh and load-more listeners before load. isRefresh
     * then decides in onChatFiles whether the page replaces the list or is appended, and the
     * starting values make the first load a page-1 replace.
     */
    boolean isRefresh = true;
    int pageNum = 1;
    /**
     * Last text of the search field. load passes it to the request in both modes.
     */
    String keyword;
    /**
     * Tids of the last request for the normal list and of the last search: onChatFiles fills the
     * list that the answered request was for.
     */
    long mFilesTid;
    long mSearchTid;

    /**
     * The session id is stored under "sessionId", and initData reads it back with a default of 0.
     */
    public static ChatFileFragment newInstance(long sessionId) {
        ChatFileFragment fragment = new ChatFileFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("sessionId", sessionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_chat_files, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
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
        // Hides the keyboard so it does not stay open after the fragment pauses with search
        // focused.
        super.onPause();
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

        TextView title = view.findViewById(R.id.tv_actionbar_title);
        ImageButton back = view.findViewById(R.id.btn_back);
        ImageButton menu = view.findViewById(R.id.btn_menu);
        title.setText(getString(R.string.chat_files));
        back.setOnClickListener(v -> {
            if (getActivity() != null) getActivity().onBackPressed();
        });
        menu.setVisibility(View.GONE);
        menu.setImageResource(R.mipmap.ic_chat_file_filter);
        menu.setOnClickListener(v -> {
        });

        // Both the cancel text and the dim mask only clear focus. Search mode is switched off in
        // onFocusChange, not by these listeners.
        mSearchCancel.setOnClickListener(v -> cancelSearch());
        mSearchMask.setOnClickListener(v -> cancelSearch());
        mSearchNoResult.setOnClickListener(view1 -> {
        });
    }

    /**
     * Both lists share one divider decoration and use this fragment as their click listener.
     * onItemClick picks the list by isSearchMode.
     */
    private void setupRecyclerView() {
        Drawable divider = ActivityCompat.getDrawable(getActivity(), R.drawable.divider_start_64);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL);
        if (divider != null) {
            itemDecoration.setDrawable(divider);
        }
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setLayoutManager(manager);
        mFileAdapter = new ChatFileAdapter(getActivity(), mFiles);
        mFileAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mFileAdapter);

        LinearLayoutManager manager_search = new LinearLayoutManager(getActivity());
        manager_search.setOrientation(RecyclerView.VERTICAL);
        mSearchFileAdapter = new ChatFileAdapter(getActivity(), mSearchFiles);
        mSearchFileAdapter.setOnItemClickListener(this);
        mSearchRecyclerView.addItemDecoration(itemDecoration);
        mSearchRecyclerView.setLayoutManager(manager_search);
        mSearchRecyclerView.setAdapter(mSearchFileAdapter);
        // A vertical drag of more than 10 px on the search results hides the keyboard. The super
        // call's result is returned, so the touch still reaches the list.
        mSearchRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    startY = e.getY();
                } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    if (Math.abs(e.getY() - startY) > 10)
                        Common.hiddenInputSoft(getActivity(), mSearchEdit);
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });
    }

    private void setupSearchView() {
        mSearchEdit.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isSearchMode = hasFocus;
                if (!isSearchMode) {
                    mSearchEdit.setText("");
                }
                changeMode();
            }

            @Override
            public void onTextKeyChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every text change stores the keyword and restarts the debounced search.
            @Override
            public void onAfterTextChanged(Editable s) {
                keyword = s.toString();
                search();
            }
        });

        // Enter is consumed so it never reaches the field, and other keys pass through.
        mSearchEdit.setOnKeyListener((view, i, keyEvent) -> {
            return i == KeyEvent.KEYCODE_ENTER;
        });
    }

    private void setupSmartRefreshLayout() {
        // More pages load only when the user pulls up, never automatically at the list's end.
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

    /**
     * The handler is created before the first load, which is a normal-mode page-1 request for the
     * session.
     */
    private void initData() {
        mHandler = new DelayHandler(this);
        Bundle bundle = getArguments();
        if (bundle != null) mSessionId = bundle.getLong("sessionId", 0);
        load();
    }

    /**
     * In search mode an empty keyword sends no request. A search always asks for page 1 with 20
     * items, and the normal list asks for pageNum.
     */
    private void load() {
        if (isSearchMode && TextUtils.isEmpty(keyword)) {
            return;
        }
        // Page size is 20; the same call serves both modes, and onChatFiles sends the result by
        // the tid kept here for the mode.
        final long tid = IMSDK.instance(getActivity()).getChatFiles(0, mSessionId, keyword, 0, isSearchMode ? 1 : pageNum, 20).tid;
        // Each mode keeps its own tid. A search that starts while a page is loading overwrites
        // only mSearchTid, so that page still lands in mFiles when it returns.
        if (isSearchMode) {
            mSearchTid = tid;
        } else {
            mFilesTid = tid;
        }
    }

    /**
     * Entering search shows the mask and cancel, hides the action bar, and pads the search bar by
     * the status bar height. Leaving search also hides the results and the no-result label, while
     * entering leaves them for onChatFiles to show.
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

    /**
     * An empty keyword cancels any pending search and hides the results. Otherwise the 500 ms
     * timer restarts, so typing "abc" quickly sends one request for "abc" 500 ms after the last
     * key.
     */
    private void search() {
        L.d(TAG, "keyword: %s", keyword);
        if (TextUtils.isEmpty(keyword)) {
            if (mHandler != null) mHandler.removeMessages(0);
            mSearchNoResult.setVisibility(View.GONE);
            mSearchRecyclerView.setVisibility(View.GONE);
            return;
        }

        if (mHandler == null) {
            mHandler = new DelayHandler(this);
        }

        L.d(TAG, "send search message ");
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    public void cancelSearch() {
        mSearchEdit.clearFocus();
        Common.hiddenInputSoft(mSearchEdit.getContext(), mSearchEdit);
    }

    /**
     * Returns true when the press was used to leave search mode and false otherwise.
     */
    public boolean onBackPressed() {
        if (isSearchMode) {
            cancelSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onChatFiles(int result, FileListEntity entity) {
        super.onChatFiles(result, entity);
        L.d(TAG, "entity: %d", entity.getFileList().size());
        // Search results always replace the search list, since each search asks for page 1 only.
        // A search answered after search was left, or after a newer search, is dropped, as is a
        // superseded page.
        if (entity.getTid() == mSearchTid && isSearchMode) {
            mSearchFileAdapter.setKeyword(keyword);
            mSearchFileAdapter.setSearchMode(true);
            // Removal is announced while the list still has its old size, and insertion only after
            // the refill. Reversing this order would announce a size of 0.
            mSearchFileAdapter.notifyItemRangeRemoved(0, mSearchFiles.size());
            mSearchFiles.clear();
            mSearchFiles.addAll(entity.getFileList());
            mSearchFileAdapter.notifyItemRangeInserted(0, mSearchFiles.size());
            if (mSearchFiles.size() > 0) {
                mSearchRecyclerView.setVisibility(View.VISIBLE);
                mSearchNoResult.setVisibility(View.GONE);
            } else {
                // With no results only the label is shown, and the results list keeps its current
                // visibility.
                mSearchNoResult.setVisibility(View.VISIBLE);
            }
        } else if (entity.getTid() == mFilesTid) {
            mFileAdapter.setKeyword("");
            mFileAdapter.setSearchMode(false);
            // A refresh replaces the list and ends the refresh animation. Load-more is marked
            // exhausted when this page is the last, and refresh, load-more and the search bar are
            // enabled only when the list has entries.
            if (isRefresh) {
                mFileAdapter.notifyItemRangeRemoved(0, mFiles.size());
                mFiles.clear();
                mFiles.addAll(entity.getFileList());
                mSmartRefreshLayout.finishRefresh(true);
                if (!enableLoadMore(entity)) {
                    mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                }
                boolean enable = mFiles.size() > 0;
                mSmartRefreshLayout.setEnableRefresh(enable);
                mSmartRefreshLayout.setEnableLoadMore(enable);
                mNoResult.setVisibility(enable ? View.GONE : View.VISIBLE);
                mSearchBar.setVisibility(enable ? View.VISIBLE : View.GONE);
                mFileAdapter.notifyItemRangeInserted(0, mFiles.size());
            } else {
                // For example, with 20 files already loaded and 5 arriving, the insert range
                // starts at 20 and spans 5.
                mFiles.addAll(entity.getFileList());
                if (enableLoadMore(entity)) {
                    mSmartRefreshLayout.finishLoadMore(true);
                } else {
                    mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                }
                // getItemCount already includes the new items here, so the range starts that many
                // items before the end of the list.
                mFileAdapter.notifyItemRangeInserted(mFileAdapter.getItemCount() - entity.getFileList().size(), entity.getFileList().size());
            }
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the list that is currently shown, the search results in search
        // mode.
        FileListEntity.FileBean fileBean = isSearchMode ? mSearchFiles.get(position) : mFiles.get(position);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The detail screen is added over this one in R.id.container and put on the back stack, so
        // back removes it. commitAllowingStateLoss lets this run even after state was saved.
        ft.add(R.id.container, ChatFileDownloadFragment.newInstance(fileBean));
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

        if (isSearchMode) Common.hiddenInputSoft(getActivity(), mSearchEdit);
    }

    /**
     * For example, page 2 of 3 allows loading more, and page 3 of 3 does not.
     */
    private boolean enableLoadMore(FileListEntity entity) {
        return entity.getPageIndex() < entity.getPageTotal();
    }

    /**
     * Holds the fragment only weakly, so a pending delayed search does not keep it alive. If the
     * fragment is gone, the message is ignored.
     */
    static class DelayHandler extends Handler {
        WeakReference<ChatFileFragment> reference;

        public DelayHandler(ChatFileFragment fragment) {
            this.reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (reference == null) return;
            ChatFileFragment fragment = reference.get();
            if (fragment != null) {
                L.d(TAG, "start search ");
                fragment.load();
            }
        }
    }
}
