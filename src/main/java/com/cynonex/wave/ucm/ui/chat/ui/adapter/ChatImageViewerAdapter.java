/*
 * Supplies a ViewPager of image viewer pages, each built as a ChatImageViewerSubFragment from one
 * ChatImageViewerData in an internal list. setDataList replaces that list as a whole and notifies
 * the pager. The data lookups and equals-based comparison below let the diffing base class match
 * items to pages.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatImageViewerSubFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ChatImageViewerAdapter extends DiffFragmentPagerAdapter<ChatImageViewerData> {

    private final List<ChatImageViewerData> mDataList = new ArrayList<>();

    public ChatImageViewerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ChatImageViewerSubFragment.newInstance(mDataList.get(position));
    }

    @Override
    public ChatImageViewerData getItemData(int position) {
        // Returns null for an empty list or an out-of-range index instead of throwing.
        if (mDataList.isEmpty() || position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    public List<ChatImageViewerData> getDataList() {
        // A read-only view of the live list, so it reflects later setDataList calls.
        return Collections.unmodifiableList(mDataList);
    }

    @Override
    protected boolean dataEquals(ChatImageViewerData oldData, ChatImageViewerData newData) {
        return Objects.equals(oldData, newData);
    }

    @Override
    public int getDataPosition(ChatImageViewerData data) {
        // Returns the first match by equals, or -1 when the item is absent.
        return mDataList.indexOf(data);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    public void setDataList(List<ChatImageViewerData> dataList) {
        mDataList.clear();
        // Copies the items, so later changes to the caller's list do not reach the pager until
        // this is called again.
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public ChatImageViewerSubFragment getCachedFragmentByPosition(int position) {
        return (ChatImageViewerSubFragment) getFragmentByPosition(position);
    }
}
