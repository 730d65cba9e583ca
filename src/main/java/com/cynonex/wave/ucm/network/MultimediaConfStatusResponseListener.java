/*
 * Ties a conference status query, made of conference id, media type and meeting id, to its
 * callback. Once RootResponse reports the reply, it forwards those values and the response JSON,
 * code and flag to HttpManager.onMultimediaConfStatusResponse.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class MultimediaConfStatusResponseListener
    implements RootResponse.Listener
{
  public final String confId;

  public final HttpManager manager;

  public final int mediaType;

  public final String meetingId;

  public final HttpManager.ObjectRequestResult callback;

  public MultimediaConfStatusResponseListener(HttpManager manager,
      String confId, int mediaType, String meetingId,
      HttpManager.ObjectRequestResult callback)
  {
    this.manager = manager;
    this.confId = confId;
    this.mediaType = mediaType;
    this.meetingId = meetingId;
    this.callback = callback;
  }

  /**
   * Only delegates; the response is passed on untouched.
   */
  @Override
  public final void onResponse(JSONObject response, int code,
      boolean flag)
  {
    this.manager.onMultimediaConfStatusResponse(this.confId, this.mediaType,
        this.meetingId, this.callback, response, code, flag);
  }
}
