/*
 * A trampoline activity. On creation it picks the home screen if a user is logged in, or the
 * welcome screen if not. It starts that screen with voiceType 0 plus every extra it was launched
 * with, then finishes itself.
 */
package com.cynonex.wave.ucm.ui.voiceassistanct;

import android.content.Intent;
import android.os.Bundle;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.welcome.WelcomeActivity;

import java.util.Optional;

public class CreateCallActivity extends BaseActivity {
    private static final String TAG = "CreateCallActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UCMLog.d(TAG);

        Class<?> entryClass = UCMConfig.isUserLogin() ? HomeActivity.class : WelcomeActivity.class;
        Intent intent = new Intent(this, entryClass);
        intent.putExtra("voiceType", 0);
        // The incoming extras are added after voiceType, so an incoming voiceType key would
        // replace the 0.
        intent.putExtras(buildGoogleAssistantExtras());

        startActivity(intent);

        finish();
    }

    private Bundle buildGoogleAssistantExtras() {
        // A launch with no extras gives an empty bundle, so neither the log nor putExtras receives
        // null.
        Bundle extras = Optional.ofNullable(getIntent().getExtras())
                .orElse(new Bundle());
        UCMLog.d(TAG, "buildExtras: %s", extras.toString());
        return extras;
    }

}
