/*
 * Fragments are tagged by container id and a hash of their data, and mFragmentData records which
 * data each fragment was built for. The pager calls startUpdate, then any instantiateItem and
 * destroyItem calls, then finishUpdate. All of these share one lazily opened transaction that
 * finishUpdate commits. destroyItem and getItemPosition look up a fragment's recorded data to
 * decide whether it is detached and kept, moved, or removed.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Pager of framework fragments whose pages follow their data when the list changes: a page keeps
 * its fragment while its data stays in the list, wherever it moves, and is removed when its data
 * is gone. Subclasses say where data now is and when two items are the same.
 */
public abstract class DiffFragmentPagerAdapter<T> extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    /**
     * Opened by the first instantiateItem or destroyItem in an update, and committed and cleared
     * in finishUpdate.
     */
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;
    /**
     * An entry is dropped only when destroyItem removes its fragment; a detached fragment keeps
     * its entry so it can be reattached.
     */
    private final Map<Fragment, T> mFragmentData = new HashMap<>();

    public DiffFragmentPagerAdapter(FragmentManager fm) {
        this.mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract T getItemData(int position);

    /**
     * -1 when data is no longer in the list.
     */
    public abstract int getDataPosition(T data);

    protected abstract boolean dataEquals(T oldData, T newData);

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added into the container by its id and tagged with it, so a container
        // without an id cannot hold them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        T data = getItemData(position);
        String name = makeFragmentName(container.getId(), data);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        // The tag matches on hash code only, so dataEquals must confirm the old fragment still
        // shows this data. Otherwise the stale fragment is removed and a fresh one is added under
        // the same tag.
        if (fragment != null && dataEquals(mFragmentData.get(fragment), data)) {
            mCurTransaction.attach(fragment);
        } else {
            if (fragment != null) {
                mCurTransaction.remove(fragment);
            }
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        mFragmentData.put(fragment, data);
        // Every page except the current primary starts with its menu and user hint off;
        // setPrimaryItem turns them on for the page in view.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) object;
        T data = mFragmentData.get(fragment);
        // Data still in the list means the page may return, so it is only detached, keeping its
        // state for instantiateItem to reattach. Gone data means the fragment and its entry are
        // removed.
        if (data == null || getDataPosition(data) < 0) {
            mCurTransaction.remove(fragment);
            mFragmentData.remove(fragment);
        } else {
            mCurTransaction.detach(fragment);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Executing pending transactions right away attaches the fragments' views before the
            // pager matches them with isViewFromObject.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        T data = mFragmentData.get(object);
        if (data == null) {
            return POSITION_NONE;
        }
        // If a page's data moved from 3 to 1, this returns 1 and the pager moves the page. If the
        // data is gone, it returns POSITION_NONE and the pager destroys the page.
        int position = getDataPosition(data);
        return position < 0 ? POSITION_NONE : position;
    }

    /**
     * The fragment now showing the data at position, or null when that page is not created.
     */
    public Fragment getFragmentByPosition(int position) {
        T data = getItemData(position);
        if (data == null) return null;
        for (Map.Entry<Fragment, T> entry : mFragmentData.entrySet()) {
            // Detached fragments are not added, so a page that is out of the pager's window counts
            // as not created.
            if (dataEquals(entry.getValue(), data) && entry.getKey().isAdded()) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static String makeFragmentName(int viewId, Object data) {
        // Null data gets hash 0, so all null items share one tag.
        return "android:switcher:" + viewId + ":" + (data == null ? 0 : data.hashCode());
    }
}
