/*
 * A RecyclerView that lets outside code watch its touch stream without changing how it scrolls.
 * Intercept-stage events go to one listener and touch-stage events to another, and every
 * touch-stage event is also forwarded to SwipeLayoutManger. In both stages the value returned is
 * the one RecyclerView itself computes, so the listeners can only observe.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.ui.swipe.SwipeLayoutManger;

public class MessageRecyclerView extends RecyclerView {

    public static final String TAG = "MessageRecyclerView";

    OnRecyclerViewInterceptTouchEventListener onRecyclerViewInterceptTouchEventListener;
    onRecyclerViewTouchEventListener onRecyclerViewTouchEventListener;

    public MessageRecyclerView(@NonNull Context context) {
        super(context);
    }

    public MessageRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRecyclerViewInterceptTouchEventListener(OnRecyclerViewInterceptTouchEventListener onRecyclerViewInterceptTouchEventListener) {
        this.onRecyclerViewInterceptTouchEventListener = onRecyclerViewInterceptTouchEventListener;
    }

    public void setOnRecyclerViewTouchEventListener(onRecyclerViewTouchEventListener onRecyclerViewTouchEventListener) {
        this.onRecyclerViewTouchEventListener = onRecyclerViewTouchEventListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The listener is told of each event before RecyclerView decides whether to intercept it,
        // and nothing the listener does changes that decision.
        if (onRecyclerViewInterceptTouchEventListener != null) onRecyclerViewInterceptTouchEventListener.onRecyclerInterceptTouchEvent(event);

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press counts as a click as soon as ACTION_DOWN arrives, before any move or release, so
        // performClick runs at most once per gesture that reaches this stage.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            performClick();
        }

        if (onRecyclerViewTouchEventListener != null) onRecyclerViewTouchEventListener.onRecyclerTouchEvent(event);
        // This runs for every action, not only down, after the listener has seen the event, and
        // the event is passed on unchanged.
        SwipeLayoutManger.newInstance().dispatchTouchEvent(getContext(), event);

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface OnRecyclerViewInterceptTouchEventListener {
        void onRecyclerInterceptTouchEvent(MotionEvent event);
    }

    public interface onRecyclerViewTouchEventListener {
        void onRecyclerTouchEvent(MotionEvent event);
    }
}
