/*
 * Lists polls and questionnaires, one row each, showing the subject, an icon for the kind and a
 * marker while the current user still has to take part. onBindViewHolder gets the marker from
 * voteStatus, which counts polls the user created as already answered. The icon and the whole row
 * pass the bound position to onItemClickListener from ChatBaseAdapter.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.entity.PollListEntity;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ChatVoteAdapter extends ChatBaseAdapter<PollListEntity.PollBean> {

    public static final String TAG = "ChatVoteAdapter";

    public ChatVoteAdapter(Context context, List<PollListEntity.PollBean> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VoteHolder(mInflater.inflate(R.layout.item_chat_vote, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PollListEntity.PollBean pollBean = mData.get(position);
        VoteHolder voteHolder = (VoteHolder) holder;
        voteHolder.mVoteSubjectTv.setText(pollBean.getSubject());
        // Only status 0 shows the marker. For example, a poll from someone else with polled 0
        // shows it, while the user's own poll is forced to 1 and hides it.
        voteHolder.mVoteStatusIv.setVisibility(voteStatus(pollBean) == 0 ? View.VISIBLE : View.GONE);

        // A poll type of 1 gets the vote icon, and any other value gets the questionnaire icon.
        voteHolder.mVoteLabelIv.setImageResource(pollBean.getPollType() == 1 ? R.mipmap.ic_chat_vote_dialog_vote : R.mipmap.ic_chat_vote_dialog_questionnaire);
        // The position is fixed when the row is bound, and both the icon and the row report that
        // same position.
        voteHolder.mVoteLabelIv.setOnClickListener(new ItemClickImpl(position));
        voteHolder.itemView.setOnClickListener(new ItemClickImpl(position));
    }

    /**
     * Returns getPolled() unchanged unless ChatManager reports the poll's owner as the current
     * user, in which case it returns 1.
     */
    private int voteStatus(PollListEntity.PollBean pollBean) {
        int vote = pollBean.getPolled();
        int pollOwnerId = pollBean.getUserId();
        if (ChatManager.newInstance().isMe(pollOwnerId)) {
            vote = 1;
        }
        L.d_debug(TAG, "voteStatus polled: %d", vote);
        return vote;
    }

    static class VoteHolder extends RecyclerView.ViewHolder {

        TextView mVoteSubjectTv;
        ImageView mVoteStatusIv;
        ImageView mVoteLabelIv;

        public VoteHolder(View itemView) {
            super(itemView);
            mVoteSubjectTv = itemView.findViewById(R.id.tv_vote_subject);
            mVoteLabelIv = itemView.findViewById(R.id.iv_vote_label);
            mVoteStatusIv = itemView.findViewById(R.id.iv_vote_status);
        }
    }

    /**
     * Being an inner class, it reads the adapter's onItemClickListener when clicked, so a listener
     * set after binding is still used.
     */
    class ItemClickImpl implements View.OnClickListener {
        int position;

        public ItemClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // When no listener is set, the click is ignored.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        }

    }

}
