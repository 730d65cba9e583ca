/*
 * Binds a user update request to its callback: username, numeric user id, display name, email and
 * phone. When RootResponse delivers the reply, it passes those values and the response JSON, code
 * and flag to HttpManager.onUpdateUserResponse.
 */
package com.cynonex.wave.ucm.network;

import org.json.JSONObject;

public final class UpdateUserResponseListener
    implements RootResponse.Listener
{
  public final String username;

  public final HttpManager manager;

  public final HttpManager.ObjectRequestResult callback;

  public final int userId;

  public final String displayName;

  public final String email;

  public final String phone;

  /**
   * userId is an int while username is a String; both reach the handler unchanged.
   */
  public UpdateUserResponseListener(HttpManager manager,
      String username, int userId, String displayName,
      String email, String phone,
      HttpManager.ObjectRequestResult callback)
  {
    this.manager = manager;
    this.username = username;
    this.userId = userId;
    this.displayName = displayName;
    this.email = email;
    this.phone = phone;
    this.callback = callback;
  }

  @Override
  public final void onResponse(JSONObject response, int code,
      boolean flag)
  {
    this.manager.onUpdateUserResponse(this.username, this.userId,
        this.displayName, this.email, this.phone, this.callback, response,
        code, flag);
  }
}
