/*
 * Holds the account id, retry count, secure flag and token of an account link request. When the
 * reply arrives, it passes them with the callback and the response JSON, code and flag to
 * HttpManager.onMCMAccountLinkResponse.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class McmAccountLinkResponseListener
    implements RootResponse.Listener
{
  public final String accountId;

  public final HttpManager manager;

  public final int retryCount;

  public final String token;

  public final boolean secure;

  public final HttpManager.ObjectRequestResult callback;

  /**
   * Parameter order differs from field declaration order: secure comes before token, and both are
   * forwarded in that order.
   */
  public McmAccountLinkResponseListener(HttpManager manager,
      String accountId, int retryCount, boolean secure,
      String token, HttpManager.ObjectRequestResult callback)
  {
    this.manager = manager;
    this.accountId = accountId;
    this.retryCount = retryCount;
    this.secure = secure;
    this.token = token;
    this.callback = callback;
  }

  @Override
  public final void onResponse(JSONObject response, int code,
      boolean flag)
  {
    this.manager.onMCMAccountLinkResponse(this.accountId, this.retryCount,
        this.secure, this.token, this.callback, response, code,
        flag);
  }
}
