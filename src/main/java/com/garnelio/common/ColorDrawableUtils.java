/*
 * Builds Android drawables and ColorStateLists that map view states (selected, pressed, enabled,
 * checked) to images or colours, tinting resource bitmaps along the way. Tinting draws the bitmap
 * onto a new ARGB_8888 bitmap through a Paint with a SRC_ATOP colour filter, which keeps the
 * image's transparent areas and recolours the rest. Most builders route through
 * getColoredResBitmapDrawable, and some resolve theme attributes with getThemeAttrResourceId
 * first. StateListDrawable and ColorStateList use the first entry whose state set matches, so each
 * builder adds its empty catch-all set last.
 */
package com.garnelio.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

import com.garnelio.settings.uicontroller.ColorsController;

public class ColorDrawableUtils {
	/**
	 * Alpha used for pressed images and pressed text colours: 41 / 255 is about 16% opacity.
	 */
	private final static int ALPHA = 41;
	
	/**
	 * Resolves a theme attribute, following references, to the resource id it points at, or
	 * returns -1 if the current theme does not define the attribute.
	 */
	public static int getThemeAttrResourceId(Context context, int attr) {
		TypedValue typedValue = new TypedValue();
		int resId = -1;
		if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
			resId = typedValue.resourceId;
		}

		return resId;
	}

	/**
	 * The drawable must be a BitmapDrawable or the cast throws. When recoloring is off, the result
	 * wraps the same bitmap with no tint.
	 */
	public static Drawable getColoredDrawable(Context context, Drawable drawable, int color) {
		Drawable coloredDrawable = null;
		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		Bitmap bitmap = bitmapDrawable.getBitmap();
		
		if (ColorsController.isRecoloringNeeded()) {
			// Mutable copy bitmap which is immutable
			Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(mutableBitmap);

			Paint paint = new Paint();
			paint.setColorFilter(new PorterDuffColorFilter(color, Mode.SRC_ATOP));
			// The paint alpha comes from the tint colour, so a colour such as 0x80FF0000 draws the
			// image red at about half opacity.
			paint.setAlpha(Color.alpha(color));
			canvas.drawBitmap(bitmap, 0, 0, paint);

			coloredDrawable = new BitmapDrawable(context.getResources(), mutableBitmap);
		} else {
			coloredDrawable = new BitmapDrawable(context.getResources(), bitmap);
		}

		return coloredDrawable;
	}

	/**
	 * Passes keepDefault as true, so tinting depends only on
	 * ColorsController.isRecoloringNeeded().
	 */
	public static Drawable getColoredResBitmapDrawable(Context context, int resId, int color) {
		return getColoredResBitmapDrawable(context, resId, color, true);
	}

	/**
	 * resId must name a bitmap that BitmapFactory can decode, because the width and height are
	 * read from the result. Passing keepDefault as false always skips tinting and wraps the
	 * decoded bitmap as is.
	 */
	public static Drawable getColoredResBitmapDrawable(Context context, int resId, int color, boolean keepDefault) {
		Drawable coloredDrawable = null;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (ColorsController.isRecoloringNeeded() && keepDefault) {
			// Mutable copy bitmap which is immutable
			Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(mutableBitmap);

			Paint paint = new Paint();
			paint.setColorFilter(new PorterDuffColorFilter(color, Mode.SRC_ATOP));
			paint.setAlpha(Color.alpha(color));
			canvas.drawBitmap(bitmap, 0, 0, paint);

			coloredDrawable = new BitmapDrawable(context.getResources(), mutableBitmap);
		} else {
			coloredDrawable = new BitmapDrawable(context.getResources(), bitmap);
		}

		return coloredDrawable;
	}

	/**
	 * Unlike the other overloads, this one always copies the bitmap and always applies the given
	 * alpha (0 to 255). Only the colour filter depends on recoloring and keepDefault; for example,
	 * alpha 89 draws the image at about 35% opacity.
	 */
	public static Drawable getColoredResBitmapDrawable(Context context, int resId, int color, int alpha,
			boolean keepDefault) {
		Drawable coloredDrawable = null;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

		Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(mutableBitmap);

		Paint paint = new Paint();
		if (ColorsController.isRecoloringNeeded() && keepDefault) {
			paint.setColorFilter(new PorterDuffColorFilter(color, Mode.SRC_ATOP));
		}

		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		coloredDrawable = new BitmapDrawable(context.getResources(), mutableBitmap);

		return coloredDrawable;
	}

	/**
	 * Both ids are theme attributes that are resolved first. The selected image is tinted with
	 * color, while the normal one is loaded untinted.
	 */
	public static Drawable getSelectedStateListDrawableFromAttr(Context context, int normalResId, int selectedResId,
			int color) {
		int normalDrawableResId = getThemeAttrResourceId(context, normalResId);
		int selectedDrawableResId = getThemeAttrResourceId(context, selectedResId);

		StateListDrawable drawable = new StateListDrawable();

		Drawable coloredDrawable = getColoredResBitmapDrawable(context, selectedDrawableResId, color);
		drawable.addState(new int[] { android.R.attr.state_selected }, coloredDrawable);
		drawable.addState(new int[0], context.getResources().getDrawable(normalDrawableResId));

		return drawable;
	}

	/**
	 * Selected comes first, because the empty state set matches every view and would otherwise
	 * win.
	 */
	public static ColorStateList getSelectedColorStateList(Context context, int selectedColor, int normalColor) {
		int[] colors = new int[] { selectedColor, normalColor };

		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_selected };
		states[1] = new int[] {};

		return new ColorStateList(states, colors);
	}

	/**
	 * A selected colour needs the view to be enabled as well, so a selected but disabled view
	 * falls through to normalColor.
	 */
	public static ColorStateList getSelectedColorStateList(Context context, int selectedColor, int enabledColor,
			int normalColor) {
		int[] colors = new int[] { selectedColor, enabledColor, normalColor };

		int[][] states = new int[3][];
		states[0] = new int[] { android.R.attr.state_selected, android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled };
		states[2] = new int[] {};

		return new ColorStateList(states, colors);
	}

	public static ColorStateList getPressededColorStateList(Context context, int pressededColor, int normalColor) {
		int[] colors = new int[] { pressededColor, normalColor };

		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_pressed };
		states[1] = new int[] {};

		return new ColorStateList(states, colors);
	}

	/**
	 * A normalResId of -1 leaves the default state with no drawable, so nothing is drawn unless
	 * the view is pressed.
	 */
	public static Drawable getPressedStateListDrawable(Context context, int normalResId, int selectedResId, int color) {
		StateListDrawable drawable = new StateListDrawable();

		Drawable coloredDrawable = getColoredResBitmapDrawable(context, selectedResId, color);
		drawable.addState(new int[] { android.R.attr.state_pressed }, coloredDrawable);
		if (normalResId == -1) {
			drawable.addState(new int[0], null);
		} else {
			drawable.addState(new int[0], context.getResources().getDrawable(normalResId));
		}

		return drawable;
	}
	
	/**
	 * Uses one image for both states: tinted with color when pressed, and otherwise drawn at alpha
	 * 89 with a black tint, or untinted when recoloring is off.
	 */
	public static Drawable getPressedStateListDrawable2(Context context, int pressedResId, int color){
		StateListDrawable drawable = new StateListDrawable();

		Drawable coloredDrawable = getColoredResBitmapDrawable(context, pressedResId, color);
		drawable.addState(new int[] { android.R.attr.state_pressed }, coloredDrawable);
		
		coloredDrawable = getColoredResBitmapDrawable(context,pressedResId, Color.BLACK, 89, true);
		 drawable.addState(new int[0], coloredDrawable);
		 return drawable;
	}

	/**
	 * Here normalResId is resolved as a theme attribute, while selectedResId is decoded directly
	 * as a resource id.
	 */
	public static Drawable getPressedStateListDrawableOriginFromAttr(Context context, int normalResId,
			int selectedResId, int color) {
		StateListDrawable drawable = new StateListDrawable();

		Drawable coloredDrawable = getColoredResBitmapDrawable(context, selectedResId, color);
		drawable.addState(new int[] { android.R.attr.state_pressed }, coloredDrawable);
		if (normalResId == -1) {
			drawable.addState(new int[0], null);
		} else {
			drawable.addState(new int[0], context.getResources().getDrawable(getThemeAttrResourceId(context, normalResId)));
		}

		return drawable;
	}

	/**
	 * Same as the pressed variant, keyed on state_selected; -1 for normalResId leaves unselected
	 * views with no drawable.
	 */
	public static Drawable getSelectedStateListDrawable(Context context, int normalResId, int selectedResId, int color) {
		StateListDrawable drawable = new StateListDrawable();

		Drawable coloredDrawable = getColoredResBitmapDrawable(context, selectedResId, color);
		drawable.addState(new int[] { android.R.attr.state_selected }, coloredDrawable);
		if (normalResId == -1) {
			drawable.addState(new int[0], null);
		} else {
			drawable.addState(new int[0], context.getResources().getDrawable(normalResId));
		}

		return drawable;
	}
	
	/**
	 * Selected counterpart of getPressedStateListDrawable2: tinted when selected, and the
	 * black-tinted alpha-89 copy otherwise.
	 */
	public static Drawable getSelectedStateListDrawable2(Context context, int selectedResId, int color) {
		StateListDrawable drawable = new StateListDrawable();

		Drawable coloredDrawable = getColoredResBitmapDrawable(context, selectedResId, color);
		drawable.addState(new int[] { android.R.attr.state_selected }, coloredDrawable);
		
		coloredDrawable = getColoredResBitmapDrawable(context,selectedResId, Color.BLACK, 89, true);
		 drawable.addState(new int[0], coloredDrawable);
		 return drawable;
	}
	
	/**
	 * Entry order sets priority: selected wins even while pressed. The pressed entry's negative
	 * attribute requires the view not to be selected, and the pressed image is used untinted. The
	 * normal image is tinted with the same color as the selected one.
	 */
	public static Drawable getTabViewStateListDrawable(Context context, int normalResId, int pressedResId, int selectedResId, int color) {
		StateListDrawable drawable = new StateListDrawable();

		Drawable coloredDrawable = getColoredResBitmapDrawable(context, selectedResId, color);
		drawable.addState(new int[] { android.R.attr.state_selected }, coloredDrawable);
		
		drawable.addState(new int[] { -android.R.attr.state_selected, android.R.attr.state_pressed }, context.getResources().getDrawable(pressedResId));
		
		coloredDrawable = getColoredResBitmapDrawable(context, normalResId, color);
		drawable.addState(new int[]{ }, coloredDrawable);
		
		return drawable;
	}

	/**
	 * Both images are tinted with the same color, so they differ only by their artwork.
	 */
	public static Drawable getSelectedStateListDrawableWithColorOriginal(Context context, int normalResId, int selectedResId, int color) {
		StateListDrawable drawable = new StateListDrawable();

		Drawable coloredDrawable = getColoredResBitmapDrawable(context, selectedResId, color);
		drawable.addState(new int[] { android.R.attr.state_selected }, coloredDrawable);
		
		coloredDrawable = getColoredResBitmapDrawable(context, normalResId, color);
		drawable.addState(new int[]{ }, coloredDrawable);
		
		return drawable;
	}
	
	/**
	 * Selected and enabled shows the tinted image, enabled alone shows the untinted enabledResId,
	 * and a disabled view falls to normalResId.
	 */
	public static Drawable getSelectedStateListDrawable(Context context, int enabledResId, int selectedResId, int normalResId, int color) {
		StateListDrawable drawable = new StateListDrawable();
		Drawable coloredDrawable = getColoredResBitmapDrawable(context, selectedResId, color);
		drawable.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_enabled }, coloredDrawable);
		drawable.addState(new int[] { android.R.attr.state_enabled }, context.getResources().getDrawable(enabledResId));
		drawable.addState(new int[] {}, context.getResources().getDrawable(normalResId));

		return drawable;
	}

	/**
	 * Pressed shows pressedColor and any unpressed state shows transparent.
	 */
	public static Drawable getPressedStateListColorDrawable(Context context, int pressedColor) {
		StateListDrawable drawable = new StateListDrawable();
		ColorDrawable selectedColor = new ColorDrawable(pressedColor);
		drawable.addState(new int[] { android.R.attr.state_pressed }, selectedColor);
		drawable.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(Color.TRANSPARENT));
		drawable.addState(new int[] {}, null);
		return drawable;
	}
	
	public static Drawable getPressedStateListColorDrawable(Context context, int pressedColor, int normalColor) {
		StateListDrawable drawable = new StateListDrawable();
		ColorDrawable selectedColor = new ColorDrawable(pressedColor);
		drawable.addState(new int[] { android.R.attr.state_pressed }, selectedColor);
		drawable.addState(new int[] {}, new ColorDrawable(normalColor));
		return drawable;
	}

	/**
	 * Views that are not checked show transparent.
	 */
	public static Drawable getCheckedStateListColorDrawable(Context context, int selectedColor) {
		StateListDrawable drawable = new StateListDrawable();
		ColorDrawable checkedColor = new ColorDrawable(selectedColor);
        // Matches checked views only.
        drawable.addState(new int[]{android.R.attr.state_checked},checkedColor);
        drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return drawable;
	}

	/**
	 * Only a StateListDrawable is changed; any other drawable is left as is. The new entries go
	 * after existing ones, so they only apply when no earlier entry, such as a catch-all, already
	 * matches.
	 */
	public static void addPressedStateListColorDrawable(Context context, Drawable drawable, int pressedColor) {
		if (drawable instanceof StateListDrawable) {
			StateListDrawable stateListDrawable = (StateListDrawable) drawable;
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
			stateListDrawable.addState(new int[] {}, null);
		}
	}

	/**
	 * The pressed image is tinted at paint alpha 41 and then drawable alpha (int)(255 * 80 / 100)
	 * = 204, so it shows at roughly 41 * 0.8, about 32 out of 255. The default image is tinted at
	 * pressedColor's own alpha.
	 */
	public static Drawable getPressedStateListDrawableChangeAlpha(Context context, int normalResId, int pressedColor) {
		Drawable coloredDrawable = getColoredResBitmapDrawable(context, normalResId, pressedColor, ALPHA, true);
		coloredDrawable.setAlpha((int)((255.0f * 80.0f / 100.0f)));
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, coloredDrawable);
		stateListDrawable.addState(new int[0], getColoredResBitmapDrawable(context, normalResId, pressedColor));

		return stateListDrawable;
	}
	
	/**
	 * pressedColor is -1 (opaque white) but keepDefault is false, so no tint is applied. Pressed
	 * shows the original image at alpha 41, and the default is the untouched resource.
	 */
	public static Drawable getPressedStateListDrawableChangeAlpha(Context context, int id) {
		int pressedColor = -1;
		Drawable coloredDrawable = getColoredResBitmapDrawable(context, id, pressedColor, ALPHA, false);
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, coloredDrawable);
		stateListDrawable.addState(new int[0], context.getResources().getDrawable(id));

		return stateListDrawable;
	}

	/**
	 * Pressed keeps the colour's RGB and replaces its alpha with 41; for example 0xFF2196F3
	 * becomes 0x292196F3, while the default stays fully pressededColor.
	 */
	public static ColorStateList getPressededColorStateListAlpha(Context context, int pressededColor) {
		int[] colors = new int[] { Color.argb(ALPHA, Color.red(pressededColor), Color.green(pressededColor), Color.blue(pressededColor)), pressededColor };
		
		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_pressed };
		states[1] = new int[] {};
		return new ColorStateList(states, colors);
	}
	
}
