/*
 * Detects the soft keyboard being shown, hidden or resized by listening to global layout passes of
 * a window's decor view. On each pass it compares the content view's height with the bottom of the
 * visible display frame. State kept between passes turns these raw measurements into transitions,
 * and only transitions reach the listener. The listener is held weakly and looked up on each pass,
 * so setListener may be called before or after registering, and the caller must keep its own
 * strong reference. unregister removes the layout hook added by the latest registration.
 */
package com.cynonex.wave.ucm.ui.chat.manager;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.cynonex.wave.ucm.common.UCMLog;

import java.lang.ref.WeakReference;

public class KeyboardStatusDetector {

    public static final String TAG = KeyboardStatusDetector.class.getSimpleName();

    /**
     * Gap in pixels that must be exceeded before the keyboard counts as shown; a smaller or equal
     * gap is treated as hidden.
     */
    public static final int SOFT_KEY_BOARD_MIN_HEIGHT = 100;

    private WeakReference<KeyboardVisibilityListener> mListener;

    // Keyboard is visible or invisible in default
    private boolean mKeyboardVisible = false;
    /**
     * Last reported keyboard height: -1 until the keyboard first appears, and not reset when it
     * hides.
     */
    private int mKeyboardHeight = -1;

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private View mDecorView;

    /**
     * The fragment must be attached, because getActivity() has to return the host activity for the
     * window lookup.
     */
    public KeyboardStatusDetector registerFragment(Fragment f) {
        return registerActivity(f.getActivity());
    }

    public KeyboardStatusDetector registerActivity(Activity a) {
        View decorView = a.getWindow().getDecorView();
        return registerView(decorView, decorView.findViewById(android.R.id.content));
    }

    public KeyboardStatusDetector registerView(final View decorView, View contentView) {
        mDecorView = decorView;
        mGlobalLayoutListener = () -> {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            // For example, a content height of 2200 and a visible bottom of 1400 give 800, so the
            // keyboard counts as shown with a height of 800.
            int heightDiff = contentView.getHeight() - r.bottom;
            if (heightDiff > SOFT_KEY_BOARD_MIN_HEIGHT) {
                if (!mKeyboardVisible) {//keyboard not visible

                    mKeyboardVisible = true;

                    mKeyboardHeight = heightDiff;
                    UCMLog.i(TAG, "registerView: mKeyboardHeight: " + mKeyboardHeight);

                    if (mListener != null) {
                        KeyboardVisibilityListener listener = mListener.get();
                        if (listener != null) {
                            listener.onKeyboardVisibilityChanged(mKeyboardVisible, heightDiff);
                        }
                    }
                } else if (mKeyboardHeight != heightDiff) {
                    // The keyboard is already visible, so only a changed gap is reported, through
                    // onKeyboardHeightChanged. That method does nothing unless the listener
                    // overrides it.
                    mKeyboardHeight = heightDiff;
                    UCMLog.i(TAG, "registerView: mKeyboardHeight: " + mKeyboardHeight);

                    if (mListener != null) {
                        KeyboardVisibilityListener listener = mListener.get();
                        if (listener != null) {
                            listener.onKeyboardHeightChanged(mKeyboardHeight);
                        }
                    }
                }
            } else if (mKeyboardVisible) {
                // Hiding is reported once per transition, with -1 passed as the height.
                mKeyboardVisible = false;

                if (mListener != null) {
                    KeyboardVisibilityListener listener = mListener.get();
                    if (listener != null) {
                        listener.onKeyboardVisibilityChanged(mKeyboardVisible, -1);
                    }
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        return this;
    }

    public KeyboardStatusDetector setListener(KeyboardVisibilityListener listener) {
        mListener = new WeakReference<>(listener);
        return this;
    }


    public void unregister() {
        if (mDecorView != null && mGlobalLayoutListener != null) {
            mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    public interface KeyboardVisibilityListener {

        void onKeyboardVisibilityChanged(boolean keyboardVisible, int keyboardHeight);

        default void onKeyboardHeightChanged(int keyboardHeight) {
        }

    }

}
