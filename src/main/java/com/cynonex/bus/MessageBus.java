/*
 * Process-wide entry point that lazily builds one instance owning a MessageEngine and forwards
 * register, unregister and post to it. Each public post overload wraps its arguments in a fresh
 * MessageEvent, setting only the action or payload it was given, then hands it to the engine.
 */
package com.cynonex.bus;

public class MessageBus {

    public static final String TAG = "MessageBus";

    /**
     * Volatile so the double-checked locking below never hands another thread a half-built
     * instance.
     */
    private volatile static MessageBus bus;

    MessageEngine mMessageEngine;

    private MessageBus() {
        mMessageEngine = new MessageEngine();
    }

    public static MessageBus getDefault() {
        if (bus == null) {
            synchronized (MessageBus.class) {
                if (bus == null) {
                    bus = new MessageBus();
                }
            }
        }
        return bus;
    }

    public void register(Object sub) {
        mMessageEngine.register(sub);
    }

    public void unregister(Object sub) {
        mMessageEngine.unregister(sub);
    }

    public void post(String action, Object event) {
        MessageEvent ev = new MessageEvent();
        ev.setAction(action);
        ev.setEvent(event);
        post(ev);
    }

    public void post(String action) {
        MessageEvent ev = new MessageEvent();
        ev.setAction(action);
        post(ev);
    }

    public void post(Object event) {
        MessageEvent ev = new MessageEvent();
        ev.setEvent(event);
        post(ev);
    }

    public void post() {
        post(new MessageEvent());
    }

    private void post(MessageEvent event) {
        mMessageEngine.post(event);
    }
}
