/*
 * Shows a livechat list fragment and finishes itself when a privilege update reports that chat is
 * no longer allowed. The activity is registered on the MessageBus from onCreate to onDestroy.
 * searchLivechat layers a search fragment over the list on the back stack, so Back removes the
 * search and returns to the list.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.wave.ucm.model.WavePrivilegeChangedData;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatLivechatFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatLivechatSearchFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class ChatLivechatActivity extends ChatBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        MessageBus.getDefault().register(this);
        ChatLivechatFragment mFragment = ChatLivechatFragment.newInstance(1);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replace leaves only the list in the container.
        ft.replace(R.id.container, mFragment, "personalContactModify");
        ft.commitAllowingStateLoss();
    }

    @Subscribe(action = "update_wave_privilege")
    public void onUpdateWavePrivilege(WavePrivilegeChangedData data) {
        // Checks the privilege again for account 0 rather than reading it from the event data.
        boolean enableChat = WavePrivilegeHelper.enableChat(0);
        L.d(TAG, "onUpdateWavePrivilege: enableChat = %b", enableChat);
        if (!enableChat) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageBus.getDefault().unregister(this);
    }

    public void searchLivechat() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Add, not replace, keeps the list attached under the search fragment, and the back stack
        // entry lets Back remove just the search.
        ft.add(R.id.container, ChatLivechatSearchFragment.newInstance());
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }
}
