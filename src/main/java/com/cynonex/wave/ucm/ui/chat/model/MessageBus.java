/*
 * Process-wide event bus. A lazily created singleton keeps an ordered listener list, and post
 * delivers one MessageEvent to each listener synchronously on the calling thread, in registration
 * order. An event posted without an action gets one named after the posting class and method.
 */
package com.cynonex.wave.ucm.ui.chat.model;

import java.util.ArrayList;

public class MessageBus {
    public static final String TAG = MessageBus.class.getSimpleName();
    /**
     * volatile is needed for the double-checked locking in getDefault, so no thread sees a partly
     * built instance.
     */
    private static volatile MessageBus instance;
    private final ArrayList<OnMessageEventListener> mEventListeners = new ArrayList<>();

    private MessageBus() {

    }

    public static MessageBus getDefault() {
        if (instance == null) {
            synchronized (MessageBus.class) {
                if (instance == null) {
                    instance = new MessageBus();
                }
            }
        }
        return instance;
    }

    public void register(OnMessageEventListener listener) {
        // Duplicates are judged by equals, so registering the same listener twice keeps one entry.
        if (!mEventListeners.contains(listener)) {
            mEventListeners.add(listener);
        }
    }

    public void unregister(OnMessageEventListener listener) {
        mEventListeners.remove(listener);
    }

    public void post() {
        post(new MessageEvent(getDefaultAction()));
    }

    // Builds "SimpleClassName#method" of the caller that posted the event
    private String getDefaultAction() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements.length <= 4) {
            return "default";
        }
        // Index 4 is taken as the frame of the code that called post; for com.example.Foo calling
        // post() from bar, the result is "Foo#bar".
        String className = stackTraceElements[4].getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "#" + stackTraceElements[4].getMethodName();
    }

    public void post(MessageEvent event) {
        if (event == null) {
            event = new MessageEvent(getDefaultAction());
        }
        for (OnMessageEventListener messageEventListener : mEventListeners) {
            messageEventListener.onEvent(event);
        }
    }
}
