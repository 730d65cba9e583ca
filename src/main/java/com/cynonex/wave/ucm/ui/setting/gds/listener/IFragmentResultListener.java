package com.cynonex.wave.ucm.ui.setting.gds.listener;

import com.cynonex.wave.ucm.ui.setting.gds.bean.ResultRecord;

/**
 * GDS 相关Fragment 结果回调
 */
public interface IFragmentResultListener {

    /**
     * Fragment 结果回调
     */
    void onResult(ResultRecord record);
}
