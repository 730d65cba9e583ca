/*
 * Stateless static helpers for an Android calling and meeting client. They cover screen and
 * system-bar geometry, window and cutout flags, the soft keyboard, and text classification (CJK
 * characters, digits, names, email, URLs, meeting and temp-chat links). They also handle
 * meeting-time arithmetic, version strings, DTMF key playback, and saving a bitmap into the
 * gallery. Methods hardly depend on each other: the display-name, index-letter and
 * meeting-duration helpers build on the string tests and time parsers defined here. The only
 * shared state is the constant strings, the action prefix and the precompiled email pattern.
 */
package com.cynonex.wave.ucm.common;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cynonex.LocaleManage;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.meeting.JoinUrlActivity;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Log;
import com.garnelio.common.ThreadManager;
import com.garnelio.phone.event.PhoneEventHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {

    private static final String TAG = "Common";

    public static final String ACTION_LOGOUT =
	    "com.cynonex.wave.sdk.action.logout";
    /**
     * Common prefix for the broadcast action strings built below, so every derived action is this
     * prefix plus a short suffix.
     */
    private static final String ACTION_COMMON =
	    "com.cynonex.wave.sdk.action.";
    public static final String ACTION_LINE_STATE_CHANGE =
	    ACTION_COMMON + "line.state.change";
    public static final String RESUME_ACTION = ACTION_COMMON + "phone.ui.CallActivity.resume";
    public static final String SYSTEM_EXIT_ACTION = ACTION_COMMON + "system_exit";
    public static final String CALLFORWARD_CHANGED_ACTION =
	    ACTION_COMMON + "call.forward.changed";
    public static final String SET_DEFAULT_ACCOUNT = ACTION_COMMON + "set.default.account";
    public static final String ACCOUNT_CHANGED_ACTION =
	    ACTION_COMMON + "account.changed";
    public static final String ACTION_LOGIN_LINK_LOGOUT =
	    ACTION_COMMON + "login.link.logout";
    public static final String HTTPS = "https://";
    public static final String HTTP = "http://";
    public static final String ACTION_CONTACTS_DATA_CHANGED =
	    ACTION_COMMON + "contacts_data_changed";

    public static final String ACTION_NETWORK_CHANGE =
	    ACTION_COMMON + "network.change";


    public static final String CLASS_WELCOME = "com.cynonex.wave.ucm.ui.welcome.WelcomeActivity";
    public static final String CLASS_LOGIN = "com.cynonex.wave.ucm.ui.login.LoginActivity";
    public static final String CLASS_CONFIRM_LOGIN =
	    "com.cynonex.wave.ucm.ui.welcome.scan.ConfirmLoginActivity";
    public static final String ACTION_REFRESH_CALLVIEW_INFO = ACTION_COMMON + "refresh_callview_info";
    public static final String IS_CAMERA_READY_ACTION = ACTION_COMMON + "camera_ready";


    public static final String EXTRA_DTMF = "dtmf";

    public static final String EXTRA_ACTION_ID = "action_id";

    /**
     * Returns the default display's width in pixels, read from fresh DisplayMetrics on each call,
     * so it reflects the current rotation.
     */
    public static int getScreenWidth(Context mActivity) {
	WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
	DisplayMetrics dm = new DisplayMetrics();
	wm.getDefaultDisplay().getMetrics(dm);
	return dm.widthPixels;
    }

    public static int getScreenHeight(Context mActivity) {
	WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
	DisplayMetrics dm = new DisplayMetrics();
	wm.getDefaultDisplay().getMetrics(dm);
	return dm.heightPixels;
    }

    /**
     * Converts density-independent pixels to pixels using the context's display density; the cast
     * truncates, so 1.5 dp at density 1.5 becomes 2 px and 1 dp at density 1.3 becomes 1 px.
     */
    public static int dip2px(Context context, float dpValue) {
	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
		context.getResources().getDisplayMetrics());
    }

    /**
     * Wraps a plain-text SEND intent in a chooser titled shareTitle so the user picks the target
     * app; the subject and text go as the standard extras.
     */
    public static void share(Context context, String title, String content, String shareTitle) {
	Intent share_intent = new Intent();
	share_intent.setAction(Intent.ACTION_SEND);
	share_intent.setType("text/plain");
	share_intent.putExtra(Intent.EXTRA_SUBJECT, title);
	share_intent.putExtra(Intent.EXTRA_TEXT, content);
	share_intent = Intent.createChooser(share_intent, shareTitle);
	context.startActivity(share_intent);
    }

    /**
     * On every insets dispatch the view's top padding is reset to the status bar height and the
     * other three sides to 0; the insets are returned unconsumed so children still receive them.
     */
    public static void setupStatusBarChangedListener(View view) {
	view.setOnApplyWindowInsetsListener((v, insets) -> {
	    view.setPadding(0, ScreenUtils.getStatusBarHeight(view.getContext()), 0, 0);
	    return insets;
	});
    }

    public static int getStatusHeight(Context context) {
	return StatusBarUtil.statusBarHeight(context);
    }

    /**
     * Looks up the platform dimension by name; if it does not exist, getIdentifier gives 0,
     * getDimensionPixelSize throws, and the catch leaves the result at 0.
     */
    public static int getNavigationBarHeight(Context context) {
	int navigationBarHeight = 0;
	try {
	    Resources rs = context.getResources();
	    int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
	    navigationBarHeight = rs.getDimensionPixelSize(id);
	} catch (Exception e) {
	    UCMLog.printErrorLog(TAG, "getNavigationBarHeight", e);
	}
	return navigationBarHeight;
    }

    /**
     * On API 17+ a usable height smaller than the real height means something, taken to be the
     * navigation bar, occupies the difference. Older devices fall back to: no hardware menu key
     * and no hardware back key means an on-screen bar.
     */
    public static boolean isNavigationBarShow(Activity context) {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	    Display display = context.getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    Point realSize = new Point();
	    display.getSize(size);
	    display.getRealSize(realSize);
	    return realSize.y != size.y;
	} else {
	    boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
	    boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	    return !(menu || back);
	}
    }

    /**
     * Makes the status bar transparent and lets content draw under it. With setSysUIVisibility
     * true the layout is also kept stable; with false the light-status-bar flag asks for dark
     * icons. The API 21+ branch ORs the same flags into the existing visibility rather than
     * replacing it.
     */
    public static void setStatusBar(Activity activity, boolean setSysUIVisibility) {
	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
	    Window window = activity.getWindow();//获取Window
	    // The translucent flag is set and then cleared at once, so after this pair the window ends
	    // without FLAG_TRANSLUCENT_STATUS.
	    window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
		    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    if (setSysUIVisibility) {
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	    } else {
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

	    }
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// Fully transparent color, so content laid out under the bar shows through.
		window.setStatusBarColor(Color.parseColor("#00000000"));
		int visibility = window.getDecorView().getSystemUiVisibility();
		visibility = setSysUIVisibility
			? visibility | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			: visibility | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		window.getDecorView().setSystemUiVisibility(visibility);
	    }

	}
    }

    /**
     * Writes the trimmed text through the legacy setText clipboard API; a null script throws on
     * trim.
     */
    public static void copyText(Context context, String script) {
	// 获取系统剪贴板
	ClipboardManager clipboard = (ClipboardManager) context
		.getSystemService(Context.CLIPBOARD_SERVICE);
	clipboard.setText(script.trim());
    }

    /**
     * \ * 设置当前页面是移动刘海区域 \ * \ * @param
     * bMoveToBangsArea true 移动刘海区域 \ * false 不移动刘海区域 \
     */
    public static void setWindow(Activity activity, boolean bMoveToBangsArea) {
	// true: fullscreen flag, plus short-edges cutout mode on Android P+. false: only clears the
	// fullscreen flag and leaves any cutout mode already set.
	if (bMoveToBangsArea) {
	    WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
	    attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
		// 指定使用刘海区域延伸方式
		attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
	    }
	    activity.getWindow().setAttributes(attributes);
	} else {
	    WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
	    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
	    activity.getWindow().setAttributes(attrs);
	}
    }

    /**
     * Returns end minus start in milliseconds for "yyyy-MM-dd HH:mm:ss" strings. When one string
     * is shorter, ":00" is appended to it so a minute-precision value gains seconds. Example:
     * start "... 10:00", end "... 10:30:15" gives start "... 10:00:00" and 1815000 ms. Negative
     * spans become 0, and empty or unparsable input gives 0.
     */
    public static long getMeetingTime(String start, String end) {
	if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) return 0;
	if (end.length() < start.length()) {
	    end += ":00";
	} else if (end.length() > start.length()) {

	    start += ":00";
	}
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	try {
	    Date one = simpleDateFormat.parse(start);
	    Date two = simpleDateFormat.parse(end);
	    long time = two.getTime() - one.getTime();
	    time = time < 0 ? 0 : time;
	    UCMLog.d(TAG, "getMeetingTime :" + time);
	    return time;
	} catch (ParseException e) {
	    e.printStackTrace();
	    UCMLog.d(TAG, "getMeetingTime ParseException : " + e);
	}
	return 0;
    }

    /**
     * Formats the span as hours and minutes using the localized unit strings. Examples: 135 min
     * gives "2" hour "15" minute; 120 min gives only "2" hour; 45 min gives "45" minute. Remaining
     * seconds are dropped by the integer division.
     */
    public static String getMeetingDuration(Context context, String start, String end) {
	long time = getMeetingDuration(start, end) / (1000 * 60);
	String text = "";
	if (time >= 60) {
	    long m = time % 60;
	    if (m == 0)
		text += (time / 60) + context.getString(R.string.hour);
	    else {
		text += (time / 60) + context.getString(R.string.hour) + m + context.getString(R.string.minute);
	    }
	} else {
	    text += time + context.getString(R.string.minute);
	}
	return text;
    }

    /**
     * Parses with "yyyy-MM-dd HH:mm"; SimpleDateFormat.parse(String) stops after the pattern and
     * ignores trailing text, so any seconds are not counted. Empty input, negative spans and parse
     * failures all give 0.
     */
    public static long getMeetingDuration(String start, String end) {
	if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) return 0;
	if (end.length() < start.length()) {
	    end += ":00";
	}
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	try {
	    Date one = simpleDateFormat.parse(start);
	    Date two = simpleDateFormat.parse(end);
	    long time = two.getTime() - one.getTime();
	    time = time < 0 ? 0 : time;
	    UCMLog.d(TAG, "getMeetingDuration :" + time);
	    return time;
	} catch (ParseException e) {
	    UCMLog.printErrorLog(TAG, "getMeetingDuration", e);
	}
	return 0;
    }

    /**
     * \ * PopupWindow 是否覆盖statusBar区域 \ * \ * @param
     * window \ * @param isOverStatusBar \
     */

    public static void fitPopupWindowOverStatusBar(PopupWindow window, boolean isOverStatusBar) {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    try {
		Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
		field.setAccessible(true);
		field.set(window, isOverStatusBar);
	    } catch (Exception e) {
		UCMLog.printErrorLog(TAG, "fitPopupWindowOverStatusBar", e);
	    }
	}
    }

    /**
     * Precondition: str must be non-empty, because charAt(0) throws otherwise; getFirstIndexLetter
     * checks this first. Returns the first letter of the first character's pinyin, or that
     * character itself when the converter gives nothing.
     */
    public static String getPinYinFirstLetter(String str) {
	//汉字转换成拼音
	StringBuilder mPinYin = new StringBuilder();
	mPinYin.setLength(0);
	char c0 = str.charAt(0);
	String pinyin = PinyinUtil.toPinyin(c0);
	if (!TextUtils.isEmpty(pinyin)) {
	    mPinYin.append(pinyin.charAt(0));
	} else {
	    mPinYin.append(c0);
	}
	return mPinYin.toString();
    }

    /**
     * Produces the section letter for an alphabetical index. Example: a name whose first pinyin
     * letter is "z" gives "Z". Empty names, digits and any other non A–Z first character all give
     * "#".
     */
    public static String getFirstIndexLetter(String name) {
	String firstLetter = "#";//条目姓名为空时显示“#”
	if (TextUtils.isEmpty(name)) {
	    firstLetter = "#";
	} else {
	    String str = getPinYinFirstLetter(name).substring(0, 1).toUpperCase();
	    if (str.matches("[A-Z]")) {//条目姓名第一个字母是A-Z之间
		firstLetter = str.toUpperCase();
	    } else {
		if (Common.isNumeric(str)) {//条目姓名第一个字符是数字0-9,将首字母显示为"#"
		    firstLetter = "#";
		}
	    }
	}
	return firstLetter;
    }

    /**
     * The pattern is recompiled on each call; find() means a single CJK ideograph anywhere in the
     * string is enough.
     */
    public static boolean isContainChinese(String str) {
	Pattern CHINESE_PATTERN = Pattern.compile("[\u4e00-\u9fa5]");
	Matcher matcher = CHINESE_PATTERN.matcher(str);
	if (matcher.find()) {
	    return true;
	}
	return false;
    }

    /**
     * matches() against "[0-9]*" means the whole string must be digits, and the empty string also
     * counts as numeric.
     */
    public static boolean isNumeric(String str) {
	Pattern CHINESE_PATTERN = Pattern.compile("[0-9]*");
	Matcher matcher = CHINESE_PATTERN.matcher(str);
	return matcher.matches();
    }

    /**
     * True when any one of the listed ASCII or full-width punctuation characters appears anywhere
     * in the text.
     */
    public static boolean isSpecialChar(String str) {
	Pattern CHINESE_PATTERN = Pattern.compile("[@\":;,()!$%^&*<>\\\\_+`（）！？。]");
	Matcher matcher = CHINESE_PATTERN.matcher(str);
	if (matcher.find()) {
	    return true;
	}
	return false;
    }

    /**
     * \ * 隐藏键盘，兼容5.0之前的版本 \ * \ * @param
     * editText \
     */

    public static void setEditTextHiddenInput(EditText editText) {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    editText.setShowSoftInputOnFocus(false);
	} else {
	    Class<EditText> cls = EditText.class;
	    Method setShowSoftInputOnFocus;
	    try {
		setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
		setShowSoftInputOnFocus.setAccessible(true);
		setShowSoftInputOnFocus.invoke(editText, false);
	    } catch (Exception e) {
	    }
	}
    }

    public static void openBrowser(Context context, String url) {
	UCMLog.d(TAG, "openBrowser url :" + url);
	try {
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    // Checking for a resolving activity first avoids ActivityNotFoundException when no app
	    // handles the URI; a null URL or other failure is caught and only logged.
	    if (intent.resolveActivity(context.getPackageManager()) != null) {
		context.startActivity(intent);
	    } else {
		UCMLog.d(TAG, "openBrowser can not open !");
	    }
	} catch (Exception e) {
	    UCMLog.d(TAG, "openBrowser exception :" + e.getMessage());
	}
    }

    /**
     * Returns null only when the package lookup throws; otherwise it returns the name this package
     * is installed under.
     */
    public static String getPackageName(Context context) {
	try {
	    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	    return packageInfo.packageName;
	} catch (Exception e) {
	    UCMLog.printErrorLog(TAG, "getPackageName", e);
	}
	return null;
    }

    /**
     * \ * 判断URL是否是http或https \ * \ * @param
     * url \ * @return true - 是 \ * false - 否 \
     */

    public static boolean isHttpUrl(String url) {
	boolean isUrl = false;
	Pattern p = Pattern.compile("(((https|http)?://)?([a-z0-9]+[.])|(www.))"
		+ "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)");
	Matcher matcher = p.matcher(url.trim());
	if (matcher.matches()) {
	    isUrl = true;
	}
	return isUrl;
    }

    public static void hiddenInputSoft(Context context, View view) {
	try {
	    InputMethodManager manager = (InputMethodManager) context.getApplicationContext()
		    .getSystemService(Activity.INPUT_METHOD_SERVICE);
	    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	} catch (Exception e) {
	    UCMLog.printErrorLog(TAG, "hiddenInputSoft", e);
	}

    }

    /**
     * Uses the currently focused view's window token; if nothing has focus, no hide request is
     * made.
     */
    public static void hideSoft(Activity activity) {
	InputMethodManager manager = (InputMethodManager) activity.getApplicationContext()
		.getSystemService(Activity.INPUT_METHOD_SERVICE);
	try {
	    View view = activity.getCurrentFocus();
	    if (view != null) {
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	} catch (Exception e) {
	    UCMLog.printErrorLog(TAG, "hideSoft", e);
	}
    }

    public static void showSoft(View view, Context context) {
	InputMethodManager manager = (InputMethodManager) context.getApplicationContext()
		.getSystemService(Activity.INPUT_METHOD_SERVICE);
	try {
	    manager.showSoftInput(view, 0);
	} catch (Exception e) {
	    UCMLog.printErrorLog(TAG, "showSoft", e);
	}
    }

    /**
     * Compares dot-separated versions. Null on either side gives -1. A different segment count
     * decides at once: "1.2.3" vs "1.3" gives 1. Equal-count versions compare segment by segment:
     * a longer segment wins first ("1.10" vs "1.9" gives 1), then same-length segments are
     * compared as strings, which matches numeric order for digit-only segments.
     */
    public static int compareVersion(String versionA, String versionB) {
	if (versionA == null || versionB == null) {
	    return -1;
	}
	String[] itemsA = versionA.split("\\.");
	String[] itemsB = versionB.split("\\.");
	if (itemsA.length != itemsB.length) {
	    return itemsA.length - itemsB.length;
	}
	for (int i = 0, size = Math.min(itemsA.length, itemsB.length); i < size; i++) {
	    int result = itemsA[i].length() - itemsB[i].length();
	    if (result != 0) {
		return result;
	    }
	    result = itemsA[i].compareTo(itemsB[i]);
	    if (result != 0) {
		return result;
	    }
	}
	return 0;
    }

    /**
     * \ * 获取版本名称 \ * \ * @param
     * context \ * @return \
     */
    public static String getVersionName(Context context) {
	String version = "";
	try {
	    PackageInfo packageInfo = context.getPackageManager()
		    .getPackageInfo(context.getPackageName(), 0);
	    version = packageInfo.versionName;
	} catch (Exception e) {
	    UCMLog.printErrorLog(TAG, "getVersionName", e);
	}
	return version;
    }

    /**
     * Replaces the last dot-separated part with "x". Example: "2.5.13" becomes "2.5.x". With no
     * dot (or a dot only at index 0) "x" is appended instead: "7" becomes "7.x".
     */
    public static String getAppFunctionVersion(Context context) {
	String version = getVersionName(context);
	int index = version.lastIndexOf('.');
	if (index < 1) {
	    version += ".x";
	} else {
	    version = version.substring(0, index + 1) + "x";
	}
	return version;
    }

    public static boolean isChinese(String chinese) {
	if (chinese == null) return false;
	char[] charArray = chinese.toCharArray();
	for (char c0 : charArray) {
	    if (isChinese(c0)) return true;
	}
	return false;
    }

    /**
     * True for the basic CJK unified ideograph range U+4E00 to U+9FA5.
     */
    public static boolean isChinese(char c) {
	return c >= 0x4E00 && c <= 0x9FA5;// 根据字符编码判断
    }

    /**
     * True when the whole text is only ASCII letters or only CJK ideographs; mixed text, digits,
     * spaces or an empty string give false.
     */
    public static boolean isNameFirstIncorrect(CharSequence target) {
	Pattern pattern = Pattern.compile("[a-zA-Z]+");
	Matcher matcher = pattern.matcher(target);

	Pattern pattern1 = Pattern.compile("[\u4E00-\u9FA5]+");
	Matcher matcher1 = pattern1.matcher(target);

	return matcher.matches() || matcher1.matches();
    }


    /**
     * A reading counts as near when it is below 4 cm. If the sensor's maximum range is 4 or less,
     * as with sensors that report only 0 or their maximum, the threshold drops to that maximum.
     * Example: range 1, reading 0 is near and reading 1 is far. With range 8, a reading of 3 is
     * near.
     */
    public static Boolean isProximitySensorNearby(SensorEvent event) {
	float threshold = 4.0f; // <= 4 cm is near
	float distanceInCm = event.values[0];
	float maxDistance = event.sensor.getMaximumRange();
	Log.d("TAG", "Proximity sensor report [" + distanceInCm + "] , for max range [" + maxDistance + "]");
	if (maxDistance <= threshold) {
	    // Case binary 0/1 and short sensors
	    threshold = maxDistance;
	}
	return distanceInCm < threshold;
    }

    /**
     * Immersive layouts get no gap. One specific brand and model pair gets the larger margin_36
     * resource, and all other devices get margin_12.
     */
    public static int getCallActionBarTopGap(Context context, boolean isImmersivePreferred) {
	if (isImmersivePreferred) {
	    return 0;
	} else if ("google".equals(Build.BRAND) && "Pixel 6".equals(Build.MODEL)) {
	    return context.getResources().getDimensionPixelSize(R.dimen.margin_36);
	} else {
	    return context.getResources().getDimensionPixelSize(R.dimen.margin_12);
	}
    }

    /**
     * True only for one exact brand and model pair; all other devices give false.
     */
    public static boolean isSensorNear() {
	return "google".equals(Build.BRAND) && "Pixel 7".equals(Build.MODEL);
    }

    /**
     * Compiled once into emailPattern so isEmail does not recompile it per call; the whole input
     * must match.
     */
    public static final String emailReg = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
    public static final Pattern emailPattern = Pattern.compile(emailReg);

    public static boolean isEmail(CharSequence target) {
	return emailPattern.matcher(target).matches();
    }

    /**
     * Compares only the language code of the app-selected locale, so any region of that language
     * counts.
     */
    public static boolean isChinese() {
	Locale locale = LocaleManage.instance().getLocale();
	boolean isChinese = Locale.CHINESE.getLanguage().equals(locale.getLanguage());
	Log.i(TAG, "isChinese: " + isChinese);
	return isChinese;
    }

    /**
     * The isChinese argument is not used; the name order comes entirely from
     * ContactHelper.fullName.
     */
    public static String getFullName(boolean isChinese, String firstName, String lastName) {
	return ContactHelper.fullName(firstName, lastName);
    }

    /**
     * DAY_OF_WEEK runs 1 (Sunday) to 7, so the index is 0 to 6. The cycles_weekly array must hold
     * seven entries starting with Sunday, or the lookup throws.
     */
    public static String dateToWeek(Context context, long datetime) {
	UCMLog.d(TAG, "dateToWeek datetime :" + datetime);
	String[] week = context.getResources().getStringArray(R.array.cycles_weekly);
	Calendar cal = Calendar.getInstance();
	Date date = new Date(datetime);
	cal.setTime(date);
	int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
	return week[dayOfWeek];
    }

    /**
     * Builds a new pretty-printing Gson for each call, so the output is indented and multi-line.
     */
    public static String toJson(Object obj) {
	GsonBuilder builder = new GsonBuilder();
	// Pretty print
	builder.setPrettyPrinting();
	Gson gson = builder.create();
	return gson.toJson(obj);
    }

    /**
     * Treats the keyboard as shown when the visible frame's bottom is above two-thirds of the
     * decor height. Example: height 1800 gives a limit of 1200, so a bottom of 1000 gives true and
     * 1800 gives false. A null activity gives false.
     */
    public static boolean isSoftShowing(Activity activity) {
	//获取当屏幕内容的高度
	if (activity != null) {
	    int screenHeight;
	    screenHeight = activity.getWindow().getDecorView().getHeight();
	    //获取View可见区域的bottom
	    Rect rect = new Rect();
	    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
	    return screenHeight * 2 / 3 > rect.bottom;
	}
	return false;
    }

    /**
     * Requires a non-null user; a missing endpoint gives false.
     */
    public static boolean isUserGXV(User user) {
	return user.getEndpoint() != null && "normal".equals(user.getEndpoint().getType());
    }

    /**
     * Prefers the full name built from the cached own-account contact, and falls back to the
     * stored account value when that name is empty.
     */
    public static String getAccountName(Context context) {
	UCMContactAccount me = ContactCache.newCache().getMeAccount();
	String name = SharePreferenceUtil.getUCMAccount(context);
	String accountName = ContactHelper.fullName(context, me);
	name = TextUtils.isEmpty(accountName) ? name : accountName;
	return name;
    }

    /**
     * A stored timestamp of 0 or less means no limit is recorded. Otherwise the result is true
     * only during the 60 seconds after that timestamp. Example: stored 30 s ago gives true, 90 s
     * ago gives false.
     */
    public static boolean isStorageCPUFull(Context activity) {
	long ucmCPULimitTime = SharePreferenceUtil.isCPUFullTime(activity);
	if (ucmCPULimitTime <= 0) {
	    L.d(TAG, "ucm cpu limit is no show");
	    return false;
	}
	L.d(TAG, "cpu full time: %d, diff: %d",
		ucmCPULimitTime, System.currentTimeMillis() - ucmCPULimitTime);
	return System.currentTimeMillis() - ucmCPULimitTime < 60 * 1000;
    }


    /**
     * Milliseconds between press and release, and between one key's release and the next key's
     * press.
     */
    private static final long INTERVAL_DTMF = 60;

    /**
     * Plays each character as its own key press and release on a worker thread, so the caller is
     * not blocked. Example: "12#" makes three press/release pairs with five 60 ms waits, about 300
     * ms. An interrupt ends the loop at once, and the remaining characters are not sent.
     */
    public static void sendDTMF(String dtmf) {
	if (TextUtils.isEmpty(dtmf)) {
	    UCMLog.d(TAG, "sendDTMF is null: ");
	    return;
	}

	ThreadManager.execute(() -> {
	    try {
		int length = dtmf.length();
		for (int i = 0; i < length; i++) {
		    String key = dtmf.substring(i, i + 1);
		    // press and release each key in turn
		    PhoneEventHandler.handleEvent(42,
			    key, true, false);
		    Thread.sleep(INTERVAL_DTMF);
		    PhoneEventHandler.handleEvent(42,
			    key, false, false);
		    if (i != length - 1) Thread.sleep(INTERVAL_DTMF);
		}
	    } catch (InterruptedException ex) {
		UCMLog.printErrorLog(TAG, "sendDTMF", ex);
	    }
	});
    }


    /**
     * Only for names that contain a CJK ideograph and a space after index 0: the part from the
     * last space, space included, moves to the front. Example: "A B" becomes " BA". Other names
     * are returned unchanged, and null or empty input is returned as is.
     */
    public static String getDisplayName(String firstLast) {
	if (TextUtils.isEmpty(firstLast)) return firstLast;
	if (isContainChinese(firstLast)) {
	    int lastIndexOf = firstLast.lastIndexOf(" ");
	    if (lastIndexOf > 0) {
		firstLast = firstLast.substring(lastIndexOf) + firstLast.substring(0, lastIndexOf);
	    }
	}
	return firstLast;
    }

    public static final String EXTRA_LING = "line";

    public static final String ACTION_EXPORT_SHARE = "action.export.share";

    /**
     * Writes the bitmap as JPEG at quality 90 to DCIM/Camera/fileName, replacing any existing
     * file. If the write or compression fails, the file is deleted and false is returned. After
     * that, a failed MediaStore insert is only logged, a scan broadcast is sent, and the result is
     * still true.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String fileName) {

	File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	File dir = new File(root, "Camera");
	if (!dir.exists()) {
	    boolean mkdirs = dir.mkdirs();
	    L.i(TAG, "mkdirs: %s", mkdirs);
	}
	File pictureFile = new File(dir, fileName);
	String absolutePath = pictureFile.getAbsolutePath();
	if (pictureFile.exists()) pictureFile.delete();
	try {
	    FileOutputStream outputStream = new FileOutputStream(pictureFile);
	    // The stream is always closed. It is flushed only when compress reports success, and a
	    // failed compress counts as a failed write.
	    boolean compressed;
	    try {
		compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
		if (compressed) {
		    outputStream.flush();
		}
	    } finally {
		outputStream.close();
	    }
	    if (!compressed) {
		pictureFile.delete();
		return false;
	    }
	} catch (Exception e) {
	    pictureFile.delete();
	    UCMLog.printErrorLog(TAG, "saveBitmap", e);
	    return false;
	}
	try {
	    ContentValues values = new ContentValues();
	    values.put(MediaStore.Images.Media.DATA, pictureFile.getAbsolutePath());
	    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		    values);
	} catch (Exception e) {
	    UCMLog.printErrorLog(TAG, "saveBitmap", e);
	}
	Intent appendGalleryIntent =
		new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + absolutePath));
	context.sendBroadcast(appendGalleryIntent);
	return true;
    }

    public static final String BUNDLE_KEY_AUTO_BIOMETRIC = "auto_biometric";


    public static boolean isMeetingLink(String url) {
	// Requires "/#/invite" and at least five "/"-separated pieces after the first "#/". Example:
	// ".../#/invite/a/b/c/d" gives "invite/a/b/c/d", five pieces, true. Because that text contains
	// "/#/", index 1 of the split always exists.
	return !TextUtils.isEmpty(url) && url.contains("/#/invite") && url.split("#/")[1].split("/").length >= 5;
    }

    /**
     * When the URL is a meeting link, JoinUrlActivity is opened with it as the "join_link" extra
     * and true is returned; otherwise nothing is started.
     */
    public static boolean isMeetingLink(Activity activity, String url) {
	if (isMeetingLink(url)) {
	    Intent intent = new Intent(activity, JoinUrlActivity.class);
	    intent.putExtra("join_link", url);
	    activity.startActivity(intent);
	    return true;
	}
	return false;
    }

    /**
     * Cheap substring checks reject most text before parsing. A match then needs a non-empty
     * userChatAccess query parameter and a path ending in "/userChat", with or without a trailing
     * slash.
     */
    public static boolean isTempChatLink(String content) {
	if (TextUtils.isEmpty(content)) return false;
	if (!content.contains("userChat")) return false;
	if (!content.contains("userChatAccess")) return false;
	Uri uri;
	try {
	    uri = Uri.parse(content);
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
	String userChatAccess = uri.getQueryParameter("userChatAccess");
	if (TextUtils.isEmpty(userChatAccess)) return false;
	String path = uri.getPath();
	return !TextUtils.isEmpty(path) && (path.endsWith("/userChat") || path.endsWith("/userChat/"));
    }

}
