/*
 * Adds start and middle ellipsizing for text that spans several lines, by working out a shortened
 * string before each draw and setting it on the TextView. The source text comes from the etv_text
 * attribute or setContent. onDraw calls handleEllipsizeText, which measures candidate strings with
 * getStaticLayout using the view's own paint and spacing. The result is cached in mEllipsizedText
 * and reused while mNoNeedLayout is set and the width is unchanged; each overridden setter that
 * affects line breaking clears the flag.
 */
package com.cynonex.wave.ucm.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EllipsizeTextView extends AppCompatTextView {

  public static final String TAG = EllipsizeTextView.class.getSimpleName();

  public static final char ELLIPSIS_CHAR = '\u2026';

  /**
   * Width used for the last computation; a different width forces a new one even while the flag is
   * set.
   */
  private int mWidth;

  private String mText;

  private String mEllipsizedText;

  /**
   * True while mEllipsizedText matches the current text, width and layout settings.
   */
  private boolean mNoNeedLayout;

  public EllipsizeTextView(Context context) {
    super(context);
    init(context, null, 0);
  }

  public EllipsizeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public EllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle);
  }

  public void init(Context context, AttributeSet attrs, int defStyle) {
    final TypedArray a =
        context.obtainStyledAttributes(attrs, R.styleable.EllipsizeTextView, defStyle, 0);
    mText = a.getString(R.styleable.EllipsizeTextView_etv_text);
    // The TypedArray is recycled right after the single read, as the framework requires.
    a.recycle();
  }

  public void setContent(String content) {
    // The same content, including two nulls, keeps the cached result; anything else clears the
    // cache so the next draw recomputes.
    if (Objects.equals(content, mText)) {
      return;
    }
    mText = content;
    mEllipsizedText = content;
    mNoNeedLayout = false;
  }

  @Override
  public void setMaxLines(int maxlines) {
    super.setMaxLines(maxlines);
    mNoNeedLayout = false;
  }

  @Override
  public void setSingleLine() {
    super.setSingleLine();
    mNoNeedLayout = false;
  }

  @Override
  public void setGravity(int gravity) {
    super.setGravity(gravity);
    mNoNeedLayout = false;
  }

  @Override
  public void setPadding(int left, int top, int right, int bottom) {
    super.setPadding(left, top, right, bottom);
    mNoNeedLayout = false;
  }

  @Override
  public void setPaddingRelative(int start, int top, int end, int bottom) {
    super.setPaddingRelative(start, top, end, bottom);
    mNoNeedLayout = false;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (handleEllipsizeText()) {
      // Only the displayed text is replaced; mText keeps the full string, so later computations
      // start from the untruncated value.
      super.setText(mEllipsizedText);
    }
    super.onDraw(canvas);
  }

  private boolean handleEllipsizeText() {
    int width = getWidth();
    if (mNoNeedLayout && mWidth == width) {
      return false;
    }
    mNoNeedLayout = true;
    mWidth = width;
    TextUtils.TruncateAt ellipsize = getEllipsize();
    boolean headOrMid =
        ellipsize == TextUtils.TruncateAt.START || ellipsize == TextUtils.TruncateAt.MIDDLE;
    // Any ellipsize mode other than START or MIDDLE shows the full text and leaves truncation to
    // TextView itself.
    if (!headOrMid) {
      mEllipsizedText = mText;
      return true;
    }
    int maxLines = TextViewCompat.getMaxLines(this);
    // With fewer than two lines allowed, start and middle truncation are also left to TextView.
    if (maxLines < 2) {
      mEllipsizedText = mText;
      return true;
    }
    mWidth = width;
    // Measurement uses the content width, so padding is not counted as space for text.
    int availableWidth = width - getPaddingLeft() - getPaddingRight();
    StaticLayout staticLayout = getStaticLayout(this, mText, availableWidth);
    int lineCount = staticLayout.getLineCount();
    // 没有超出行数
    if (lineCount <= maxLines) {
      mEllipsizedText = mText;
      return true;
    }

    List<Point> lineStartAndEndPointList = getLineStartAndEndPointList(staticLayout);
    if (ellipsize == TextUtils.TruncateAt.START) {
      // 找到可能显示的文字起始点
      int sub = lineStartAndEndPointList.get(lineStartAndEndPointList.size() - maxLines - 1).x;
      String substring = mText.substring(sub);
      while (getStaticLayout(this, ELLIPSIS_CHAR + substring, availableWidth).getLineCount()
          > maxLines) {
        substring = substring.substring(1);
      }
      mEllipsizedText = ELLIPSIS_CHAR + substring;
    } else {
      int half = (maxLines - 1) >> 1;
      Point point = lineStartAndEndPointList.get(half);
      String firstPartLine = mText.substring(0, point.y);
      point = lineStartAndEndPointList.get(lineStartAndEndPointList.size() - (maxLines - half - 1) - 1);
      String lastPartLine = mText.substring(point.x);

      while (getStaticLayout(this, firstPartLine + ELLIPSIS_CHAR, availableWidth)
              .getLineCount()
          > half + 1) {
        firstPartLine = firstPartLine.substring(0, firstPartLine.length() - 1);
      }
      // 省略号直接添加第一行尾部
      firstPartLine += ELLIPSIS_CHAR;
      while (getStaticLayout(this, firstPartLine + lastPartLine, availableWidth).getLineCount()
          > maxLines) {
        lastPartLine = lastPartLine.substring(1);
      }
      mEllipsizedText = firstPartLine + lastPartLine;
    }
    return true;
  }

  /**
   * Each Point holds one line's start offset in x and its end offset in y.
   */
  private static List<Point> getLineStartAndEndPointList(StaticLayout layout) {
    int lineCount = layout.getLineCount();
    List<Point> points = new ArrayList<>();
    for (int i = 0; i < lineCount; i++) {
      points.add(new Point(layout.getLineStart(i), layout.getLineEnd(i)));
    }
    return points;
  }

  /**
   * Copies the TextView's paint, spacing, padding, break strategy and hyphenation so measured line
   * breaks match what the view draws. On API 23 and above maxLines is Integer.MAX_VALUE, so the
   * line count is not capped.
   */
  public static StaticLayout getStaticLayout(
      TextView textView, CharSequence charSequence, int width) {
    StaticLayout staticLayout;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      StaticLayout.Builder builder =
          StaticLayout.Builder.obtain(charSequence, 0, charSequence.length(), textView.getPaint(), width)
              .setAlignment(Layout.Alignment.ALIGN_NORMAL)
              .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
              .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
              .setIncludePad(textView.getIncludeFontPadding())
              .setBreakStrategy(textView.getBreakStrategy())
              .setHyphenationFrequency(textView.getHyphenationFrequency())
              .setMaxLines(Integer.MAX_VALUE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        builder.setJustificationMode(textView.getJustificationMode());
      }
      staticLayout = builder.build();
    } else {
      // Before API 23 the constructor form is used, passing the view's ellipsize mode with the
      // full width as the ellipsized width.
      staticLayout =
          new StaticLayout(
              charSequence,
              0,
              charSequence.length(),
              textView.getPaint(),
              width,
              Layout.Alignment.ALIGN_NORMAL,
              textView.getLineSpacingMultiplier(),
              textView.getLineSpacingExtra(),
              textView.getIncludeFontPadding(),
              textView.getEllipsize(),
              width);
    }
    return staticLayout;
  }
}
