/*
 * Vertical index bar that draws the 27 entries of b (A to Z, then #) in equal-height rows and
 * reports which row the finger is over. Two highlights coexist: mChoose is the row under the
 * current touch and returns to -1 on release, while mCurrentIndex is the section set from outside
 * through setCurrentSectionHeader. dispatchTouchEvent maps the touch y to a row and notifies the
 * listener on row changes and when the touch ends; onDraw paints both highlighted rows in blue
 * bold.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;

public class LettersSelectionBar extends View {

    /**
     * Static and shared by every instance and the static lookups; the array order defines each row
     * index.
     */
    public static String[] b = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };
    /**
     * -1 means no row is under a finger.
     */
    private int mChoose = -1;
    private Paint mPaint = new Paint();
    private boolean mShowBkg = false;
    private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;
    private int mLetterColor, mPressedBgResId;
    private static final float TEXTSIZE = 12f;
    /**
     * Starts at 0, so "A" is highlighted until a section is set.
     */
    private int mCurrentIndex;

    public LettersSelectionBar(Context context) {
        super(context);
        initLetterColor(context);
    }

    public LettersSelectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLetterColor(context);
    }

    public LettersSelectionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLetterColor(context);
    }

    /**
     * Maps a row index to its letter, the inverse of getChooseByletter.
     */
    public static String getLetterBychoose(int choose) {
        return b[choose];
    }

    /**
     * Linear search with exact, case-sensitive matching, so "a" yields -1 like any letter not in
     * b.
     */
    public static int getChooseByletter(String letter) {
        for (int i = 0; i < b.length; i++) {
            if (b[i].equals(letter))
                return i;
        }
        return -1;
    }

    private void initLetterColor(Context context) {
        mLetterColor = ActivityCompat.getColor(context, R.color.color_2C2C2C);
        mPressedBgResId = R.drawable.index_bg_bla_pressed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundColor(Color.TRANSPARENT);
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Integer division: a 540 px bar gives 20 px rows, and any remainder pixels at the bottom
        // stay empty.
        int singleHeight = height / b.length;// 获取每一个字母的高度

        for (int i = 0; i < b.length; i++) {
            // 设置paint的属性
            mPaint.setColor(mLetterColor);
            // Converts 12 dp to pixels on every row, since reset at the loop end clears the size.
            mPaint.setTextSize(Utils.dip2px(getContext(), TEXTSIZE));
            mPaint.setAntiAlias(true);
            // 选中的状态的改变颜色效果
            if(i == mChoose){
                mPaint.setColor(Color.parseColor("#007DFE"));
                mPaint.setFakeBoldText(true);
            }
            if (i == mCurrentIndex) {
                mPaint.setColor(Color.parseColor("#007DFE"));
                mPaint.setFakeBoldText(true);
            }
            float posX = (width / 2) - (mPaint.measureText(b[i]) / 2);
            // The baseline sits at the bottom of each row: with 20 px rows, row 0 draws at y 20
            // and row 1 at 40.
            float posY = singleHeight * i + singleHeight;
            canvas.drawText(b[i], posX, posY, mPaint);
            // 重置Paint
            mPaint.reset();
        }

    }

    /**
     * 描述：对touch事件进行处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY(); // 点击字母y坐标
        final float x = event.getX(); // 点击字母x坐标
        final int oldChoose = mChoose;
        final OnTouchingLetterChangedListener listener = mOnTouchingLetterChangedListener;
        // The touch y is scaled to a row: height 540 and y 105 give 105/540*27 = 5.25, truncated
        // to 5, "F". A small negative y truncates to 0, and y at or past the bottom gives 27 or
        // more, which the range check rejects.
        final int c = (int) (y / getHeight() * b.length);// 点击y坐标所占总高度的比例*b数组的长度就等于点击b中的个数

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mShowBkg = true;
                // Both DOWN and MOVE act only with a listener set, so without one mChoose never
                // changes and no touch highlight is drawn.
                if (oldChoose != c && listener != null) {
                    if (c >= 0 && c < b.length) {
                        listener.onTouchingLetterChanged(c, y, x);
                        mChoose = c;
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (oldChoose != c && listener != null) {
                    if (c >= 0 && c < b.length) {
                        listener.onTouchingLetterChanged(c, y, x);
                        mChoose = c;
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mShowBkg = false;
                // UP and CANCEL both clear the touch highlight and tell the listener the touch
                // ended.
                mChoose = -1;
                if (listener != null) {
                    listener.onTouchingLetterEnd();
                }
                invalidate();
                break;
        }
        // Returning true without calling super consumes the whole gesture, so onTouchEvent is not
        // reached through this path.
        return true;
    }

    /**
     * 描述： 向外公开的方法
     */
    public void setCurrentSectionHeader(String letter) {
        if (letter != null) {
            final int ch_index = getChooseByletter(letter);
            // Unknown letters and an unchanged section are ignored, which avoids needless redraws.
            if (ch_index > -1 && ch_index != mCurrentIndex) {
                mCurrentIndex = ch_index;
                invalidate();
            }
        }
    }

    public void setCurrentSectionHeader(int index) {
        // Negative indexes and an unchanged index are ignored.
        if (index > -1 && index != mCurrentIndex) {
            mCurrentIndex = index;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    /**
     * 描述：向外使用的接口
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.mOnTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(int currentTouchPosition, float y, float x);
        void onTouchingLetterEnd();
    }
}
