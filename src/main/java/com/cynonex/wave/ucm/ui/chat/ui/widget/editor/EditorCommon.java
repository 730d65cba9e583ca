/*
 * Central registry for the rich-text editor: integer action codes mapped to span classes (all,
 * block, inline text, and the included EmojiImageSpan and ChatAtUserSpan), the reverse
 * class-to-code map, the five palette colors with their icons, and character constants. A static
 * initializer fills every map once at class load. The query helpers ask a Spanned for each
 * registered class in one map and merge the results, while numberColor, colorHexString and
 * spanAction translate between spans, codes and palette strings.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor;

import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.span.ChatAtUserSpan;
import com.cynonex.wave.ucm.ui.chat.span.EmojiImageSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorBoldSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorBulletSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorItalicSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorOrderedSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorQuoteSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorStrikethroughSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorUnderlineSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorCommon {

    public static final String TAG = "EditorCommon";

    /**
     * Opaque form of the first palette color, returned whenever numberColor finds no palette
     * color.
     */
    public static final int STANDARD_COLOR = 0xff222222;

    /**
     * Supported Span type {@link #mSpanClassMap}
     */
    public static final Map<Integer, Class<? extends CharacterStyle>> mSpanClassMap = new HashMap<>();

    /**
     * Block codes 9, 10 and 11; isBlock tests the same three.
     */
    public static final Map<Integer, Class<? extends CharacterStyle>> mBlockSpanClassMap = new HashMap<>();

    /**
     * Inline codes 1 to 4 and 8; together with the block map it makes up mSpanClassMap.
     */
    public static final Map<Integer, Class<? extends CharacterStyle>> mTextSpanClassMap = new HashMap<>();

    /**
     * Codes 12 and 13 are kept out of mSpanClassMap, so the three-argument getSpans does not
     * return these spans.
     */
    public static final Map<Integer, Class<? extends CharacterStyle>> mIncludeSpanClassMap = new HashMap<>();

    /**
     * Reverse of mSpanClassMap, from exact span class to code; for instances of subclasses use
     * spanAction, which tests with instanceof.
     */
    public static final Map<Class<? extends CharacterStyle>, Integer> mSpanActionMap = new HashMap<>();

    /**
     * The color configuration used in the text edit interface will be displayed in the UI.
     */
    public static final String[] mTextColors = new String[]{"#222222", "#9CA2AD", "#FF2D28", "#FF9A00",
            "#21D175"};

    /**
     * The picture configuration of the color used in the text edit interface will be displayed in
     * the UI.
     */
    public static final Map<String, Integer> mTextColorIconMap = new HashMap<>();

    public static final char CHAR_NEW_LINE = '\n';
    /**
     * U+0000; numberColor skips it unless it is the text's last character.
     */
    public static final char CHAR_NULL = 0;
    /**
     * U+200E, the left-to-right mark.
     */
    public static final char CHAR_INVISIBLE = '\u200E';
    public static final char CHAR_BOM = '\uFEFF';
    /**
     * empty character
     */
    public static final String NULL = String.valueOf(CHAR_NULL);
    /**
     * invisible
     */
    public static final String INVISIBLE = String.valueOf(CHAR_INVISIBLE);

    static {
        mTextColorIconMap.put(mTextColors[0], R.mipmap.ic_editor_font_black);
        mTextColorIconMap.put(mTextColors[1], R.mipmap.ic_editor_font_gray);
        mTextColorIconMap.put(mTextColors[2], R.mipmap.ic_editor_font_red);
        mTextColorIconMap.put(mTextColors[3], R.mipmap.ic_editor_font_orange);
        mTextColorIconMap.put(mTextColors[4], R.mipmap.ic_editor_font_green);

        // This map uses codes 1 to 4 and 8 to 11; codes 5 to 7 are not assigned.
        mSpanClassMap.put(1, EditorBoldSpan.class);
        mSpanClassMap.put(2, EditorItalicSpan.class);
        mSpanClassMap.put(3, EditorUnderlineSpan.class);
        mSpanClassMap.put(4, EditorStrikethroughSpan.class);
        mSpanClassMap.put(8, ForegroundColorSpan.class);
        mSpanClassMap.put(11, EditorQuoteSpan.class);
        mSpanClassMap.put(9, EditorBulletSpan.class);
        mSpanClassMap.put(10, EditorOrderedSpan.class);

        mSpanActionMap.put(EditorBoldSpan.class, 1);
        mSpanActionMap.put(EditorItalicSpan.class, 2);
        mSpanActionMap.put(EditorUnderlineSpan.class, 3);
        mSpanActionMap.put(EditorStrikethroughSpan.class, 4);
        mSpanActionMap.put(ForegroundColorSpan.class, 8);
        mSpanActionMap.put(EditorQuoteSpan.class, 11);
        mSpanActionMap.put(EditorBulletSpan.class, 9);
        mSpanActionMap.put(EditorOrderedSpan.class, 10);

        mBlockSpanClassMap.put(11, EditorQuoteSpan.class);
        mBlockSpanClassMap.put(9, EditorBulletSpan.class);
        mBlockSpanClassMap.put(10, EditorOrderedSpan.class);

        mIncludeSpanClassMap.put(12, EmojiImageSpan.class);
        mIncludeSpanClassMap.put(13, ChatAtUserSpan.class);

        mTextSpanClassMap.put(1, EditorBoldSpan.class);
        mTextSpanClassMap.put(2, EditorItalicSpan.class);
        mTextSpanClassMap.put(3, EditorUnderlineSpan.class);
        mTextSpanClassMap.put(4, EditorStrikethroughSpan.class);
        mTextSpanClassMap.put(8, ForegroundColorSpan.class);
    }

    /**
     * get support type span
     */
    public static List<CharacterStyle> getSpans(Spanned text, int start, int end) {
        // Null or empty text yields an immutable empty list, while other input yields a new
        // ArrayList that callers may change.
        if (text == null || text.length() == 0) {
            return Collections.emptyList();
        }
        List<CharacterStyle> result = new ArrayList<>();
        for (Class<? extends CharacterStyle> spanClass : mSpanClassMap.values()) {
            CharacterStyle[] spans = text.getSpans(start, end, spanClass);
            if (spans != null && spans.length > 0) {
                result.addAll(List.of(spans));
            }
        }
        // Merged results are ordered by start offset; List.sort is stable, so spans with equal
        // starts keep the HashMap iteration order of their classes.
        result.sort(Comparator.comparingInt(text::getSpanStart));
        return result;
    }

    /**
     * get type span
     */
    public static List<CharacterStyle> getSpans(Spanned text, int start, int end, Class<? extends CharacterStyle> cls) {
        if (cls == null || text == null || text.length() == 0) {
            return Collections.emptyList();
        }
        // Returns an immutable list of the spans of cls found in the range.
        return List.of((CharacterStyle[]) text.getSpans(start, end, cls));
    }

    public static List<CharacterStyle> getIncludeSpans(Spanned text, int start, int end) {
        if (text == null || text.length() == 0) {
            return Collections.emptyList();
        }
        List<CharacterStyle> result = new ArrayList<>();
        for (Class<? extends CharacterStyle> cls : mIncludeSpanClassMap.values()) {
            // Results are not sorted; they come grouped by class in map iteration order.
            result.addAll(List.of(text.getSpans(start, end, cls)));
        }
        return result;
    }

    public static List<CharacterStyle> getTextSpans(Spanned text, int start, int end) {
        if (text == null || text.length() == 0) {
            return Collections.emptyList();
        }
        List<CharacterStyle> result = new ArrayList<>();
        for (Class<? extends CharacterStyle> cls : mTextSpanClassMap.values()) {
            CharacterStyle[] spans = text.getSpans(start, end, cls);
            if (spans != null && spans.length > 0) {
                result.addAll(List.of(spans));
            }
        }
        return result;
    }

    public static List<CharacterStyle> getBlockSpans(Spanned text, int start, int end) {
        if (text == null || text.length() == 0) {
            return Collections.emptyList();
        }
        List<CharacterStyle> result = new ArrayList<>();
        for (Class<? extends CharacterStyle> spanClass : mBlockSpanClassMap.values()) {
            CharacterStyle[] spans = text.getSpans(start, end, spanClass);
            if (spans != null && spans.length > 0) {
                result.addAll(List.of(spans));
            }
        }
        return result;
    }

    public static String colorHexString(int color) {
        // Drops the alpha byte and writes six uppercase hex digits, so 0x80FF2D28 becomes
        // "#FF2D28", the same form as the mTextColors entries.
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static int spanAction(CharacterStyle span) {
        // Block types are checked first. instanceof also matches subclasses, and any other span
        // gives 0, a code that none of the maps uses.
        if (span instanceof EditorOrderedSpan) {
            return 10;
        } else if (span instanceof EditorBulletSpan) {
            return 9;
        } else if (span instanceof EditorQuoteSpan) {
            return 11;
        } else if (span instanceof EditorBoldSpan) {
            return 1;
        } else if (span instanceof EditorItalicSpan) {
            return 2;
        } else if (span instanceof EditorUnderlineSpan) {
            return 3;
        } else if (span instanceof EditorStrikethroughSpan) {
            return 4;
        } else if (span instanceof ForegroundColorSpan) {
            return 8;
        } else {
            return 0;
        }
    }

    /**
     * Scans forward from position to the first index it checks and returns the palette color of
     * the color span found there; a color outside the palette moves the scan on to the next index.
     */
    public static int numberColor(Spanned text, int position) {
        if (text == null) {
            return STANDARD_COLOR;
        }
        int length = text.length();
        for (int i = position; i < length; i++) {
            char character = text.charAt(i);
            // Example: for the text "\0a" read from index 0, index 0 is a non-final U+0000 and is
            // skipped, and index 1 is checked; a U+0000 in the last position is still checked.
            if (!(character == CHAR_NULL && i != length - 1)) {
                List<CharacterStyle> spans = getSpans(text, i, i, mSpanClassMap.get(8));
                // The first checked index that has no color span ends the scan.
                if (spans.isEmpty()) {
                    return STANDARD_COLOR;
                }
                // When several color spans cover this index, the last one in the returned list is
                // used.
                ForegroundColorSpan foregroundColorSpan = (ForegroundColorSpan) spans.get(spans.size() - 1);
                String hexColor = colorHexString(foregroundColorSpan.getForegroundColor());
                // A match returns the span's full color, alpha included; otherwise the scan moves
                // to the next index.
                if (Arrays.asList(mTextColors).contains(hexColor)) {
                    return foregroundColorSpan.getForegroundColor();
                }
            }
        }
        // Reached when position is at or past the end of the text, or when no later index had a
        // palette color.
        return STANDARD_COLOR;
    }

    public static boolean isBlock(int action) {
        return (11 == action)
                || (9 == action)
                || (10 == action);
    }
}
