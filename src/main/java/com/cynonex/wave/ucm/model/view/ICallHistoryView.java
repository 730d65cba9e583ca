/*
 * Callback contract through which a view receives the refreshed call history list.
 */
package com.cynonex.wave.ucm.model.view;

import com.cynonex.wave.ucm.db.entity.CallHistoryEntity;

import java.util.List;

public interface ICallHistoryView extends IBaseView{
    /**
     * 通知历史记录刷新
     */
    void onCallHistory(List<CallHistoryEntity> list);
}
