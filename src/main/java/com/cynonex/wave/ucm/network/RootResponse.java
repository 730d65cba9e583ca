/*
 * Wraps a Volley JSON listener so that a response whose "status" is a re-login code (-116, -152 or
 * -8, via PingManage.isNeedReLogin) first triggers a re-login for the account. The wrapped
 * Listener then gets the original response together with a code and a flag that is true only when
 * that re-login returned 0. Other statuses, including a missing one read as -1, pass straight
 * through with the flag false.
 */
package com.cynonex.wave.ucm.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;

import org.json.JSONObject;

public class RootResponse implements Response.Listener<JSONObject> {

  private static final String TAG = "RootResponse";

  private final Listener mResponse;

  private final Response.ErrorListener mErrorListener;

  private final int mAccount;

  public RootResponse(int account, Response.ErrorListener errorListener, Listener response) {
    mAccount = account;
    mResponse = response;
    mErrorListener = errorListener;
  }

  @Override
  public void onResponse(final JSONObject response) {
    int status = response.optInt("status", -1);
    if (PingManage.isNeedReLogin(status)) {
      // need login
      UCMLog.d(TAG, "needLogin status :" + status);
      HttpManager.ObjectRequestResult reLoginCallback = new HttpManager.ObjectRequestResult() {
        @Override
        public void onRequestError(String errorMsg) {
          // A re-login failure is reported through the Volley error listener instead of the
          // response listener.
          mErrorListener.onErrorResponse(new VolleyError(errorMsg));
        }

        @Override
        public void onRequestSuccess(Object obj, int code) {
          UCMLog.d(TAG, "reLogin code ：" + code + " ,response :"+ response);
          // The stale response is delivered unchanged; the code here is the re-login's, not the
          // original status.
          mResponse.onResponse(response, code, (code == 0));
        }
      };
      HttpManager.instance(UCMConfig.instance().getAppContext())
          .reLogin(mAccount, false, reLoginCallback);
    } else {
      mResponse.onResponse(response, status, false);
    }
  }

  public interface Listener {
    void onResponse(JSONObject response, int code, boolean isReLogin);
  }
}
