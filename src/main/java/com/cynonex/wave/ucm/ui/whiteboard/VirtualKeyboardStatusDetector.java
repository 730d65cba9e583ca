/*
 * Detects the soft keyboard by listening to global layout passes on the activity's decor view and
 * comparing the content view's height with the bottom of the window's visible frame. register
 * stores the callback and attaches the listener; unregister detaches it and clears the callback.
 * Between the two calls, each layout pass recomputes the keyboard height and picks a threshold by
 * device type and orientation. The listener is called only when the shown state or the height
 * differs from the previous pass, which is kept in mKeyboardHeight and isShowVirtualKeyboard.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.garnelio.common.PadUtils;

public class VirtualKeyboardStatusDetector implements ViewTreeObserver.OnGlobalLayoutListener{

    public static final String TAG = "VirtualKeyboardStatusDetector";
    View mDecorView;
    Rect mOutRect = new Rect();    //存放软键盘弹出时，Activity空白部分的尺寸
    int mKeyboardHeight;        //上次计算出的软键盘高度
    boolean isShowVirtualKeyboard;  //当前软键盘的开闭状态
    OnVirtualKeyboardStatusChangedListener mListener;//软键盘显示状态变化监听器
    Context mContext;
    View mContentView;

    public VirtualKeyboardStatusDetector(Activity context){
        mContext = context;
        mDecorView = context.getWindow().getDecorView();
        // The content container's height serves as the reference height with no keyboard.
        mContentView = context.findViewById(android.R.id.content);
    }

    public interface OnVirtualKeyboardStatusChangedListener{
        void onKeyboardChanged(boolean status, int height);
    }

    /**
     * 注册onGlobalLayoutListener监听
     * @param listener
     */
    public void register(OnVirtualKeyboardStatusChangedListener listener){
        L.d_debug(TAG, "register: ");
        mListener = listener;
        //添加ViewTreeObserve的OnGlobalLayoutLister监听
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * 解除onGlobalLayoutListener监听
     */
    public void unregister(){
        L.d_debug(TAG, "unregister: ");
        mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        mListener = null;
    }

    /**
     * 实现ViewTreeObserver.OnGlobalLayoutLister接口的onGlobalLayout方法
     * 如果当前有软键盘的显示，则DecorView中可以被Activity内容使用的高度（即mOutRect.bottom）
     * 一定小于软键盘未显示时的可用高度，软键盘的高度为两者之差.
     */
    @Override
    public void onGlobalLayout() {
        mDecorView.getWindowVisibleDisplayFrame(mOutRect);
        int activityHeight = mOutRect.bottom;
        int contentViewHeight = mContentView.getHeight();
        int contentViewWidth = mContentView.getWidth();
        // Width greater than height is read as landscape.
        boolean isLandscapeOrPad = contentViewWidth > contentViewHeight;

        /* 此处计算出来的contentViewHeight是在屏幕根布局的基础上，除去状态栏的高度
        * 但如果根布局被android:fitsSystemWindows="true"，即根布局的布局方式被伸展后
        * 则contentViewHeight和activityHeight的大小相同，且如果有虚拟键盘的话
        * 则为虚拟键盘加上除状态栏以外的距离屏幕底部的高度，如果没有虚拟键盘，则为0
        * */
        int keyboardHeight = contentViewHeight - activityHeight;

        // Thresholds: a quarter of the content height on a pad, half in landscape, 200 dp on a
        // portrait phone; for example content 2000 px and visible bottom 1200 px gives 800 px,
        // above 600 px (200 dp at density 3), so the keyboard counts as shown. A negative
        // difference always counts as hidden.
        boolean isShowKeyboard;
        if (PadUtils.isPad()) {
            isShowKeyboard = keyboardHeight > contentViewHeight / 4; //当前为pad端
        } else if (isLandscapeOrPad) {
            isShowKeyboard = keyboardHeight > contentViewHeight / 2; //当前为横屏
        } else {
            isShowKeyboard = keyboardHeight > Common.dip2px(mContext, 200); //当前为竖屏手机
        }

        L.d_debug(TAG, "onGlobalLayout contentViewWidth: %d, contentViewHeight: %d, outRect bottom: %d," +
                        "keyboardHeight: %d, mKeyboardHeight: %d",
                contentViewWidth, contentViewHeight, activityHeight, keyboardHeight, mKeyboardHeight);
        L.d_debug(TAG, "onGlobalLayout isShowKeyboard: %b, isShowVirtualKeyboard: %b, " +
                        "isLandscape: %b",
                isShowKeyboard, isShowVirtualKeyboard, isLandscapeOrPad);

        // A height change with an unchanged state still notifies, so listeners can follow a
        // keyboard that resizes while open.
        if(isShowKeyboard != isShowVirtualKeyboard || mKeyboardHeight != keyboardHeight){
            if(mListener!= null) {
                L.d_debug(TAG, "onGlobalLayout: onKeyboardChanged");
                mListener.onKeyboardChanged(isShowKeyboard, keyboardHeight);
            }
            isShowVirtualKeyboard = isShowKeyboard;
        }

        // Stored on every pass, notified or not, so the next pass compares against the latest
        // layout.
        mKeyboardHeight = keyboardHeight;
    }

}
