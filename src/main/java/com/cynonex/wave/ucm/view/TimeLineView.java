/*
 * Draws a one-day booking bar of twelve equal slots: 9:00 to 21:00 in hourly steps, or 0:00 to
 * 24:00 in two-hour steps when isHour24 is set. Callers pass TimeLine ranges (strings in
 * "yyyy-MM-dd HH:mm") and an optional disabled range through setTimeLines, and pick the day with
 * setTimeDate, which defaults to today. onMeasure sizes the bar rectangles. onDraw paints the
 * background bitmap and frame, then drawTimeBox, then drawTimeText. drawTimeBox turns each time
 * into hours after startTime() and then into an x position, and it refills `indexes`, which
 * drawTimeText reads through getTextColor. mPaint, path and the RectF fields are shared scratch
 * state that each drawing step resets before use.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A view to show time box
 */
public class TimeLineView extends View {
    public static final String TAG = TimeLineView.class.getSimpleName();

    public static final String TIME_24 = "24";
    public static final String TIME_12 = "12";
    /**
     * Number of slots across the bar; labels run from 0 to COUNT inclusive, giving thirteen
     * labels.
     */
    public static final int COUNT = 12;

    /**
     * Used by startTime and endTime to swap in a fixed time of day while keeping the date part.
     */
    public SimpleDateFormat dateFormatSecond = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Parses the TimeLine start and end strings in toMillis.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public Paint mPaint;
    public Bitmap backgroundBitmap;
    /**
     * Source area of backgroundBitmap, inset by offsetInt on every side; set once in the
     * constructor.
     */
    public Rect src = new Rect();
    public Rect textBound = new Rect();
    public Rect textNodeBound = new Rect();
    /**
     * Where the background bitmap is drawn, inset three offsets inside boundRect; set in
     * onMeasure.
     */
    public RectF dst = new RectF();
    public RectF boundRect = new RectF();
    public RectF timeBoundRect = new RectF();
    public RectF occupyRect = new RectF();
    public RectF expiredRect = new RectF();
    public RectF disRect = new RectF();
    public int width;
    public int height;

    public Context mContext;

    public int backgroundHeight;
    /**
     * Half a dp in pixels plus dip2px's 0.5 bias, used as the unit for insets, radii and stroke
     * widths; for example, density 3 gives 2.0 and density 2 gives 1.5 (offsetInt 1).
     */
    public float offset;
    public int offsetInt;
    public float marginStart;
    public float marginEnd;
    public float timeLineWidth;
    /**
     * false: slot i covers hour 9+i. true: slot i covers hours 2i to 2i+2, so hour offsets are
     * halved before becoming x positions.
     */
    public boolean isHour24 = false;

    /**
     * Declares no list of allowed values, so it only marks the style parameter and does not
     * restrict it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.METHOD, ElementType.PARAMETER})
    public @interface TimeStyle {
    }

    /**
     * Day shown by the bar; getTimeDate sets it to the current moment if it is still null.
     */
    public Date timeDate;

    public ArrayList<String> times = new ArrayList<>();
    /**
     * Loaded from a string array resource; in 12-hour mode drawTimeText reads entries 0 and 1, so
     * the array needs at least two.
     */
    public ArrayList<String> noons = new ArrayList<>();

    /**
     * Index 0 marks past labels, index 1 free future labels, and index 2 future labels inside a
     * booking (drawn bold).
     */
    public int[] textColors;
    /**
     * strokeColors and slidColors are indexed by TimeLine.timeType, so timeType must be 0 or 1.
     */
    public int[] strokeColors;
    public int[] slidColors;
    public int frameColor;
    public int sTimeColor;


