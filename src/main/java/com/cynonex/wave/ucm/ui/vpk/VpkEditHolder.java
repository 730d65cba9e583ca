/*
 * Process-wide holder of the VPK lists shared between screens: the parked add list, the current
 * list, the edited entries and a derived copy of the current list without the edited positions.
 * Setters replace contents in place, so getters always hand out the same list objects, and a null
 * argument just empties a list. Getters return the live lists, so callers that modify them change
 * the shared state. The exclude list is a snapshot and must be rebuilt with updateExcludeEditList
 * after the current or edit list changes.
 */
package com.cynonex.wave.ucm.ui.vpk;

import com.cynonex.wave.ucm.ui.vpk.addlist.VpkAddListData;
import com.cynonex.wave.ucm.ui.vpk.data.VpkModel;

import java.util.ArrayList;
import java.util.List;

public class VpkEditHolder {

    public static final String TAG = "VpkEditHolder";

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, which the JVM
     * does once and thread-safely.
     */
    private static class InstanceHolder {
        private static final VpkEditHolder INSTANCE = new VpkEditHolder();
    }

    /**
     * 暂存未编辑的数据
     */
    private final List<VpkModel> mAddList = new ArrayList<>();

    /**
     * 当前数据列表
     * 服务器拉取的初始化列表，可能会在外面界面双击修改
     * 暂存的，可能会在编辑界面调入
     */
    private final List<VpkModel> mCurrList = new ArrayList<>();

    /**
     * 排除暂存VPKs后的列表
     * 在编辑界面，点击添加按钮跳转编辑界面等情况，应时暂存的VPKs应当不在列表中，但在更新会导致下标被占用
     * 所以粗粝后的数据应该在此
     */
    private final List<VpkModel> mCurrExcludeEditList = new ArrayList<>();

    /**
     * 已编辑的数据
     */
    private final List<VpkAddListData> mEditList = new ArrayList<>();

    private VpkEditHolder() {
    }

    public static VpkEditHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public List<VpkModel> getAddList() {
        return mAddList;
    }

    public void setAddList(List<VpkModel> addList) {
        mAddList.clear();
        if (null != addList) {
            mAddList.addAll(addList);
        }
    }

    public List<VpkModel> getCurrList() {
        return mCurrList;
    }

    public void setCurrList(List<VpkModel> currList) {
        mCurrList.clear();
        if (null != currList) {
            mCurrList.addAll(currList);
        }
    }

    public List<VpkAddListData> getEditList() {
        return mEditList;
    }

    public void setEditList(List<VpkAddListData> editList) {
        mEditList.clear();
        if (null != editList) {
            mEditList.addAll(editList);
        }
    }

    public List<VpkModel> getCurrExcludeEditList() {
        return mCurrExcludeEditList;
    }

    /**
     * Indexes stored in the edit list are 1-based and refer to positions in the current list,
     * whatever their order. Out-of-range indexes are skipped.
     */
    public void updateExcludeEditList(){
        mCurrExcludeEditList.clear();
        // Example: current list A, B, C, D with edit indexes 2, 4 and 9 marks slots 1 and 3, skips
        // 9, and leaves A, C; a repeated index just marks the same slot again.
        boolean[] excluded = new boolean[mCurrList.size()];
        for (VpkAddListData data : mEditList) {
            int index = data.getIndex() - 1;
            if (index >= 0 && index < excluded.length) {
                excluded[index] = true;
            }
        }
        for (int i = 0; i < mCurrList.size(); i++) {
            if (!excluded[i]) {
                mCurrExcludeEditList.add(mCurrList.get(i));
            }
        }
    }
}
