/*
 * Converts the spans of an editable chat message into an EditorBody: a text body plus a JSON block
 * body that describes lines, lists, quotes and styled runs. blockBody drives the pipeline.
 * handleSpansRanges gathers every known span as a SpanRange sorted by start, and
 * handleSplitTextSubscript turns all span edges into sorted cut points. buildBlocks then splits
 * the text into line-level blocks from block-type spans, and buildBlockElements cuts each block at
 * the cut points into elements styled by buildElementStyle. Finally buildBlockBody serializes the
 * blocks into JSON and buildTextBody into a spannable string; text with no spans, or with only
 * at-user and emoji spans, skips all of this.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.handler;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import com.cynonex.wave.ucm.ui.chat.span.ChatAtUserSpan;
import com.cynonex.wave.ucm.ui.chat.span.EmojiImageSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorCommon;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorMode;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean.EditorBlock;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean.EditorBody;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean.EditorElement;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean.SpanRange;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.enums.Action;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditTextHandler {
    private static final String TAG = "EditTextHandler";

    /**
     * Null input gives two empty bodies. Once rich spans exist, userIdList must be non-null
     * because its size is logged; it is passed on so fixText can decide which at-mentions keep
     * their raw form.
     */
    public EditorBody blockBody(Editable editable, List<String> userIdList) {
        if (editable == null) {
            return new EditorBody("", "");
        }

        List<SpanRange> spanRanges = handleSpansRanges(editable);
        List<SpanRange> richTextSpanRanges = spanRanges.stream().filter(this::isRichTextRange).collect(Collectors.toList());
        // With no spans, or only at-user and emoji spans, the editable itself is returned, spans
        // included, and the block body stays empty.
        if (spanRanges.isEmpty() || richTextSpanRanges.isEmpty()) {
            return new EditorBody(editable, "");
        }

        EditorMode.startMethod("blockBody");
        L.d(TAG, "blockBody: userIdList = %d", userIdList.size());

        // 处理分割的 subscript
        List<Integer> ranges = handleSplitTextSubscript(editable, spanRanges);

        // 构建 block
        List<EditorBlock> blocks = buildBlocks(editable, spanRanges);

        // 构建 elements
        buildElements(editable, blocks, ranges, spanRanges, userIdList);

        // 如果不存在富文本，直接返回文本内容
        if (!hasRichText(blocks)) {
            // Reached when no element has type "text"; characters are copied one by one, dropping
            // those skip() rejects, so the result carries no spans.
            StringBuilder textBody = new StringBuilder();
            for (int i = 0; i < editable.length(); i++) {
                if (skip(editable.charAt(i))) {
                    continue;
                }

                textBody.append(editable.charAt(i));
            }
            return new EditorBody(textBody, "");
        }

        // 处理 BlockBody
        String blockBody = buildBlockBody(editable, blocks);

        // 处理 TextBody
        CharSequence textBody = buildTextBody(editable, blocks);

        EditorBody editorBody = new EditorBody(textBody, blockBody);

        EditorMode.endMethod(TAG, "blockBody");
        return editorBody;
    }

    /**
     * True as soon as any block holds an element of type "text", styled or not, so a plain run
     * between spans is enough.
     */
    private boolean hasRichText(List<EditorBlock> blocks) {
        List<EditorElement> elements = new ArrayList<>();
        for (EditorBlock block : blocks) {
            elements.addAll(block.getElements());
        }
        return elements.stream().anyMatch(element -> "text".equals(element.getElementType()));
    }

    /**
     * At-user and emoji spans are excluded, so text that carries only those spans is not treated
     * as rich.
     */
    private boolean isRichTextRange(SpanRange range) {
        return Action.ACTION_AT != range.getAction() && Action.ACTION_EMOJI != range.getAction();
    }

    /**
     * Joins the elements of each non-empty block with one "\n" between blocks. At-user and emoji
     * elements append their original subsequence, so their spans survive, while text elements
     * append their filtered text.
     */
    private CharSequence buildTextBody(Editable editable, List<EditorBlock> blocks) {
        if (editable == null) {
            return "";
        }

        if (blocks.isEmpty()) {
            return filterSpecialChar(editable.toString());
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean firstBlock = true;
        for (EditorBlock block : blocks) {
            List<EditorElement> elements = block.getElements();
            if (elements.isEmpty()) {
                continue;
            }

            if (!firstBlock) {
                builder.append("\n");
            }
            firstBlock = false;

            for (EditorElement element : elements) {
                String type = element.getElementType();
                if ("atUser".equals(type)) {
                    builder.append(element.getAt());
                } else if ("emoji".equals(type)) {
                    builder.append(element.getEmoji());
                } else {
                    builder.append(element.getText());
                }
            }
        }

        return builder;
    }

    private String buildBlockBody(Editable editable, List<EditorBlock> blocks) {
        if (editable == null) {
            return "";
        }

        if (blocks.isEmpty()) {
            return filterSpecialChar(editable.toString());
        }

        // Each non-empty block becomes one JSON object in block order. Blocks whose elements were
        // all dropped are skipped here as in buildTextBody, so both bodies list the same blocks.
        JSONArray blocksValue = new JSONArray();
        for (EditorBlock block : blocks) {

            if (block.getElements().isEmpty()) {
                continue;
            }

            JSONObject blockValue = buildBlockElementBody(block);
            blocksValue.put(blockValue);
        }

        return blocksValue.toString();
    }

    /**
     * A bullet block holding one bold run "hi" gives type "list", style "bullet" and elements
     * [{type "text", text "hi", style {bold true}}]. A plain line gets type "text-line" and no
     * style key, and "blockquote" 1 is added only for quoted blocks.
     */
    private JSONObject buildBlockElementBody(EditorBlock block) {
        Map<String, Object> jsonMap = new HashMap<>();
        String type = blockType(block);
        String style = blockStyle(block);

        jsonMap.put("type", type);
        jsonMap.put("elements", buildElementsBody(block.getElements()));

        if (!TextUtils.isEmpty(style)) {
            jsonMap.put("style", style);
        }

        if (block.isQuote()) {
            jsonMap.put("blockquote", 1);
        }

        return new JSONObject(jsonMap);
    }

    private JSONArray buildElementsBody(List<EditorElement> elements) {
        JSONArray elementsValue = new JSONArray();

        // Each element writes its type and its text; for atUser the text is what fixText returned,
        // not the span content.
        for (EditorElement element : elements) {
            Map<String, Object> jsonMap = new HashMap<>();
            Map<String, Object> style = element.getStyle();
            jsonMap.put("type", element.getElementType());
            jsonMap.put("text", element.getText());
            if (isAddTextStyle(element)) {
                jsonMap.put("style", style);
            }

            elementsValue.put(new JSONObject(jsonMap));
        }

        return elementsValue;
    }

    /**
     * Style is left out for atUser and emoji elements and whenever the map is empty.
     * buildBlockElements has already removed elementType and atInputMethod, so an unstyled run
     * carries no style key.
     */
    private boolean isAddTextStyle(EditorElement element) {
        String type = element.getElementType();
        if ("atUser".equals(type) || "emoji".equals(type)) {
            return false;
        }

        Map<String, Object> style = element.getStyle();
        return style != null && !style.isEmpty();
    }

    private void buildElements(Editable editable, List<EditorBlock> blocks, List<Integer> ranges, List<SpanRange> spanRanges, List<String> userIdList) {
        for (EditorBlock block : blocks) {
            buildBlockElements(editable, block, ranges, spanRanges, userIdList);
        }
    }

    /**
     * Walks consecutive cut points as half-open segments [start, end). start begins at 0 and
     * always moves to the previous cut point, so each gap between neighbouring cut points is
     * tried, and only those inside this block become elements.
     */
    private void buildBlockElements(Editable editable, EditorBlock block, List<Integer> ranges, List<SpanRange> spanRanges, List<String> userIdList) {
        int start = 0;
        for (int end : ranges) {
            if (isBlockRange(block, start, end)) {
                Map<String, Object> style = buildElementStyle(start, end, spanRanges);
                String text = elementText(editable, start, end);
                // elementType and atInputMethod ride in the style map only to carry values out of
                // buildElementStyle; removing them leaves just the visual style keys.
                Object type = style.remove("elementType");
                Object atInputMethod = style.remove("atInputMethod");
                if (type == null) {
                    type = "text";
                } else {
                    type = type.toString();
                }

                // Empty text is dropped except in ordered, bullet and quote blocks, where it is
                // kept, so such a block still yields an element.
                if (!invalidElement(block, text)) {
                    EditorElement element = new EditorElement();
                    element.setText(fixText(text, (String) type, userIdList, atInputMethod));
                    element.setStart(start);
                    element.setEnd(end);
                    element.setElementType((String) type);
                    element.setStyle(style);

                    // Emoji and atUser elements also keep the raw editable subsequence, spans
                    // included, which buildTextBody appends instead of the text.
                    if ("emoji".equals(type)) {
                        CharSequence emoji = editable.subSequence(start, end);
                        element.setEmoji(emoji);
                    }

                    if ("atUser".equals(type)) {
                        CharSequence atUser = editable.subSequence(start, end);
                        element.setAt(atUser);
                    }

                    block.getElements().add(element);
                }
            }

            start = end;
        }
    }

    /**
     * Emptiness is judged after elementText has filtered special characters and trimmed newlines,
     * so a segment holding only a newline counts as empty.
     */
    private boolean invalidElement(EditorBlock block, String text) {
        if (Action.ACTION_ORDERED == block.getAction() || Action.ACTION_BULLET == block.getAction() || Action.ACTION_QUOTE == block.getAction()) {
            return false;
        }

        return TextUtils.isEmpty(text);
    }

    /**
     * Only atUser text can change, and only when atInputMethod is non-zero. The text must then
     * hold '@' followed later by ':', or substring throws. The id is taken between them and the
     * name from after ':' up to, but not including, the last character. Ids found in userIdList
     * keep the text unchanged; any other id turns the text into "@" plus the name.
     */
    private String fixText(String text, String type, List<String> userIdList, Object atInputMethod) {
        if ("atUser".equals(type)) {
            if (atInputMethod(atInputMethod) == 0) {
                return text;
            }

            // @[userId:userName] -> @userName 剔除非法的 @
            int start = text.indexOf("@");
            int end = text.indexOf(":");
            String userId = text.substring(start + 1, end);
            String userName = text.substring(end + 1, text.length() - 1);
            if (userIdList.contains(userId)) {
                return text;
            }

            return String.format("@%s", userName);
        }

        return text;
    }

    /**
     * Unboxes the value to an int. null gives 0; a value that is not an Integer is caught, its
     * trace printed and 0 returned, which fixText treats as leave unchanged.
     */
    private int atInputMethod(Object atInputMethod) {
        int method = 0;
        try {
            if (atInputMethod != null) {
                method = (int) atInputMethod;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return method;
    }

    /**
     * Removes the special characters, then trims at most one leading and one trailing newline:
     * "\nab\n\n" becomes "ab\n".
     */
    private String elementText(Editable editable, int start, int end) {
        CharSequence text = editable.subSequence(start, end);
        String value = filterSpecialChar(text.toString());
        if (value.startsWith("\n")) {
            value = value.substring(1);
        }

        if (value.endsWith("\n")) {
            value = value.substring(0, value.length() - 1);
        }

        return value;
    }

    /**
     * A span counts only if it covers the whole segment. Cut points include every span edge, so a
     * segment lies fully inside or fully outside each span. Later spans in start order overwrite
     * color and elementType. Example: segment 3..5 under bold 0..10 and a color span 2..6 gives
     * elementType "text", bold true and that color.
     */
    private Map<String, Object> buildElementStyle(int start, int end, List<SpanRange> spanRanges) {
        Map<String, Object> styles = new HashMap<>();
        styles.put("elementType", "text");
        for (SpanRange spanData : spanRanges) {
            if (start >= spanData.getStart() && end <= spanData.getEnd()) {
                int action = spanData.getAction();

                if (Action.ACTION_BOLD == action) {
                    styles.put("bold", true);
                }

                if (Action.ACTION_ITALIC == action) {
                    styles.put("italic", true);
                }

                if (Action.ACTION_UNDERLINE == action) {
                    styles.put("underline", true);
                }

                if (Action.ACTION_STRIKETHROUGH == action) {
                    styles.put("strike", true);
                }

                if (Action.ACTION_FOREGROUND_COLOR == action) {
                    styles.put("color", spanData.getColor());
                }

                if (Action.ACTION_AT == action) {
                    styles.put("elementType", "atUser");
                    styles.put("atInputMethod", spanData.getAtInputMethod());
                }

                if (Action.ACTION_EMOJI == action) {
                    styles.put("elementType", "emoji");
                }
            }
        }

        return styles;
    }

    /**
     * Only spans that EditorCommon.isBlock accepts shape blocks. With none, rangeStart and
     * rangeEnd stay 0, and one action-0 block covers 0..length, or no block if the text is empty.
     */
    private List<EditorBlock> buildBlocks(Editable editable, List<SpanRange> spanRanges) {
        if (editable == null || spanRanges.isEmpty()) {
            return new ArrayList<>();
        }

        int editableLength = editable.length();
        List<EditorBlock> blocks = new ArrayList<>();
        List<SpanRange> ranges = spanRanges.stream().filter(spanRange -> EditorCommon.isBlock(spanRange.getAction())).collect(Collectors.toList());
        int rangeStart = 0, rangeEnd = 0;
        if (!ranges.isEmpty()) {
            rangeStart = ranges.get(0).getStart();
            rangeEnd = ranges.get(ranges.size() - 1).getEnd();
        }
        // Text before the first block span becomes a plain block with action 0.
        if (rangeStart != 0) {
            EditorBlock block = new EditorBlock();
            block.setAction(0);
            block.setStart(0);
            block.setEnd(rangeStart);
            blocks.add(block);
        }

        for (int i = 0; i < ranges.size(); i++) {
            SpanRange span = ranges.get(i);

            if (i > 0) {
                int previousRangeEnd = ranges.get(i - 1).getEnd();
                int currentRangeStart = span.getStart();
                // A plain gap block is added unless the next span starts exactly one character
                // after the previous one ends: previous end 5 with next start 6 adds nothing,
                // while next start 9 adds a block 5..9.
                if (previousRangeEnd + 1 != currentRangeStart) {
                    EditorBlock prevBlock = new EditorBlock();
                    prevBlock.setAction(0);
                    prevBlock.setStart(previousRangeEnd);
                    prevBlock.setEnd(currentRangeStart);
                    addBlock(prevBlock, span, blocks);
                }
            }

            EditorBlock block = new EditorBlock();
            block.setAction(span.getAction());
            block.setStart(span.getStart());
            block.setEnd(span.getEnd());
            // Quote spans set the quote flag as well as the action.
            block.setQuote(Action.ACTION_QUOTE == span.getAction());
            addBlock(block, span, blocks);
        }

        // Text after the end of the last span in start order becomes a trailing plain block.
        if (rangeEnd != editableLength) {
            EditorBlock block = new EditorBlock();
            block.setAction(0);
            block.setStart(rangeEnd);
            block.setEnd(editableLength);
            blocks.add(block);
        }
        return blocks;
    }

    /**
     * Blocks are equal when start and end match, so a second span over the same range merges into
     * the existing block. A quote span only sets the quote flag; any other span replaces the
     * action and also sets the quote flag.
     */
    private void addBlock(EditorBlock block, SpanRange span, List<EditorBlock> blocks) {
        if (blocks.contains(block)) {
            // block 重复添加合并处理
            int idx = blocks.indexOf(block);
            if (Action.ACTION_QUOTE == span.getAction()) {
                blocks.get(idx).setQuote(true);
            } else {
                blocks.get(idx).setAction(span.getAction());
                blocks.get(idx).setQuote(true);
            }

            return;
        }

        blocks.add(block);
    }

    /**
     * Collects both edges of every span, sorts them ascending with duplicates kept, and adds 0 and
     * the text length when missing. Spans 2..4 and 3..6 in text of length 8 give 0,2,3,4,6,8.
     */
    private List<Integer> handleSplitTextSubscript(Editable editable, List<SpanRange> spanRanges) {
        if (editable == null || spanRanges.isEmpty()) {
            return new ArrayList<>();
        }

        List<Integer> ranges = new ArrayList<>();
        for (SpanRange spanData : spanRanges) {
            ranges.add(spanData.getStart());
            ranges.add(spanData.getEnd());
        }
        ranges.sort(Comparator.comparingInt(i -> i));

        int editableLength = editable.length();
        int rangeStart = ranges.get(0), rangeEnd = ranges.get(ranges.size() - 1);
        if (rangeStart != 0) {
            ranges.add(0, 0);
        }
        if (rangeEnd != editableLength) {
            ranges.add(editableLength);
        }
        return ranges;
    }

    private List<SpanRange> handleSpansRanges(Editable editable) {
        if (editable == null) {
            return new ArrayList<>();
        }

        List<SpanRange> spanRanges = new ArrayList<>();
        // The shared EditorCommon map is copied so the emoji and at-user classes can be added
        // without changing it.
        Map<Integer, Class<? extends CharacterStyle>> spanClassMap = new HashMap<>(EditorCommon.mSpanClassMap);
        spanClassMap.put(Action.ACTION_EMOJI, EmojiImageSpan.class);
        spanClassMap.put(Action.ACTION_AT, ChatAtUserSpan.class);
        for (Map.Entry<Integer, Class<? extends CharacterStyle>> entry : spanClassMap.entrySet()) {
            int action = entry.getKey();
            Class<?> spanClass = entry.getValue();
            int length = editable.length();
            // getSpans returns an array of the requested class, which the map's value type bounds
            // to CharacterStyle, so the array cast holds.
            CharacterStyle[] spans = (CharacterStyle[]) editable.getSpans(0, length, spanClass);
            for (CharacterStyle span : spans) {
                int start = editable.getSpanStart(span);
                int end = editable.getSpanEnd(span);
                SpanRange spanData = new SpanRange();
                // Only foreground-color spans get a color value; every other span gets an empty
                // string.
                spanData.setColor(color(action, span));
                spanData.setAction(action);
                spanData.setStart(start);
                spanData.setEnd(end);
                spanRanges.add(spanData);

                if (Action.ACTION_EMOJI == action) {
                    spanData.setEmoji(((EmojiImageSpan) span).getEmojiChar());
                }

                if (Action.ACTION_AT == action) {
                    ChatAtUserSpan atUserSpan = (ChatAtUserSpan) span;
                    spanData.setAt(atUserSpan.getSendMsgBody());
                    spanData.setAtInputMethod(atUserSpan.getAtInputMethod());
                }
            }
        }

        // List.sort is stable, so spans with equal starts keep the order in which the HashMap
        // yielded their classes, and that order is not specified.
        spanRanges.sort(Comparator.comparingInt(SpanRange::getStart));
        return spanRanges;
    }

    /**
     * Zero-length segments, from duplicate cut points or the leading 0, are rejected. Otherwise
     * the segment must lie within the block, with both ends inclusive.
     */
    private boolean isBlockRange(EditorBlock block, int start, int end) {
        if (start == end) {
            return false;
        }

        return start >= block.getStart() && end <= block.getEnd();
    }

    /**
     * Bullet and ordered blocks get their own style name; every other action, including quote and
     * 0, gets no style.
     */
    private String blockStyle(EditorBlock block) {
        int action = block.getAction();
        switch (action) {
            case Action.ACTION_BULLET:
                return "bullet";
            case Action.ACTION_ORDERED:
                return "ordered";
            default:
                return "";
        }
    }

    /**
     * Bullet and ordered blocks become "list"; every other block becomes "text-line".
     */
    private String blockType(EditorBlock block) {
        int action = block.getAction();
        switch (action) {
            case Action.ACTION_BULLET:
            case Action.ACTION_ORDERED:
                return "list";
            default:
                return "text-line";
        }
    }

    /**
     * Only the foreground-color action reads a color, casting the span to ForegroundColorSpan and
     * formatting it through EditorCommon.colorHexString.
     */
    private String color(int action, CharacterStyle span) {
        String color = "";
        if (Action.ACTION_FOREGROUND_COLOR == action) {
            ForegroundColorSpan foregroundColorSpan = (ForegroundColorSpan) span;
            int colorValue = foregroundColorSpan.getForegroundColor();
            color = EditorCommon.colorHexString(colorValue);
        }
        return color;
    }


    /**
     * Removes every occurrence of EditorCommon.NULL and EditorCommon.INVISIBLE. It applies to all
     * element text and to the bodies built when there are no blocks.
     */
    private String filterSpecialChar(String text) {
        return text.replace(EditorCommon.NULL, "").replace(EditorCommon.INVISIBLE, "");
    }

    /**
     * Character test for the plain fallback in blockBody: the null character and U+200E, the
     * left-to-right mark.
     */
    private boolean skip(char c) {
        return c == '\0' || '\u200e' == c;
    }
}
