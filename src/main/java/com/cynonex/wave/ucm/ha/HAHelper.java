/*
 * Static helpers for high availability (HA): they query HA info from a set of servers, trigger a
 * re-login that fetches HA info, and read the HA info cached in shared preferences to decide HA
 * mode, direct RC pinging and the active position. getInfoWithInActiveServer gives every request
 * one shared countdown and one success flag, so the callback gets a single success or a single
 * error. The preference-based checks parse the stored JSON again on each call and keep no state of
 * their own.
 */
package com.cynonex.wave.ucm.ha;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.ucm.bean.CGILoginBean;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.pwdenc.UcmPwdUtils;
import com.cynonex.wave.ucm.ha.impl.InActiveServersInfoRequestResultImpl;
import com.cynonex.wave.ucm.ha.listener.IInfoCallBack;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.entity.HAInfoBean;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class HAHelper {
    private static final String TAG = "HAHelper";
    public static final boolean SUPPORT_HA = true;

    /**
     * Get ha info from every inactive server in the map
     */
    public static void getInfoWithInActiveServer(Context context, int index, Map<String, String> map, IInfoCallBack callBack) {
        // An empty map would start no requests, so nothing would ever count down to zero and
        // report; the error is sent here instead. callBack must be non-null.
        if(map == null || map.isEmpty()) {
            callBack.error("getInfoWithInActiveServer map is empty or null.");
            return;
        }
        // The countdown starts at the number of servers and drops once per failure, so the error
        // fires only after all of them fail: with three servers, failures take it 3→2→1→0. The
        // shared flag lets only the first success report.
        final AtomicInteger atomicInt = new AtomicInteger(map.size());
        AtomicBoolean isSuccess = new AtomicBoolean(false);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = entry.getValue();
            // Each request gets its own result handler, but all handlers share the same counter,
            // flag and callback.
            HttpManager.instance(context).getHAInfo(index, value, new InActiveServersInfoRequestResultImpl(value, atomicInt, isSuccess, callBack));
        }
    }

    /**
     * get userHAInfo by logging in again
     */
    public static void loginGetHAInfo(Context context, int index) {
        // The re-login bean uses the server stored for this account index, the stored password and
        // the stored account, with isReLogin set.
        CGILoginBean bean = new CGILoginBean();
        bean.server = HttpManager.instance(context).getServer(index);
        bean.password = UcmPwdUtils.getPwd(context);
        bean.user = SharePreferenceUtil.getUCMAccount(context);
        bean.isReLogin = true;
        // Both outcomes are only logged. This method returns nothing and takes no callback.
        HttpManager.instance(context).loginGetHAInfo(bean, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                UCMLog.d(TAG,"loginGetHAInfo onRequestError:" + msg);
            }
            @Override
            public void onRequestSuccess(Object object, int requestCode) {
                UCMLog.d(TAG,"loginGetHAInfo onRequestSuccess:" + requestCode + ", object :" + object);
            }
        });
    }

    /**
     * the userHAInfo
     */
    public static HAInfoBean getUserHAInfo(Context context){
        return IMJSONHelper.parseGson(SharePreferenceUtil.getUserHAInfo(context), HAInfoBean.class);
    }

    /**
     * Returns true only when cached HA info parses, its RC URL equals rcUrl, both primary and
     * secondary entries exist, and the secondary public IP is non-empty and equal to the
     * primary's.
     */
    public static boolean canRCServerDirectPing(String rcUrl) {
        String userHAInfo = SharePreferenceUtil.getUserHAInfo(UCMConfig.instance().getAppContext());
        if (TextUtils.isEmpty(userHAInfo)) {
            return false;
        }
        HAInfoBean haInfoBean = IMJSONHelper.parseGson(userHAInfo, HAInfoBean.class);
        if (haInfoBean == null) {
            return false;
        } else {
            //Check whether HA and RC are on the same server
            if (!rcUrl.equals(haInfoBean.getRcUrl())) {
                return false;
            }
            //Check whether the Primary and Secondary public IP are the same
            if (haInfoBean.getPrimary() == null || haInfoBean.getSecondary() == null) {
                UCMLog.d("canRCServerDirectPing", "Primary or secondary info is null in HAInfoBean");
                return false;
            }
            String secondaryIp = haInfoBean.getSecondary().getPublicIp();
            // An empty secondary IP is rejected first, so two empty IPs never count as the same
            // server.
            if (TextUtils.isEmpty(secondaryIp)) {
                return false;
            }
            return secondaryIp.equals(haInfoBean.getPrimary().getPublicIp());
        }
    }

    /**
     * Whether it's HA mode
     * @return true with HA, false no HA
     */
    public static boolean hasHA() {
        String userHAInfo = SharePreferenceUtil.getUserHAInfo(UCMConfig.instance().getAppContext());
        if (TextUtils.isEmpty(userHAInfo)) {
            return false;
        }
        HAInfoBean haInfoBean = IMJSONHelper.parseGson(userHAInfo, HAInfoBean.class);
        // HA mode needs both the primary and secondary maps to be non-empty. The maps are read
        // without a null check.
        return haInfoBean != null && !haInfoBean.getSecondaryMap().isEmpty() && !haInfoBean.getPrimaryMap().isEmpty();
    }

    /**
     * Maps a null bean or a null or empty active position to "", so callers never receive null.
     */
    public static String getLoginActivePos(HAInfoBean haInfoBean) {
        if (haInfoBean == null) {
            return "";
        }
        String activePos = haInfoBean.getActivePos();
        return TextUtils.isEmpty(activePos) ? "" : activePos;
    }
}
