/*
 * Handles the HA info response during login. It stores the parsed HAInfoBean in the login bean,
 * and for a standby node it starts connectivity checks against every server in the active
 * position's map, passing the same callback down. In every other case it reports
 * updateServer(null). Every check handler it creates is recorded, so removeCallBack can detach
 * this handler and all of its checks at once.
 */
package com.cynonex.wave.ucm.ha.impl;

import android.app.Application;

import com.cynonex.wave.ucm.bean.CGILoginBean;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ha.enums.HAActiveType;
import com.cynonex.wave.ucm.ha.enums.HARole;
import com.cynonex.wave.ucm.ha.listener.IHAInfoCallBack;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.entity.HAInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class HAInfoRequestResultImpl implements HttpManager.ObjectRequestResult {

    private static final String TAG = "HAInfoRequestResultImpl";
    private final CGILoginBean bean;
    /**
     * Cleared by removeCallBack, after which responses are dropped.
     */
    private IHAInfoCallBack callBack;

    /**
     * Holds each check handler started, so removeCallBack can detach it.
     */
    private final List<CheckServerConnectivityRequestResultImpl> mList = new ArrayList<>();

    public HAInfoRequestResultImpl(CGILoginBean bean, IHAInfoCallBack callBack) {
        this.bean = bean;
        this.callBack = callBack;
    }

    @Override
    public void onRequestError(String msg) {
        // The message is forwarded unchanged.
        if (callBack != null) {
            callBack.error(msg);
        }
    }

    @Override
    public void onRequestSuccess(Object object, int requestCode) {
        if (callBack == null) {
            return;
        }
        if (requestCode == 0) {
            UCMLog.d(TAG, "getHAInfo object:" + object);
            // A null object gives the same updateServer(null) as a non-standby role or a non-zero
            // code.
            if (object == null) {
                callBack.updateServer(null);
                return;
            }
            HAInfoBean haInfoBean = (HAInfoBean) object;
            // Stored before the role check, so the login bean carries the HA info in both the
            // standby and non-standby branches.
            bean.haInfoBean = haInfoBean;
            if (HARole.HA_ROLE_STANDBY.equals(haInfoBean.getHaRole())) {
                //Standby node: check the servers of the active position
                Map<String, String> map = HAActiveType.PRIMARY.equals(haInfoBean.getActivePos()) ? haInfoBean.getPrimaryMap() : haInfoBean.getSecondaryMap();
                UCMLog.d(TAG, "checkServerConnectivity to map : " + map);
                // An empty map would give a countdown of zero and start no checks, so nothing
                // would ever report. The error is raised here instead.
                if (map.isEmpty()) {
                    UCMLog.d(TAG, "Why getHAInfo map is null");
                    callBack.error("Why getHAInfo map is null");
                    return;
                }
                checkServerConnectivity(bean.accountIndex, map, callBack);
            } else {
                // The node is not standby: no checks are made, and updateServer(null) is sent.
                callBack.updateServer(null);
            }
        }else {
            // A non-zero request code gives the same updateServer(null) as a non-standby role.
            callBack.updateServer(null);
        }
    }

    private void checkServerConnectivity(int index, Map<String, String> map, IHAInfoCallBack callBack) {
        // Each call gets a fresh counter and flag. For example, with two servers that both fail,
        // the count goes 2→1→0 and one error is reported.
        final AtomicInteger atomicInt = new AtomicInteger(map.size());
        AtomicBoolean isSuccess = new AtomicBoolean(false);
        Application appContext = UCMConfig.instance().getAppContext();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = entry.getValue();
            CheckServerConnectivityRequestResultImpl impl = new CheckServerConnectivityRequestResultImpl(value, atomicInt, isSuccess,
                    callBack);
            // Recorded before the request starts, so removeCallBack can reach this handler even
            // while its check is still running.
            mList.add(impl);
            HttpManager.instance(appContext).checkServerConnectivity(index, value, impl);
        }
    }

    public void removeCallBack() {
        this.callBack = null;
        // Detaches every check handler as well, so a late check result cannot reach the callback.
        for (CheckServerConnectivityRequestResultImpl impl : mList) {
            impl.removeCallBack();
        }
    }
}
