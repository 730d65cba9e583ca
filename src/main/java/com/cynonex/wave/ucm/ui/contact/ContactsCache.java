/*
 * Holds one process-wide registry of listeners that are told when the contacts screen enters or
 * leaves search mode. newCache lazily creates the single instance with double-checked locking on a
 * volatile field. searchModeChange then calls each registered listener in registration order.
 */
package com.cynonex.wave.ucm.ui.contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsCache {
    private static volatile ContactsCache cache;

    private ContactsCache() {

    }

    public static ContactsCache newCache() {
        if (cache == null) {
            synchronized (ContactsCache.class) {
                if (cache == null) {
                    cache = new ContactsCache();
                }
            }
        }
        return cache;
    }

    public interface OnSearchModeChangeListener {
        /**
         * @param isSearchMode true 当前在搜索模式下 false 不在搜索模式
         */
        void onSearchModeChanged(boolean isSearchMode);
    }

    private final List<OnSearchModeChangeListener> mChangeListeners = new ArrayList<>();

    /**
     * 注册搜索模式监听
     */
    public void registerSearchModeChangeListener(OnSearchModeChangeListener listener) {
        // A listener already present by equals is not added again, so it is called once per
        // change.
        if (!mChangeListeners.contains(listener)) {
            mChangeListeners.add(listener);
        }
    }

    /**
     * 取消搜索模式监听
     */
    public void unregisterSearchModeChangeListener(OnSearchModeChangeListener listener) {
        mChangeListeners.remove(listener);
    }

    public void searchModeChange(boolean isSearchMode) {
        for (OnSearchModeChangeListener listener : mChangeListeners) {
            listener.onSearchModeChanged(isSearchMode);
        }
    }
}
