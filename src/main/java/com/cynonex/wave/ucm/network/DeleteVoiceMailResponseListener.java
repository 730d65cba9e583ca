/*
 * Binds a voicemail deletion request, made of extension, mailbox id, message index and message id
 * list, to its result callback. On reply it calls HttpManager.onDeleteVoiceMailResponse with those
 * values, followed by the response JSON, status code and flag.
 */
package com.cynonex.wave.ucm.network;

import java.util.List;

import org.json.JSONObject;

public final class DeleteVoiceMailResponseListener
    implements RootResponse.Listener
{
  public final HttpManager manager;

  public final HttpManager.ObjectRequestResult callback;

  public final String extension;

  public final String mailboxId;

  public final int messageIndex;

  public final List messageIds;

  /**
   * messageIds is held by reference, so the handler gets the same list object the caller passed
   * in.
   */
  public DeleteVoiceMailResponseListener(HttpManager manager,
      String extension, String mailboxId, int messageIndex, List messageIds,
      HttpManager.ObjectRequestResult callback)
  {
    this.manager = manager;
    this.extension = extension;
    this.mailboxId = mailboxId;
    this.messageIndex = messageIndex;
    this.messageIds = messageIds;
    this.callback = callback;
  }

  @Override
  public final void onResponse(JSONObject response, int code,
      boolean flag)
  {
    this.manager.onDeleteVoiceMailResponse(this.extension, this.mailboxId,
        this.messageIndex, this.messageIds, this.callback, response,
        code, flag);
  }
}
