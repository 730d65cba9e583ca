/*
 * Remembers the name, type, parameter map and result callback of a chat meeting creation. Once the
 * reply arrives, it forwards them with the response JSON, code and flag to
 * HttpManager.onCreateChatMeetingResponse.
 */
package com.cynonex.wave.ucm.network;

import java.util.Map;

import org.json.JSONObject;

public final class CreateChatMeetingResponseListener
    implements RootResponse.Listener
{
  public final HttpManager manager;

  public final HttpManager.ObjectRequestResult callback;

  public final Map params;

  public final String name;

  public final int type;

  /**
   * The params map is stored by reference as the caller passed it; it is not copied.
   */
  public CreateChatMeetingResponseListener(HttpManager manager,
      String name, int type, Map params,
      HttpManager.ObjectRequestResult callback)
  {
    this.manager = manager;
    this.name = name;
    this.type = type;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public final void onResponse(JSONObject response, int code,
      boolean flag)
  {
    this.manager.onCreateChatMeetingResponse(this.name, this.type, this.params,
        this.callback, response, code, flag);
  }
}
