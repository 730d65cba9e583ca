/*
 * RecyclerView scroll listener that relays events to a weakly held ChatActivity. Every scroll
 * state change is passed straight through. Each scroll with movement is routed by direction to the
 * activity's history-loading checks. Nothing is called once clear() has run or the activity is
 * gone.
 */
package com.cynonex.wave.ucm.ui.chat.listener.impl;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;

import java.lang.ref.WeakReference;

public class OnScrollListenerImpl extends RecyclerView.OnScrollListener {

    public static final String TAG = "OnScrollListenerImpl";

    WeakReference<ChatActivity> reference;

    public OnScrollListenerImpl(ChatActivity mActivity) {
        this.reference = new WeakReference<>(mActivity);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (reference != null) {
            ChatActivity activity = reference.get();
            if (activity != null) {
                activity.onRecyclerScrollStateChanged(newState);
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (reference != null) {
            ChatActivity activity = reference.get();
            if (activity != null) {
                // Negative dy means the content moved toward earlier items, so only the
                // previous-history check runs. A dy of zero runs no check at all.
                if (dy < 0) {
                    activity.checkAutoLoadPreviousHistoryMessages();//这里只有上滑操作才会进来，如果下滑的话不会触发
                } else if (dy > 0) {
                    activity.checkAutoLoadNextHistoryMessages();//这里只有下滑操作才会进来，如果上滑的话不会触发
                    // The checkUnreadAtMessageHighlight call runs only on scrolls toward later
                    // items, after the next-history check.
                    activity.checkUnreadAtMessageHighlight();
                }
            }
        }
    }

    /**
     * Drops the activity reference so later scroll callbacks do nothing.
     */
    public void clear() {
        if (reference != null) {
            reference.clear();
        }
    }
}
