/*
 * Turns a rich-text message body into an editable Spannable for the chat editor. MessageBodyUtil
 * splits the body into blocks, and each text-line or list block becomes one newline-separated
 * line. Each line is built from its elements' text and inline style spans first, and only then
 * covered by whole-line quote, indent and list spans. Nested elements are flattened into their
 * line, and at-mention and emoji elements carry their own spans. A final pass re-flags the
 * character-style spans so typing at a span's end extends it.
 */
package com.cynonex.wave.ucm.ui.chat.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.entity.rich.Block;
import com.cynonex.im.sdk.entity.rich.Element;
import com.cynonex.im.sdk.entity.rich.Style;
import com.cynonex.wave.ucm.ui.chat.span.ChatAtUserSpan;
import com.cynonex.wave.ucm.ui.chat.span.EmojiImageSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorCommon;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.List;

public class RichEditorHelper extends RichHelper {

    public static final String TAG = "RichEditorHelper";

    /**
     * Null or empty input, or a body with no blocks, returns an empty builder, never null.
     */
    public static Spannable buildRichText(Context context, String richText) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (TextUtils.isEmpty(richText)) {
            return sb;
        }

        List<Block> blocks = MessageBodyUtil.getBlocks(richText);
        if (blocks.isEmpty()) {
            return sb;
        }

        // Block types other than text-line and list add nothing, not even a line break.
        for (Block block : blocks) {
            buildBlockText(context, block, sb);
        }

        // 设置 SPAN,防止出现零宽 SPAN OR SPAN 逆拓扑
        List<CharacterStyle> spans = EditorCommon.getSpans(sb, 0, sb.length());
        // setSpan on an already attached span keeps its range but replaces its flags, switching it
        // to SPAN_EXCLUSIVE_INCLUSIVE.
        for (CharacterStyle span : spans) {
            int start = sb.getSpanStart(span);
            int end = sb.getSpanEnd(span);
            safeEditorSpan(sb, span, start, end);
        }

