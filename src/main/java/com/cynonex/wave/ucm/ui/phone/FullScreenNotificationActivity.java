package com.cynonex.wave.ucm.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Opened by an incoming-call notification's full-screen intent: wakes the screen, shows over the
 * lock screen and hands over to the call screen for the ringing line.
 */
public class FullScreenNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
