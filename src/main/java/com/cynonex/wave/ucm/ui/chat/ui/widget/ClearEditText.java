/*
 * An EditText that can show a leading search icon and a trailing clear icon, and shows the clear
 * icon only while the field has focus and holds text. Focus changes, the view's own onTextChanged
 * and a forwarding watcher update the icons and pass each event on to one optional
 * OnSearchListener. Releasing a tap over the trailing icon empties the text. A CursorTopHelper
 * draws the hint before the normal text drawing.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.ui.widget.cursortopedittext.CursorTopHelper;

public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable mClearDrawable, mSearchDrawable;
    private OnSearchListener mOnSearchListener;

    private CursorTopHelper mHelper;
    private boolean hasFocus;

    private int iconRes;
    private boolean showSearchIcon;

    public interface OnSearchListener {
        void onFocusChange(View v, boolean hasFocus);

        /**
         * This has an empty default body, so a listener that ignores clear taps need not implement
         * it.
         */
        default void onClickClear() {

        }

        void onBeforeTextChanged(CharSequence s, int start, int count, int after);

        /**
         * Receives the arguments of the view's own onTextChanged, before the clear icon is
         * updated.
         */
        void onTextKeyChanged(CharSequence s, int start, int before, int count);

        void onAfterTextChanged(Editable s);
    }

    /**
     * Gives empty bodies for the four abstract callbacks, so a subclass overrides only the events
     * it needs.
     */
    public static abstract class OnSearchListenerImpl implements OnSearchListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }


        @Override
        public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextKeyChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onAfterTextChanged(Editable s) {

        }
    }

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.attrClearEditText, defStyleAttr, 0);
        // Without these attributes, the group member search icon is used and the leading icon
        // stays hidden.
        iconRes = typedArray.getResourceId(R.styleable.attrClearEditText_clear_searchIcon, R.mipmap.ic_chat_group_member_search);
        showSearchIcon = typedArray.getBoolean(R.styleable.attrClearEditText_clear_showSearchIcon, false);
        typedArray.recycle();

        init(context);
    }

    private void init(Context context) {
        // A right drawable set in layout XML takes the place of the built-in clear icon; index 0
        // below does the same for the search icon.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ActivityCompat.getDrawable(context, R.mipmap.ic_chat_edit_clear);
        }
        if (mClearDrawable != null) {
            // Bounds must be set here because setCompoundDrawablesRelative draws each drawable at
            // its existing bounds, and a newly loaded drawable has empty bounds.
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
                    mClearDrawable.getIntrinsicHeight());
        }
        mSearchDrawable = getCompoundDrawables()[0];
        if (mSearchDrawable == null) {
            mSearchDrawable = ActivityCompat.getDrawable(context, iconRes);
        }
        if (mSearchDrawable != null) {
            mSearchDrawable.setBounds(0, 0, mSearchDrawable.getIntrinsicWidth(),
                    mSearchDrawable.getIntrinsicHeight());
        }
        // Starts with the clear icon hidden, while the leading slot already follows
        // showSearchIcon.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        // The view already calls onTextChanged itself, so the watcher only forwards the other two.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ClearEditText.this.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ClearEditText.this.afterTextChanged(s);
            }
        });

        mHelper = new CursorTopHelper(this);
    }

    public void setHintColor(int color) {
        mHelper.setHintColor(color);
    }


    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // A left drawable from XML shows only when showSearchIcon is true, because it was moved
        // into mSearchDrawable; the top and bottom drawables are kept as they are.
        Drawable start = showSearchIcon ? mSearchDrawable : null;
        setCompoundDrawablesRelative(start, getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
    }

    public void setOnSearchListener(OnSearchListener mOnSearchListener) {
        this.mOnSearchListener = mOnSearchListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mOnSearchListener != null) {
            mOnSearchListener.onBeforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mOnSearchListener != null) {
            mOnSearchListener.onTextKeyChanged(s, start, before, count);
        }
        // Text changes while the view is unfocused leave the icons alone, and gaining focus
        // recomputes them.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        if (mOnSearchListener != null) {
            mOnSearchListener.onAfterTextChanged(s);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            // A null text also counts as a reason to show the icon.
            setClearIconVisible(getText() == null || getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        if (this.mOnSearchListener != null) {
            this.mOnSearchListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The hint is drawn first, so the text that super paints lies on top of it.
        mHelper.drawHintText(canvas);

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 is non-null only while the clear icon is showing.
            if (getCompoundDrawables()[2] != null) {
                // The hit zone is the strip between the text area and the right padding, which
                // holds the icon and the drawable padding; for example, width 300, paddingRight 10
                // and total right padding 60 accept 240 < x < 290.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // Emptying the text runs onTextChanged, which hides the icon while focused,
                    // before onClickClear is called.
                    this.setText("");
                    if (this.mOnSearchListener != null) {
                        this.mOnSearchListener.onClickClear();
                    }
                }
            }
        }
        // The event still reaches EditText, so cursor placement and focus handling keep working.
        return super.onTouchEvent(event);
    }
}
