/*
 * Adds a constraint Group, a LinearLayout menu container and a message text to the base holder.
 * The Group lets binding code change the visibility of all the views it references at once.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.cynonex.wavesdk.R;

/**
 * 自动应答
 */
public class ChatLivechatNodesHolder extends ChatBaseHolderV2 {
    public Group mAutoRespondGroup;
    public LinearLayout mAutoRespondMenu;
    public TextView mAutoRespondMessageTv;

    public ChatLivechatNodesHolder(View itemView) {
        super(itemView);
        mAutoRespondGroup = itemView.findViewById(R.id.group_auto_responder);
        mAutoRespondMenu = itemView.findViewById(R.id.layout_auto_responder_menu);
        mAutoRespondMessageTv = itemView.findViewById(R.id.tv_responder_message);
    }


}
