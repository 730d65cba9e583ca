/*
 * Single callback that reports an existence result as isExist.
 */
package com.cynonex.wave.ucm.ui.setting.gds.listener;

/**
 * 验证GDS是否存在的回调
 */
public interface IGetGDSByNumber {
    void callBack(boolean isExist);
}
