/*
 * Draws a filled ring, or a ring segment with rounded ends, onto a Canvas using one reused Path
 * and Paint. The setters only store geometry and color, so all of them must be set before drawArc,
 * which rebuilds the path on every call. A sweep of 360 or more draws a whole ring from two
 * circles running in opposite directions. A smaller sweep builds the band from an outer and an
 * inner arc and adds four small discs as end caps, placed by calculatePointOnArc.
 */
package com.cynonex.wave.ucm.ui.call.record;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class RingCircleDrawer {

    /**
     * 路径与画笔
     */
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint();
    /**
     * 外圈、内圈的外接矩形
     */
    private final RectF mOutRectF;
    private final RectF mInnRectF;

    /**
     * 半径
     */
    private float mOutCircleRadius;
    /**
     * 环宽
     */
    private float mRingWidth;
    /**
     * 起始角度 基准视角 x轴向右
     */
    private float mStartAngle;
    /**
     * 圆心
     */
    private float mCenterX;
    private float mCenterY;

    /**
     * 环两端是否为圆角
     */
    private boolean mRoundAtInner;
    /**
     * 圆角半径大小
     */
    private float mRoundRadius;

    public RingCircleDrawer() {
        mPaint.setAntiAlias(true);
        mOutRectF = new RectF();
        mInnRectF = new RectF();
    }


    public void setRingColor(int color) {
        mPaint.setColor(color);
    }

    public void setRingWidth(float ringWidth) {
        mRingWidth = ringWidth;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    public void setStartAngle(float startAngle) {
        mStartAngle = startAngle;
    }

    public void setOutCircleRadius(float outCircleRadius) {
        mOutCircleRadius = outCircleRadius;
    }

    public void setRoundAtInner(boolean roundAtInner) {
        mRoundAtInner = roundAtInner;
    }

    public void setCenter(float centerX, float centerY) {
        mCenterX = centerX;
        mCenterY = centerY;
    }

    public void drawArc(Canvas canvas, float sweepAngle) {
        // mPath is reused, so it must be reset first; otherwise shapes from earlier frames would
        // pile up in it.
        mPath.reset();
        // 画圆
        if (sweepAngle >= 360) {
            // 外圈
            mPath.addCircle(mCenterX, mCenterY, mOutCircleRadius, Path.Direction.CW);
            // 内圈 此时，内圈已经不存在，只是待裁剪图形
            mPath.addCircle(mCenterX, mCenterY, mOutCircleRadius - 2 * mRoundRadius,
                    Path.Direction.CCW);
            // Because the two circles run in opposite directions, the inner disc cancels out under
            // the Path's default winding fill and leaves a hole. Here the hole's radius is the
            // outer radius minus twice mRoundRadius.
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        } else {

            // 此时，内圈圆心、外圈圆心、弧度角度 构成 三角形
            // 角 弧所对的圆心角
            // 内真 内部小圆心与外部大圆心连线 与 大圆半径 所成的角(直角)
            // 外角 弧所对的圆心角 与 内直角 的差值

            // 两端弧形角度 先求出对边 （对边近似圆的弧长） 再把弧长换算成角度
            float startOuterAngle = 0; // 外圈开始角度偏移
            float endInnerAngle = 0; // 内圈结束角度偏移
            // Both offsets stay 0 unless mRoundAtInner is set. Each offset is then computed from
            // half the round radius over the radius its cap centres lie on, doubled and converted
            // from radians to degrees, and it trims the arc at both ends.
            if (mRoundAtInner) {
                startOuterAngle = (float) (Math.sinh(mRoundRadius / 2d / (mOutCircleRadius - mRoundRadius)) * 2 * 180 / Math.PI);
                endInnerAngle = (float) (Math.sinh(mRoundRadius / 2d / (mOutCircleRadius - mRingWidth + mRoundRadius)) * 2 * 180 / Math.PI);
            }

            // Outer cap centres sit mRoundRadius inside the outer edge. Example: an outer radius
            // of 100, ring width of 20 and round radius of 10 put both outer and inner cap centres
            // on radius 90, so each end's two discs coincide and span the ring width.
            float[] startRoundCenter = calculatePointOnArc(
                    mCenterX,
                    mCenterY,
                    mOutCircleRadius - mRoundRadius,
                    mStartAngle + startOuterAngle);

            float[] endRoundCenter = calculatePointOnArc(
                    mCenterX,
                    mCenterY,
                    mOutCircleRadius - mRoundRadius,
                    mStartAngle + sweepAngle - startOuterAngle);

            float[] endInnerRoundCenter = calculatePointOnArc(
                    mCenterX,
                    mCenterY,
                    mOutCircleRadius - mRingWidth + mRoundRadius,
                    mStartAngle + endInnerAngle);
            float[] startInnerRoundCenter = calculatePointOnArc(
                    mCenterX,
                    mCenterY,
                    mOutCircleRadius - mRingWidth + mRoundRadius,
                    mStartAngle + sweepAngle - endInnerAngle);

            // 外圈
            getRectF(mOutRectF, mCenterX, mCenterY, mOutCircleRadius);
            // 内圈
            getRectF(mInnRectF, mCenterX, mCenterY, mOutCircleRadius - mRingWidth);

            // 顺时针画
            mPath.arcTo(mOutRectF, mStartAngle + startOuterAngle, sweepAngle - 2 * startOuterAngle);
            // 继续画内弧，逆时针
            mPath.arcTo(mInnRectF, mStartAngle + sweepAngle - endInnerAngle, -sweepAngle + 2 * endInnerAngle);

            // 开始段与结束段圆角
            // 其实这里画正圆，也不能保证每个半径的画笔样式完全一样（因为实际上圆还是被映射到画布上，会出现锯齿问题）
            mPath.addCircle(startRoundCenter[0], startRoundCenter[1], mRoundRadius, Path.Direction.CW);
            mPath.addCircle(endRoundCenter[0], endRoundCenter[1], mRoundRadius, Path.Direction.CW);
            mPath.addCircle(startInnerRoundCenter[0], startInnerRoundCenter[1], mRoundRadius, Path.Direction.CW);
            mPath.addCircle(endInnerRoundCenter[0], endInnerRoundCenter[1], mRoundRadius, Path.Direction.CW);


            // The second arcTo joins the outer arc's end to the inner arc with a straight line and
            // runs back with a negative sweep, so the band closes into one outline. The clockwise
            // cap discs merge with it under winding fill.
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }

    }

    /**
     * Writes the square bounding box of a circle into the given RectF, which is the form
     * Path.arcTo takes.
     */
    private void getRectF(RectF rectF, float centerX, float centerY, float radius) {
        rectF.left = centerX - radius;
        rectF.right = centerX + radius;
        rectF.top = centerY - radius;
        rectF.bottom = centerY + radius;
    }

    /**
     * 已知圆上某点度数，根据圆心与半径计算出点坐标
     */
    private float[] calculatePointOnArc(float centerX, float centerY, float radius, float counterAngle) {
        // Angles are in degrees from +x and grow clockwise on screen, since canvas y points down;
        // coordinates are rounded to whole pixels. Example: centre (100, 100), radius 50 and angle
        // 90 give (100, 150).
        float[] point = new float[2];
        // 把度转成弧度
        double radians = counterAngle * (Math.PI / 180);
        // 使用三角函数求出坐标
        double x = Math.round(centerX + radius * Math.cos(radians));
        double y = Math.round(centerY + radius * Math.sin(radians));
        point[0] = (float) x;
        point[1] = (float) y;
        return point;
    }
}
