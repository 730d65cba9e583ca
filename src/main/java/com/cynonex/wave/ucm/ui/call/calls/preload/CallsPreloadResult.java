/*
 * Mutable holder for the outcome of a calls preload: a success flag, a response code, the parsed
 * model and an error message. Results are built through Builder, and the private constructor
 * copies its fields one by one. builder() goes the other way, seeding a new Builder from an
 * existing result so a variant can be made. Fields never set keep Java defaults: null, 0 and
 * false.
 */
package com.cynonex.wave.ucm.ui.call.calls.preload;

import com.cynonex.wave.ucm.ui.call.calls.CallsApiModel;

public class CallsPreloadResult {

  private String mError;

  private int mCode;

  private CallsApiModel mModel;

  private boolean mSuccess;

  private CallsPreloadResult(Builder builder) {
    setError(builder.mError);
    setCode(builder.mCode);
    setModel(builder.mModel);
    setSuccess(builder.mSuccess);
  }


  public static Builder newBuilder() {
    return new Builder();
  }

  public String getError() {
    return mError;
  }

  public void setError(String error) {
    mError = error;
  }

  public int getCode() {
    return mCode;
  }

  public void setCode(int code) {
    mCode = code;
  }

  public CallsApiModel getModel() {
    return mModel;
  }

  public void setModel(CallsApiModel model) {
    mModel = model;
  }

  public boolean isSuccess() {
    return mSuccess;
  }

  public void setSuccess(boolean success) {
    mSuccess = success;
  }

  /**
   * The model goes across by reference, so both results share the same CallsApiModel.
   */
  public Builder builder() {
    return newBuilder()
        .error(getError())
        .code(getCode())
        .model(getModel())
        .success(isSuccess());
  }

  public static final class Builder {

    private String mError;
    private int mCode;
    private CallsApiModel mModel;
    private boolean mSuccess;


    private Builder() {
    }


    public Builder error(String val) {
      mError = val;
      return this;
    }

    public Builder code(int val) {
      mCode = val;
      return this;
    }

    public Builder model(CallsApiModel val) {
      mModel = val;
      return this;
    }

    /**
     * Left unset, this stays false, so the built result reports failure.
     */
    public Builder success(boolean val) {
      mSuccess = val;
      return this;
    }

    public CallsPreloadResult build() {
      return new CallsPreloadResult(this);
    }
  }
}
