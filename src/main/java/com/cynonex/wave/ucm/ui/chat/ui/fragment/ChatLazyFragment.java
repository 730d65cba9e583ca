/*
 * Base for chat fragments that registers each instance with ChatManager as a chat message listener
 * once its view is created and unregisters it when the view is destroyed.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wave.ucm.ui.chat.listener.ChatMessageListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;

public abstract class ChatLazyFragment extends AbstractLazyFragment implements ChatMessageListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ChatManager.newInstance().registerChatMessageListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ChatManager.newInstance().unregisterChatMessageListener(this);
    }
}
