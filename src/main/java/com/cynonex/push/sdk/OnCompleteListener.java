package com.cynonex.push.sdk;

import com.cynonex.push.sdk.bean.Result;

/**
 * sdk 回调
 */
public interface OnCompleteListener {

    /**
     * 回调返回结果数据
     * @param result
     */
    void onResult(Result result);

}