    public ArrayList<TimeLineView.TimeLine> timeLines = new ArrayList<>();
    /**
     * Optional disabled range; null means none.
     */
    private TimeLine mDisTimeLine;


    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_invalid_time_background);

        frameColor = ActivityCompat.getColor(context, R.color.color_E3E4E5);
        sTimeColor = ActivityCompat.getColor(context, R.color.color_4C9BE6);

        textColors = new int[]{
                ActivityCompat.getColor(context, R.color.color_C4C7CC),
                ActivityCompat.getColor(context, R.color.color_7C828A),
                ActivityCompat.getColor(context, R.color.black)
        };

        strokeColors = new int[]{
                ActivityCompat.getColor(context, R.color.color_FA6800),
                ActivityCompat.getColor(context, R.color.color_E3E4E5)
        };

        slidColors = new int[]{
                ActivityCompat.getColor(context, R.color.color_FFE1D9),
                ActivityCompat.getColor(context, R.color.color_F2F4F5)
        };

        offset = dip2px(mContext, 0.5f);
        offsetInt = (int) dip2px(mContext, 0.5f);
        backgroundHeight = (int) dip2px(mContext, 32);

        marginStart = dip2px(mContext, 14);
        marginEnd = dip2px(mContext, 14);

        // Trims the bitmap edges so its border pixels are not stretched into dst.
        src.left = offsetInt;
        src.top = offsetInt;
        src.right = backgroundBitmap.getWidth() - offsetInt;
        src.bottom = backgroundBitmap.getHeight() - offsetInt;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        noons.clear();
        noons.addAll(Arrays.asList(mContext.getResources().getStringArray(R.array.meeting_afternoon)));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // EXACTLY specs use the given size; any other mode falls back to the screen width and 68dp
        // height, overriding super.onMeasure.
        width = measured(widthMeasureSpec, mContext.getResources().getDisplayMetrics().widthPixels);
        height = measured(heightMeasureSpec, (int) dip2px(getContext(), 68));

        setMeasuredDimension(width, height);

        // Example: width 1080 at density 3 gives margins of 42.5 each, so the bar is 995 px wide
        // and each slot is about 82.9 px.
        timeLineWidth = width - marginStart - marginEnd;

        boundRect.left = marginStart;
        boundRect.top = offset * 4;
        boundRect.right = timeLineWidth + marginStart;
        boundRect.bottom = backgroundHeight;

        dst.top = boundRect.top + offset * 3;
        dst.left = boundRect.left + offset * 3;
        dst.right = timeLineWidth + marginStart - offset * 3;
        dst.bottom = boundRect.bottom - offset * 3;
    }

    private int measured(int measureSpec, int def) {
        int size = MeasureSpec.getSize(measureSpec);
        int result;

        int mode = MeasureSpec.getMode(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = def;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);

        // The bitmap is painted first; drawTimeBox later covers the free future area in white, so
        // the bitmap stays visible only over past and disabled time.
        canvas.drawBitmap(backgroundBitmap, src, dst, mPaint);

        // Order matters: drawTimeBox rebuilds indexes before drawTimeText colours labels from it.
        drawFrame(canvas);
        drawTimeBox(canvas);
        drawTimeText(canvas);
    }

    private void drawFrame(Canvas canvas) {
        mPaint.setColor(frameColor);
        mPaint.setStrokeWidth(offset);
        mPaint.setStyle(Paint.Style.STROKE);
        // Leaves the paint in STROKE style, which the first path drawn in drawTimeBox relies on.
        canvas.drawRoundRect(boundRect, offset, offset, mPaint);
    }


    public Path path = new Path();

    //占用区域对应的小时 左闭右闭
    public List<int[]> indexes = new CopyOnWriteArrayList<>();

    /**
     * Draws past time, free future time, slot dividers, booked blocks and the current-time marker,
     * in that order, each on top of the last.
     */
    private void drawTimeBox(Canvas canvas) {
        float interval = timeLineWidth / 12f;
        long currentTime = System.currentTimeMillis();
        // Hours from window start to now, never below 0; halved in 24-hour mode to become slots.
        // Example in 12-hour mode: at 11:30 this is 2.5, startX is marginStart + 2.5 * interval
        // and start is 3. A past day gives a value past the bar, so nothing is drawn white.
        float nextTime = diffHours(currentTime);
        if (isHour24) {
            nextTime = nextTime / 2;
        }

        float startX = nextTime * interval + marginStart;
        float tempX = startX;
        int start = (int) Math.ceil(nextTime);

        float strokeWidth = dip2px(mContext, 0.5f);
        float radius = offset * 4;

        // Bookings starting at or after this instant fall outside the bar and are skipped.
        long endTime = endTime();

        long disS = 0;
        long disE = 0;
        float disStartX = 0;
        float disEndX = 0;

        if (mDisTimeLine != null) {
            L.d_debug(TAG, "compute disable time %s", mDisTimeLine.toString());
            disS = toMillis(mDisTimeLine.startTime);
            disE = toMillis(mDisTimeLine.endTime);

            // A disabled range already over has both ends moved to the current time, so it
            // collapses and the disS < disE branch below is skipped.
            if (disE <= System.currentTimeMillis()) {
                disE = System.currentTimeMillis();
            }

            if (disS <= System.currentTimeMillis()) {
                disS = System.currentTimeMillis();
            }

            if (disS < disE) {
                disStartX = (isHour24 ? diffHours(disS) / 2 : diffHours(disS)) * interval + marginStart;
                disEndX = (isHour24 ? diffHours(disE) / 2 : diffHours(disE)) * interval + marginStart;

                L.d_debug(TAG, "disStartX: %f, disEndX: %f", disStartX, disEndX);
            }
        }

        mPaint.setColor(frameColor);
        mPaint.setStrokeWidth(offset / 2f);
        // Outlines the past part of the bar only when the now position lies inside it; the integer
        // casts ignore sub-pixel differences.
        if ((int) startX < (int) (timeLineWidth + marginStart)) {
            path.reset();
            path.addRect(dst.left, dst.top, startX - offset * 3f, dst.bottom, Path.Direction.CCW);
            canvas.drawPath(path, mPaint);
        }
        //now time
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // disEndX stays 0 unless a disabled range with a future part was converted to x positions.
        if (disEndX > 0 && disStartX < disEndX) {
            //disabled time
            drawDisabledTime(canvas, startX, disStartX, disEndX);
        } else {
            if ((int) startX < (int) (timeLineWidth + marginStart)) {
                timeBoundRect.left = startX - offset * 3f;
                timeBoundRect.top = offset * 5;
                timeBoundRect.right = timeLineWidth + marginStart - offset;
                timeBoundRect.bottom = backgroundHeight - offset;
                canvas.drawRect(timeBoundRect, mPaint);
            }
        }

        mPaint.setStrokeWidth(offset);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(frameColor);
        float endX = startX;
        // Draws a divider at each slot boundary after now; boundaries strictly inside the disabled
        // range are left out so it shows as one block.
        for (int i = start; i < COUNT; i++) {
            float lineX = marginStart + interval * i;
            endX = lineX - strokeWidth;
            //filter disable time offset line
            if ((int) lineX <= (int) disStartX || (int) lineX >= (int) disEndX) {
                canvas.drawLine(endX, offset * 4, endX, backgroundHeight - offset, mPaint);
            }
        }

        mPaint.setColor(slidColors[0]);
        mPaint.setStyle(Paint.Style.FILL);
        indexes.clear();
        // Keeps bookings that start before the window end and are not wholly inside the disabled
        // range. When disS is 0 (no disabled range) every booking passes the second test.
        for (int i = 0; i < timeLines.size(); i++) {
            TimeLine timeLine = timeLines.get(i);
            long start1 = toMillis(timeLine.startTime);
            long end1 = toMillis(timeLine.endTime);

            //ignore
            if (start1 >= endTime) {
                L.i(TAG, " ****************** 1");
                continue;
            }

            //ignore
            if (!(disS <= 0 || (start1 < disS || end1 > disE))) {
                L.d(TAG, "the time is disabled");
                continue;
            }

            float s = diffHours(start1);
            float e = diffHours(end1);
            int s1 = (int) s;
            int e1 = (int) e;
            // Puts a white divider at each whole hour a booking crosses. Example: 10:00–13:00 in
            // 12-hour mode gives s1 = 1 and e1 = 4, so lines go at hours 2, 3 and 4. In 24-hour
            // mode only even hours are slot boundaries.
            int diffHours = e1 - s1;
            if (diffHours > 0) {
                for (int num = 0; num < diffHours; num++) {
                    int index = s1 + (num + 1);
                    if (isHour24) {
                        if (index % 2 != 0) {
                            continue;
                        }
                        endX = marginStart + (index * interval / 2) - strokeWidth;
                    } else {
                        endX = marginStart + (index * interval) - strokeWidth;
                    }

                    mPaint.setColor(Color.WHITE);
                    mPaint.setStrokeWidth(offset);
                    mPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(endX, offset * 4, endX, backgroundHeight - offset * 1.5f, mPaint);
                }
            }

            // Converts hours to slots, clamps the end to the bar's right edge and keeps the start
            // no later than the end.
            float s2 = isHour24 ? s / 2 : s;
            float e2 = isHour24 ? e / 2 : e;
            float endX1 = Math.min(e2 * interval + marginStart, timeLineWidth + marginStart);
            float startX1 = Math.min(endX1, s2 * interval + marginStart);
            endX = startX1;

            // A booking ending at or before the now line is neither drawn nor recorded in indexes.
            if (endX1 <= tempX) {
                L.i(TAG, " ****************** 2");
                continue;
            }

            // Clips the block's left edge to the now line so only the future part is painted.
            occupyRect.left = Math.max(
                    offset * 0.6f + (startX1),
                    tempX);
            occupyRect.top = offset * 6.5f;
            occupyRect.right = endX1 - offset * 1.8f;
            occupyRect.bottom = backgroundHeight - offset * 2.5f;

            // Fills the block, then outlines it, both in colours chosen by timeType.
            mPaint.setColor(slidColors[timeLine.timeType]);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(occupyRect, radius, radius, mPaint);

            mPaint.setStrokeWidth(offset / 2f);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(strokeColors[timeLine.timeType]);

            path.reset();
            path.addRoundRect(occupyRect, radius, radius, Path.Direction.CCW);
            canvas.drawPath(path, mPaint);

            // Records the booking's hour range, for example {1, 4} for 10:00–13:00, so labels
            // inside it are drawn bold.
            indexes.add(new int[]{s1, e1});
        }

        // The now line and dot appear only when the displayed day is today.
        if (!isToday()) {
            return;
        }

        if (startX < (timeLineWidth + marginStart)) {
            mPaint.setColor(sTimeColor);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(2 * offset);
            canvas.drawLine(startX - offset * 0.5f, 0, startX - offset * 0.5f, backgroundHeight, mPaint);
            canvas.drawCircle(startX - offset * 0.7f, backgroundHeight + offset * 0.5f, 4 * offset, mPaint);
        }
    }

    /**
     * Called with the paint set to white FILL. When now is before the disabled end, it whitens
     * from now to the disabled start, whitens from the disabled end to the bar end, then outlines
     * the disabled part from the later of now and its start. Otherwise it draws nothing, so no
     * white area appears.
     */
    private void drawDisabledTime(Canvas canvas, float startX, float disStartX, float disEndX) {
        if (startX < disEndX) {
            if (startX < disStartX) {
                timeBoundRect.left = startX - offset * 3f;
                timeBoundRect.top = offset * 5;
                timeBoundRect.right = Math.min(disStartX + offset * 2f, timeLineWidth + marginStart);
                timeBoundRect.bottom = backgroundHeight - offset;
                canvas.drawRect(timeBoundRect, mPaint);
            }

            timeBoundRect.left = Math.min(disEndX, timeLineWidth + marginStart) - offset * 3f;
            timeBoundRect.top = offset * 5;
            timeBoundRect.right = timeLineWidth + marginStart - offset;
            timeBoundRect.bottom = backgroundHeight - offset;
            canvas.drawRect(timeBoundRect, mPaint);

            disRect.top = boundRect.top + offset * 3;
            disRect.bottom = boundRect.bottom - offset * 3;
            disRect.left = Math.max(
                    startX, disStartX
            ) + offset * 2f;

            disRect.right = Math.min(disEndX, timeLineWidth + marginStart) - offset * 3f;

            mPaint.setColor(frameColor);
            mPaint.setStrokeWidth(offset / 2f);
            mPaint.setStyle(Paint.Style.STROKE);
            path.reset();
            path.addRect(disRect.left, disRect.top, disRect.right, disRect.bottom, Path.Direction.CCW);
            canvas.drawPath(path, mPaint);
        }
    }

    /**
     * Draws thirteen labels at the slot boundaries: in 12-hour mode 9, 10, 11, 12, 1 … 9, and in
     * 24-hour mode 0, 2 … 24. In 12-hour mode it adds the two noon strings under some labels.
     */
    private void drawTimeText(Canvas canvas) {
        mPaint.setTextSize(dip2px(mContext, 11));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(textColors[0]);
        float interval = timeLineWidth / 12f;
        float textHeight;
        times.clear();
        for (int i = 0; i <= COUNT; i++) {
            if (isHour24) {
                times.add(String.valueOf(i * 2));

            } else {
                // Wraps past twelve; for example i = 4 gives 13, shown as 1.
                int current = i + 9;
                if (current > 12) {
                    current = current - 12;
                }
                times.add(String.valueOf(current));
            }
        }

        int textHeightInt = 0;
        for (int i = 0; i <= COUNT; i++) {
            String text = times.get(i);

            int[] color = getTextColor(i);
            mPaint.getTextBounds(text, 0, text.length(), textBound);
            mPaint.setTextSize(dip2px(mContext, 11));
            mPaint.setColor(color[0]);

            boolean bold = color[1] == 1;
            mPaint.setFakeBoldText(bold);

            // The height is taken once, from the first label measured at 11dp, so every label
            // shares one baseline even after the noon text shrinks the paint to 10dp.
            if (textHeightInt == 0) {
                textHeightInt = textBound.height();
            }
            textHeight = textHeightInt;
            float x = marginStart + interval * i;
            float y = (backgroundHeight * 1f) + textHeight + offset * 12;
            canvas.drawText(text, x, y, mPaint);

            if (!isHour24) {
                mPaint.setColor(textColors[0]);
                mPaint.setTextSize(dip2px(mContext, 10));
                // The first noon string goes under the leftmost label, shifted right if its
                // half-width would cross the left edge.
                if (i == 0) {
                    String noon = noons.get(0);
                    mPaint.getTextBounds(noon, 0, noon.length(), textNodeBound);
                    if (x < textNodeBound.width() * 1f / 2f) {
                        x = textNodeBound.width() * 1f / 2f;
                    }

                    canvas.drawText(noon, x, y + textHeight * 1f / 2f + textNodeBound.height(), mPaint);
                }

                // The second noon string goes under i = 3 (the label 12) and under the last label,
                // which is moved left if it would overflow the view's right edge.
                if (i == COUNT || i == 3) {
                    String noon = noons.get(1);

                    mPaint.getTextBounds(noon, 0, noon.length(), textNodeBound);
                    if (i == COUNT) {
                        if (x + textNodeBound.width() * 1f / 2f > getWidth()) {
                            x = getWidth() - textNodeBound.width() * 1f / 2f;
                        }
                    }

                    canvas.drawText(noon, x, y + textHeight * 1f / 2f + textNodeBound.height(), mPaint);
                }
            }
        }
    }

    /**
     * Returns {colour, 1 if bold else 0}. position is a label index, doubled in 24-hour mode to
     * hours so it compares with diffHours and indexes. Example: at 11:30 in 12-hour mode v is 2.5,
     * so label 2 (11) gets the past colour. A later label inside a recorded range, ends included,
     * is black and bold; any other gets textColors[1].
     */
    private int[] getTextColor(int position) {
        long currentTime = System.currentTimeMillis();
        float v = diffHours(currentTime);
        if (isHour24) {
            position = position * 2;
        }
        int color;
        boolean isBold = false;
        if (position < v) {
            color = textColors[0];
        } else {
            //check meeting duration
            for (int[] range : indexes) {
                if (position >= range[0] && position <= range[1]) {
                    color = textColors[2];
                    isBold = true;
                    return new int[]{color, isBold ? 1 : 0};
                }
            }

            color = textColors[1];
        }
        return new int[]{color, isBold ? 1 : 0};
    }


    /**
     * Any value other than "24", including null, selects the 12-hour layout.
     */
    public void setTimeStyle(@TimeStyle String style) {
        isHour24 = TIME_24.equals(style);
        invalidate();
    }

    public void setTimeLines(ArrayList<TimeLine> timeLines) {
        setTimeLines(timeLines, null);
    }


    /**
     * Copies the given entries into this view's list, replacing the old ones, and redraws.
     */
    public void setTimeLines(ArrayList<TimeLine> timeLines, TimeLine disTimeLine) {
        this.timeLines.clear();
        this.timeLines.addAll(timeLines);
        this.mDisTimeLine = disTimeLine;

        invalidate();
    }

    /**
     * Formats the day with seconds and replaces the trailing "HH:mm:ss" (eight characters) with
     * the window start, 09:00:00 or 00:00:00. If parsing fails it falls back to the current time.
     */
    public long startTime() {
        String d1 = dateFormatSecond.format(getTimeDate());
        String s = isHour24 ? "00:00:00" : "09:00:00";
        d1 = d1.substring(0, d1.length() - s.length()) + s;
        try {
            Date parse = dateFormatSecond.parse(d1);
            if (parse != null) {
                return parse.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return System.currentTimeMillis();
    }

    /**
     * Same replacement as startTime, but with the window end, 21:00:00 or 23:59:59.
     */
    public long endTime() {
        String d2 = dateFormatSecond.format(getTimeDate());
        String s1 = isHour24 ? "23:59:59" : "21:00:00";
        d2 = d2.substring(0, d2.length() - s1.length()) + s1;
        try {
            Date parse = dateFormatSecond.parse(d2);
            if (parse != null) {
                return parse.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    /**
     * compute the hours between the time and startTime(), never less than 0.
     *
     * @param time time in millis
     * @return unit hours.
     */
    public float diffHours(long time) {
        // Example: a time 3 hours 45 minutes after the window start returns 3.75. startTime() is
        // recomputed on each call, by formatting and parsing again.
        return ((time - startTime()) * 1f / 1000f / 60f / 60f) < 0 ? 0f : (time - startTime()) * 1f / 1000f / 60f / 60f;
    }

    /**
     * Unparseable strings fall back to the current time, which places them at the now line.
     */
    public long toMillis(String time) {
        try {
            Date parse = dateFormat.parse(time);
            if (parse != null) {
                return parse.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return System.currentTimeMillis();
    }

    public void setTimeDate(Date date) {
        this.timeDate = date;
    }

    public Date getTimeDate() {
        if (timeDate == null) {
            timeDate = new Date(System.currentTimeMillis());
        }

        return timeDate;
    }

    /**
     * Compares only the date part, formatted with the default locale.
     */
    private boolean isToday() {
        Date date = getTimeDate();
        long currentTime = System.currentTimeMillis();
        Date current = new Date(currentTime);
        String day = dayFormat.format(date);
        String today = dayFormat.format(current);
        return day.equals(today);
    }

    /**
     * Adds 0.5 so callers that cast to int round rather than truncate; callers that keep the float
     * carry the extra half pixel. Example: 14dp at density 2.75 gives 39.0.
     */
    public float dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    /**
     * One booked or disabled range; startTime and endTime must match "yyyy-MM-dd HH:mm", and
     * timeType selects the fill and stroke colours.
     */
    public static class TimeLine {

        public TimeLine(String startTime, String endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public TimeLine() {
        }

        public String startTime;
        public String endTime;

        public int timeType;

        /**
         * Leaves timeType out.
         */
        @Override
        public String toString() {
            return "TimeLine{" +
                    "startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    '}';
        }
    }
}
