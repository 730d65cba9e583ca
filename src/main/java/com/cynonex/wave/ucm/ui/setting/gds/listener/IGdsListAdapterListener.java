/*
 * Callbacks for selection changes and end of deletion in a list.
 */
package com.cynonex.wave.ucm.ui.setting.gds.listener;

public interface IGdsListAdapterListener {

    /**
     * 选择状态改变
     */
    void onSelectChanged();

    /**
     * 删除结束
     */
    void onDeleteFinished();
}
