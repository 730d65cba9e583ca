/*
 * Caches the views of a vote message row: a label, the subject, two option texts, a vote button,
 * an emoji reply text and the content layout. Each view is looked up once in the constructor, so
 * binding code can set these fields directly instead of searching the row again.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynonex.wavesdk.R;

public class ChatVoteHolder extends ChatBaseHolderV2 {
    public TextView mVoteLabelTv;
    public TextView mVoteSubjectTv;
    public TextView mVoteOption1Tv;
    public TextView mVoteOption2Tv;
    public TextView mVoteBtn;

    public TextView mEmojiReplyTv;

    public ConstraintLayout mVoteContentLayout;

    /**
     * A field stays null if the inflated row has no view with that id.
     */
    public ChatVoteHolder(View itemView) {
        super(itemView);
        mVoteLabelTv = itemView.findViewById(R.id.tv_msg_vote_label);
        mVoteSubjectTv = itemView.findViewById(R.id.tv_msg_vote_subject);
        mVoteOption1Tv = itemView.findViewById(R.id.tv_msg_vote_item_1);
        mVoteOption2Tv = itemView.findViewById(R.id.tv_msg_vote_item_2);
        mVoteBtn = itemView.findViewById(R.id.btn_vote);
        mEmojiReplyTv = itemView.findViewById(R.id.tv_reply_emoji);
        mVoteContentLayout = itemView.findViewById(R.id.vote_content_layout);
    }
}
