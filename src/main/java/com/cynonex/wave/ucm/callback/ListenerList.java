/*
 * Keeps listeners in a Vector, and every operation locks on that Vector so each check and change
 * happens as one step. add skips null and any entry already present by equals. Every mutator
 * returns the resulting size. getAll hands out an array copy, so callers can notify listeners
 * without holding the lock while others add or remove.
 */
package com.cynonex.wave.ucm.callback;

import java.util.Iterator;
import java.util.Vector;

public class ListenerList {
	private Vector<IListener> mList;

	public ListenerList() {
		mList = new Vector<IListener>();
	}

	/** add listener */
	public int add(IListener listener) {
		synchronized (mList) {
			if (listener != null) {
				if (!mList.contains(listener))
					mList.add(listener);
			}
			return mList.size();
		}
	}

	/** remove listener */
	public int remove(IListener listener) {
		synchronized (mList) {
			if (listener != null)
				mList.remove(listener);
			return mList.size();
		}
	}

	/** remove every occurrence of the listener */
	public int removeAll(IListener listener) {
		synchronized (mList) {
			if (listener != null) {
				Vector<IListener> delete = new Vector<IListener>();
				delete.add(listener);

				// Wrapping the listener in a one-element collection makes Vector.removeAll drop
				// every equal entry, whereas remove drops only the first one.
				mList.removeAll(delete);
				delete.clear();
			}
			return mList.size();
		}
	}

	public int removeAllSameClass(IListener listener) {
		synchronized (mList) {
			if (listener != null) {
				Iterator<IListener> iterator = mList.iterator();
				while (iterator.hasNext()) {
					IListener temp = iterator.next();
					// Compares exact runtime classes, so an instance of a subclass of the given
					// listener's class is kept.
					if (temp.getClass() == listener.getClass()) {
						iterator.remove();
					}
				}
			}
			return mList.size();
		}
	}

	/** clear all listeners */
	public void clear() {
		synchronized (mList) {
			mList.clear();
		}
	}

	/** get all listeners */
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
