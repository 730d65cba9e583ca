/*
 * Base view holder for favorite message rows. The constructor looks up the shared time, avatar,
 * name, content frame and reminder views once, and each favorite subclass calls it first before
 * finding its own content views. Binding code then reads these public fields instead of searching
 * the view tree again.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder.favorite;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.MessageConstraintLayout;
import com.cynonex.wavesdk.R;

public class FavoriteBaseHolder extends RecyclerView.ViewHolder {

    public TextView mMsgTimeTv;
    public AvatarView mAvatarView;
    public AvatarStatusView mAvatarStatusView;
    public TextView mUsernameTv;
    public TextView mSessionNameTv;
    public TextView mMsgTypeTitleTv;
    public TextView mSeeMoreTv;
    /**
     * Refers to the layout_content view, the container for the type-specific part of the row.
     */
    public View mMsgFrame;
    public MessageConstraintLayout mParentFrameLayout;

    public TextView mMsgReminderDoneTv;
    public TextView mMsgReminderTimeTv;
    public TextView mMsgPositionBtn;

    /**
     * Each lookup yields null when the inflated layout has no view with that id, so binding code
     * must check a field before using it.
     */
    public FavoriteBaseHolder(View message) {
        super(message);
        mMsgTimeTv = message.findViewById(R.id.tv_time);
        mAvatarView = message.findViewById(R.id.avatarView);
        mAvatarStatusView = message.findViewById(R.id.iv_status);
        mUsernameTv = message.findViewById(R.id.tv_username);
        mSessionNameTv = message.findViewById(R.id.tv_session_name);
        mMsgFrame = message.findViewById(R.id.layout_content);
        mParentFrameLayout = message.findViewById(R.id.parent_frame);

        mMsgPositionBtn = message.findViewById(R.id.tv_msg_position);
        mMsgReminderDoneTv = message.findViewById(R.id.tv_reminder_done);
        mMsgReminderTimeTv = message.findViewById(R.id.tv_reminder_time);
        mMsgTypeTitleTv = message.findViewById(R.id.tv_message_type);
        mSeeMoreTv = message.findViewById(R.id.tv_see_more);
    }
}
