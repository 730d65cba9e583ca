/*
 * Serves a ViewPager from a list of sub-fragments built elsewhere. setList replaces the whole list
 * and notifies the pager, and getItemPosition makes the pager drop its existing pages so they are
 * rebuilt from the new list.
 */
package com.cynonex.chat.ui.adapter;

import android.app.FragmentManager;

import com.cynonex.chat.ui.fragment.ChatImageViewerSubFragment;
import com.cynonex.wave.ucm.common.UCMLog;

import java.util.ArrayList;
import java.util.List;

public class ChatImageViewerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = ChatImageViewerAdapter.class.getSimpleName();

    private final List<ChatImageViewerSubFragment> mFragmentList = new ArrayList<>();

    public ChatImageViewerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The list must be non-null, since its size is logged first. Its elements are copied, so later
     * changes to the caller's list do not reach the adapter.
     */
    public void setList(List<ChatImageViewerSubFragment> list) {
        UCMLog.i(TAG, "setList: size=" + list.size());
        mFragmentList.clear();
        mFragmentList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list; edits made through it are not followed by
     * notifyDataSetChanged.
     */
    public List<ChatImageViewerSubFragment> getFragmentList() {
        return mFragmentList;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public ChatImageViewerSubFragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // position none: pages are rebuilt whenever the data changes
        return -2;
    }
}
