/*
 * Adds chat event delivery to BaseFragment's status bar handling. The fragment registers itself
 * with ChatManager as a ChatMessageListener when its view is created and unregisters in onDestroy.
 * Subclasses therefore override the listener callbacks to react to chat events arriving between
 * those two points.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.ui.chat.listener.ChatMessageListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatBaseActivity;

public abstract class ChatBaseFragment extends BaseFragment implements ChatMessageListener {

    protected static final String TAG = "CHAT";
    protected Activity mActivity;

    protected volatile boolean isInit;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode(view);
        ChatManager.newInstance().registerChatMessageListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatManager.newInstance().unregisterChatMessageListener(this);
    }

    /**
     * Static helper that delegates to ChatBaseActivity, so fragments and activities style titles
     * the same way.
     */
    public static void setTitleNoMaxWidth(TextView titleTv) {
        ChatBaseActivity.setTitleNoMaxWidth(titleTv);
    }
}
