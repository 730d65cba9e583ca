package com.cynonex.wave.ucm.ui.setting;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wavesdk.R;

/**
 * Hosts the language list outside the home screen, for example from the welcome screen's settings.
 */
public class LanguageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fragment_content);
        setContentView(content);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.fragment_content, new LanguageFragment()).commit();
        }
    }
}
