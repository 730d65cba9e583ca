/*
 * Sets the activity_chat_test layout as its content and turns on immersion mode, adding no state
 * or listeners.
 */
package com.cynonex.chat.ui.activity;

import android.os.Bundle;

import com.cynonex.chat.ui.R;

public class ChatTestActivity extends ChatBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_test);
        setImmersionMode();
    }
}
