/*
 * Base activity that applies the app language, keeps the font scale at 1.0, and closes on the bus
 * action "system_exit". It registers with MessageBus in onCreate and unregisters in onDestroy.
 * getResources is where the font scale is reset, and onConfigurationChanged calls it before
 * passing the change on.
 */
package com.cynonex.wave.ucm.ui.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.view.AssistantMeetingRootLayout;
import com.garnelio.common.LanguageUtil;

public class BasicAppCompatActivity extends AppCompatActivity {
    public static final String TAG = "BasicAppCompatActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, so the framework's own onCreate work already sees the
        // chosen language.
        LanguageUtil.updateLanguage(this);
        super.onCreate(savedInstanceState);
        MessageBus.getDefault().register(this);
    }

    @Subscribe(action = "system_exit")
    public void onReceiveSystemExit() {
        L.d(TAG, "onReceiveSystemExit: ");
        // HomeActivity closes through its own finishDirect; every other subclass uses plain
        // finish.
        if(this instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) this;
            activity.finishDirect();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(newConfig.fontScale != 1) {
            // Called only for its side effect: it resets the font scale before the superclass
            // handles the new configuration.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
        // Re-applies the app language after the configuration change, then notifies
        // AssistantMeetingRootLayout.
        LanguageUtil.updateConfigurations(this);
        AssistantMeetingRootLayout.onConfigurationChangedFromActivity();
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // For example, a system font scale of 1.3 is replaced with 1.0, so sp-sized text renders
        // as at default scale; the language is re-applied to the same copy.
        if(resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.fontScale = 1.0f;
            LanguageUtil.updateConfiguration(configuration);
            resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageBus.getDefault().unregister(this);
    }
}
