/*
 * Handles IM account callbacks and acts only for account 0. A pushed logout is forwarded with its
 * reason to HttpManager.sendLogout, and a socket reconnect triggers PingManage.handleReLogin for
 * account 0. Account-state and login-status pushes do nothing.
 */
package com.cynonex.wave.ucm.model;

import android.content.Context;

import com.cynonex.im.sdk.callback.IMAccountListener;
import com.cynonex.im.sdk.entity.IMAccountState;
import com.cynonex.im.sdk.entity.IMLoginStatusEntity;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.PingManage;

public class IMAccountHelper implements IMAccountListener {

    private Context mContext;

    public IMAccountHelper(Context context) {
        mContext = context;
    }

    @Override
    public void pushAccountState(int accountId, IMAccountState entity) {

    }

    @Override
    public void pushLogout(int accountId, int reason) {
        UCMLog.d("lllll pushLogout :" + reason);
        // Logouts for other account ids are only logged.
        if (accountId == 0) {
            HttpManager.instance(mContext).sendLogout(accountId,reason);
        }
    }

    @Override
    public void queryLoginStatus(int accountId, IMLoginStatusEntity entity) {

    }

    @Override
    public void reconnect(int accountId) {
        UCMLog.d("http socket reconnect :" + accountId);
        if (accountId == 0) {
            PingManage.instance(mContext).handleReLogin(0,true);
        }
    }
}
