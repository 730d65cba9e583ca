/*
 * Remembers the extension, mailbox, page index and folder of a voicemail list request. Once the
 * reply arrives, it forwards them with the callback and the response JSON, code and flag to
 * HttpManager.onGetAllVoiceMailResponse.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class VoiceMailListResponseListener
    implements RootResponse.Listener
{
  public final HttpManager manager;

  public final HttpManager.ObjectRequestResult callback;

  public final String extension;

  public final String folder;

  public final int pageIndex;

  public final String mailbox;

  /**
   * The handler receives pageIndex with the reply, so each page's response carries its own index.
   */
  public VoiceMailListResponseListener(HttpManager manager,
      String extension, String mailbox, int pageIndex,
      String folder, HttpManager.ObjectRequestResult callback)
  {
    this.manager = manager;
    this.extension = extension;
    this.mailbox = mailbox;
    this.pageIndex = pageIndex;
    this.folder = folder;
    this.callback = callback;
  }

  @Override
  public final void onResponse(JSONObject response, int code,
      boolean flag)
  {
    this.manager.onGetAllVoiceMailResponse(this.extension, this.mailbox,
        this.pageIndex, this.folder, this.callback, response, code,
        flag);
  }
}
