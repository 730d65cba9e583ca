package com.cynonex.wave.ucm.ui.setting.gds.listener;

import com.cynonex.wave.ucm.ui.setting.gds.bean.GdsModel;

import java.util.List;

/**
 * GDS帮助类，加载数据的回调接口
 */
public interface GdsHelperLoadListener {

    /**
     * 加载回调
     */
    void onLoadSuccess(List<GdsModel> list);

    /**
     * 加载失败
     */
    void onLoadError(int errorCode, String errorMsg);
}
