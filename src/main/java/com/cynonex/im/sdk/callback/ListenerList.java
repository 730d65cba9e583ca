/*
 * Thread-safe registry of IListener objects: every method locks mList, add skips null and
 * duplicates, and getAll returns an array copy so callers can iterate while others modify the
 * list.
 */
package com.cynonex.im.sdk.callback;

import java.util.Iterator;
import java.util.Vector;

public class ListenerList {

    private Vector<IListener> mList = new Vector<>();

    /**
     * Adding the same listener twice leaves size at 1; contains and add share one lock so the
     * check and insert stay atomic.
     */
    public int add(IListener iListener) {
        synchronized (mList) {
            if (iListener != null && !mList.contains(iListener)) {
                mList.add(iListener);
            }
            return mList.size();
        }
    }

    public int remove(IListener iListener) {
        synchronized (mList) {
            if (iListener != null) {
                mList.remove(iListener);
            }
            return mList.size();
        }
    }

    /**
     * Removes every element equal to iListener, unlike remove, which drops only the first.
     */
    public int removeAll(IListener iListener) {
        synchronized (mList) {
            if (iListener != null) {
                Vector<IListener> list = new Vector<>();
                list.add(iListener);

                mList.removeAll(list);

                list.clear();
            }
            return mList.size();
        }
    }

    /**
     * Matches the exact runtime class, so instances of subclasses of iListener's class stay
     * registered.
     */
    public int removeAllSameClass(IListener iListener) {
        synchronized (mList) {
            if (iListener != null) {
                Iterator<IListener> iterator = mList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getClass() == iListener.getClass()) {
                        iterator.remove();
                    }
                }
            }
            return mList.size();
        }
    }

    public void clear() {
        synchronized (mList) {
            mList.clear();
        }
    }

    /**
     * Snapshot copy; later add or remove calls do not change the returned array.
     */
    public IListener[] getAll() {
        synchronized (mList) {
            IListener[] arrays = new IListener[mList.size()];
            mList.toArray(arrays);
            return arrays;
        }
    }

    public int size() {
        synchronized (mList) {
            return mList.size();
        }
    }
}
