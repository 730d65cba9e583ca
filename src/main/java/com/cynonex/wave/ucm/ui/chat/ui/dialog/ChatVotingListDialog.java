/*
 * A dialog that lists the polls passed in its arguments, oldest first, and opens a VoteFragment
 * for the one tapped. newInstance packs account, line index, session id, poll type and the poll
 * list into a Bundle. onViewCreated builds the RecyclerView around mPollList, and then initView
 * reads the Bundle, refills that list in place and scrolls to its end. Tapping an item opens the
 * vote screen unless one opened earlier is still showing, and closes this list either way. The
 * cancel button and the root view also close it.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.entity.PollListEntity;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatVoteAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogXFragment;
import com.cynonex.wave.ucm.ui.vote.VoteFragment;
import com.cynonex.wavesdk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ChatVotingListDialog extends BaseDialogXFragment implements OnItemClickListener {
    public static final String TAG = "ChatVotingListDialog";

    RecyclerView mRecyclerView;
    TextView mTitleTv;
    LinearLayoutManager mLinearManager;
    ChatVoteAdapter mVoteAdapter;
    /**
     * Created in the constructor so the adapter can be built with it before the arguments are
     * read; initView refills this same instance with clear and addAll.
     */
    List<PollListEntity.PollBean> mPollList;

    Activity mActivity;

    long mSessionId;

    int mLineIndex;
    int mAccount;

    /**
     * Remembers the last opened vote screen so a second one is not opened while it shows; the weak
     * reference does not keep it alive after it closes.
     */
    private WeakReference<VoteFragment> mVoteFragment;

    public ChatVotingListDialog() {
        super();
        mPollList = new ArrayList<>();
    }

    /**
     * These keys must match the ones read in initView; the poll list is stored as a Serializable.
     */
    public static ChatVotingListDialog newInstance(int account, int lineIndex, long sessionId, int pollType, ArrayList<PollListEntity.PollBean> polls) {
        ChatVotingListDialog fragment = new ChatVotingListDialog();

        Bundle bundle = new Bundle();

        bundle.putInt("lineIndex", lineIndex);
        bundle.putInt("account", account);
        bundle.putInt("pollType", pollType);
        bundle.putLong("sessionId", sessionId);
        bundle.putSerializable("polls", polls);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Captured here because findView, initView and onItemClick all use it as the Context, and
        // onAttach runs before onViewCreated.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_voting_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();
        findView(view);
    }

    private void findView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mTitleTv = view.findViewById(R.id.tv_title);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> ChatVotingListDialog.this.dismiss());
        view.setOnClickListener(v -> ChatVotingListDialog.this.dismiss());

        mLinearManager = new LinearLayoutManager(mActivity);
        mLinearManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ActivityCompat.getDrawable(mActivity, R.drawable.divider_drawable);
        if (dividerDrawable != null) {
            // Bounds are the drawable's intrinsic size, so the divider is drawn at its natural
            // thickness.
            dividerDrawable.setBounds(0, 0, dividerDrawable.getIntrinsicWidth(), dividerDrawable.getIntrinsicHeight());
            itemDecoration.setDrawable(dividerDrawable);
        }
        mVoteAdapter = new ChatVoteAdapter(mActivity, mPollList);
        mVoteAdapter.setOnItemClickListener(this);

        mRecyclerView.setLayoutManager(mLinearManager);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(mVoteAdapter);

        // Must run after the adapter and layout manager exist, because initView notifies the
        // adapter and scrolls through mLinearManager.
        initView();
    }

    private void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // pollType 1 is a vote, anything else a questionnaire
            int pollType = bundle.getInt("pollType", 1);
            ArrayList<PollListEntity.PollBean> polls = (ArrayList<PollListEntity.PollBean>) bundle.getSerializable("polls");
            // Missing keys fall back to 0 for session id, line index and account.
            mSessionId = bundle.getLong("sessionId", 0);
            mLineIndex = bundle.getInt("lineIndex", 0);
            mAccount = bundle.getInt("account", 0);
            mTitleTv.setText(pollType == 1 ? mActivity.getString(R.string.chat_vote_going) : mActivity.getString(R.string.chat_questionnaire_going));
            // Sorts the Bundle's list in place, ascending by publish time. For example, times 300,
            // 100, 200 become 100, 200, 300, so the newest poll is last.
            polls.sort(Comparator.comparingLong(PollListEntity.PollBean::getPublishTime));
            mPollList.clear();
            mPollList.addAll(polls);
            mVoteAdapter.notifyItemRangeChanged(0, mPollList.size());
            // Scrolls to the last position, which leaves the newest (last) poll in
            // view.
            mLinearManager.scrollToPositionWithOffset(polls.size() - 1, 0);
        } else {
            // Without arguments there is nothing to list, so the dialog closes itself.
            dismiss();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Built before the check below, so on a repeat tap it is created but not shown.
        VoteFragment fragment = VoteFragment.setup(mLineIndex, mAccount);
        PollListEntity.PollBean bean = mPollList.get(position);
        // Whether the current user authored the poll is passed on to the vote screen.
        boolean isMe = ChatManager.newInstance().isMe(bean.getUserId());
        // Opens only if no screen was opened yet, the earlier one has been collected, or it is no
        // longer showing.
        if (mVoteFragment == null || mVoteFragment.get() == null || !mVoteFragment.get().isShowing()) {
            mVoteFragment = new WeakReference<>(fragment);
            mVoteFragment.get().openVotingWithSession(bean.getId(),
                    mSessionId, bean.getPollType(), isMe);
            mVoteFragment.get().show(mActivity.getFragmentManager(), "ChatVotingListDialog");
        }
        // The list closes whether or not a new vote screen was shown.
        dismiss();
    }
}
