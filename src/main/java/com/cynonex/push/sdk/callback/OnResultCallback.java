package com.cynonex.push.sdk.callback;

import com.cynonex.push.sdk.bean.Result;

/**
 * 结果回调接口.
 *
 */
public interface OnResultCallback {

	/**
	 * 功能描述：结果回调方法.
	 *
	 * @param result 结果参数{@link Result}
	 */
	void onResult(Result result);
}
