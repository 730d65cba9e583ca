/*
 * Shows a layout for DURATION (2000 ms). It then bumps the shared OOMUtils counter, starts
 * OOMLoginActivity and finishes. That activity starts this one again after the same delay, so the
 * two keep replacing each other and the counter rises once per round.
 */
package com.cynonex.wave.ucm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cynonex.wavesdk.R;

import java.lang.ref.WeakReference;

public class OOMActivity extends AppCompatActivity
{

  private final Handler mHandler = new MyHandler(this);

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ucm_me);
    mHandler.sendEmptyMessageDelayed(0, OOMUtils.DURATION);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Drops the pending swap so a destroyed instance does not start another activity.
    mHandler.removeCallbacksAndMessages(null);
  }

  private static final class MyHandler extends Handler
  {
    private WeakReference<Activity> mActivity;

    public MyHandler(Activity activity)
    {
      mActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(@NonNull Message msg)
    {
      super.handleMessage(msg);
      Activity activity = mActivity.get();
      if (activity != null) {
        OOMUtils.instance().setTimes();
        activity.startActivity(new Intent(activity, OOMLoginActivity.class));
        activity.finish();
      }
    }
  }

}
