/*
 * Shows who has and has not read one chat message, split into a read tab and an unread tab over a
 * single list. Startup reads the account and message from the arguments, binds views, selects the
 * read tab, then asks MessageAtReadStatusTask for the status. The callback resolves user ids to
 * contacts through ContactCache into two backing lists. mUserList is the only list the adapter
 * sees; tab switches copy one backing list into it. Later read receipts arriving through
 * onMessageHasRead move users from the unread list to the front of the read list and patch the
 * visible rows in place.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.AtReadStatusResponseEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.MessageHasReadEntity;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.task.MessageAtReadStatusTask;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatAtReadAdapter;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Both tab-click handlers and the receipt handler rebuild or patch rows through mUserList, so it
 * must stay the same instance that was handed to the adapter.
 */
public class ChatMessageReadStatusFragment extends ChatBaseFragment implements OnItemClickListener {

    public static final String TAG = "ChatMessageReadStatusFragment";
    public static final int TAB_UNREAD = 0;
    public static final int TAB_READ = 1;

    /**
     * Account index passed on to the status task and to the contact detail screen; it defaults to
     * 0 when the argument is absent.
     */
    int account;
    HistoryMsg.MessageItem item;

    TextView tabUnreadTv;
    TextView tabReadTv;
    TextView noDataTv;
    View tabUnreadIndicator;
    View tabReadIndicator;
    View tabUnread;
    View tabRead;
    ProgressBar progressBar;
    View loadFailedView;

    RecyclerView mRecyclerView;

    ChatAtReadAdapter mReadAdapter;

    /**
     * Full read and unread sets for the message; their sizes feed the tab labels even when that
     * tab is not shown.
     */
    List<UCMContactAccount> mReadUserList = new ArrayList<>();
    List<UCMContactAccount> mUnreadUserList = new ArrayList<>();

    /**
     * Rows currently shown by mReadAdapter, a copy of whichever backing list matches selectedTab.
     */
    List<UCMContactAccount> mUserList = new ArrayList<>();

    /**
     * Either TAB_UNREAD or TAB_READ; it decides whether new receipts are inserted into or removed
     * from the visible rows.
     */
    int selectedTab;
    long sessionId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_at_read_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bundleData();

        findView(view);

        // The read tab must be selected before loadData, because the load callback fills mUserList
        // from the selected tab's list.
        switchTab(TAB_READ);

