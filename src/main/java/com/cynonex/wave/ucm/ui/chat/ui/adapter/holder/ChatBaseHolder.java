/*
 * Builds chat message rows by wrapping a type-specific content layout inside a shared received or
 * sent frame, then caches the frame's common views. createView picks the frame from the view type,
 * and the view it returns is what the constructor expects, since the constructor's lookups use ids
 * from those frames. Both steps classify the view type against fixed code lists. isFrom and isSend
 * are not exact opposites, so a code in neither list is treated as sent by createView but gets no
 * send views in the constructor.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.MessageConstraintLayout;
import com.cynonex.wavesdk.R;

public class ChatBaseHolder extends RecyclerView.ViewHolder {
    public static final String TAG = "ChatBaseHolder";

    public TextView mMsgDateTv;
    public TextView mMsgTimeTv;
    public AvatarView mAvatarView;
    public AvatarStatusView mAvatarStatusView;
    public TextView mUsernameTv;
    public ConstraintLayout mMsgItemFrame;
    public View mMsgFrame;
    public ImageButton mCheckBox;
    public MessageConstraintLayout mParentFrameLayout;
    public View itemView;
    public ImageView mSendFail;
    public ProgressBar mSendingPb;
    public int cViewType;
    public View mMarkView;
    public View mMarginView;

    public ChatBaseHolder(View itemView, int viewType) {
        super(itemView);
        this.itemView = itemView;
        this.cViewType = viewType;

        mMsgDateTv = itemView.findViewById(R.id.tv_message_date);
        mMsgTimeTv = itemView.findViewById(R.id.tv_time);
        mAvatarView = itemView.findViewById(R.id.avatarView);
        mAvatarStatusView = itemView.findViewById(R.id.iv_status);
        mUsernameTv = itemView.findViewById(R.id.tv_username);
        mMsgItemFrame = itemView.findViewById(R.id.layout_msg_frame);
        mMsgFrame = itemView.findViewById(R.id.layout_content);
        mCheckBox = itemView.findViewById(R.id.ib_check_box);
        mParentFrameLayout = itemView.findViewById(R.id.parent_frame);
        mMarginView = itemView.findViewById(R.id.view_margin);

        // Only listed sent types get the failure icon and progress bar; for every other type
        // mSendFail and mSendingPb stay null, so callers must check direction before using them.
        if (isSend(viewType)) {
            mSendFail = itemView.findViewById(R.id.iv_message_fail);
            mSendingPb = itemView.findViewById(R.id.progressBar_sendText);
        }
    }

    /**
     * Any type not in the received list, including unknown codes, gets the sent frame; for example
     * 101 inflates item_chat_msg_base_from, while 102 and 999 both inflate
     * item_chat_msg_base_send.
     */
    public static View createView(LayoutInflater inflater,
                                  @LayoutRes int resource,
                                  ViewGroup parent,
                                  int viewType) {
        final View from;
        if (isFrom(viewType)) {
            from = inflater.inflate(R.layout.item_chat_msg_base_from, parent, false);
        } else {
            from = inflater.inflate(R.layout.item_chat_msg_base_send, parent, false);
        }
        final FrameLayout contentParent = from.findViewById(R.id.layout_content_parent);
        // Clears any children already in the container so it holds just the one content view.
        contentParent.removeAllViews();
        // Inflated against the container but not attached, so the container's layout params are
        // applied before addView.
        final View content = inflater.inflate(resource, contentParent, false);
        contentParent.addView(content);

        return from;
    }

    // View types of received messages
    private static boolean isFrom(int viewType) {
        // Each code here pairs with a sent code in isSend: 801/802, 101/102, 201/202, 301/302,
        // 103/104, 501/502 and -101/-102.
        return viewType == 801 ||
                viewType == 101 ||
                viewType == 201 ||
                viewType == 301 ||
                viewType == 103 ||
                viewType == 501 ||
                viewType == -101;
    }

    // View types of sent messages
    private static boolean isSend(int viewType) {
        return viewType == 802 ||
                viewType == 102 ||
                viewType == 202 ||
                viewType == 302 ||
                viewType == 104 ||
                viewType == 502 ||
                viewType == -102;
    }

    public void resetLayout() {

    }
}
