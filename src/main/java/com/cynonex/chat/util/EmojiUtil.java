/*
 * Turns emoji tokens such as "[smile]" in chat text into ImageSpans carrying scaled bitmaps, and
 * draws rounded blue chips for @-mentioned usernames. The tables emojiRes/emojiChars (enabled set)
 * and allEmojiRes/allEmojiChars (full set) are not declared here, so they are inherited from
 * AbstractEmoji. The getters hand back those same objects, not copies. matchEmojiMessage finds
 * tokens with pattern, maps each through emojiRes, and wraps the bitmap from matcherBitmap in a
 * span. atUsernameBitmap reuses one static TextPaint across calls and recolours it for the chip
 * and then for the text.
 */
package com.cynonex.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;

import com.cynonex.base.AbstractEmoji;
import com.cynonex.chat.bean.EmojiBean;
import com.cynonex.chat.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil extends AbstractEmoji {

    // [xxx]
    public static final String reg = "(\\[[a-zA-Z0-9]*])";
    // ^(\[[a-z0-9A-Z]*])*$
    public static final String regFull = "^(\\[[a-z0-9A-Z]*])*$";
    // 「@id:name」
    public static final String regAt = "「@[0-9a-zA-z]*:.*?」」*";

    // 3-4位区号，横线可有可无，加1-8位号码；或4-16位纯数字
    public static final String regPhoneNumbers = "(\\d{3,4}-?\\d{1,8})|\\d{4,16}";

    // 0-9任意单个数字
    public static final String regNumber = "[0-9]";

    public static final Pattern pattern = Pattern.compile(reg);
    public static final Pattern patternFull = Pattern.compile(regFull);
    public static final Pattern patternAt = Pattern.compile(regAt);
    public static final Pattern patternPhoneNumbers = Pattern.compile(regPhoneNumbers);
    public static final Pattern patternNumber = Pattern.compile(regNumber);

    public static final float smallEmojiScale = 0.45f;
    public static final float smallInputEmojiScale = 0.45f;
    public static final int bigEmojiCount = 3;
    public static TextPaint mTextPaint;

    public static final String atInputTemplate = "@%s";
    public static final String atTemplate = "「@%1$s:%2$s」";

    /**
     * Matches a four-digit year followed by month and day fields whose first digit is 0-3, or the
     * same fields with the year last; each separator is '-' or '/' on its own.
     */
    public static final String DATE_REGEX = "\\d{4}[-/][0123]\\d[-/][0123]\\d|[0123]\\d[-/][0123]\\d[-/]\\d{4}";
    public static final Pattern DATE_PATTERN = Pattern.compile(DATE_REGEX);
    private static final String TAG = "EmojiUtil";

    /**
     * Looks in the full set, not only enabled emoji. A null or empty key, or a key absent from
     * allEmojiRes, falls back to the smile mipmap. A key present but mapped to null yields 0.
     */
    public static int getEmojiRes(String key) {
        if (TextUtils.isEmpty(key)) return R.mipmap.emoji_smile;
        int res = 0;
        if (allEmojiRes.containsKey(key)) {
            Integer ress = allEmojiRes.get(key);
            res = ress == null ? 0 : ress;
        } else {
            res = R.mipmap.emoji_smile;
        }
        return res;
    }

    public static ArrayList<String> getEmojiChars() {
        return allEmojiChars;
    }

    public static ArrayList<String> getEnableEmojiChars() {
        return emojiChars;
    }

    public static HashMap<String, Integer> getEmojiRes() {
        return allEmojiRes;
    }

    public static HashMap<String, Integer> getEnableEmojiRes() {
        return emojiRes;
    }

    /**
     * Builds one bean per enabled emoji in emojiChars order. The count comes from emojiRes.size(),
     * but keys are read by index from emojiChars, so emojiChars must hold at least that many
     * entries. A key with no resource gets 0.
     */
    public static List<EmojiBean> getEmojiBeans() {
        List<EmojiBean> emojiBeans = new ArrayList<>();
        int size = emojiRes.size();
        for (int i = 0; i < size; i++) {
            String key = emojiChars.get(i);
            Integer res = emojiRes.get(key);
            emojiBeans.add(new EmojiBean(key, res == null ? 0 : res));
        }
        return emojiBeans;
    }

    /**
     * Always returns six beans in this fixed order; a key missing from the enabled map still
     * yields a bean, with resource 0.
     */
    public static List<EmojiBean> getMenuEmojiBeans() {
        List<EmojiBean> emojiBeans = new ArrayList<>();
        String[] emojis = new String[]{"[ok]", "[like]", "[bigheart]", "[smile]", "[fearful]", "[sad]"};
        for (String emoji : emojis) {
            Integer res = emojiRes.get(emoji);
            emojiBeans.add(new EmojiBean(emoji, res == null ? 0 : res));
        }
        return emojiBeans;
    }

    /**
     * Returns the message with every bracketed token covered by an ImageSpan of the scaled emoji.
     * Tokens that are not enabled are left as plain text. A null message
     * throws.
     */
    public static SpannableStringBuilder matchEmojiMessage(Context context, String message) {
        L.i(TAG, "message: " + message);
        Matcher matcherFull = patternFull.matcher(message);
        Matcher matcher = pattern.matcher(message);
        SpannableStringBuilder sb = new SpannableStringBuilder(message);
        matcherFull.matches();
        // find() walks non-overlapping "[...]" tokens left to right; sb holds the same text as
        // message, so the matcher's offsets index it directly.
        while (matcher.find()) {
            String emoji = matcher.group();
            Integer res = emojiRes.get(emoji);
            L.i(TAG, "key: " + emoji);
            int index = matcher.start();
            L.i(TAG, " index " + index);
            int res_id = res == null ? 0 : res.intValue();
            // Tokens with no enabled resource stay as plain text.
            if (res_id == 0) continue;
            // The span covers exactly the token; for "hi [ok]" that is start 3, end 7.
            sb.setSpan(new ImageSpan(context, matcherBitmap(context, res_id)), index, index + emoji.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return sb;
    }

    public static Bitmap matcherBitmap(Context context, int imagePath) {
        return matcherBitmap(context, imagePath, smallEmojiScale);
    }

    /**
     * Decodes the resource at full size, then scales both axes by scale. createBitmap sizes the
     * result to the transformed bounds, so a 100x100 source at 0.45 comes out about 45x45, and the
     * centre pivot does not change that. The resource must decode to a bitmap, or getWidth fails
     * on null.
     */
    public static Bitmap matcherBitmap(Context context, int imagePath, float scale) {
        Bitmap smallBitmap = BitmapFactory.decodeResource(context.getResources(), imagePath);
        float smallScaleWidth = scale, smallScaleHeight = scale;
        Matrix smallMatrix = new Matrix();
        int smallWidth = smallBitmap.getWidth(), smallHeight = smallBitmap.getHeight();
        smallMatrix.postScale(smallScaleWidth, smallScaleHeight, smallWidth * 1.0f / 2, smallHeight * 1.0f / 2);
        return Bitmap.createBitmap(smallBitmap, 0, 0, smallWidth, smallHeight, smallMatrix, true);
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to nearest: 15dp at density 2.75 gives
     * 41.25 + 0.5 = 41.75, cast to 41.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Divides by density and rounds to the nearest dip.
     */
    public static int px2dip(Context context, int pxValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (pxValue / dm.density + 0.5f);
    }

    /**
     * Draws black 15dp text into a transparent ARGB_8888 bitmap that is 10dp wider and 2dp taller
     * than the text bounds. bounds.top is negative above the baseline, so a baseline of 1dp -
     * bounds.top puts the tallest glyph 1dp below the top edge.
     */
    public static Bitmap text2Image(Context context, String text) {
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextSize(dip2px(context, 15));
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.getTextBounds(text, 0, text.length(), bounds);
        int rectPX = dip2px(context, 1);
        int rectWX = dip2px(context, 5);

        int textX = dip2px(context, 4);
        float textY = rectPX - bounds.top * 1.0f;


        Bitmap bitmap = Bitmap.createBitmap(bounds.width() + rectWX * 2, bounds.height() + rectPX * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, textX, textY, paint);
        return bitmap;
    }

    /**
     * The shared mTextPaint gets its text size only once, from the first caller's resources; later
     * calls reuse that size.
     */
    public static Bitmap atUsernameBitmap(Context context, String username) {
        if (mTextPaint == null) {
            mTextPaint = new TextPaint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size_16));
        }
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(username, 0, username.length(), bounds);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Usable width is the screen width minus 2.45 times margin_71; a name whose measured width
        // plus padding reaches this is cut.
        int maxWidth = (int) (displayMetrics.widthPixels - context.getResources().getDimension(R.dimen.margin_71) * 2.45f); //最大长度
        L.i(TAG, "maxWidth: %d", maxWidth);

        float textPaddingWidth = 4 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);

        // Grows a prefix one char at a time and stops at the first prefix whose width with "..."
        // plus padding reaches maxWidth. That prefix plus "..." is kept, which is the first
        // candidate at or past the limit. The loop breaks on the last char at the latest.
        if (mTextPaint.measureText(username) + textPaddingWidth >= maxWidth) {
            char[] chars = username.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (char aChar : chars) {
                sb.append(aChar);
                String sh = sb.toString();
                sh += "...";
                float sllWidth = mTextPaint.measureText(sh);
                if (sllWidth + textPaddingWidth >= maxWidth) {
                    username = sb.toString() + "...";
                    break;
                }
            }
            mTextPaint.getTextBounds(username, 0, username.length(), bounds);
        }

        float textPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        // The top of the text bounds sits 2.5dp below the chip top. The chip height adds 4dp,
        // giving roughly 1.5dp below and 2.5dp above the text.
        float textY = 2.5f * textPadding - bounds.top * 1.0f;

        RectF rectF = new RectF();
        rectF.left = 0;
        rectF.top = 0;
        float radius = 5 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);
        rectF.right = (textPaddingWidth + bounds.width());
        rectF.bottom = (bounds.height() + 4 * textPadding);

        // Size matches rectF truncated to int: text width + 8dp by text height + 4dp.
        Bitmap bitmap = Bitmap.createBitmap((int) (textPaddingWidth + bounds.width()), (int) (bounds.height() + 4 * textPadding), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(ActivityCompat.getColor(context, R.color.transparent));

        // One paint fills the chip first and is then switched to white for the text, so this order
        // must hold.
        mTextPaint.setColor(ActivityCompat.getColor(context, R.color.color_3890FF));
        canvas.drawRoundRect(rectF, radius, radius, mTextPaint);

        mTextPaint.setColor(ActivityCompat.getColor(context, R.color.white)); //白色字体
        canvas.drawText(username, textPadding * 3, textY, mTextPaint);
        return bitmap;
    }
}
