/*
 * Holds a server and account pair that Gson serializes under the keys "server" and "account". Two
 * pairs are equal when both fields match, which lets list contains and equals checks find them.
 * Instances come from the Builder, and builder() preloads a new Builder with the current values to
 * make a modified copy.
 */
package com.cynonex.wave.ucm.ui.setting.securecenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class UserAccountData {

  @Expose
  @SerializedName(value = "server")
  private String mServer;

  @Expose
  @SerializedName(value = "account")
  private String mAccount;

  /**
   * Takes its values only from a Builder.
   */
  private UserAccountData(Builder builder) {
    setServer(builder.mServer);
    setAccount(builder.mAccount);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public String getServer() {
    return mServer;
  }

  public void setServer(String mServer) {
    this.mServer = mServer;
  }

  public String getAccount() {
    return mAccount;
  }

  public void setAccount(String mAccount) {
    this.mAccount = mAccount;
  }

  /**
   * Requires the same runtime class and both fields equal by Objects.equals, so two null fields
   * match. For example, {s1,null} equals {s1,null}.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    UserAccountData entity = (UserAccountData) object;
    return Objects.equals(mServer, entity.mServer) && Objects.equals(mAccount, entity.mAccount);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, keeping the two consistent.
    return Objects.hash(mServer, mAccount);
  }

  /**
   * Returns a new Builder preloaded with this object's values. build() then makes a separate
   * object and leaves this one unchanged.
   */
  public Builder builder() {
    Builder builder = new Builder();
    builder.mServer = getServer();
    builder.mAccount = getAccount();
    return builder;
  }

  public static final class Builder {

    private String mServer;

    private String mAccount;

    /**
     * Private, so Builders come only from newBuilder or builder().
     */
    private Builder() {

    }

    public Builder server(String val) {
      mServer = val;
      return this;
    }

    public Builder account(String val) {
      mAccount = val;
      return this;
    }

    public UserAccountData build() {
      return new UserAccountData(this);
    }
  }
}