        return sb;
    }

    private static void buildBlockText(Context context, Block block,
                                       SpannableStringBuilder sb) {
        if (context == null || block == null) {
            L.d(TAG, "buildBlockText: context or block is null");
            return;
        }

        String blockType = block.getBlockType();
        if ("text-line".equals(blockType)) {
            buildTextLineText(context, block, sb);
        } else if ("list".equals(blockType)) {
            buildListBlockText(context, block, sb);
        }
    }

    /*
     * 列表:
     */
    private static void buildListBlockText(Context context, Block block,
                                          SpannableStringBuilder sb) {
        if (context == null || block == null || sb == null) {
            L.d(TAG, "buildListBlockText: context or block or spannable is null");
            return;
        }

        List<Element> elements = block.getElements();
        String style = block.getStyle();
        // A list block with no elements adds neither text nor a line break.
        if (elements.isEmpty()) {
            L.d(TAG, "buildListBlockText: elements is empty");
            return;
        }

        // The newline goes only between lines, so n lines yield n - 1 separators.
        if (sb.length() > 0) {
            sb.append('\n');
        }
        // 构建 Line 的文本, 不包含 Span, 构建完成后再设置 Span.
        // 设置 Span, 避免因 SPAN 逆拓扑而导致的信息丢失
        SpannableStringBuilder spannable = buildElementsText(context, elements);
        // The prefix is inserted before the line spans are set, because safeTextSpan covers 0 to
        // the current length and so includes it. The inline spans already on the element text just
        // shift right.
        spannable.insert(0, EditorCommon.NULL);
        // Both factories return null at level 0 and safeTextSpan skips null, so only a positive
        // level adds a span.
        Object quoteSpan = newQuoteSpan(block.getBlockquote());
        safeTextSpan(spannable, quoteSpan);
        Object indentSpan = newIndentSpan(block.getIndent());
        safeTextSpan(spannable, indentSpan);
        // Any other style leaves the line without a list span.
        if ("bullet".equals(style)) {
            safeTextSpan(spannable, newBulletSpan());
        } else if ("ordered".equals(style)) {
            safeTextSpan(spannable, newOrderedSpan());
        }
        sb.append(spannable);
    }

    /*
     * Line: 文本行.
     */
    private static void buildTextLineText(Context context, Block line,
                                          SpannableStringBuilder sb) {
        if (context == null || line == null || sb == null) {
            L.d(TAG, "buildTextLineText: context or block or spannable is null");
            return;
        }

        List<Element> elements = line.getElements();
        if (elements.isEmpty()) {
            L.d(TAG, "buildTextLineText: elements is empty");
            return;
        }

        if (sb.length() > 0) {
            sb.append('\n');
        }
        // 构建 Line 的文本, 不包含 Span, 构建完成后再设置 Span.
        // 设置 Span, 避免因 SPAN 逆拓扑而导致的信息丢失
        SpannableStringBuilder spannable = buildElementsText(context, elements);
        // Unlike list lines, a text line gets the prefix only when it is empty, quoted or
        // indented. A plain line keeps its text as it is.
        if (TextUtils.isEmpty(spannable) || line.getBlockquote() > 0 || line.getIndent() > 0) {
            spannable.insert(0, EditorCommon.NULL);
        }
        Object quoteSpan = newQuoteSpan(line.getBlockquote());
        safeTextSpan(spannable, quoteSpan);
        Object indentSpan = newIndentSpan(line.getIndent());
        safeTextSpan(spannable, indentSpan);
        sb.append(spannable);
    }

    private static SpannableStringBuilder buildElementsText(Context context,
                                                            List<Element> elements) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (context == null || elements == null || elements.isEmpty()) {
            L.d(TAG, "buildElementSpannable: context or elements or spannable is null");
            return sb;
        }

        for (Element element : elements) {
            // An element with children acts as a container: its own type, text and style are
            // ignored, and its children are flattened recursively into the same line.
            if (element.getElements().isEmpty()) {
                String elementType = element.getElementType();
                // Leaf types other than text, atUser and emoji produce no output.
                if ("text".equals(elementType)) {
                    sb.append(buildText(element));
                } else if ("atUser".equals(elementType)) {
                    sb.append(buildAt(context, element.getText()));
                } else if ("emoji".equals(elementType)) {
                    sb.append(buildEmoji(context, element.getText()));
                }
            } else {
                sb.append(buildElementsText(context, element.getElements()));
            }
        }
        return sb;
    }

    private static Spannable buildText(Element element) {
        String text = TextUtils.isEmpty(element.getText()) ? EditorCommon.NULL : element.getText();
        Style style = element.getStyle();

        // 构建 Element 的文本, 不包含 Span, 构建完成后再设置 Span.
        // 设置 Span, 避免因 SPAN 逆拓扑而导致的信息丢失
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        if (style == null) {
            return sb;
        }

        // Each style flag adds one span over the whole element text, so several may stack on the
        // same range.
        if (style.isBold()) {
            Object span = newBoldSpan();
            safeTextSpan(sb, span);
        }

        if (style.isItalic()) {
            Object span = newItalicSpan();
            safeTextSpan(sb, span);
        }

        if (style.isUnderline()) {
            Object span = newUnderlineSpan();
            safeTextSpan(sb, span);
        }

        if (style.isStrike()) {
            Object span = newStrikethroughSpan();
            safeTextSpan(sb, span);
        }

        // An unparseable colour yields a null span, which safeTextSpan ignores, so the other
        // styles still apply.
        if (!TextUtils.isEmpty(style.getColor())) {
            Object span = newForegroundColorSpan(style.getColor());
            safeTextSpan(sb, span);
        }

        return sb;
    }

    private static Spannable buildAt(Context context, String text) {
        // Uses the first occurrence of each marker. For 「@name:id」 the indexes are 1, 6 and 9, and
        // the target becomes @id, the text between the colon and the bracket.
        int start = text.indexOf("@");
        int idx = text.indexOf(":");
        int end = text.indexOf("」");
        // A missing or misordered marker returns the text plain, with no mention span.
        if (start < 0 || idx < 0 || end < 0 || start >= idx || idx >= end) {
            L.d(TAG, "handleAt: invalid at string.");
            return new SpannableStringBuilder(text);
        }
        String target = new StringBuilder()
                .append("@")
                .append(text.substring(idx + 1, end))
                .toString();
        SpannableString spannableString = new SpannableString(text);
        ChatAtUserSpan span =
                new ChatAtUserSpan(context, target, text, 118);
        // The span covers the whole element text, including the part before the colon.
        int spanStart = 0;
        int spanEnd = spannableString.length();
        spannableString.setSpan(span, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private static Spannable buildEmoji(Context context, String text) {
        SpannableString spannableString = new SpannableString(text);
        // The emoji text is a key into EmojiUtil's resource map. An unknown key returns the text
        // with no image span.
        Integer resourceId = EmojiUtil.getEmojiRes().get(text);
        if (resourceId != null) {
            Bitmap expressionBitmap = EmojiUtil.matcherBitmap(context, resourceId, 0.45f);
            EmojiImageSpan span = new EmojiImageSpan(context, expressionBitmap, text.toLowerCase());
            spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
