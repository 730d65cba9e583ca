package com.cynonex.wave.ucm.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cynonex.bus.MessageBus;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wavesdk.R;
import com.garnelio.common.PadUtils;

/**
 * Base for app screens: on top of BasicAppCompatActivity (language, font scale, exit on
 * "system_exit") it sets up rotation and a translucent status bar, pads the status bar space,
 * and hides the keyboard when the screen leaves.
 */
public abstract class BaseActivity extends BasicAppCompatActivity {

    /**
     * Every live screen finishes on "system_exit", so one post closes them all.
     */
    public static void closeActivity(Context context) {
        MessageBus.getDefault().post("system_exit");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (autoSetupRotation()) {
            PadUtils.setupAutoRotation(this);
        }
        StatusBarUtil.setTranslucentStatus(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    protected boolean autoSetupRotation() {
        return true;
    }

    protected void setSpace() {
        setSpace(false);
    }

    /**
     * Pads the view with id space_layout by the status bar height so content is not drawn under
     * the translucent bar; a layout without that id is left unchanged.
     */
    protected void setSpace(boolean useDarkBg) {
        StatusBarUtil.setStatusBar(this, useDarkBg);
        View spaceLayout = findViewById(R.id.space_layout);
        if (spaceLayout != null) {
            spaceLayout.setPadding(0, Common.getStatusHeight(this), 0, 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideInputMethod();
    }

    @Override
    public void finish() {
        hideInputMethod();
        super.finish();
    }

    protected void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hand over, so nothing is hidden.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
