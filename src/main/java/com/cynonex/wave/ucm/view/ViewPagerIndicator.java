/*
 * Draws a row of dot indicators for a paged view and animates them from the pager's touch stream
 * and page-selection callbacks. notifyDataChanged must run first: it stores pageSize and builds
 * one Rect per dot. Touch events go through start, move and up, which set percent, isMoving and
 * lastDirection and may shift the dot rects. Selected pages go through updateIndicator, which
 * tracks pageIndex and the highlighted slot sCurrentIndex. onDraw reads all of this state to pick
 * each dot's color and radius. With more than ten pages, twelve dots are laid out so that the two
 * outer ones sit just outside the view and can scroll in.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.phone.sfu2.UIViewPager2;
import com.cynonex.wavesdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicator extends View {
  public static final String TAG = "ViewPagerIndicator";
  /**
   * Number of dots laid out when pageSize exceeds mMaxNormalValue.
   */
  public static final int mMaxValue = 12;
  public static final int mMaxNormalValue = 10;//超过此时滑动才会动态加载
  /**
   * One rect per dot in layout coordinates; reset() restores them after a drag has shifted them.
   */
  final List<IndicatorPoint> pointList = new ArrayList<>();
  /**
   * Slots drawn in hoverColor, rebuilt by computeHoverIndex on every draw.
   */
  List<Integer> indicatorIndexes = new ArrayList<>();
  int rowWidth;
  int rowHeight;
  int circleRadius;
  int smallCircleRadius;
  int smallerCircleRadius;
  int normalColor;
  int hoverColor;
  Paint mPaint;

  float downX;
  float moveX;
  long downTime;
  /**
   * Horizontal drag distance as a fraction of screen width, negative for a leftward drag; up()
   * sets it back to 0.
   */
  float percent;
  int pageIndex;
  int pageSize;
  /**
   * Highlighted slot within the visible window, not the page number; equals the page only when
   * there are at most ten pages.
   */
  int sCurrentIndex;
  boolean isMoving;
  boolean isSwipeRight;
  @Direction
  int lastDirection = Direction.NONE;
  /**
   * Becomes true once a page at position 7 or later is selected with more than ten pages, and
   * nothing in this class clears it. Until then every dot keeps full radius and dragging never
   * shifts dots.
   */
  boolean hasThreshold = false;
  boolean reachEnd;
  boolean reachStart;
  int screenWidth;
  int mMinDistance;
  int halfScreenWidth;

  public ViewPagerIndicator(Context context) {
    this(context, null);
  }

  public ViewPagerIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    //读取自定义属性
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
    rowWidth = (int) a.getDimension(R.styleable.ViewPagerIndicator_indicator_rowWidth, dip2px(context, 20));
    rowHeight = (int) a.getDimension(R.styleable.ViewPagerIndicator_indicator_rowHeight, dip2px(context, 10));
    circleRadius = (int) a.getDimension(R.styleable.ViewPagerIndicator_indicator_normalCircleSize, dip2px(context, 4));
    smallCircleRadius = (int) a.getDimension(R.styleable.ViewPagerIndicator_indicator_smallCircleSize, dip2px(context, 3));
    smallerCircleRadius = (int) a.getDimension(R.styleable.ViewPagerIndicator_indicator_smallerCircleSize, dip2px(context, 2));
    normalColor = a.getColor(R.styleable.ViewPagerIndicator_indicator_normalColor, ActivityCompat.getColor(context,R.color.color_99F5F7FA));
    hoverColor = a.getColor(R.styleable.ViewPagerIndicator_indicator_hoverColor, ActivityCompat.getColor(context,R.color.white));
    a.recycle();
    screenWidth = getResources().getDisplayMetrics().widthPixels;
    halfScreenWidth = screenWidth / 2;
    // Integer division: a 1080 px wide screen gives 1080 / 100 / 2 = 5 px of drag that move()
    // ignores.
    mMinDistance = (screenWidth / 100) / 2;
    mPaint = new Paint();
    mPaint.setAntiAlias(true);//抗锯齿
    mPaint.setStyle(Paint.Style.FILL);//填充效果
    mPaint.setColor(normalColor);//设置颜色
  }

  private float dip2px(Context context, float dpVal) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
      dpVal, context.getResources().getDisplayMetrics());
  }

  /**
   * The touch listener returns false so the ViewPager still handles the touch. On CANCEL it passes
   * downX, so up() sees zero displacement and restores the rects.
   */
  public void attachViewPager(ViewPager viewPager) {
    viewPager.setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        start(event.getX(), event.getY());
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        move(event.getX(), event.getY());
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        up(event.getX(), event.getY());
      } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
        up(downX, event.getY());
      }
      return false;
    });
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        updateIndicator(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    // pageIndex starts at 0, so this initial call changes no slot; it resets the rects and
    // redraws.
    updateIndicator(0);
  }

  /**
   * Same wiring as attachViewPager, but selected pages pass through the RTL mirroring in
   * updateIndicatorTransformForLayout.
   */
  public void attachUIViewPager(UIViewPager2 uiViewPager) {
    uiViewPager.addViewPagerTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        start(event.getX(), event.getY());
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        move(event.getX(), event.getY());
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        up(event.getX(), event.getY());
      } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
        up(downX, event.getY());
      }
    });
    uiViewPager.setOnPageChangeListener(new UIViewPager2.OnPageChangeListener() {
      @Override
      public void onPageScroll(int position, float positionOffset) {

      }

      @Override
      public void onPageSelected(int position) {
        updateIndicatorTransformForLayout(position);
      }
    });
    updateIndicatorTransformForLayout(0);
  }

  private boolean isLtrLayout() {
    return getContext().getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL;
  }

  /**
   * Below two pages the dots are cleared and pageSize keeps its old value. Otherwise the new list
   * is fully built before pointList is swapped.
   */
  public void notifyDataChanged(int pageSize) {
    if (pageSize < 2) {
      pointList.clear();
      invalidate();
      return;
    }
    this.pageSize = pageSize;
    List<IndicatorPoint> list = new ArrayList<>();
    int newPageSize = computePageSize();
    IndicatorPoint point;
    for (int i = 0; i < newPageSize; i++) {
      point = new IndicatorPoint();
      computeRectLocation(point.rect, i);
      list.add(point);
    }
    pointList.clear();
    pointList.addAll(list);
    invalidate();
  }

  /**
   * Centers the dots inside the view, which is mMaxNormalValue * rowWidth wide. With rowWidth 20
   * and 4 dots, halfRowWidth is 100 and lefts are 60, 80, 100, 120, spanning 60..140. With 3 dots
   * the margin of 10 gives lefts 70, 90, 110. With 12 dots, dot 0 lands at -20..0 and dot 11 at
   * 200..220, just outside a 200 px view.
   */
  private void computeRectLocation(Rect rect, int index) {
    int pageCount = computePageSize();
    //奇数个点
    int oddCircleGap = pageCount % 2;
    int halfPage = pageCount / 2;
    int margin = oddCircleGap == 0 ? 0 : rowWidth / 2;//用于奇点计算
    int halfRowWidth = mMaxNormalValue * rowWidth / 2;
    rect.top = 0;
    rect.bottom = rowHeight;
    if (oddCircleGap == 0) {
      if (index < halfPage) {
        rect.left = halfRowWidth - (halfPage - index) * rowWidth;
      } else {
        rect.left = halfRowWidth + (index - halfPage) * rowWidth;
      }
    } else {
      //奇数点游标计算起始为0点，非常规
      if (index <= halfPage) {
        rect.left = halfRowWidth - (halfPage - index) * rowWidth - margin;
      } else {
        rect.left = halfRowWidth + (index - halfPage - 1) * rowWidth + margin;
      }
    }
    rect.right = rect.left + rowWidth;
  }

  /**
   * 页数超过mMaxNormalValue时只绘制mMaxValue个点
   */
  private int computePageSize() {
    // For example, 15 pages give 12 dots and 8 pages give 8 dots.
    return pageSize <= mMaxNormalValue ? pageSize : mMaxValue;
  }

  public void updateIndicatorTransformForLayout(int position) {
    if (isLtrLayout()) {
      updateIndicator(position);
    } else {
      // In RTL the page number is mirrored against the page count.
      updateIndicator(pageSize - 1 - position);
    }
  }

  /**
   * ViewPager页面切换触发，计算滚动位置
   */
  public void updateIndicator(int position) {
    // With more than ten pages, sCurrentIndex moves by the page delta. Forward it is capped at 7,
    // except within the last two pages, where with 15 pages position 13 gives 13 - 15 + 10 = 8.
    // Backward it is floored at 2, except on the first three pages, where it equals the position.
    if (pageSize <= mMaxNormalValue) {
      sCurrentIndex = position;
    } else {
      if (pageIndex < position) {
        sCurrentIndex += position - pageIndex;
        if (sCurrentIndex > 7 && position < (this.pageSize - 2)) {
          sCurrentIndex = 7;
        } else if (sCurrentIndex > 7) {
          sCurrentIndex = position - this.pageSize + mMaxNormalValue;
        }
      }
      if (pageIndex > position) {
        sCurrentIndex -= pageIndex - position;
        if (sCurrentIndex < 2) {
          sCurrentIndex = 2;
        }
        if (position <= 2) {
          sCurrentIndex = position;
        }
      }
      if (!hasThreshold) {
        hasThreshold = position >= 7;
      }
    }
    // pageIndex is saved only after the delta above has been computed from its old value.
    pageIndex = position;
    reset();
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Ignores the measure spec; the size is always ten rows wide and one row high.
    setMeasuredDimension(mMaxNormalValue * rowWidth, rowHeight);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Must run before the loop, because getPaintColor reads the indexes it fills.
    computeHoverIndex();
    for (int i = 0; i < pointList.size(); i++) {
      float radius = computeCircleRadius(i);
      //设置paint 的颜色
      mPaint.setColor(getPaintColor(i));
      IndicatorPoint point = pointList.get(i);
      Rect rect = point.rect;
      canvas.drawCircle(rect.centerX(), rect.centerY(), radius, this.mPaint);
    }
  }

  private int getPaintColor(int index) {
    return contains(index) ? hoverColor : normalColor;
  }

  private boolean contains(int index) {
    // With more than ten pages, dot 0 sits off-screen, so slot s is drawn on dot s + 1.
    return pageSize > mMaxNormalValue ? indicatorIndexes.contains(index - 1) : indicatorIndexes.contains(index);
  }

  /**
   * With percent -0.7 (dragged left past half the screen), the list becomes [s + 1, s] and both
   * are lit. Past a full screen width, remove(0) drops the first entry, leaving only s.
   */
  private void computeHoverIndex() {
    int position = sCurrentIndex;
    indicatorIndexes.clear();
    if (pageIndex < sCurrentIndex) {
      indicatorIndexes.add(pageIndex);
    } else {
      if (percent < -0.5) {
        indicatorIndexes.add(position + 1);
      }
      if (percent > 0.5) {
        indicatorIndexes.add(position - 1);
      }
      indicatorIndexes.add(position);
      if (percent < -1 || percent > 1) {
        indicatorIndexes.remove(0);
      }
    }
  }

  /**
   * changePercent is min(|percent * 2|, 1) rounded up to two decimals, so percent -0.2 gives 0.4.
   * Near either end of the list the three edge slots on that side keep full radius and the others
   * stop interpolating. This method also updates reachEnd and reachStart, and it runs once per dot
   * in onDraw.
   */
  private float computeCircleRadius(int index) {
    float radius = circleRadius;
    boolean direction = percent < 0;
    float top = 1.0f;
    float changePercent = 0;
    if (top < Math.abs(percent * 2)) {
      changePercent = top;
    } else {
      changePercent = Math.abs(percent * 2);
    }
    BigDecimal bigDecimal = BigDecimal.valueOf(changePercent);
    changePercent = bigDecimal.setScale(2, RoundingMode.UP).floatValue();
    int maxDiff = smallCircleRadius - smallerCircleRadius;//最小点与次小点差距
    int sizeDiff = circleRadius - smallCircleRadius;//正常大小点与次小点差距
    if (!hasThreshold) {
      return radius;
    }
    if (pageIndex >= pageSize - 3) {
      if (index > 7 && index < 11) {
        return radius;
      } else {
        changePercent = 0;
      }
    }
    if (pageIndex < 3) {
      if (index < 3) {
        return radius;
      } else {
        changePercent = 0;
      }
    }
    if (pageIndex == (pageSize - 1)) {
      reachEnd = true;
    }
    // reachEnd stays set until the current page is more than seven pages from the end.
    if (reachEnd && ((pageSize - pageIndex) > 7)) {
      reachEnd = false;
    }
    if (pageIndex == 0) {
      reachStart = true;
    }
    // reachStart stays set until pageIndex passes 6.
    if (reachStart && pageIndex > 6) {
      reachStart = false;
    }
    if (reachEnd) {
      if (index > 7 && index < 11) {
        return radius;
      } else {
        changePercent = 0;
      }
    } else if (reachStart) {
      if (index < 3) {
        return radius;
      } else {
        changePercent = 0;
      }
    }
    // At rest, slots 0 and 11 are hidden, 1 and 10 are smallest, 2 and 9 are small, and the rest
    // are full size. While dragging, each slot moves toward its neighbour's size; direction true
    // means a leftward drag.
    switch (index) {
      case 0:
        if (isMoving && !direction) {
          return smallerCircleRadius * changePercent;
        } else {
          return 0;
        }
      case 1:
        if (isMoving) {
          if (direction) {
            return smallerCircleRadius * (1 - changePercent);
          } else {
            // For example, with smaller 2, small 3 and changePercent 0.5, slot 1 grows to 2 + 1 *
            // 0.5 = 2.5.
            return smallerCircleRadius + (maxDiff * changePercent);
          }
        } else {
          return smallerCircleRadius;
        }
      case 2:
        if (isMoving) {
          if (direction) {
            return smallCircleRadius - (maxDiff * changePercent);
          } else {
            return smallCircleRadius + (sizeDiff * changePercent);
          }
        } else {
          return smallCircleRadius;
        }
      case 9:
        if (isMoving) {
          if (direction) {
            return smallCircleRadius + (sizeDiff * changePercent);
          } else {
            return smallCircleRadius - (maxDiff * changePercent);
          }
        } else {
          return smallCircleRadius;
        }
      case 10:
        if (isMoving) {
          if (direction) {
            return smallerCircleRadius + maxDiff * changePercent;
          } else {
            return smallerCircleRadius * (1 - changePercent);
          }
        } else {
          return smallerCircleRadius;
        }

      case 11:
        if (isMoving && direction) {
          return smallerCircleRadius * changePercent;
        } else {
          return 0;
        }

    }
    return radius;
  }

  private void start(float x, float y) {
    downX = x;
    downTime = System.currentTimeMillis();
    // Clears the direction so isNeedMove sees NONE until the first move of this gesture has been
    // handled.
    lastDirection = Direction.NONE;
  }

  private void move(float x, float y) {
    isMoving = true;
    moveX = x;
    // With ten or fewer pages, only isMoving and moveX are recorded.
    if (pageSize <= mMaxNormalValue) {
      return;
    }
    float pos = x - downX;
    if (Math.abs(pos) < mMinDistance) {
      return;
    }
    // On a 1080 px screen, a 270 px drag gives per 0.5, which shifts every dot by half a rowWidth.
    float per = pos / halfScreenWidth;
    isSwipeRight = pos > 0;
    // 从中间某处translate只会发生于超过mMaxNormalValue时
    if (isNeedMove()) {
      computePointRect(per);
    }
    // percent and the redraw are throttled to at most once per 10 ms.
    if (System.currentTimeMillis() - downTime > 10) {
      percent = (pos / screenWidth);
      downTime = System.currentTimeMillis();
      invalidate();
    }
    // Set after isNeedMove, so each move decides shifting from the previous event's direction.
    lastDirection = pos == 0 ? Direction.NONE : pos > 0 ? Direction.RIGHT : Direction.LEFT;
  }

  private void computePointRect(float per) {
    // Starting from the reset positions makes the shift absolute from the drag start rather than
    // accumulating across move events.
    reset();
    for (IndicatorPoint point : pointList) {
      point.rect.left += (rowWidth * per);
      point.rect.right += (rowWidth * per);
    }
  }

  /**
   * Shifts only in the middle of the list, and only when the highlight sits at the window edge
   * being scrolled toward: 7 or more when dragging left, 2 or less when dragging right.
   */
  private boolean isNeedMove() {
    if (this.pageSize <= mMaxNormalValue) {
      L.d(TAG, "isNeedMove the page size is less than or equal to " + mMaxNormalValue);
      return false;
    }
    if (!hasThreshold) {
      L.d(TAG, "isNeedMove the page index is less than 7");
      return false;
    }
    if (this.pageIndex >= this.pageSize - 3 || this.pageIndex <= 2) {
      return false;
    }
    if (lastDirection == Direction.LEFT) {
      return sCurrentIndex >= 7;
    } else if (lastDirection == Direction.RIGHT) {
      return sCurrentIndex <= 2;
    }
    L.d(TAG, "isNeedMove current point index %d", sCurrentIndex);
    return false;
  }

  private void up(float x, float y) {
    isMoving = false;
    float newDx = x - downX;
    float moveDistance = newDx / halfScreenWidth;
    // Drags shorter than half the screen restore the rects now. Longer ones stay shifted until
    // updateIndicator resets them on page selection.
    if (moveDistance < 1 && moveDistance > -1) {
      reset();
    }
    // Zeroing percent returns every radius and the hover set to their resting values on the next
    // draw.
    this.percent = 0;
    invalidate();
  }

  private void reset() {
    for (int i = 0; i < this.pointList.size(); i++) {
      computeRectLocation(pointList.get(i).rect, i);
    }
  }

  /**
   * Lint-checked int constants for lastDirection; CLASS retention keeps them out of runtime
   * reflection.
   */
  @IntDef({Direction.NONE, Direction.LEFT, Direction.RIGHT})
  @Retention(RetentionPolicy.CLASS)
  private @interface Direction {
    int NONE = 0;
    int LEFT = 1;
    int RIGHT = 2;
  }

  /**
   * Holds one dot's cell; the circle is drawn at the rect's center.
   */
  private static class IndicatorPoint {
    Rect rect;

    IndicatorPoint() {
      rect = new Rect();
    }
  }

}
