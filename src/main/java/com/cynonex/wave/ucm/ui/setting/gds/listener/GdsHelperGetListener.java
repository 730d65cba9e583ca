package com.cynonex.wave.ucm.ui.setting.gds.listener;

import com.cynonex.wave.ucm.ui.setting.gds.bean.GdsModel;

/**
 * GDS帮助类，获取数据的回调接口
 */
public interface GdsHelperGetListener {

    /**
     * 加载回调
     */
    void onLoadSuccess(GdsModel gdsModel);

    /**
     * 加载失败
     */
    void onLoadError(int errorCode, String errorMsg);
}
