package com.cynonex.wave.ucm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cynonex.wavesdk.R;

import java.lang.ref.WeakReference;

/**
 * Counterpart of OOMActivity; its swap is scheduled in onResume, so every return to the foreground
 * restarts the 2000 ms wait.
 */
public class OOMLoginActivity extends AppCompatActivity
{

  private final Handler mHandler = new MyHandler(this);

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ucm_new_login);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // A message still pending from an earlier resume is dropped, so only one swap is queued at a
    // time.
    mHandler.removeMessages(0);
    mHandler.sendEmptyMessageDelayed(0, OOMUtils.DURATION);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Clears every queued swap so none fires after destruction.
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
        activity.startActivity(new Intent(activity, OOMActivity.class));
        activity.finish();
      }
    }
  }
}
