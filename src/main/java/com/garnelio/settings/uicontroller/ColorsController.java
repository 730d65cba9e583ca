/*
 * Stores user-chosen UI colors as integer preferences under six fixed keys and reads them back,
 * passing each color's default method as the fallback. Each color has its own remove method, and
 * clearColorSetting removes all six keys in a single helper call. Every default method returns 0.
 * A separate static flag, true at start, records whether colors should be reapplied at runtime; it
 * lives only in memory and is not stored in preferences.
 */
package com.garnelio.settings.uicontroller;

import android.content.Context;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class ColorsController {

	/**
	 * Each key is shared by its getter, its remove method and clearColorSetting, so renaming one
	 * leaves values saved under the old name unread.
	 */
	private static String KEY_DEFAULT_COLOR = "default_color";
	private static String KEY_ICON_COLOR = "icon_color";
	private static String KEY_TITLE_BAR_COLOR = "title_bar_color";
	private static String KEY_NAVIGATION_BAR_COLOR = "navigation_bar_color";
	private static String KEY_IN_MESSAGE_COLOR = "in_message_color";
	private static String KEY_OUT_MESSAGE_COLOR = "out_message_color";
	/**
	 * Starts true on every process start, because setRecoloringNeeded changes only this field.
	 */
	private static boolean mSmbDoRecoloringInRuntime = true;

	public static void removeDefaultColor(Context context) {
		SharePreferenceUtil.removeSettingInt(context, KEY_DEFAULT_COLOR);
	}

	public static void removeIconColor(Context context) {
		SharePreferenceUtil.removeSettingInt(context, KEY_ICON_COLOR);
	}

	public static void removeTitleBarColor(Context context) {
		SharePreferenceUtil.removeSettingInt(context, KEY_TITLE_BAR_COLOR);
	}

	public static void removeNavigationBarColor(Context context) {
		SharePreferenceUtil.removeSettingInt(context, KEY_NAVIGATION_BAR_COLOR);
	}

	public static void removeMessageRecieveBgColor(Context context) {
		SharePreferenceUtil.removeSettingInt(context, KEY_IN_MESSAGE_COLOR);
	}

	public static void removeMessageSendBgColor(Context context) {
		SharePreferenceUtil.removeSettingInt(context, KEY_OUT_MESSAGE_COLOR);
	}

	/**
	 * clear the customer colors, this will let the ui go back to factory default
	 * 
	 * @param context
	 */
	public static void clearColorSetting(Context context) {
		// The list must hold every key above; a key left out here would survive a reset.
		List<String> keys = new ArrayList<String>();

		keys.add(KEY_DEFAULT_COLOR);
		keys.add(KEY_ICON_COLOR);
		keys.add(KEY_IN_MESSAGE_COLOR);
		keys.add(KEY_NAVIGATION_BAR_COLOR);
		keys.add(KEY_OUT_MESSAGE_COLOR);
		keys.add(KEY_TITLE_BAR_COLOR);

		SharePreferenceUtil.removeSetting(context, keys);
	}

	public static void setRecoloringNeeded(boolean doRecolor) {
		mSmbDoRecoloringInRuntime = doRecolor;
	}

	public static boolean isRecoloringNeeded() {
		return mSmbDoRecoloringInRuntime;
	}

	public static int getDefaultColor(Context context) {
		return SharePreferenceUtil.getSettingInt(context, KEY_DEFAULT_COLOR,
				ColorsController.getDefaultDefaultColor(context));
	}

	public static int getIconColor(Context context) {
		return SharePreferenceUtil.getSettingInt(context, KEY_ICON_COLOR,
				ColorsController.getDefaultIconColor(context));
	}

	/**
	 * Reads the title bar key despite the "top bar" name; getBottomBgColor likewise reads the
	 * navigation bar key.
	 */
	public static int getTopBarBgColor(Context context) {
		return SharePreferenceUtil.getSettingInt(context, KEY_TITLE_BAR_COLOR,
				ColorsController.getDefaultTopBarBgColor(context));
	}

	public static int getBottomBgColor(Context context) {
		return SharePreferenceUtil.getSettingInt(context,
				KEY_NAVIGATION_BAR_COLOR,
				ColorsController.getDefaultBottomBarBgColor(context));
	}

	public static int getMessageRecieveBgColor(Context context) {
		return SharePreferenceUtil.getSettingInt(context, KEY_IN_MESSAGE_COLOR,
				ColorsController.getDefaultMessageRecieveBgColor(context));
	}

	public static int getMessageSendBgColor(Context context) {
		return SharePreferenceUtil.getSettingInt(context, KEY_OUT_MESSAGE_COLOR,
				ColorsController.getDefaultMessageSendBgColor(context));
	}

	/**
	 * Each default ignores its context and returns 0, and the getters above pass that value as
	 * their fallback.
	 */
	public static int getDefaultBottomBarBgColor(Context context) {
		return 0;
	}

	public static int getDefaultDefaultColor(Context context) {
		return 0;
	}

	public static int getDefaultIconColor(Context context) {
		return 0;
	}

	public static int getDefaultMessageRecieveBgColor(Context context) {
		return 0;
	}

	public static int getDefaultMessageSendBgColor(Context context) {
		return 0;
	}

	public static int getDefaultTopBarBgColor(Context context) {
		return 0;
	}
}
