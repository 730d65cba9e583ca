/*
 * Empty adapter for RecyclerView.OnItemTouchListener: it never intercepts touches and ignores
 * touch events and disallow requests, so subclasses override only what they need.
 */
package com.cynonex.wave.ucm.ui.chat.base;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnItemTouchListenerImpl implements RecyclerView.OnItemTouchListener {
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
