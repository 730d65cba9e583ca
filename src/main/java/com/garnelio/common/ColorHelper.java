/*
 * Builds themed drawables for UI icons and backgrounds by tinting bitmaps with colors from
 * ColorsController and wrapping them in StateListDrawable or ColorStateList objects. The
 * state-list builders all route through the getColoredResBitmapDrawable overloads, which take a
 * resource, Bitmap or BitmapDrawable and, only when ColorsController.isRecoloringNeeded() is true,
 * draw it through a PorterDuff SRC_ATOP filter onto a fresh ARGB_8888 bitmap. Some builders first
 * pass their resource ids through ColorDrawableUtils.getThemeAttrResourceId. The nine-patch
 * section paints a message bubble in the receive background color and reuses the source bitmap's
 * chunk, with NinePatchChunk parsing that chunk's padding from its serialized bytes.
 */
package com.garnelio.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import com.garnelio.settings.uicontroller.ColorsController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Use at any place of code where you use drawable for APP's UI elements.
 * Avoid drawing specific non-themed branded (logo etc..) icons using this.
 */
public class ColorHelper {

  /**
   * Paint alpha on the 0 to 255 scale for every pressed variant, so an opaque icon pixel ends at
   * 41/255, roughly 16% opacity.
   */
  private static int ALPHA = 41;

  /**
   * To use if you do not have disabled image.
   * Uses the enabled drawable for the disabled state as well.
   */
  public static Drawable getIconDrawable(Context context, int drawableID) {
    // The pressed copy always uses ALPHA, while the enabled copy keeps the icon color's own alpha.
    Drawable pressed = getColoredResBitmapDrawable(context, drawableID , ColorsController.getIconColor(context), ALPHA);
    Drawable enabled = getColoredResBitmapDrawable(context, drawableID , ColorsController.getIconColor(context));
    StateListDrawable states = new StateListDrawable();
    // StateListDrawable returns the first entry whose states all match, and a negative attribute
    // means that state must be absent; so the disabled entry comes first and pressed precedes
    // plain enabled, otherwise a pressed view would match the enabled entry.
    states.addState(new int[]{-android.R.attr.state_enabled}, enabled);
    states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
    states.addState(new int[]{android.R.attr.state_enabled}, enabled);
    return states;
  }


  public static Drawable getIconDrawable(Context context, int drawableID, Drawable disabledIcon) {
    Drawable pressed = getColoredResBitmapDrawable(context, drawableID , ColorsController.getIconColor(context), ALPHA);
    Drawable enabled = getColoredResBitmapDrawable(context, drawableID , ColorsController.getIconColor(context));
    StateListDrawable states = new StateListDrawable();
    // The caller's disabled drawable is used exactly as given, without recoloring.
    states.addState(new int[]{-android.R.attr.state_enabled}, disabledIcon);
    states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
    states.addState(new int[]{android.R.attr.state_enabled}, enabled);
    return states;
  }
  /**
   * Set of icon drawables. May be used to drawables bound to their images already.
   */
  public static Drawable getIconDrawable(Context context, Bitmap bitmap) {
    Drawable pressed = getColoredResBitmapDrawable(context, bitmap, ColorsController.getIconColor(context), ALPHA);
    Drawable enabled = getColoredResBitmapDrawable(context, bitmap, ColorsController.getIconColor(context));
    StateListDrawable states = new StateListDrawable();
    // There is no entry without state_enabled here, so a disabled view matches neither entry.
    states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
    states.addState(new int[]{android.R.attr.state_enabled}, enabled);
    return states;
  }
  /**
   * Set of icon drawables. May be used to drawables bound to their images already.
   */
  public static Drawable getIconDrawable(Context context, Drawable drawable) {
    // Both overloads used here cast the drawable to BitmapDrawable, so any other drawable type
    // throws ClassCastException.
    Drawable pressed = getColoredResBitmapDrawable(context, drawable, ColorsController.getIconColor(context), ALPHA);
    Drawable enabled = getColoredResBitmapDrawable(context, drawable, ColorsController.getIconColor(context));
    StateListDrawable states = new StateListDrawable();
    states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
    states.addState(new int[]{android.R.attr.state_enabled}, enabled);
    return states;
  }


