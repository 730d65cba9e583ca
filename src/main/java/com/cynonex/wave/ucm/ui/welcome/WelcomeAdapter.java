/*
 * Feeds a ViewPager from a list of ready-made welcome fragments. setList replaces the whole list
 * and refreshes. The diff methods match pages by identity.
 */
package com.cynonex.wave.ucm.ui.welcome;

import android.app.Fragment;
import android.app.FragmentManager;

import com.cynonex.wave.ucm.ui.chat.ui.adapter.DiffFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the welcome carousel, one fragment a page.
 */
public class WelcomeAdapter extends DiffFragmentPagerAdapter<WelcomeSubFragment> {

    private final List<WelcomeSubFragment> mList = new ArrayList<>();

    public WelcomeAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The given list is copied into mList, so later changes to the caller's list don't affect the
     * pages until setList is called again.
     */
    public void setList(List<WelcomeSubFragment> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public WelcomeSubFragment getItemData(int position) {
        // Returns null for a position out of range instead of throwing, unlike getItem.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public int getDataPosition(WelcomeSubFragment data) {
        return mList.indexOf(data);
    }

    @Override
    protected boolean dataEquals(WelcomeSubFragment oldData, WelcomeSubFragment newData) {
        // Pages match only when they are the same fragment object, so an equal but new fragment
        // counts as a different page.
        return oldData == newData;
    }
}
