/*
 * Base for the app's activities that sets up common window behaviour. onCreate can turn on
 * automatic rotation, makes the status bar translucent, and registers a receiver that finishes the
 * activity on a locale change or on the exit broadcast that closeActivity sends. onDestroy
 * unregisters that receiver, so the two calls must stay paired. The soft keyboard is hidden on
 * stop and on finish, and getResources pins the font scale to 1. Two static helpers switch
 * status-bar icons to dark through window fields and methods that exist only on some vendor
 * builds, found by reflection.
 */
package com.cynonex.wave.ucm.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.common.SystemBarTintManager;
import com.garnelio.common.PadUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends Activity implements Handler.Callback{

    public static final int RESULT_NO_RESULT = 100010;

    private static final String TAG = "BaseActivity";

    private boolean mIsExit = false;

    /**
     * Every live instance that has run onCreate receives this broadcast through its own receiver
     * and finishes, so one call closes all of these activities at once.
     */
    public static void closeActivity(Context context) {
        context.sendBroadcast(new Intent("com.cynonex.ucm.action.system_exit"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (autoSetupRotation()) {
            PadUtils.setupAutoRotation(this);
        }
        setupStatusBar();
        // Both actions lead to the same handling in mBroadcastReceiver, so a locale change closes
        // the activity rather than redrawing it in place.
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction("com.cynonex.ucm.action.system_exit");
        registerReceiver(mBroadcastReceiver, filter);
    }

    protected boolean autoSetupRotation() {
        return true;
    }

    protected void setupStatusBar() {
        // From API 23 the light-status-bar flag gives dark icons on the translucent bar. Older
        // versions get the translucent flag on KitKat and up, plus a tint view coloured with the
        // transparent resource.
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.setTranslucentStatus(this);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
            }
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.transparent);
        }
    }

    protected void setSpace() {
        setSpace(false);
    }

    /**
     * Pushes the view with id space_layout down by the status-bar height so content under the
     * translucent bar stays visible. Layouts without that view are left alone, and below KitKat no
     * padding is added.
     */
    protected void setSpace(boolean useDarkBg) {
        StatusBarUtil.setStatusBar(this, useDarkBg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View spaceLayout = findViewById(R.id.space_layout);
            if (spaceLayout != null){
                spaceLayout.setPadding(0, Common.getStatusHeight(this), 0, 0);
            }
        }
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The flag is changed on the attribute object, and writing it back with setAttributes is
        // what applies it to the window.
        win.setAttributes(winParams);
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为Flyme用户
     * @param window 需要设置的窗口
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     * @return  boolean 成功执行返回true
     *
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        // Returns true only when both hidden fields are found and written. Any reflection failure
        // is swallowed by the catch and leaves result false, so callers can try another method.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, hence getInt(null). The flags value belongs to each
                // instance and is read from lp; the bit is set for dark icons and cleared for
                // light ones, then lp is applied again.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     *
     */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // The flag is passed as the second argument in both cases. The first argument is
                // the flag for dark icons and 0 to clear it. If the class, field or method is
                // missing, the catch turns this into a false result.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideInputMethod();
    }

    public void finish() {
        // Because finish is overridden, every path that closes the activity through finish hides
        // the keyboard, including the broadcast receiver below.
        hideInputMethod();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_LOCALE_CHANGED.equals(action) || "com.cynonex.ucm.action.system_exit".equals(action)) {
                // The home activity closes through its own finishDirect; every other subclass
                // calls finish.
                if (BaseActivity.this instanceof HomeActivity) {
                    ((HomeActivity) BaseActivity.this).finishDirect();
                } else {
                    finish();
                }
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // This is the Handler.Callback entry: any message clears mIsExit and is reported as
        // handled.
        mIsExit = false;
        return true;
    }

    protected void hideInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the focused view, so with nothing focused the call is
            // skipped. Any exception is ignored.
            if (imm != null && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A non-default scale is reset through the getResources override before the base class
        // handles the change.
        if (newConfig.fontScale != 1)//  非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Example: with the system font size at 1.3, fontScale is 1.3, so a default configuration
        // with fontScale 1 is applied with the current display metrics. A scale that is already 1
        // returns the resources unchanged.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();// 设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }


}