  /**
   * For checkBox purpose
   */
  public static Drawable getCheckBoxStateListDrawableByRes(Context context, int checkedState, int unCheckedState) {

    StateListDrawable states = new StateListDrawable();
    // Both checked and unchecked images are tinted with the default color through
    // getDefaultDrawable.
    states.addState(new int[]{android.R.attr.state_checked}, getDefaultDrawable(context, checkedState));
    // An empty state array matches every state, so it must stay last or it would hide the checked
    // drawable.
    states.addState(new int[]{}, getDefaultDrawable(context, unCheckedState));
    return states;
  }

  /**
   * Selected and default state drawable. The default state is tinted with the given color.
   */
  public static Drawable getDefaultStateListDrawable(Context context, int selectedState, int defaultState, int
          color) {
    selectedState = ColorDrawableUtils.getThemeAttrResourceId(context, selectedState);
    defaultState = ColorDrawableUtils.getThemeAttrResourceId(context, defaultState);

    StateListDrawable states = new StateListDrawable();
    states.addState(new int[]{android.R.attr.state_selected}, getDefaultDrawable(context, selectedState));
    // Goes through the three-argument resource overload, so a resource that does not decode to a
    // bitmap yields null for this catch-all entry.
    Drawable stateListDrawable = getColoredResBitmapDrawable(context, defaultState, color);
    states.addState(new int[]{}, stateListDrawable);
    return states;
  }

  public static Drawable getDefaultStateListDrawableByRes(Context context, int pressedState, int enabledState,
          boolean recolor) {
    return null;
  }

  /**
   * Color state list for selected and not selected states.
   */
  public static ColorStateList getColorStateList(Context context, int selectedState, int notSelectedState) {
    // Colors pair with states by index: the selected entry comes first so the empty wildcard set,
    // which matches anything, only catches views that are not selected. Both arguments are color
    // values, not resource ids.
    int[] colors = new int[]{selectedState, notSelectedState};

    int[][] states = new int[][]{
            new int[]{android.R.attr.state_selected},
            new int[]{}
    };

    return new ColorStateList(states, colors);
  }

  /**
   * Use this only in those places where you cannot use default color controller or recolored drawables. Else you may override user defined color.
   */
  public static Drawable getDefaultDrawable(Context context, int resID) {
    // Returns null when the resource does not decode to a bitmap, since it uses the three-argument
    // resource overload.
    return getColoredResBitmapDrawable(context, resID, ColorsController.getDefaultColor(context));
  }

  /**
   * SRC_ATOP with the filter color keeps each pixel's alpha and swaps in the filter color, then
   * the paint alpha scales the whole result; with an opaque color and a disableAlpha of 41, a
   * fully opaque pixel ends at that color with alpha 41. When recoloring is off, color and
   * disableAlpha are ignored and the original bitmap is wrapped unchanged.
   */
  public static Drawable getColoredResBitmapDrawable(Context context, Bitmap bitmap, int color, int disableAlpha) {

    if (ColorsController.isRecoloringNeeded()) {
      Bitmap colorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(colorBitmap);
      Paint paint = new Paint();
      paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
      paint.setAlpha(disableAlpha);
      canvas.drawBitmap(bitmap, 0, 0, paint);
      return new BitmapDrawable(context.getResources(), colorBitmap);
    } else {
      return new BitmapDrawable(context.getResources(), bitmap);
    }

  }

  public static Drawable getColoredResBitmapDrawable(Context context, Bitmap bitmap, int color) {
    if (ColorsController.isRecoloringNeeded()) {
      Bitmap colorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(colorBitmap);
      Paint paint = new Paint();
      paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
      // Paint alpha comes from the color itself, so 0xFF color keeps full opacity and a color with
      // alpha 0x80 draws at about half.
      paint.setAlpha(Color.alpha(color));
      canvas.drawBitmap(bitmap, 0, 0, paint);
      return new BitmapDrawable(context.getResources(), colorBitmap);
    } else {
      return new BitmapDrawable(context.getResources(), bitmap);
    }

  }

  public static Drawable getColoredResBitmapDrawable(Context context, Drawable drawable, int color, int disableAlpha) {
    // The cast happens before the recoloring check, so a non-BitmapDrawable fails even when no
    // tint would be applied.
    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
    if (ColorsController.isRecoloringNeeded()) {
      Bitmap colorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(colorBitmap);
      Paint paint = new Paint();
      paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
      paint.setAlpha(disableAlpha);
      canvas.drawBitmap(bitmap, 0, 0, paint);
      return new BitmapDrawable(context.getResources(), colorBitmap);
    } else {
      return new BitmapDrawable(context.getResources(), bitmap);
    }

  }

