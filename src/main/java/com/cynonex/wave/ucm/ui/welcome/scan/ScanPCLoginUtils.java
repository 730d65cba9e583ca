/*
 * Talks to the IM server over HTTP for logging in a desktop client by QR code. createQrId asks the
 * server for a new login QR, and sendInformationToIM posts the scanning user's account details for
 * a scanned QR id, or a blanked cancel notice. Both wrap their fields in an im JSON object, add a
 * fresh transaction id, POST it with the shared OkHttp engine and hand the reply to the caller's
 * callback asynchronously. cancelTag stops pending calls, and error picks the failure toast from
 * the current network state.
 */
package com.cynonex.wave.ucm.ui.welcome.scan;

import android.content.Context;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.common.MapUtils;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.filetask.manager.OKHttpEngine;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.ucm.common.LoginIMCommon;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scan QR code for PC login
 */

public class ScanPCLoginUtils {
    private static final String TAG = "ScanPCLoginUtils";


    /**
     * send Information To IM
     */

    public static void sendInformationToIM(Context context, String qrId, String qrToken, boolean isCancle, Callback callback) {
        IMInfoEntity imInfoEntity = MessageManager.instance(context).getInfo(0);

        // Assumes a logged-in account is cached, since the user id, name and server address come
        // from local state rather than from the QR code.
        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
        Long userId = meAccount.getUser_id();
        String userName = meAccount.getUserName();
        String ucmAddr = LoginIMCommon.getCurrentServer(context);


        UCMLog.d(TAG, "qrid" + qrId + "\nuserId :" + userId + "\nuserName:" + userName + "\nqrToken:" + (qrToken == null ? null : "***") + "\nucmAddr:" + ucmAddr + "\nisCancel:" + isCancle);

        JSONObject object = new JSONObject();
        JSONObject imObject = new JSONObject();

        try {
            if (!isCancle) {
                imObject.put("qrid", qrId);
                imObject.put("ucmAddr", ucmAddr);
                imObject.put("userId", userId);
                imObject.put("userName", userName);
                imObject.put("qrToken", qrToken);
                imObject.put("tid", MapUtils.getTransactionid());
                // Falls back to an empty enterprise id when the IM info at index 0 is not loaded
                // yet.
                imObject.put("enterpriseId", imInfoEntity != null ? imInfoEntity.getEnterpriseId() : "");
            } else {
                imObject.put("qrid", qrId);
                imObject.put("ucmAddr", "");
                imObject.put("userId", 0);
                imObject.put("userName", "");
                imObject.put("qrToken", "");
                imObject.put("tid", MapUtils.getTransactionid());
            }

            object.put("im", imObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = HttpUrl.parse(HttpManager.instance(context).getUrlServer(0)).newBuilder().addPathSegments("gsim/setLoginQrInfo").build().toString();

        UCMLog.d(TAG, "url :" + url);
        String body = object.toString();
        // the token is masked so it never reaches the log
        UCMLog.d(TAG, "object.toString() :" + (qrToken == null || qrToken.isEmpty() ? body : body.replace(qrToken, "***")));

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        Call call = OKHttpEngine.newInstance().postRequest(url, requestBody, context);

        call.enqueue(callback);

    }


    /**
     * create QR id by ucm server
     */
    public static void createQrId(Context context, Callback callback) {
        IMInfoEntity imInfoEntity = MessageManager.instance(context).getInfo(0);
        // Without IM info there is no address to call, so this logs and returns without ever
        // invoking the callback; callers must not wait on it.
        if (imInfoEntity == null) {
            UCMLog.e(TAG, "sendInformationToIM: the info is null");
            return;
        }

        JSONObject object = new JSONObject();
        JSONObject imObject = new JSONObject();

        try {
            imObject.put("deviceType", "web");
            imObject.put("serverAddrPc", "192.168.126.170");
            imObject.put("tid", MapUtils.getTransactionid());
            object.put("im", imObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = HttpUrl.parse("https://" + imInfoEntity.getHttpsAddr()).newBuilder().addPathSegments("gsim/createLoginQr").build().toString();

        UCMLog.d(TAG, "url :" + url);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        Call call = OKHttpEngine.newInstance().postRequest(url, requestBody, context);

        call.enqueue(callback);

    }

    /**
     * Cancels the shared engine's pending calls for the given tag.
     */
    public static void cancelTag(Object tag) {
        OKHttpEngine.newInstance().cancelCalls(tag);
    }


    /**
     * Shows a short toast: a network error when no connection is available, otherwise a generic
     * scan failure.
     */
    public static void error(Context context) {
        if (!NetWorkStatusHelper.isNetAvailable(context)) {
            Toast.makeText(context, R.string.tip_network_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.scan_fail, Toast.LENGTH_SHORT).show();
        }

    }
}
