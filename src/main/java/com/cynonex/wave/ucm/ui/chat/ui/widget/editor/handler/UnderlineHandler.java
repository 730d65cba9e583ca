/*
 * Draws its own underlines beneath text covered by CustomUnderlineSpan, giving each part of an
 * underline the color of any ForegroundColorSpan over the same stretch. The constructor captures
 * the view's padding, line height and font metrics once. handleUnderline then takes a canvas and
 * the text layout. For each layout line and each underline span on it, the code clips the span
 * horizontally, splits it at color-span boundaries and draws the pieces with one reused Paint. The
 * point lists and color map are fields rebuilt per line and span, so one drawing pass must finish
 * before another starts.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.handler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.CustomUnderlineSpan;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnderlineHandler {

    public static final String TAG = "UnderlineHandler";
    private static final boolean DEBUG = false;
    private static final float STROKE_WIDTH = 3f;
    private static final int DEFAULT_UNDERLINE_COLOR = 0xFF222222;

    /**
     * These are read only in the constructor, so later changes to the view's padding, text size or
     * line spacing are not picked up.
     */
    int mPaddingStart;
    int mPaddingEnd;
    int mPaddingTop;
    int mPaddingBottom;
    int mLineHeight;
    /**
     * Extra vertical shift for the underline, derived from the font metrics in offset().
     */
    int mOffset = 0;
    /**
     * Font height as bottom minus top, used for the alternative underline position.
     */
    float mFontHeight = 0;

    /**
     * Underline segment for the current span and line, as a pair of [x, y] points. It holds at
     * most one entry, because calculateUnderlinePoints clears it and adds once.
     */
    List<float[][]> mUnderlineList = new ArrayList<>();
    /**
     * Endpoints of the underline plus any color boundaries inside it, sorted by x before drawing.
     */
    List<float[]> mUnderlinePoints = new ArrayList<>();
    /**
     * Color segments on the current line, keyed by their point-pair arrays (compared by reference)
     * and mapped to the span's color.
     */
    Map<float[][], Integer> mUnderlineColorList = new HashMap<>();
    Paint mUnderlinePaint;

    public UnderlineHandler(TextView textView) {
        mPaddingStart = textView.getPaddingStart();
        mPaddingEnd = textView.getPaddingEnd();
        mPaddingTop = textView.getPaddingTop();
        mPaddingBottom = textView.getPaddingBottom();
        mLineHeight = textView.getLineHeight();

        mOffset = offset(textView.getPaint());

        mUnderlinePaint = new Paint();
        mUnderlinePaint.setStrokeWidth(STROKE_WIDTH);
        mUnderlinePaint.setAntiAlias(true);
        mUnderlinePaint.setColor(DEFAULT_UNDERLINE_COLOR);

        Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
        mFontHeight = fontMetrics.bottom - fontMetrics.top;
    }

    public void handleUnderline(Canvas canvas, Layout layout) {
        if (canvas == null || layout == null) {
            L.d(TAG, "handleUnderline: canvas or paint or layout is null");
            return;
        }

        Spanned spanned = textSpannable(layout);
        if (spanned == null) {
            return;
        }

        // Nothing is drawn unless the text has at least one underline span.
        CustomUnderlineSpan[] spans = spanned.getSpans(0, spanned.length(), CustomUnderlineSpan.class);
        if (spans.length == 0) {
            return;
        }

        drawUnderline(canvas, spanned, layout);
    }

    private Spanned textSpannable(Layout layout) {
        CharSequence text = layout.getText();
        if (text instanceof Spanned) {
            return (Spanned) text;
        }
        return null;
    }

    private void drawUnderline(Canvas canvas, Spanned spanned, Layout layout) {
        if (canvas == null || spanned == null || layout == null) {
            L.d(TAG, "drawUnderline: canvas or spannable or layout is null");
            return;
        }

        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);

            // An underline that runs over several lines is found once per line and drawn clipped
            // to each line.
            CustomUnderlineSpan[] spans = spanned.getSpans(lineStart, lineEnd, CustomUnderlineSpan.class);
            for (CustomUnderlineSpan span : spans) {
                int spanStart = spanned.getSpanStart(span);
                int spanEnd = spanned.getSpanEnd(span);
                calculateUnderlinePoints(layout, i, spanStart, spanEnd, lineStart, lineEnd);
                if (mUnderlineList.isEmpty()) {
                    continue;
                }

                mUnderlinePoints.clear();
                for (float[][] list : mUnderlineList) {
                    mUnderlinePoints.add(list[0]);
                    mUnderlinePoints.add(list[1]);
                }

                // handle foreground color
                calculateForegroundColorPoints(spanned, layout, i, lineStart, lineEnd);
                // Every color-segment endpoint that falls within the underline's x range is added,
                // so the underline is cut wherever the color changes. Example: an underline
                // 10..100 with a red segment 40..70 gives points 10, 40, 70 and 100, drawn as
                // default, red, default.
                if (!mUnderlineColorList.isEmpty()) {
                    float[] start = mUnderlinePoints.get(0);
                    float[] end = mUnderlinePoints.get(mUnderlinePoints.size() - 1);

                    for (Map.Entry<float[][], Integer> entry : mUnderlineColorList.entrySet()) {
                        if (entry.getKey()[0][0] >= start[0] && entry.getKey()[0][0] <= end[0]) {
                            mUnderlinePoints.add(entry.getKey()[0]);
                        }
                        if (entry.getKey()[1][0] >= start[0] && entry.getKey()[1][0] <= end[0]) {
                            mUnderlinePoints.add(entry.getKey()[1]);
                        }
                    }
                }

                mUnderlinePoints.sort((o1, o2) -> Float.compare(o1[0], o2[0]));

                // Each piece between neighboring points is drawn as its own line, in the color
                // chosen by underlineColor.
                for (int j = 1; j < mUnderlinePoints.size(); j++) {
                    float[] point1 = mUnderlinePoints.get(j - 1);
                    float[] point2 = mUnderlinePoints.get(j);
                    mUnderlinePaint.setColor(underlineColor(point1, point2));
                    canvas.drawLine(point1[0], point1[1], point2[0], point2[1], mUnderlinePaint);
                }

            }

        }

    }

    /**
     * Returns the color of the first color segment found that covers the whole piece, and the
     * default color when none does. HashMap iteration order is unspecified, so overlapping color
     * spans have no fixed winner.
     */
    private int underlineColor(float[] start, float[] end) {
        if (mUnderlineColorList.isEmpty()) {
            return DEFAULT_UNDERLINE_COLOR;
        }

        for (Map.Entry<float[][], Integer> entry : mUnderlineColorList.entrySet()) {
            float[][] pairs = entry.getKey();
            float[] s = pairs[0];
            float[] e = pairs[1];
            if (s[0] <= start[0] && e[0] >= end[0]) {
                return entry.getValue();
            }
        }

        return DEFAULT_UNDERLINE_COLOR;
    }

    /**
     * Clips the span to the line. When the clipped span reaches the line end, the end x is the
     * line's measured width rather than the x of lineEnd, since lineEnd is the first offset of the
     * next line. A zero or negative width adds nothing.
     */
    private void calculateUnderlinePoints(Layout layout, int lineNumber, int spanStart, int spanEnd, int lineStart, int lineEnd) {
        mUnderlineList.clear();

        spanStart = Math.max(spanStart, lineStart);
        spanEnd = Math.min(spanEnd, lineEnd);

        float startX = layout.getPrimaryHorizontal(spanStart) + mPaddingStart;
        float y = calculateUnderlineY(layout, lineNumber);

        float endX;
        if (lineEnd == spanEnd) {
            endX = layout.getLineWidth(lineNumber) + mPaddingStart;
        } else {
            endX = layout.getPrimaryHorizontal(spanEnd) + mPaddingStart;
        }

        if (startX < endX) {
            mUnderlineList.add(new float[][]{new float[]{startX, y}, new float[]{endX, y}});
        }

    }

    /**
     * Applies the same clipping and end-of-line rule as calculateUnderlinePoints to every color
     * span on the line. It is recomputed for each underline span on that line.
     */
    private void calculateForegroundColorPoints(Spanned spanned, Layout layout, int lineNumber, int lineStart, int lineEnd) {
        mUnderlineColorList.clear();

        ForegroundColorSpan[] spans = spanned.getSpans(lineStart, lineEnd, ForegroundColorSpan.class);
        if (spans == null) {
            return;
        }

        for (ForegroundColorSpan span : spans) {
            int spanStart = spanned.getSpanStart(span);
            int spanEnd = spanned.getSpanEnd(span);

            spanStart = Math.max(lineStart, spanStart);
            spanEnd = Math.min(lineEnd, spanEnd);

            float startX = layout.getPrimaryHorizontal(spanStart) + mPaddingStart;
            float y = calculateUnderlineY(layout, lineNumber);

            float endX;
            if (lineEnd == spanEnd) {
                endX = layout.getLineWidth(lineNumber) + mPaddingStart;
            } else {
                endX = layout.getPrimaryHorizontal(spanEnd) + mPaddingStart;
            }

            if (startX < endX) {
                mUnderlineColorList.put(new float[][]{new float[]{startX, y}, new float[]{endX, y}}, span.getForegroundColor());
            }
        }

    }

    /**
     * Takes the larger y, lower on screen, of two candidates: line bottom plus offset and top
     * padding, or line top plus one and a half font heights, each less 1.5. Example: top 0, bottom
     * 60, offset 4, padding 10 and font height 40 give 72.5 against 58.5, so 72.5.
     */
    private float calculateUnderlineY(Layout layout, int lineNumber) {
        int lineBottom = layout.getLineBottom(lineNumber);
        int lineTop = layout.getLineTop(lineNumber);
        float y = lineBottom + mOffset + mPaddingTop - 1.5f;
        if (mFontHeight > 0) {
            float y2 = lineTop + 1.5f * mFontHeight - 1.5f;
            if (y2 > y) {
                y = y2;
            }
        }

        return y;
    }

    /**
     * Absolute gap between the font's bottom-to-ascent height and the line height, less the gap
     * between bottom and descent. Example: ascent -30, descent 8, bottom 10 and line height 45
     * give |40 - 45| - 2 = 3.
     */
    private int offset(Paint paint) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        return Math.abs(fontMetricsInt.bottom - fontMetricsInt.ascent - mLineHeight)
                - (fontMetricsInt.bottom - fontMetricsInt.descent);
    }
}