        loadData();
    }

    /**
     * The message must be Serializable to travel in the Bundle; bundleData reads it back under the
     * same "item" key.
     */
    public static ChatMessageReadStatusFragment newInstance(int account, HistoryMsg.MessageItem item) {
        Bundle args = new Bundle();
        args.putInt("account", account);
        args.putSerializable("item", item);
        ChatMessageReadStatusFragment fragment = new ChatMessageReadStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.account = bundle.getInt("account", 0);
            this.item = (HistoryMsg.MessageItem) bundle.getSerializable("item");
            // With no message, sessionId stays 0 and loadData does nothing, so the screen shows no
            // rows.
            this.sessionId = this.item == null ? 0L : item.getSessionId();
        }
    }

    private void findView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        tabUnreadTv = view.findViewById(R.id.tv_tab_unread);
        tabReadTv = view.findViewById(R.id.tv_tab_read);
        noDataTv = view.findViewById(R.id.tv_no_data);
        tabUnreadIndicator = view.findViewById(R.id.tab_unread_indicator);
        tabReadIndicator = view.findViewById(R.id.tab_read_indicator);
        tabUnread = view.findViewById(R.id.tab_unread);
        tabRead = view.findViewById(R.id.tab_read);
        progressBar = view.findViewById(R.id.progressBar);
        loadFailedView = view.findViewById(R.id.layout_load_failed);

        view.findViewById(R.id.tab_unread).setOnClickListener(v -> {
            switchTab(TAB_UNREAD);
            notifyDataChanged();
        });

        view.findViewById(R.id.tab_read).setOnClickListener(v -> {
            switchTab(TAB_READ);
            notifyDataChanged();
        });

        // Retry hides the failure panel first, so only the progress bar is visible while the
        // status request runs again.
        view.findViewById(R.id.btn_reload).setOnClickListener(v -> {
            hideLoadFailed();
            loadData();
        });

        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            onBackPress();
        });

        // A tap on the root layout pops the back stack the same way the close button does.
        view.findViewById(R.id.root_layout).setOnClickListener(v -> {
            getFragmentManager().popBackStackImmediate();
        });

        DividerItemDecoration divider = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_list_divider_members);
        if (drawable != null)
            divider.setDrawable(drawable);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter holds a reference to mUserList, so the lists are edited in place and then
        // announced with notify calls.
        mReadAdapter = new ChatAtReadAdapter(getActivity(), mUserList);
        mReadAdapter.setOnItemClickListener(this);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setAdapter(mReadAdapter);
    }

    private void switchTab(int tabIndex) {
        tabUnreadTv.setTextColor(ActivityCompat.getColor(mActivity, tabIndex == TAB_UNREAD ? R.color.color_3890FF : R.color.color_222222));
        tabReadTv.setTextColor(ActivityCompat.getColor(mActivity, tabIndex == TAB_READ ? R.color.color_3890FF : R.color.color_222222));
        tabUnreadIndicator.setVisibility(tabIndex == TAB_UNREAD ? View.VISIBLE : View.GONE);
        tabReadIndicator.setVisibility(tabIndex == TAB_READ ? View.VISIBLE : View.GONE);
        selectedTab = tabIndex;
    }

    /**
     * The request runs only when a message was passed in; the callback then updates both lists,
     * the tab labels and the visible rows.
     */
    private void loadData() {
        if (item != null) {
            showLoading();
            MessageAtReadStatusTask.newTask().messageReadStatus(getActivity(), account, sessionId, item, (success, result, statusMap) -> {
                // The response can hold several messages; only the entry whose msgSeq equals this
                // message's is applied, and the loop stops at the first match.
                for (AtReadStatusResponseEntity.ReadStatusMsg msg : result.getMsg()) {
                    if (item.getMsgSeq() == msg.getMsgSeq()) {
                        updateData(msg.getReadList(), msg.getUnreadList());
                        break;
                    }
                }
                // The progress bar is hidden on success and on failure; the tabs and rows appear
                // only on success.
                dismissLoading();
                if (success) {
                    showTabs();
                    notifyDataChanged();
                } else {
                    showLoadFailed();
                }
            });
        }
    }

    @Override
    public void onMessageHasRead(int result, MessageHasReadEntity response, Map<Long, List<Long>> readStatusMap) {
        super.onMessageHasRead(result, response, readStatusMap);
        L.d(TAG, "onMessageHasRead sessionId: %d, received sessionId: %d", this.sessionId, response.getSessionId());
        if (response.getSessionId() == this.sessionId) {
            // computeIfAbsent stores an empty list in the caller's map when this message has no
            // entry, and an empty list changes nothing below.
            List<Long> readList = readStatusMap.computeIfAbsent(item.getMsgSeq(), key -> new ArrayList<>());
            ArrayList<UCMContactAccount> _userList = new ArrayList<>();
            if (!readList.isEmpty()) {
                for (Long id : readList) {
                    UCMContactAccount account = ContactCache.newCache().getImAccounts().get(id);
                    if (account != null) _userList.add(account);
                }
            }

            // Users that now read the message leave the unread set and go to the head of the read
            // set, so the newest readers are listed first.
            mUnreadUserList.removeAll(_userList);
            mReadUserList.addAll(0, _userList);
            notifyItemChanged(_userList);

            notifyTabCountChanged();
        }
    }

    /**
     * Keeps the visible rows in step with a receipt batch. On the read tab the new readers are
     * prepended and announced as one insert at 0. On the unread tab, each matching row is removed,
     * and the rows after it are announced as changed.
     */
    private void notifyItemChanged(ArrayList<UCMContactAccount> userList) {

        if (TAB_READ == selectedTab) {
            mUserList.addAll(0, userList);
            mReadAdapter.notifyItemRangeInserted(0, userList.size());
        } else {
            // Example: rows [A,B,C] with reader B gives a match at i=1 and itemCount 2. B is
            // removed, and i drops back to 0 so the loop next checks C, which has moved to index
            // 1.
            for (int i = 0; i < mUserList.size(); i++) {
                UCMContactAccount tempModel = mUserList.get(i);
                if (userList.contains(tempModel)) {
                    final int tmpPosition = i;
                    final int itemCount = mUserList.size() - tmpPosition;
                    userList.remove(tempModel);
                    mUserList.remove(i);
                    mUnreadUserList.remove(tempModel);
                    mReadAdapter.notifyItemRemoved(tmpPosition);
                    mReadAdapter.notifyItemRangeChanged(tmpPosition, itemCount);
                    i--;
                }
            }
        }
    }

    /**
     * Ids with no contact in ContactCache are dropped, so the tab counts give resolved contacts
     * rather than raw ids. Both backing lists are replaced as a whole, not merged.
     */
    private void updateData(List<Long> readList, List<Long> unreadList) {

        List<UCMContactAccount> _userList = new ArrayList<>();

        for (Long id : readList) {
            UCMContactAccount account = ContactCache.newCache().getImAccounts().get(id);
            if (account != null) _userList.add(account);
        }
        mReadUserList.clear();
        mReadUserList.addAll(_userList);
        _userList.clear();

        for (Long id : unreadList) {
            UCMContactAccount account = ContactCache.newCache().getImAccounts().get(id);
            if (account != null) _userList.add(account);
        }

        mUnreadUserList.clear();
        mUnreadUserList.addAll(_userList);
        _userList.clear();

        notifyTabCountChanged();
    }

    /**
     * Labels come out as the localized word followed by the count in parentheses, for example read
     * with 3 users gives the read string plus "(3)".
     */
    private void notifyTabCountChanged() {
        String readText = mActivity.getString(R.string.chat_message_status_read) + "(" + mReadUserList.size() + ")";
        String unreadText = mActivity.getString(R.string.chat_message_status_unread) + "(" + mUnreadUserList.size() + ")";

        tabReadTv.setText(readText);
        tabUnreadTv.setText(unreadText);
    }

    /**
     * All old rows are announced as removed before the list is cleared, and all new rows are
     * announced as inserted afterwards, so the adapter counts match at each step.
     */
    private void notifyDataChanged() {

        mReadAdapter.notifyItemRangeRemoved(0, mUserList.size());

        mUserList.clear();
        mUserList.addAll(selectedTab == TAB_UNREAD ? mUnreadUserList : mReadUserList);

        mReadAdapter.notifyItemRangeInserted(0, mUserList.size());

        if (TAB_READ == selectedTab) {
            // The empty-state text is used only on the read tab and is set 200 ms later; on the
            // unread tab it is always hidden, even when the list is empty.
            new Handler().postDelayed(() -> noDataTv.setVisibility(mReadUserList.size() > 0 ? View.GONE : View.VISIBLE), 200);
        } else {
            noDataTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes mUserList, so it refers to whichever tab is showing when the row is
        // tapped.
        UCMContactAccount account = mUserList.get(position);
        ContactDetailActivity.startContactDetail(getActivity(), this.account, account);
    }

    private void onBackPress() {
        getFragmentManager().popBackStackImmediate();
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        progressBar.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        loadFailedView.setVisibility(View.VISIBLE);
    }

    private void hideLoadFailed() {
        loadFailedView.setVisibility(View.GONE);
    }

    private void showTabs() {
        tabRead.setVisibility(View.VISIBLE);
        tabUnread.setVisibility(View.VISIBLE);
    }
}
