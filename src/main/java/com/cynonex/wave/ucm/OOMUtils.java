/*
 * Process-wide singleton counting swap rounds: instance() creates it lazily with double-checked
 * locking on the volatile field, and setTimes() increments and logs the count.
 */
package com.cynonex.wave.ucm;

import android.util.Log;

public class OOMUtils
{

  public static volatile OOMUtils mInstance;
  private static final String TAG = "OOMUtils";

  public static final int DURATION = 2000;
  private int mTimes = 0;

  public static OOMUtils instance()
  {
    if (mInstance == null) {
      synchronized (OOMUtils.class) {
        if (mInstance == null) {
          mInstance = new OOMUtils();
        }
      }
    }
    return mInstance;
  }

  public void setTimes()
  {
    mTimes++;
    Log.d(TAG, "mTimes : " + mTimes);
  }
}
