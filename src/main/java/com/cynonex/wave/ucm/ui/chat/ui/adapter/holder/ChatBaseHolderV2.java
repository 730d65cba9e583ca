/*
 * Base holder shared by the message row types. It resolves the views common to each row: date,
 * time, edited mark, avatar and status, name, selection box, margin, send-failure icon, sending
 * progress, read status and the new-message marker. Subclasses call this constructor first and
 * then look up their own content views from the same item view. resetLayout is the hook that
 * subclasses override to return their own views to a default state, and each shown override calls
 * this version first.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.MessageConstraintLayout;
import com.cynonex.wavesdk.R;

public class ChatBaseHolderV2 extends RecyclerView.ViewHolder {
    public static final String TAG = "ChatBaseHolder";

    public TextView mMsgDateTv;
    public TextView mMsgTimeTv;
    public TextView mMsgEditedTv;
    public AvatarView mAvatarView;
    public AvatarStatusView mAvatarStatusView;
    public TextView mUsernameTv;

    public ConstraintLayout mMsgItemFrame;
    public View mMsgFrame;
    /**
     * Assigned as an ImageButton, so the view with this id in every subclass layout must be an
     * ImageButton, or the assignment throws ClassCastException.
     */
    public ImageButton mCheckBox;
    public MessageConstraintLayout mParentFrameLayout;
    public View mMarginView;
    public ImageView mSendFail;
    public ProgressBar mSendingPb;
    public ImageView mMsgReadIv;

    public TextView mNewMessageRemindTv;
    public View mNewMessageRemindStart;
    public View mNewMessageRemindEnd;

    public ChatBaseHolderV2(View itemView) {
        super(itemView);
        mMsgDateTv = itemView.findViewById(R.id.tv_message_date);
        mMsgTimeTv = itemView.findViewById(R.id.tv_time);
        mMsgEditedTv = itemView.findViewById(R.id.tv_message_edited);
        mAvatarView = itemView.findViewById(R.id.avatarView);
        mAvatarStatusView = itemView.findViewById(R.id.iv_status);
        mUsernameTv = itemView.findViewById(R.id.tv_username);
        mMsgItemFrame = itemView.findViewById(R.id.layout_msg_frame);
        mMsgFrame = itemView.findViewById(R.id.layout_content);
        mCheckBox = itemView.findViewById(R.id.ib_check_box);
        mParentFrameLayout = itemView.findViewById(R.id.parent_frame);
        mMarginView = itemView.findViewById(R.id.view_margin);
        mSendFail = itemView.findViewById(R.id.iv_message_fail);
        mSendingPb = itemView.findViewById(R.id.progressBar_sendText);
        mMsgReadIv = itemView.findViewById(R.id.iv_msg_read_status);
        mNewMessageRemindTv = itemView.findViewById(R.id.tv_new_message_remind);
        mNewMessageRemindStart = itemView.findViewById(R.id.view_new_message_remind_start);
        mNewMessageRemindEnd = itemView.findViewById(R.id.view_new_message_remind_end);
    }

    /**
     * Has no body, so base views keep whatever state the last bind left them in. Only subclass
     * overrides reset anything.
     */
    public void resetLayout() {
    }
}
