/*
 * Keeps the extension, call id and read flag of a mark-as-read request. When the reply comes back,
 * it forwards them with the callback, response JSON, code and flag to
 * HttpManager.onMarkCallsReadResponse.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class MarkCallsReadResponseListener
    implements RootResponse.Listener
{
  public final HttpManager manager;

  public final HttpManager.ObjectRequestResult callback;

  public final String callId;

  public final int readFlag;

  public final String extension;

  public MarkCallsReadResponseListener(HttpManager manager,
      String extension, String callId, int readFlag,
      HttpManager.ObjectRequestResult callback)
  {
    this.manager = manager;
    this.extension = extension;
    this.callId = callId;
    this.readFlag = readFlag;
    this.callback = callback;
  }

  /**
   * Nothing is read from the response here; all handling is in the manager.
   */
  @Override
  public final void onResponse(JSONObject response, int code,
      boolean flag)
  {
    this.manager.onMarkCallsReadResponse(this.extension, this.callId,
        this.readFlag, this.callback, response, code, flag);
  }
}
