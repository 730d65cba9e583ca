/*
 * Opens a single plugin by taking the Plugin parcelable from the "plugin" intent extra and placing
 * a PluginApplicationFragment built from it into the container of an empty layout.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugin;
import com.cynonex.wavesdk.R;

public class PluginApplicationActivity extends BaseActivity {

    PluginApplicationFragment mPluginApplicationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        // The key "plugin" must match the extra that PluginApplicationsFragment puts on the
        // intent.
        Plugin plugin = getIntent().getParcelableExtra("plugin");
        mPluginApplicationFragment = PluginApplicationFragment.newInstance(plugin);

        FragmentManager manager = getFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.container, mPluginApplicationFragment);
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost that the transaction may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
