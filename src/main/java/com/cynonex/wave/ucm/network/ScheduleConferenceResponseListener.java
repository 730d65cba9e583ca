/*
 * Holds the subject, duration and parameter map of a conference scheduling request. Once the reply
 * arrives, it gives them with the callback and the response JSON, code and flag to
 * HttpManager.onScheduleConferenceResponse.
 */
package com.cynonex.wave.ucm.network;

import java.util.Map;

import org.json.JSONObject;

public final class ScheduleConferenceResponseListener
    implements RootResponse.Listener
{
  public final HttpManager manager;

  public final String subject;

  public final int duration;

  public final HttpManager.ObjectRequestResult callback;

  public final Map params;

  /**
   * params is kept by reference exactly as passed.
   */
  public ScheduleConferenceResponseListener(HttpManager manager,
      String subject, int duration, Map params,
      HttpManager.ObjectRequestResult callback)
  {
    this.manager = manager;
    this.subject = subject;
    this.duration = duration;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public final void onResponse(JSONObject response, int code,
      boolean flag)
  {
    this.manager.onScheduleConferenceResponse(this.subject, this.duration,
        this.params, this.callback, response, code, flag);
  }
}
