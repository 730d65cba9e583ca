/*
 * Keeps one process-wide registry of swipe rows, grouped by the class of the Context they were
 * created with, and fans each touch event out to every live row in the group. Rows are held by
 * weak reference, so unreachable ones are dropped during dispatch, and clear discards a whole
 * group. Every map access runs under mLock.
 */
package com.cynonex.wave.ucm.ui.chat.ui.swipe;

import android.content.Context;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SwipeLayoutManger {

    public static final String TAG = "SwipeLayoutManger";

    private static volatile SwipeLayoutManger instance;

    private final Map<Class<?>,ArrayList<WeakReference<OnSwipeLayoutTouchListener>>>
            mViewSwipeTouchListeners = new ConcurrentHashMap<>();

    private final Object mLock = new Object();

    private SwipeLayoutManger() {
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to threads
     * that skip the lock.
     */
    public static SwipeLayoutManger newInstance(){

        if (instance == null){

            synchronized (SwipeLayoutManger.class){

                if (instance == null){
                    instance = new SwipeLayoutManger();
                }
            }
        }

        return instance;
    }

    public void register(Context context, OnSwipeLayoutTouchListener rcl){
        synchronized (mLock) {
            // Rows from different Context instances of the same class share one list.
            ArrayList<WeakReference<OnSwipeLayoutTouchListener>> listeners = mViewSwipeTouchListeners.computeIfAbsent(context.getClass(), k -> new ArrayList<>());

            listeners.add(new WeakReference<>(rcl));

        }
    }

    public void dispatchTouchEvent(Context context, MotionEvent event){
        synchronized (mLock){
            ArrayList<WeakReference<OnSwipeLayoutTouchListener>>
                    listeners = mViewSwipeTouchListeners.computeIfAbsent(context.getClass(), k -> new ArrayList<>());
            // Iterates from the end so removing a cleared reference does not shift entries still
            // to be visited.
            for (int i = listeners.size() - 1;i>=0;i--){
                WeakReference<OnSwipeLayoutTouchListener> listener = listeners.get(i);
                if (listener != null){
                    OnSwipeLayoutTouchListener l = listener.get();
                    if (l != null)
                        l.dispatchSwipeTouchEvent(event);
                    else
                        listeners.remove(i);
                }
                else
                    listeners.remove(i);
            }
            mViewSwipeTouchListeners.put(context.getClass(),listeners);
        }
    }

    public void clear(Context context){
        synchronized (mLock){
            mViewSwipeTouchListeners.remove(context.getClass());
        }
    }

}
