/*
 * Shows the welcome layout and at once starts OOMLoginActivity on top; it never calls finish, so
 * the swap cycle begins from here.
 */
package com.cynonex.wave.ucm;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cynonex.wavesdk.R;

public class OOMMainActivity extends AppCompatActivity
{

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ucm_welcome);
    startActivity(new Intent(this,OOMLoginActivity.class));
  }
}
