/*
 * Keeps one flat list of subscriber methods that every call shares. register walks an object's
 * class chain with reflection and adds each annotated method. post picks the matches for an
 * event's action and parameter type. invoke calls each match at once or through the main-thread
 * handler, and first checks that it is still registered.
 */
package com.cynonex.bus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cynonex.bus.annotation.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds the {@link Subscribe} methods of registered objects and delivers posted events to those
 * whose action equals the event's. Thread mode 0 (the default) delivers on the main thread; any
 * other mode delivers on the posting thread.
 */
class MessageEngine {

    private static final String TAG = "MessageEngine";
    private static final int THREAD_MODE_MAIN = 0;

    /**
     * The list is copy-on-write so that post and queued invokes can iterate while another thread
     * registers or unregisters. Each loop walks a snapshot, which is why unregister can remove
     * entries inside its own loop.
     */
    private final List<SubscribeMethod> mMethods = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    void register(Object sub) {
        if (sub == null) {
            return;
        }
        // Registering the same object again replaces its methods instead of adding them twice.
        unregister(sub);
        Class<?> clazz = sub.getClass();
        // The subclass is scanned before its superclasses, so its override is the one already in
        // the list when isRegistered checks a superclass method.
        while (clazz != null && clazz != Object.class) {
            for (Method method : clazz.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                // Methods with more than one parameter are skipped without any log.
                if (subscribe == null || method.getParameterTypes().length > 1 || isRegistered(sub, method)) {
                    continue;
                }
                // Lets private and package-private subscriber methods be invoked.
                method.setAccessible(true);
                mMethods.add(new SubscribeMethod(sub, method, subscribe.action(), subscribe.threadMode()));
            }
            clazz = clazz.getSuperclass();
        }
    }

    /** A method overridden in a subclass is registered once, from the subclass. */
    private boolean isRegistered(Object sub, Method method) {
        for (SubscribeMethod m : mMethods) {
            if (m.subscriber == sub && m.method.getName().equals(method.getName())
                    && java.util.Arrays.equals(m.method.getParameterTypes(), method.getParameterTypes())) {
                return true;
            }
        }
        return false;
    }

    void unregister(Object sub) {
        for (SubscribeMethod m : mMethods) {
            if (m.subscriber == sub) {
                mMethods.remove(m);
            }
        }
    }

    void post(MessageEvent event) {
        SubscribePost post = new SubscribePost();
        post.event = event;
        // All matches are collected before any delivery, so a subscriber that a handler registers
        // during this post does not receive this event.
        post.subscribeMethods = new ArrayList<>();
        for (SubscribeMethod m : mMethods) {
            if (m.action.equals(event.getAction()) && m.accepts(event.getEvent())) {
                post.subscribeMethods.add(m);
            }
        }
        for (SubscribeMethod m : post.subscribeMethods) {
            // Off the main thread, a main-mode delivery is queued. On the main thread, or in any
            // other mode, the call runs now, and post returns only after it finishes.
            if (m.threadMode == THREAD_MODE_MAIN && Looper.myLooper() != Looper.getMainLooper()) {
                mMainHandler.post(() -> invoke(m, post.event));
            } else {
                invoke(m, post.event);
            }
        }
    }

    private void invoke(SubscribeMethod m, MessageEvent event) {
        // A subscriber unregistered after the post was queued is skipped.
        if (!mMethods.contains(m)) {
            return;
        }
        try {
            if (m.method.getParameterTypes().length == 0) {
                m.method.invoke(m.subscriber);
            } else {
                m.method.invoke(m.subscriber, event.getEvent());
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            // An exception thrown by the subscriber arrives wrapped in InvocationTargetException
            // and is only logged, so the remaining matches still run.
            Log.e(TAG, "invoke " + m.method.getName() + " failed", e);
        }
    }
}
