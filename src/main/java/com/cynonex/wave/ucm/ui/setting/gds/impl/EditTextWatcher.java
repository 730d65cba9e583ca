/*
 * Caps an EditText at MAX_LEN chars and makes the first edit after any focus change replace the
 * old text. One instance must be attached as input filter, text watcher and focus listener,
 * because all three share mClearText, mStart and mEnd. onFocusChange sets mClearText. On the next
 * edit, filter trims only the inserted text, and beforeTextChanged records how much old text lies
 * before and after the edited range, then clears the flag. afterTextChanged deletes that old text
 * and notifies the listener.
 */
package com.cynonex.wave.ucm.ui.setting.gds.impl;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.setting.gds.listener.EditTextWatcherListener;

/**
 * UI使用的输入框监听，用于长度限制，获取焦点后的首次输入会替换原有内容
 */
public class EditTextWatcher implements TextWatcher, InputFilter, View.OnFocusChangeListener {

    /**
     * Counted in UTF-16 chars, so a surrogate pair uses two.
     */
    private static final int MAX_LEN = 8;

    public static final String TAG = EditTextWatcher.class.getSimpleName();

    private EditTextWatcherListener mListener;

    private View.OnFocusChangeListener mFocusChangeListener;

    /**
     * Set on every focus gain or loss; cleared by the next beforeTextChanged.
     */
    private boolean mClearText;

    /**
     * Length of old text before the edit to strip in afterTextChanged; -1 means none.
     */
    private int mStart = -1;

    /**
     * Length of old text after the edited range to strip; -1 means none.
     */
    private int mEnd = -1;

    /**
     * 如果需要字符粘贴到EditText，该方法来保留有效数目的字符，过滤掉无效的字符。会在插入前会被回调
     *
     * @param source 为粘贴字符
     * @param dest   为目标输入框已有的字符
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Filters run before the watcher callbacks, so the flag is still set here; only the new
        // text is measured because the old text will be removed.
        if (mClearText) {
            if (end - start <= MAX_LEN) {
                return null;
            }

            // Example: a 10-char paste from start 0 keeps chars 0..7; if char 7 is a high
            // surrogate, keep drops to 7 so the pair stays whole.
            int keep = start + MAX_LEN;
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                if (--keep == start) {
                    return "";
                }
            }

            return source.subSequence(start, keep);
        }

        // Room left once the replaced range is gone; e.g. 6 chars in dest with 1 replaced gives 8
        // - 5 = 3.
        int keep = MAX_LEN - (dest.length() - (dend - dstart));

        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            keep += start;
            // Same guard as above: never split a pair at the cut, and give empty if nothing whole
            // remains.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        UCMLog.i(TAG, "beforeTextChanged: " + s + ", start: " + start + ", count: " + count + ", after: " + after);

        if (mClearText) {
            mClearText = false;
            // Example: text 1234 is focused and 9 is typed at the end (start 4, count 0), so
            // mStart is 4, there is no suffix, and afterTextChanged turns 12349 into 9.
            if (start > 0) {
                UCMLog.i(TAG, "beforeTextChanged: start: " + s.subSequence(0, start));
                mStart = start;
            }

            if (start + count < s.length()) {
                UCMLog.i(TAG, "beforeTextChanged: end: " + s.subSequence(start + count, s.length()));
                mEnd = s.length() - start - count;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mEnd > 0) {
            int end = mEnd;
            // Reset before deleting, because delete fires this watcher again and the nested call
            // must not strip a second time.
            mEnd = -1;
            s.delete(s.length() - end, s.length());
        }

        if (mStart > 0) {
            int start = mStart;
            mStart = -1;
            s.delete(0, start);
        }

        if (mListener != null) {
            mListener.onTextChanged();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Set on both gaining and losing focus; the wrapped listener still gets the event.
        mClearText = true;
        if (mFocusChangeListener != null) {
            mFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    public EditTextWatcherListener getListener() {
        return mListener;
    }

    public void setListener(EditTextWatcherListener listener) {
        mListener = listener;
    }

    public void setFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        mFocusChangeListener = focusChangeListener;
    }
}
