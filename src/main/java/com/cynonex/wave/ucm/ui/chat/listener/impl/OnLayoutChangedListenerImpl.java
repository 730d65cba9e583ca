/*
 * Layout-change listener that passes only the new and old bottom edges on to
 * ChatActivity.onLayoutChanged. The activity is held through a weak reference, so this listener
 * does not keep it alive. Once clear() has run or the activity has been collected, each layout
 * callback does nothing.
 */
package com.cynonex.wave.ucm.ui.chat.listener.impl;

import android.view.View;

import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;

import java.lang.ref.WeakReference;

public class OnLayoutChangedListenerImpl implements View.OnLayoutChangeListener  {

    public static final String TAG = "OnLayoutChangedListenerImpl";

    WeakReference<ChatActivity> reference;

    public OnLayoutChangedListenerImpl(ChatActivity mActivity) {
        this.reference = new WeakReference<>(mActivity);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (reference != null) {
            ChatActivity activity = reference.get();
            if (activity != null) {
                activity.onLayoutChanged(bottom, oldBottom);
            }
        }
    }

    /**
     * Drops the activity reference, which turns every later layout callback into a no-op.
     */
    public void clear() {
        if (reference != null) {
            reference.clear();
        }
    }
}
