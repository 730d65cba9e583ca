/*
 * Builds the shared frame of a chat message row. createView inflates an incoming or outgoing base
 * layout according to the view type and places the type-specific content layout inside its content
 * frame. The constructor then looks up the common date, time, avatar, name and content views in
 * that row. Subclasses pass createView's result to this constructor, add their own lookups, and
 * override resetLayout to clear a row that is being reused.
 */
package com.cynonex.chat.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.AvatarView;

/**
 * 消息体基布局
 */
public class ChatBaseHolder extends RecyclerView.ViewHolder {

    /**
     * 头像，用户名，发送状态，发送失败标识，发送中loading，消息状态，时间，日期
     */
    public int cViewType;
    public ImageButton mCheckBox;
    public TextView mMsgDateTv, mMsgTimeTv, mUsernameTv;
    public ImageView mSendFail;
    public ProgressBar mSendingPb;
    public AvatarView mAvatarView;
    public AvatarStatusView mAvatarStatusView;
    public FrameLayout mMsgFrame;
    public View mMarkView;

    /**
     * Views missing from the inflated row come back null. The send-failure icon and the sending
     * spinner are looked up only for MESSAGE_VOICE_SEND, so they stay null for every other type.
     */
    public ChatBaseHolder(View itemView, int cViewType) {
        super(itemView);
        this.cViewType = cViewType;
        mMsgDateTv = (TextView) itemView.findViewById(R.id.tv_message_date);
        mMsgTimeTv = (TextView) itemView.findViewById(R.id.tv_time);
        mAvatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
        mAvatarStatusView = itemView.findViewById(R.id.iv_status);
        mUsernameTv = (TextView) itemView.findViewById(R.id.tv_username);
        mMsgFrame = (FrameLayout) itemView.findViewById(R.id.layout_content);
        if (isSend(cViewType)) {
            mSendFail = (ImageView) itemView.findViewById(R.id.iv_message_fail);
            mSendingPb = (ProgressBar) itemView.findViewById(R.id.progressBar_sendText);
        }
    }

    public void resetLayout() {

    }

    /**
     * Only MESSAGE_VOICE_FROM selects the incoming base layout; any other type, including
     * MESSAGE_VOICE_SEND, gets the outgoing one.
     */
    public static View createView(LayoutInflater inflater, @LayoutRes int resource, ViewGroup parent, int cViewType) {
        View v;
        if (isFrom(cViewType)) {
            v = inflater.inflate(R.layout.item_chat_msg_base_from, parent, false);
        } else {
            v = inflater.inflate(R.layout.item_chat_msg_base_send, parent, false);
        }
        FrameLayout layout = v.findViewById(R.id.layout_content);
        // The frame is emptied first so the inflated content ends up as its only child.
        layout.removeAllViews();
        // The content is inflated against the frame with attachToRoot false, so it takes its
        // layout params from the frame before it is added.
        layout.addView(inflater.inflate(resource, layout, false));
        return v;
    }

    private static boolean isFrom(int cViewType) {
        return cViewType == ViewType.MESSAGE_VOICE_FROM;
    }

    private static boolean isSend(int cViewType) {
        return cViewType == ViewType.MESSAGE_VOICE_SEND;
    }
}
