/*
 * Maps bracketed emoji tokens such as "[smile]" to drawable resource ids from inherited tables,
 * builds emoji lists for pickers and a reaction menu, and decodes emoji bitmaps at reduced scale,
 * caching them in EmojiLruCache by resource id and scale. It also holds shared patterns for emoji
 * tokens, mention markers, dates, times and phone-like runs, plus dp-to-pixel helpers.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;

import com.cynonex.base.AbstractEmoji;
import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.bean.EmojiBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil extends AbstractEmoji {
    private static final String TAG = "EmojiUtil";
    public static final String AT_INPUT_TEMPLATE = "@%s";
    /**
     * PATTERN_AT finds text in this shape: corner brackets around @, a first part, a colon, then
     * the shortest text up to the closing bracket.
     */
    public static final String AT_TEMPLATE = "「@%1$s:%2$s」";

    /**
     * A four-digit year first and then two one-or-two-digit parts, or those two parts first and
     * the year last, separated by - or /; TIME_REGEX adds a space and a one-or-two-digit h:m time
     * to either form.
     */
    public static final String DATE_REGEX = "\\d{4}[-/]\\d{1,2}[-/]\\d{1,2}|\\d{1,2}[-/]\\d{1,2}[-/]\\d{4}";
    public static final String TIME_REGEX = "\\d{4}[-/]\\d{1,2}[-/]\\d{1,2} \\d{1,2}:\\d{1,2}|\\d{1,2}[-/]\\d{1,2}[-/]\\d{4} \\d{1,2}:\\d{1,2}";
    /**
     * A token is a square-bracketed run of letters and digits, possibly empty; the FULL pattern
     * needs the whole string to be one to three tokens back to back, so "[ok][like]" matches and
     * "[ok] hi" does not.
     */
    public static final String EMOJI_REG = "(\\[[a-zA-Z\\d]*])";
    public static final Pattern PATTERN_EMOJI = Pattern.compile(EMOJI_REG);
    public static final String EMOJI_REG_FULL = "^(\\[[a-z\\dA-Z]*]){1,3}$";
    public static final Pattern PATTERN_EMOJI_FULL = Pattern.compile(EMOJI_REG_FULL);
    public static final String REG_AT = "「@[\\da-zA-z]*:.*?」+";
    public static final Pattern PATTERN_AT = Pattern.compile(REG_AT);
    public static final Pattern DATE_PATTERN = Pattern.compile(DATE_REGEX);
    public static final Pattern TIME_PATTERN = Pattern.compile(TIME_REGEX);
    public static final float SMALL_EMOJI_SCALE = 0.45f;
    public static final float SMALL_INPUT_EMOJI_SCALE = 0.45f;


    public static final Pattern newRegPhoneNumber = Pattern.compile("[\\d\\+\\-\\[\\]\\(\\) ]{4,}");

    /**
     * Empty input and unknown tokens fall back to the smile resource; a known token mapped to null
     * returns 0.
     */
    public static int getEmojiRes(String emoji) {
        if (TextUtils.isEmpty(emoji)) {
            return R.mipmap.emoji_smile;
        }
        if (allEmojiRes.containsKey(emoji)) {
            Integer emojiRes = allEmojiRes.get(emoji);
            return emojiRes == null ? 0 : emojiRes;
        }
        return R.mipmap.emoji_smile;
    }

    public static ArrayList<String> getEmojiChars() {
        return allEmojiChars;
    }

    public static HashMap<String, Integer> getEmojiRes() {
        return allEmojiRes;
    }



    public static HashMap<String, Integer> getEnableEmojiRes() {
        return emojiRes;
    }

    /**
     * Walks emojiChars in order and looks each token up in emojiRes; a token listed in
     * emojiRelationShips is keyed by its mapped value, and a missing resource becomes 0.
     */
    public static List<EmojiBean> getEmojiBeans() {
        List<EmojiBean> list = new ArrayList<>();
        for (int i = 0, size = emojiRes.size(); i < size; ++i) {
            final String s = emojiChars.get(i);
            final Integer emoji = emojiRes.get(s);
            String key;
            if (emojiRelationShips.containsKey(s)) {
                key = emojiRelationShips.get(s);
            } else {
                key = s;
            }
            list.add(new EmojiBean(key, emoji == null ? 0 : emoji));
        }
        return list;
    }

    public static List<EmojiBean> getMenuEmojiBeans() {
        List<EmojiBean> list = new ArrayList<>();
        final String[] chars = new String[] {
                "[ok]","[like]","[bigheart]","[smile]","[fearful]","[sad]"
        };
        for (int i = 0; i < chars.length; ++i) {
            final String s = chars[i];
            final Integer emoji = emojiRes.get(s);
            list.add(new EmojiBean(s, emoji == null ? 0 : emoji));
        }
        return list;
    }

    public static Bitmap matcherBitmap(Context context, int res) {
        return matcherBitmap(context, res, SMALL_EMOJI_SCALE);
    }

    /**
     * On a cache miss below scale 1, a bounds-only decode reads the size, then the real decode
     * uses a power-of-two sample size; scale 1 or more decodes at full size. E.g. 120x120 at 0.45
     * targets 54x54, samples by 2 and decodes 60x60.
     */
    public static Bitmap matcherBitmap(final Context context, final int res, final float scale) {
        Bitmap decodeResource = EmojiLruCache.newCache().getBitmap(res, scale);
        if (decodeResource == null) {
            if (scale < 1.0f) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), res, options);
                final int scaledWidth = (int) (options.outWidth * scale);
                final int scaledHeight = (int) (options.outHeight * scale);
                options.inSampleSize = findBestSampleSize(options.outWidth, options.outHeight, scaledWidth, scaledHeight);
                options.inJustDecodeBounds = false;
                options.outWidth = scaledWidth;
                options.outHeight = scaledHeight;
                decodeResource = BitmapFactory.decodeResource(context.getResources(), res, options);
            } else {
                decodeResource = BitmapFactory.decodeResource(context.getResources(), res);
            }
            EmojiLruCache.newCache().addCache(res, scale, decodeResource);
        }

        return decodeResource;
    }

    private static String safeKey(final String key, final float scale) {
        return key + "_" + scale;
    }

    /**
     * Largest power of two not above the smaller of the two ratios, so the decode is never smaller
     * than the target in either dimension; 120/54 = 2.22 gives 2, and any ratio below 2 gives 1.
     */
    private static int findBestSampleSize(final int actualWidth, final int actualHeight, final int desiredWidth, final int desiredHeight) {
        final double wr = (double)actualWidth / desiredWidth;
        final double hr = (double)actualHeight / desiredHeight;
        final double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int)n;
    }

    /**
     * Rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5, cast to 28.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Truncates instead: the same 10 dp at density 2.75 gives 27.
     */
    public static int dip2pxTruncated(Context context, int dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * True only if the whole string is one to three tokens and every token is in the full emoji
     * list, e.g. "[smile][ok]" when both are known; four tokens or any extra text give false.
     */
    public static boolean isBigEmoji(final String content) {
        final Matcher emojiMatcher = PATTERN_EMOJI_FULL.matcher(content);
        final boolean emojiFull = emojiMatcher.matches();
        boolean ok = true;
        if (emojiFull) {
            final Matcher matcher = PATTERN_EMOJI.matcher(content);
            int end = 0;
            while (matcher.find(end)) {
                final String emoji = matcher.group();
                if (!getEmojiChars().contains(emoji)) {
                    ok = false;
                    break;
                }
                // Restarts the search just after the token that was checked.
                end = content.indexOf(emoji, end) + emoji.length();
            }
        } else {
            ok = false;
        }
        return ok;
    }

}
