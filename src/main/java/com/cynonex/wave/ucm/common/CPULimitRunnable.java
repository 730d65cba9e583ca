/*
 * When run, hides the given view only if NetWorkStatusHelper reports the network available for
 * UCMConfig's app context; otherwise leaves it unchanged.
 */
package com.cynonex.wave.ucm.common;

import android.view.View;

import com.garnelio.common.NetWorkStatusHelper;

public class CPULimitRunnable implements Runnable
{
  View            convertView;
  public static final int DURATION = 60 * 1000;
  public CPULimitRunnable(View convertView)
  {
    this.convertView = convertView;
  }

  @Override
  public void run()
  {
    if (NetWorkStatusHelper.isNetAvailable(UCMConfig.instance().getAppContext())){
      convertView.setVisibility(View.GONE);
    }
  }
}