  public static Drawable getColoredResBitmapDrawable(Context context, Drawable drawable, int color) {

    // Without recoloring this returns the very drawable passed in rather than a new wrapper, and
    // the cast is only reached when recoloring.
    if (ColorsController.isRecoloringNeeded()) {
      Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
      Bitmap colorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(colorBitmap);
      Paint paint = new Paint();
      paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
      paint.setAlpha(Color.alpha(color));
      canvas.drawBitmap(bitmap, 0, 0, paint);
      drawable = new BitmapDrawable(context.getResources(), colorBitmap);
    }
    return drawable;
  }

  public static Drawable getColoredResBitmapDrawable(Context context, int resID, int color, int disableAlpha) {
    // A resource that does not decode to a bitmap, such as a vector or XML drawable, is drawn
    // into a new bitmap instead.
    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
    if (bitmap == null) {
      Drawable source = context.getResources().getDrawable(resID);
      // A drawable reporting no intrinsic size (-1, as a plain color drawable does) cannot be
      // rasterized here, because Bitmap.createBitmap rejects non-positive dimensions.
      bitmap = Bitmap.createBitmap(source.getIntrinsicWidth(), source.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      Canvas sourceCanvas = new Canvas(bitmap);
      source.setBounds(0, 0, sourceCanvas.getWidth(), sourceCanvas.getHeight());
      source.draw(sourceCanvas);
    }
    if (ColorsController.isRecoloringNeeded()) {
      Bitmap colorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(colorBitmap);
      Paint paint = new Paint();
      paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
      paint.setAlpha(disableAlpha);
      canvas.drawBitmap(bitmap, 0, 0, paint);
      return new BitmapDrawable(context.getResources(), colorBitmap);
    } else {
      return new BitmapDrawable(context.getResources(), bitmap);
    }

  }

  /**
   * Unlike the four-argument overload, there is no fallback for resources that are not bitmaps;
   * they yield null.
   */
  public static Drawable getColoredResBitmapDrawable(Context context, int resID, int color) {
    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
    if (bitmap == null) {
      return null;
    }
    if (ColorsController.isRecoloringNeeded()) {
      Bitmap colorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(colorBitmap);
      Paint paint = new Paint();
      paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
      paint.setAlpha(Color.alpha(color));
      canvas.drawBitmap(bitmap, 0, 0, paint);
      return new BitmapDrawable(context.getResources(), colorBitmap);
    } else {
      return new BitmapDrawable(context.getResources(), bitmap);
    }

  }

  public static Drawable getDefaultStateListDrawable(Context context, int drawableID){
    drawableID = ColorDrawableUtils.getThemeAttrResourceId(context, drawableID);

    StateListDrawable states = new StateListDrawable();
    // Pressed shows a flat rectangle of the default color; every other state shows the resolved
    // resource untinted.
    states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ColorsController.getDefaultColor(context)));
    states.addState(new int[]{}, context.getResources().getDrawable(drawableID));
    return states;
  }

  /**
   * Selected, enabled and disabled states drawable. The disabled state is tinted with the given color.
   */
  public static Drawable getDefaultStateListDrawable(Context context, int selectedState, int pressedState, int enabledState, int color) {
    selectedState = ColorDrawableUtils.getThemeAttrResourceId(context, selectedState);
    pressedState = ColorDrawableUtils.getThemeAttrResourceId(context, pressedState);
    enabledState = ColorDrawableUtils.getThemeAttrResourceId(context, enabledState);
    StateListDrawable states = new StateListDrawable();
    // Order matters: selected and enabled first, then any enabled view gets the pressedState
    // image, and the empty wildcard last catches disabled views with the enabledState image tinted
    // by the given color.
    states.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, getDefaultDrawable(context, selectedState));
    states.addState(new int[]{android.R.attr.state_enabled}, getDefaultDrawable(context, pressedState));

    Drawable stateListDrawable = getColoredResBitmapDrawable(context, enabledState, color);
    states.addState(new int[]{}, stateListDrawable);
    return states;
  }



  /*=================================NINEPATCH RELATED CODE===================================*/

  /**
   * Get ninepatch instance of message out.
   */
  public static Drawable getMessageOutDrawable(Context context, int resID) {
    // The resource is returned as loaded, with no tint.
    return context.getResources().getDrawable(resID);
  }

  /**
   * Get Ninepatch instance of message in.
   * Returns null if the resource is not a nine-patch.
   */
  public static Drawable getMessageInDrawable(Context context, int resID) {
    // The source bitmap supplies only its size and nine-patch chunk; none of its pixels are copied
    // into outBitmap.
    Bitmap b = BitmapFactory.decodeResource(context.getResources(), resID);
    Bitmap outBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
    int color = ColorsController.getMessageRecieveBgColor(context);

    Canvas canvas = new Canvas(outBitmap);
    Paint paint = new Paint();
    // The paint's own color is the default opaque black, so the filter replaces it with the
    // message color and the paint alpha then applies that color's alpha.
    paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    paint.setAlpha(Color.alpha(color));
    // Only the interior is filled with the message color; the rectangle starts at 1 and ends 1
    // short of each edge, so for a 20x10 source the filled area is 1..18 by 1..8, keeping the
    // outer border pixels transparent.
    canvas.drawRect(new Rect(1, 1, b.getWidth() - 1, b.getHeight() - 1), paint);

    // Padding for the new drawable comes from parsing the same chunk bytes that are passed to
    // NinePatchDrawable.
    if (NinePatch.isNinePatchChunk(b.getNinePatchChunk())) {
      // the new bitmap has no chunk of its own, so the source's chunk is used
      return new NinePatchDrawable(context.getResources(), outBitmap, b.getNinePatchChunk(),
              ColorHelper.NinePatchChunk.deserialize(b.getNinePatchChunk()).mPaddings, null);
    } else {
      return null;
    }
  }
  /**
   * Parsed view of a serialized nine-patch chunk; in this class only mPaddings is read after
   * deserialization.
   */
  static class NinePatchChunk {
    public static final int TRANSPARENT_COLOR = 0x00000000;
    public static final int NO_COLOR = 0x00000001;
    public int[] mDivX;
    public int[] mDivY;
    public int[] mColor;
    public final Rect mPaddings = new Rect();

    /**
     * Fills the presized array with data.length consecutive ints, advancing the buffer each time;
     * a short buffer throws BufferUnderflowException.
     */
    private static void readIntArray(int[] data, ByteBuffer buffer) {
      int N = data.length;
      for (int i=0; i<N; i++) {
        data[i] = buffer.getInt();
      }
    }

    private static void checkDivCount(int length) {
      // A div count must be non-zero and even: 2 or 4 passes, while 0 or 3 throws.
      if (length == 0 || (length & 0x01) != 0) {
        throw new RuntimeException("invalid nine-patch: " + length);
      }
    }

    public static NinePatchChunk deserialize(byte[] data) {
      // Ints are read in the device's native byte order.
      ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());

      // A zero first byte makes deserialize return null without reading further.
      byte wasSerialized = buffer.get();
      if (wasSerialized == 0) return null;

      NinePatchChunk chunk = new NinePatchChunk();
      // Counts are read as signed bytes, so a count byte above 127 gives a negative length and the
      // array allocation throws.
      chunk.mDivX = new int[buffer.get()];
      chunk.mDivY = new int[buffer.get()];
      chunk.mColor = new int[buffer.get()];

      // Only the X and Y counts are validated, and before any int is read; the color count is not
      // checked.
      checkDivCount(chunk.mDivX.length);
      checkDivCount(chunk.mDivY.length);

      buffer.getInt();    // skip
      buffer.getInt();

      // Padding is stored as left, right, top, bottom, which differs from the Rect constructor's
      // left, top, right, bottom order, so each field is set by name.
      chunk.mPaddings.left = buffer.getInt();
      chunk.mPaddings.right  = buffer.getInt();
      chunk.mPaddings.top = buffer.getInt();
      chunk.mPaddings.bottom = buffer.getInt();

      buffer.getInt();    // skip

      // Arrays follow in X, Y, color order after 4 header bytes and 7 ints; with counts 2, 2 and 9
      // the chunk needs 4 + 28 + 52 = 84 bytes.
      readIntArray(chunk.mDivX, buffer);
      readIntArray(chunk.mDivY, buffer);
      readIntArray(chunk.mColor, buffer);

      return chunk;
    }
  }
}
