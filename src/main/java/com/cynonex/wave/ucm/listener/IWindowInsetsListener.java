package com.cynonex.wave.ucm.listener;

import android.view.View;
import android.view.WindowInsets;

/**
 * 处理onApplyWindowInsets设置padding not consumed后事件传递
 */
public interface IWindowInsetsListener {

    /**
     * @param v     接收回调的控件
     * @param insets 布局信息
     */
    void onDispatchWindowInsets(View v, WindowInsets insets);
}
