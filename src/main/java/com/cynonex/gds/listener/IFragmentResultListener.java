/*
 * Receiver for a ResultRecord handed back by a finished fragment.
 */
package com.cynonex.gds.listener;

import com.cynonex.gds.bean.ResultRecord;

public interface IFragmentResultListener {

    void onResult(ResultRecord resultRecord);

}
