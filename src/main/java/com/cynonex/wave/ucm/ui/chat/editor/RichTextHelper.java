/*
 * Turns the rich-text block list of a chat message into one SpannableStringBuilder for display,
 * with one line per block. handleRichTextMessage fetches the blocks, and buildRichTextSpannable
 * numbers the ordered-list blocks and then sends each block to a handler chosen by its type and
 * list style. Each handler renders the block's elements through handleElements, which recurses
 * into nested elements, and then puts block-level spans over the whole line. appendNewLine adjusts
 * trailing italic text and joins the lines with newlines. The message's URL list is replaced
 * before rendering, and that list is handed to every URL match made while building the text.
 */
package com.cynonex.wave.ucm.ui.chat.editor;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.rich.Block;
import com.cynonex.im.sdk.entity.rich.Element;
import com.cynonex.im.sdk.entity.rich.Style;
import com.cynonex.wave.ucm.ui.chat.span.ChatMsgEmojiSpan;
import com.cynonex.wave.ucm.ui.chat.span.ItalicEndSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorCommon;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorItalicSpan;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpanned;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class RichTextHelper extends RichHelper {
    private static final String TAG = "RichTextHelper";
    private static final boolean DEBUG = false;

    /**
     * A null message or a message with no blocks yields an empty builder. Otherwise each
     * recognised block adds one line to the result.
     */
    public static SpannableStringBuilder handleRichTextMessage(Context context, int ownerType, HistoryMsg.MessageItem msg, boolean isInsertBox, TextSpanned textStyle) {
        if (msg == null) {
            return new SpannableStringBuilder("");
        }

        List<Block> richText = MessageBodyUtil.getBlocks(msg);
        if (richText.isEmpty()) {
            return new SpannableStringBuilder("");
        }

        return buildRichTextSpannable(context, ownerType, msg, richText, isInsertBox, textStyle);
    }

    /**
     * The message gets a fresh URL list before any element is rendered, so URL matching during
     * this pass works against a new list. computeOrderNumber has to run before the loop because
     * handleOrderedBlock reads the number it stores on each block. Blocks with an unknown type or
     * list style are only logged and add no line.
     */
    private static SpannableStringBuilder buildRichTextSpannable(Context context, int ownerType, HistoryMsg.MessageItem msg, List<Block> richText, boolean isInsertBox, TextSpanned textStyle) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        if (msg != null) {
            msg.setUrls(new ArrayList<>());
        }

        computeOrderNumber(richText);
        for (Block block : richText) {
            String blockTypes = block.getBlockType();
            if ("text-line".equals(blockTypes)) {
                handleTextLineBlock(context, ownerType, msg, block, result, isInsertBox, textStyle);
            } else if ("list".equals(blockTypes)) {
                String blockListStyle = block.getStyle();
                if ("ordered".equals(blockListStyle)) {
                    handleOrderedBlock(context, ownerType, msg, block, result, isInsertBox, textStyle, block.getOrderNumber());
                } else if ("bullet".equals(blockListStyle)) {
                    handleBulletBlock(context, ownerType, msg, block, result, isInsertBox, textStyle);
                } else {
                    L.d(TAG, "handleRichTextMessage: unknown block list style %s", block.getStyle());
                }
            } else {
                L.d(TAG, "handleRichTextMessage: unknown block type %s", blockTypes);
            }
        }
        return result;
    }

    /**
     * Quoted and unquoted ordered items are counted separately, and a text-line block resets both
     * counters. For example, the blocks [ordered, quoted ordered, ordered, text-line, ordered] get
     * the numbers 1, 1, 2 and then 1. Bullet blocks neither advance nor reset the counts, so
     * numbering carries on across them.
     */
    private static void computeOrderNumber(List<Block> richText) {
        int number = 0;
        int orderQuoteBlockCount = 0;
        for (Block block : richText) {
            String blockTypes = block.getBlockType();
            String blockListStyle = block.getStyle();
            int blockquote = block.getBlockquote();
            if ("text-line".equals(blockTypes)) {
                // a text line restarts both numberings
                number = 0;
                orderQuoteBlockCount = 0;
            } else if ("list".equals(blockTypes) && "ordered".equals(blockListStyle)) {
                if (blockquote > 0) {
                    block.setOrderNumber(++orderQuoteBlockCount);
                } else {
                    block.setOrderNumber(++number);
                }
            }
        }
    }

    /**
     * A block with no elements is rendered as the EditorCommon.NULL placeholder, so the line still
     * gets its quote and indent spans.
     */
    private static void handleTextLineBlock(Context context, int ownerType, HistoryMsg.MessageItem msg, Block block, SpannableStringBuilder result, boolean isInsertBox, TextSpanned textStyle) {
        SpannableStringBuilder ssb;
        List<Element> elements = block.getElements();
        if (elements.isEmpty()) {
            L.d(TAG, "handleTextLineBlock: elements is empty");
            ssb = new SpannableStringBuilder(EditorCommon.NULL);
        } else {
            ssb = handleElements(context, ownerType, msg, elements, isInsertBox, textStyle);
        }

        // handle blockquote of block
        safeTextSpan(ssb, newQuoteSpan(block.getBlockquote()));
        safeTextSpan(ssb, newIndentSpan(block.getIndent()));

        appendNewLine(result, ssb);
    }

    private static void matchURLAndNumber(Context context, int ownerType, SpannableStringBuilder ssb, HistoryMsg.MessageItem msg, TextSpanned textStyle) {
        if (ssb.length() > 0) {
            MessageHelper.matchURL(context, ownerType, ssb, msg != null ? msg.getUrls() : null, textStyle.getURLStyle(), true);
            MessageHelper.matchPhoneNumbers(context, ownerType, ssb,
                    textStyle.getNumberStyle(), true);
        }
    }

    /**
     * This works like a text line, but a bullet span is added after the quote and indent spans.
     */
    private static void handleBulletBlock(Context context, int ownerType, HistoryMsg.MessageItem msg, Block block, SpannableStringBuilder result, boolean isInsertBox, TextSpanned textStyle) {
        SpannableStringBuilder ssb;
        List<Element> elements = block.getElements();
        if (elements.isEmpty()) {
            L.d(TAG, "handleBulletBlock: elements is empty.");
            ssb = new SpannableStringBuilder(EditorCommon.NULL);
        } else {
            ssb = handleElements(context, ownerType, msg, elements, isInsertBox, textStyle);
        }

        // handle blockquote of block
        safeTextSpan(ssb, newQuoteSpan(block.getBlockquote()));
        safeTextSpan(ssb, newIndentSpan(block.getIndent()));
        safeTextSpan(ssb, newBulletSpan());

        appendNewLine(result, ssb);
    }

    /**
     * orderNumber is the value computeOrderNumber stored on this block. It feeds the ordered-list
     * span added after the quote and indent spans.
     */
    private static void handleOrderedBlock(Context context, int ownerType, HistoryMsg.MessageItem msg, Block block, SpannableStringBuilder result, boolean isInsertBox, TextSpanned textStyle, int orderNumber) {
        SpannableStringBuilder ssb;
        List<Element> elements = block.getElements();
        if (elements.isEmpty()) {
            L.d(TAG, "handleBulletBlock: elements is empty.");
            ssb = new SpannableStringBuilder(EditorCommon.NULL);
        } else {
            ssb = handleElements(context, ownerType, msg, elements, isInsertBox, textStyle);
        }

        // handle blockquote of block
        safeTextSpan(ssb, newQuoteSpan(block.getBlockquote()));
        safeTextSpan(ssb, newIndentSpan(block.getIndent()));
        safeTextSpan(ssb, newOrderedSpan(orderNumber));

        appendNewLine(result, ssb);
    }

    /**
     * Elements are joined in list order. An element's own rendering comes first, followed by its
     * nested children, with recursion as deep as the nesting goes. An element of an unrecognised
     * type adds no text of its own, but its children are still rendered.
     */
    private static SpannableStringBuilder handleElements(Context context, int ownerType, HistoryMsg.MessageItem msg, List<Element> elements, boolean isInsertBox, TextSpanned textStyle) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        for (Element element : elements) {
            String elementType = element.getElementType();
            String text = element.getText();
            if ("text".equals(elementType)) {
                result.append(handleNormalText(context, ownerType, msg, textStyle, element));
            } else if ("emoji".equals(elementType)) {
                result.append(handleEmoji(context, text, isInsertBox));
            } else if ("atUser".equals(elementType)) {
                result.append(handleAt(context, ownerType, text, msg, textStyle));
            }
            if (!element.getElements().isEmpty()) {
                result.append(handleElements(context, ownerType, msg, element.getElements(), isInsertBox, textStyle));
            }
        }

        return result;
    }

    /**
     * Missing or empty text becomes the EditorCommon.NULL placeholder. Each style flag adds one
     * span over the whole element. Colour is applied only when the colour string is non-empty.
     */
    private static SpannableStringBuilder handleNormalText(Context context, int ownerType, HistoryMsg.MessageItem msg, TextSpanned textStyle, Element element) {
        if (element == null) {
            L.d(TAG, "handleNormalText: element is null.");
            return new SpannableStringBuilder("");
        }

        String elementText = TextUtils.isEmpty(element.getText()) ? EditorCommon.NULL : element.getText();
        SpannableStringBuilder ssb = new SpannableStringBuilder(elementText);

        Style elementStyle = element.getStyle();
        if (elementStyle == null) {
            L.d(TAG, "handleNormalText: text style is null.");
            if (ssb.length() == 0) {
                ssb.append(EditorCommon.NULL);
            }
            // This path has no style, but URL and phone matching still run, just as on the styled
            // path.
            handleTextUrlClick(context, ownerType, msg, ssb, textStyle);
            return ssb;
        }

        if (elementStyle.isBold()) {
            safeTextSpan(ssb, newBoldSpan());
        }
        if (elementStyle.isItalic()) {
            safeTextSpan(ssb, newItalicSpan());
        }
        if (elementStyle.isStrike()) {
            safeTextSpan(ssb, newStrikethroughSpan());
        }
        if (elementStyle.isUnderline()) {
            safeTextSpan(ssb, newCustomUnderlineSpan());
        }
        if (!TextUtils.isEmpty(elementStyle.getColor())) {
            safeTextSpan(ssb, newForegroundColorSpan(elementStyle.getColor()));
        }
        // Matching runs on this element alone, so it only sees text inside one element.
        handleTextUrlClick(context, ownerType, msg, ssb, textStyle);
        return ssb;
    }

    /**
     * The emoji text itself stays as the characters, and a bitmap span is laid over all of them.
     * The scale is 0.45f for the insert box and 1.0f otherwise. Text with no entry in EmojiUtil's
     * resource map is returned as plain text.
     */
    private static SpannableString handleEmoji(Context context, String text, boolean isInsertBox) {
        SpannableString spannable = new SpannableString(text);
        Integer emojiValue = EmojiUtil.getEmojiRes().get(text);
        if (emojiValue != null) {
            spannable.setSpan(new ChatMsgEmojiSpan(context, EmojiUtil.matcherBitmap(context, emojiValue, isInsertBox ? 0.45f : 1.0f)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            L.e(TAG, "matchEmoji: emoji value is null");
        }
        return spannable;
    }

    private static SpannableStringBuilder handleAt(Context context, int ownerType, String text, HistoryMsg.MessageItem msg, TextSpanned textStyle) {
        if (text == null) {
            L.d(TAG, "handleAt: at is null or invalid.");
            return new SpannableStringBuilder("");
        }

        int title0Index = text.indexOf("@");
        int colonIndex = text.indexOf(":");
        int title1Index = text.indexOf("」");

        if (title0Index < 0 || colonIndex < 0 || title1Index < 0 || title0Index >= colonIndex || colonIndex >= title1Index) {
            L.d(TAG, "handleAt: invalid at string.");
            return new SpannableStringBuilder(text);
        }

        String atAddress = text.substring(title0Index + 1, colonIndex);
        String userName = text.substring(colonIndex + 1, title1Index);

        userName = MessageHelper.handleAtUsername(context, ownerType, atAddress, userName);

        String atMessage = String.format("@%s", userName);
        // The builder holds the raw text, and the span helper gets offset 0 along with both the
        // raw text and the display string.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        MessageHelper.handleAtUserSpannable(context, ownerType, msg, ssb, 0, atAddress, userName, atMessage, text, textStyle.getAtUserStyle());
        return ssb;
    }

    /**
     * Newlines go only between lines, so the result has no leading or trailing newline.
     * fixItalicCutoff runs before the line is appended because it may add a character to it.
     */
    private static void appendNewLine(SpannableStringBuilder result, SpannableStringBuilder ssb) {
        if (result == null) {
            return;
        }

        fixItalicCutoff(ssb);

        if (result.length() > 0) {
            result.append("\n");
        }

        result.append(ssb);
    }

    /**
     * Marks the text after the last italic span with an ItalicEndSpan,
     * appending a placeholder char when the italic span reaches the end.
     */
    private static void fixItalicCutoff(SpannableStringBuilder ssb) {
        int len = ssb.length();
        EditorItalicSpan[] spans = ssb.getSpans(0, len, EditorItalicSpan.class);
        if (spans == null || spans.length == 0) {
            return;
        }

        // Spans are ordered by their start, and the end of the last one in that order decides what
        // follows.
        List<EditorItalicSpan> list = Arrays.stream(spans)
                .sorted((span1, span2) -> {
                    int s1 = ssb.getSpanStart(span1);
                    int s2 = ssb.getSpanStart(span2);
                    return Integer.compare(s1, s2);

                }).collect(Collectors.toList());

        // Take a 10-character line. If an italic span ends at 10, a placeholder carrying
        // ItalicEndSpan is appended. If it ends at 6 and characters 6 to 10 are only spaces,
        // ItalicEndSpan covers 6 to 10. If those characters are "abcd", nothing is added.
        int lastLineEnd = ssb.getSpanEnd(list.get(list.size() - 1));
        if (lastLineEnd == len) {
            SpannableString itlcEnd = new SpannableString(EditorCommon.NULL);
            itlcEnd.setSpan(new ItalicEndSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(itlcEnd);
        } else if (isLastVisibleChar(ssb, lastLineEnd, len)) {
            ssb.setSpan(new ItalicEndSpan(), lastLineEnd, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The tail after the italic span has characters with values 65279 and 0 removed and is then
     * trimmed. The method returns true when nothing is left, meaning the italic text is the last
     * visible content. A start beyond the length returns false before subSequence is called.
     */
    private static boolean isLastVisibleChar(SpannableStringBuilder ssb, int lastLineEnd, int bodyLength) {
        if (lastLineEnd > bodyLength) {
            return false;
        }

        CharSequence sequence = ssb.subSequence(lastLineEnd, bodyLength);
        String lastLineContent = sequence
                .chars()
                .filter(value -> (65279 != value && 0 != value))
                .mapToObj(c -> String.valueOf((char) c))
                .collect(Collectors.joining());

        return TextUtils.isEmpty(lastLineContent.trim());
    }

    /**
     * With no message, a null URL list is passed to matchURL. Phone matching always runs, with the
     * number style from textStyle.
     */
    private static void handleTextUrlClick(Context context, int ownerType, HistoryMsg.MessageItem msg, SpannableStringBuilder ssb, TextSpanned textStyle) {
        MessageHelper.matchURL(context, ownerType, ssb, msg == null ? null : msg.getUrls(), textStyle.getURLStyle(), true);
        MessageHelper.matchPhoneNumbers(context, ownerType, ssb,
                textStyle.getNumberStyle(), true);
    }
}
