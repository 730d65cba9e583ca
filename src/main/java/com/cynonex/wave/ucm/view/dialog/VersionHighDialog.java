package com.cynonex.wave.ucm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

/**
 * Bottom sheet shown when the version is too high. It offers a link to the download page and
 * closes when touched outside or when OK is pressed.
 */
public class VersionHighDialog extends Dialog {
    private TextView mContentView;
    private Context mContext;

    public VersionHighDialog(Context context) {
        super(context,  R.style.DialogTheme);
        mContext = context;
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.version_high);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentView = findViewById(R.id.dialog_content);
        findViewById(R.id.btn_ok).setOnClickListener(v -> dismiss());
    }

    public void setVersion(String version) {
        String all = mContext.getString(R.string.download_content);
        String text = String.format(mContext.getString(R.string.version_high), version, all);
        SpannableStringBuilder ss = new SpannableStringBuilder(text);
        // indexOf finds the first occurrence of the download text within the formatted message. If
        // the translation leaves it out, index is -1 and setSpan throws.
        int index = text.indexOf(all);
        ss.setSpan(new MyClickSpan(Color.parseColor("#4C9BE6"), Color.parseColor("#4C9BE6")) {
            @Override
            public void onMultiClick(View v) {
                UCMLog.d("onMultiClick :");
                Common.openBrowser(mContext, "https://downloads.example/app/download/");
            }
        }, index, index + all.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mContentView.setText(ss);
        mContentView.setMovementMethod(new MyTouchMovementMethod());
    }

    //监听TextView的Touch事件，自己计算判断点击的Span
    public class MyTouchMovementMethod extends LinkMovementMethod {
        private MyClickSpan pressedSpan;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressedSpan = getPressedSpan(widget, buffer, event);
                    if (pressedSpan != null) {
                        pressedSpan.setPressed(true);
                        Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    MyClickSpan touchedSpan = getPressedSpan(widget, buffer, event);
                    if (pressedSpan != null && touchedSpan != pressedSpan) {
                        pressedSpan.setPressed(false);
                        pressedSpan = null;
                        Selection.removeSelection(buffer);
                    }
                    break;
                default:
                    // Super handles the event only while a span is still pressed, so
                    // ClickableSpan.onClick fires on release and not on cancel paths that dropped
                    // the press.
                    if (pressedSpan != null) {
                        pressedSpan.setPressed(false);
                        super.onTouchEvent(widget, buffer, event);
                    }
                    pressedSpan = null;
                    Selection.removeSelection(buffer);
                    break;
            }
            return true;
        }

        private MyClickSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates are converted into layout space by removing padding and adding
            // scroll. Only then can line and offset be looked up.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            // getLayout can be null before the view is laid out. A touch that lands outside the
            // text resolves to the nearest line and offset.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            MyClickSpan[] spans = spannable.getSpans(off, off, MyClickSpan.class);
            MyClickSpan touchedSpan = null;
            if (spans.length > 0) {
                touchedSpan = spans[0];
            }
            return touchedSpan;
        }
    }

    public abstract class MyClickSpan extends ClickableSpan {
        private static final int MIN_CLICK_DELAY_TIME = 1000;
        private boolean isPressed;
        private int normalTextColor;
        private int pressedTextColor;
        private long sLastClickTime;

        public MyClickSpan(int normalTextColor, int pressedTextColor) {
            this.normalTextColor = normalTextColor;
            this.pressedTextColor = pressedTextColor;
        }

        public void setPressed(boolean isSelected) {
            isPressed = isSelected;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(isPressed ? pressedTextColor : normalTextColor);
            ds.bgColor = Color.TRANSPARENT;
            ds.setUnderlineText(false);
        }

        /**
         * Clicks within one second of the last accepted one are ignored. The timestamp is stored
         * per span instance, not shared.
         */
        @Override
        public void onClick(View widget) {
            if (isFastClick()) {
                onMultiClick(widget);
            }
        }

        public abstract void onMultiClick(View widget);

        // true when enough time has passed since the last accepted click
        private boolean isFastClick() {
            boolean isAllowClick = false;
            long currentClickTime = System.currentTimeMillis();
            if (currentClickTime - sLastClickTime >= MIN_CLICK_DELAY_TIME) {
                isAllowClick = true;
                sLastClickTime = currentClickTime;
            }
            return isAllowClick;
        }
    }
}
