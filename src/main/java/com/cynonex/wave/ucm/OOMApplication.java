/*
 * Application subclass whose onCreate only calls the superclass.
 */
package com.cynonex.wave.ucm;

import android.app.Application;

public class OOMApplication extends Application
{
  @Override
  public void onCreate()
  {
    super.onCreate();
  }
}
