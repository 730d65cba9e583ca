/*
 * Runs a lazily created singleton worker thread whose looper hosts one LoadCallsAvatarHandler.
 * getHandler blocks on a one-shot latch until run has created the handler, so the thread must be
 * started first or callers wait forever. quitLoop stops that looper and records the stop.
 */
package com.cynonex.wave.ucm.ui.call.calls.loadavatar;

import android.os.Looper;

import com.cynonex.wave.ucm.common.UCMLog;

import java.util.concurrent.CountDownLatch;

public class LoadCallsAvatarThread extends Thread {

  public static final String TAG = LoadCallsAvatarThread.class.getSimpleName();

  private static LoadCallsAvatarThread INSTANCE;
  private final CountDownLatch mLatch = new CountDownLatch(1);
  private LoadCallsAvatarHandler mHandler;
  private boolean mLoopQuited;

  public static LoadCallsAvatarThread getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new LoadCallsAvatarThread();
    }

    return INSTANCE;
  }

  public LoadCallsAvatarThread() {
    super(TAG);
  }

  public LoadCallsAvatarHandler getHandler() {
    try {
      // If the wait is interrupted, the handler is returned as it stands and may still be null.
      mLatch.await();
    } catch (InterruptedException ignore) {

    }

    return mHandler;
  }

  public void quitLoop() {
    UCMLog.i(TAG, "quitLoop: ");
    mLoopQuited = true;
    getHandler().getLooper().quit();

  }

  public boolean isLoopQuited() {
    return mLoopQuited;
  }

  @Override
  public void run() {
    Looper.prepare();

    mHandler = new LoadCallsAvatarHandler();
    // The count goes down only after mHandler is assigned, so waiters released here see the
    // handler.
    mLatch.countDown();

    Looper.loop();

  }
}
