/*
 * Captures a NWay redirect request: number id, index, attempt count, target list, parameter map,
 * caller id and retry flag. When the reply arrives, it forwards all of them with the callback and
 * the response JSON, code and flag to HttpManager.onRedirectNWayResponse.
 */
package com.cynonex.wave.ucm.network;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class NWayRedirectResponseListener
    implements RootResponse.Listener
{
  public final int attempts;

  public final HttpManager manager;

  public final HttpManager.ObjectRequestResult callback;

  public final String callerId;

  public final String numberId;

  public final List targets;

  public final Map params;

  public final int nWayIndex;

  public final boolean retry;

  /**
   * targets and params are stored by reference. attempts and retry are final, so a different
   * attempt count needs a new listener.
   */
  public NWayRedirectResponseListener(HttpManager manager,
      String numberId, int nWayIndex, int attempts, List targets,
      Map params, String callerId, boolean retry,
      HttpManager.ObjectRequestResult callback)
  {
    this.manager = manager;
    this.numberId = numberId;
    this.nWayIndex = nWayIndex;
    this.attempts = attempts;
    this.targets = targets;
    this.params = params;
    this.callerId = callerId;
    this.retry = retry;
    this.callback = callback;
  }

  @Override
  public final void onResponse(JSONObject response, int code,
      boolean flag)
  {
    this.manager.onRedirectNWayResponse(this.numberId, this.nWayIndex,
        this.attempts, this.targets, this.params, this.callerId, this.retry,
        this.callback, response, code, flag);
  }
}
