/*
 * Keeps a set of IListener instances with no null and no duplicate entries behind one lock, and
 * hands out array snapshots for dispatch. ManageListener iterates the results of getAll, so
 * listeners can register or unregister during a callback without disturbing the loop.
 */
package com.cynonex.wave.ucm.listener;

import java.util.Iterator;
import java.util.Vector;

public class ListenerList {
    /**
     * Every method locks on this Vector, so the contains check and the add in add run as one unit.
     */
    private Vector<IListener> mList = new Vector<IListener>();

    public int add(IListener listener) {
        synchronized (mList) {
            if (null != listener) {
                if (!mList.contains(listener)) {
                    mList.add(listener);
                }
            }
            return mList.size();
        }
    }

    public int remove(IListener listener) {
        synchronized (mList) {
            if (null != listener) {
                mList.remove(listener);
            }
            return mList.size();
        }
    }

    /**
     * Removes every element equal to listener; add never stores duplicates, so for lists filled
     * through add this matches remove.
     */
    public int removeAll(IListener listener) {
        synchronized (mList) {
            if (null != listener) {

                Vector<IListener> tmpList = new Vector<>();
                tmpList.add(listener);
                mList.removeAll(tmpList);
                tmpList.clear();
            }
            return mList.size();
        }
    }

    /**
     * Compares exact runtime classes, so an instance of a subclass of the listener's class stays
     * in the list.
     */
    public int removeAllSameClass(IListener listener) {
        synchronized (mList) {
            if (null != listener) {

                Iterator<IListener> i = mList.iterator();
                while (i.hasNext()) {
                    if (i.next().getClass() == listener.getClass()) {
                        i.remove();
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

    public IListener[] getAll() {
        synchronized (mList) {
            IListener[] listeners = new IListener[mList.size()];
            mList.toArray(listeners);
            return listeners;
        }
    }

    public int size() {
        synchronized (mList) {
            return mList.size();
        }
    }
}
