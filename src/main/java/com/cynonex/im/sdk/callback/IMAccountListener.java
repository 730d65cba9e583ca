/*
 * Account-level callbacks: pushed account state and logout, login-status query results, and
 * reconnect, each receiving an int requestId as its first argument.
 */
package com.cynonex.im.sdk.callback;

import com.cynonex.im.sdk.entity.IMAccountState;
import com.cynonex.im.sdk.entity.IMLoginStatusEntity;

public interface IMAccountListener extends IListener {


    /**
     * push状态
     */
    void pushAccountState(int requestId, IMAccountState imAccountState);

    /**
     * push退出
     */
    void pushLogout(int requestId, int requestId1);

    /**
     * 查询登录状态结果
     */
    void queryLoginStatus(int requestId, IMLoginStatusEntity imLoginStatusEntity);


    /**
     * 重新连接
     */

    void reconnect(int requestId);
}
