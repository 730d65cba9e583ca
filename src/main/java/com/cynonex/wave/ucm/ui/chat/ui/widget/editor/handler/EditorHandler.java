/*
 * Applies and removes rich-text styles on a bound EditText by rewriting the spans of its Editable.
 * Inline styles go over the selection or, at a bare cursor, onto an inserted EditorCommon.NULL
 * placeholder that the code later tests for as '\0', which then grows with typing. Block styles
 * cover whole lines, and each line is opened by such a placeholder. handleSpan serves style
 * actions, and the other public handle… methods react to mentions, deletions, new lines and the
 * Enter and Delete keys; each reads the current selection, rewrites spans and placeholders, and
 * usually resets the cursor through changeSelection. setEditText must come first, since every
 * entry point logs and returns while mEditText is null.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.handler;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorCommon;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorMode;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorIndentSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorQuoteSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.SpanFactory;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class EditorHandler {
    private static final String TAG = "EditorHandler";

    EditText mEditText;
    /**
     * Source of the span objects handed out by getSpan.
     */
    SpanFactory mSpanFactory = new SpanFactory();

    public void setEditText(EditText editText) {
        this.mEditText = editText;
    }

    /**
     * The block or inline path is picked by EditorCommon.isBlock(action), and value reaches only
     * the inline path, as the colour for action 8. Any exception is caught and logged, so a failed
     * edit keeps whatever span changes were already made and the caller sees nothing.
     */
    public void handleSpan(int action, boolean add, String value) {
        try {
            if (EditorCommon.isBlock(action)) {
                handleBlockSpan(action, add);
            } else {
                handleTextSpan(action, add, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "handleSpan: e = " + e);
        }
    }

    // ## BlockSpan #start
    private void handleBlockSpan(int action, boolean add) {
        if (add) {
            addBlockSpan(action);
        } else {
            removeBlockSpan(action);
        }
    }

    /**
     * With no block span in the selection, each selected line gets the new block style; otherwise
     * the spans already there are converted or combined by replaceBlockSpan.
     */
    private void addBlockSpan(int action) {
        if (mEditText == null) {
            L.e(TAG, "addBlockSpan: mEditText is null.");
            return;
        }
        Editable editable = mEditText.getText();
        if (editable == null) {
            L.e(TAG, "addBlockSpan: editable is null.");
            return;
        }

        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        List<CharacterStyle> blockSpans = EditorCommon.getBlockSpans(editable, start, end);
        if (blockSpans.isEmpty()) {
            addBlockSpan(editable, action);
        } else {
            replaceBlockSpan(editable, action, blockSpans);
        }
    }

    /**
     * Walks the boundaries from findNewLineCharacterIndex pairwise from the last pair back, so a
     * placeholder inserted in a later line never shifts indices still to be visited. Example:
     * "ab\ncd" with the cursor at 5 gives [2,4]; 4 is the last index so end becomes 5, the line
     * starts at 3 with 'c', a placeholder goes in at 3 and the span covers [3,6).
     */
    private void addBlockSpan(Editable editable, int action) {
        if (editable == null) {
            L.e(TAG, "addBlockSpan: editable is null.");
            return;
        }
        EditorMode.startMethod("addBlockSpan");
        int length = editable.length();
        // Empty text: the placeholder alone carries the block span over [0,1).
        if (length == 0) {
            editable.insert(0, EditorCommon.NULL);
            editable.setSpan(getSpan(action, ""), 0, 1, spanFlags());
        } else {
            List<Integer> indices = findNewLineCharacterIndex(editable);
            for (int i = indices.size() - 1; i > 0; --i) {
                int start = indices.get(i - 1);
                int end = indices.get(i);
                // When end is the last character it moves past it so the span reaches the end of
                // the text; otherwise end is the '\n' itself and stays outside the span.
                end = end + 1 == length ? length : end;

                char c;
                // Index 0 opens the first line directly; any other boundary is a '\n', so the
                // line's first character sits one past it, clamped to the last index.
                if (start == 0) {
                    c = editable.charAt(start);
                } else {
                    c = editable.charAt(Math.min(start + 1, length - 1));
                }

                // A line already starting with a placeholder reuses it; otherwise one is inserted
                // and the span grows by one to cover it.
                if (start == 0) {
                    if (c == '\000') {
                        editable.setSpan(getSpan(action, ""), start, end, spanFlags());
                    } else {
                        editable.insert(start, EditorCommon.NULL);
                        editable.setSpan(getSpan(action, ""), start, end + 1, spanFlags());
                    }
                } else {
                    if (c == '\000') {
                        editable.setSpan(getSpan(action, ""), start + 1, end, spanFlags());
                    } else {
                        editable.insert(start + 1, EditorCommon.NULL);
                        editable.setSpan(getSpan(action, ""), start + 1, end + 1, spanFlags());
                    }
                }
            }
        }
        changeSelection(mEditText.getSelectionEnd());
        EditorMode.endMethod(TAG, "addBlockSpan");
    }

    /**
     * Returns line boundaries around the selection: the first '\n' at or after selectionEnd-1 (or
     * the last index), plus, walking back from there, every '\n' until one at or before
     * selectionStart, or index 0. Example: "ab\ncd" selected 0..5 yields [0,2,4]. Empty text
     * yields just [0].
     */
    private List<Integer> findNewLineCharacterIndex(Spanned text) {
        List<Integer> indices = new ArrayList<>();
        if (text == null || text.length() == 0) {
            indices.add(0);
            return indices;
        }
        int length = text.length();
        int end = mEditText.getSelectionEnd();
        int start = mEditText.getSelectionStart();
        int begin = Math.max(0, end - 1);
        for (int i = begin; i < length; i++) {
            if ('\n' == text.charAt(i) || i == length - 1) {
                indices.add(i);
                break;
            }
        }
        for (int i = begin; i >= 0; i--) {
            if ('\n' == text.charAt(i) || i == 0) {
                indices.add(i);
                if (i <= start) {
                    break;
                }
            }
        }
        // The forward scan adds the highest index first and the backward scan descends, so sorting
        // restores ascending order for the pairwise walk in addBlockSpan.
        indices.sort((o1, o2) -> Integer.compare(o1, o2));
        return indices;
    }

    /**
     * Sets the selection one character before end first, then at end.
     */
    private void changeSelection(int end) {
        if (mEditText == null) {
            return;
        }
        Editable editable = mEditText.getText();
        if (editable == null) {
            return;
        }
        // Both positions are clamped to [0, length], so callers may pass an end computed before
        // text was removed.
        mEditText.setSelection(Math.max(0, end - 1));
        mEditText.setSelection(Math.min(end, editable.length()));
    }

    private void replaceBlockSpan(Editable editable, int action, List<CharacterStyle> spans) {
        EditorMode.startMethod("replaceBlockSpan");
        // Quote ranges are captured before the loop because a removed span no longer reports its
        // start and end, and later iterations still consult these ranges.
        List<int[]> quoteSpanStartEndList = spans.stream().filter(span -> span instanceof EditorQuoteSpan)
                .map(span -> new int[] {editable.getSpanStart(span), editable.getSpanEnd(span)})
                .collect(Collectors.toList());

        for (CharacterStyle span : spans) {
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            if (spans.size() == 1) {
                replaceBlockSingleSpan(editable, span, action, start, end);
            } else {
                replaceBlockComplexSpan(editable, span, action, start, end,
                        isQuoteBlock(quoteSpanStartEndList, start, end));
            }
        }
        EditorMode.endMethod(TAG, "replaceBlockSpan");
    }

    /**
     * Action 11 is layered over the existing style instead of replacing it, and an existing
     * EditorQuoteSpan is kept as action 11 under the new one; any other lone span is swapped for
     * the new action. All new spans take the old span's range.
     */
    private void replaceBlockSingleSpan(Editable editable, CharacterStyle span, int action, int start, int end) {
        editable.removeSpan(span);
        if (11 == action) {
            int rawAction = EditorCommon.spanAction(span);
            editable.setSpan(getSpan(action, ""), start, end, spanFlags());
            editable.setSpan(getSpan(rawAction, ""), start, end, spanFlags());
        } else {
            if (span instanceof EditorQuoteSpan) {
                editable.setSpan(getSpan(11, ""), start, end, spanFlags());
                editable.setSpan(getSpan(action, ""), start, end, spanFlags());
            } else {
                editable.setSpan(getSpan(action, ""), start, end, spanFlags());
            }
        }
        changeSelection(end);
    }

    private void replaceBlockComplexSpan(Editable editable, CharacterStyle span, int action, int start, int end,
            boolean containQuote) {
        // Only spans whose action is 9 or 10 are replaced by the new action over the same range,
        // with an action-11 span added first when the range lies in a recorded quote; every other
        // span, the quote itself included, is removed and not re-added here.
        int rawAction = EditorCommon.spanAction(span);
        editable.removeSpan(span);
        if (10 == rawAction || 9 == rawAction) {
            if (containQuote) {
                editable.setSpan(getSpan(11, ""), start, end, spanFlags());
            }
            editable.setSpan(getSpan(action, ""), start, end, spanFlags());
        }
        changeSelection(end);
    }

    /**
     * Only spans whose action equals the requested one are removed. The leading placeholder is
     * deleted too only when the selection held a single block span in total, so a line still
     * carrying another block style keeps it.
     */
    private void removeBlockSpan(int action) {
        if (mEditText == null) {
            L.d(TAG, "removeBlockSpan: mEditText is null.");
            return;
        }
        Editable editable = mEditText.getText();
        if (editable == null) {
            L.e(TAG, "removeBlockSpan: editable is null.");
            return;
        }
        EditorMode.startMethod("removeBlockSpan");

        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        List<CharacterStyle> spans = EditorCommon.getBlockSpans(editable, start, end);
        int size = spans.size();
        for (CharacterStyle span : spans) {
            // Positions are read before removeSpan, after which the span no longer reports them.
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            if (EditorCommon.spanAction(span) != action) {
                continue;
            }
            editable.removeSpan(span);
            if (size == 1 && editable.charAt(spanStart) == '\000') {
                editable.replace(spanStart, spanStart + 1, "");
            }
        }
        changeSelection(end);
        EditorMode.endMethod(TAG, "removeBlockSpan");
    }
    // ## BlockSpan #end

    // ## TextSpan #start
    private void handleTextSpan(int action, boolean add, String value) {
        if (mEditText == null) {
            L.e(TAG, "handleTextSpan: mEditText is null.");
            return;
        }
        Editable editable = mEditText.getText();
        if (editable == null) {
            L.e(TAG, "handleTextSpan: editable is null.");
            return;
        }

        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        // Choosing the first colour in EditorCommon.mTextColors counts as removing colour,
        // whatever add says.
        if (isUndoTextColor(action, value)) {
            removeTextSpan(editable, start, end, action);
        } else {
            if (add) {
                addTextSpan(editable, start, end, action, value);
            } else {
                removeTextSpan(editable, start, end, action);
            }
        }
    }

    private boolean isUndoTextColor(int action, String value) {
        return 8 == action && EditorCommon.mTextColors[0].equals(value);
    }

    /**
     * Collapsed cursor: a placeholder just before it is reused to carry the style, else a new
     * placeholder carrying the span is inserted at the cursor and the cursor moves past it; with
     * the exclusive-inclusive flag, text typed next extends that span. At start 0 the clamp makes
     * it test charAt(0).
     */
    private void addTextSpan(Editable editable, int start, int end, int action, String value) {
        if (editable == null) {
            L.e(TAG, "addTextSpan: editable is null.");
            return;
        }
        // getSpan returns null for action codes it does not list.
        Object span = getSpan(action, value);
        if (span == null) {
            L.e(TAG, "addTextSpan: mark is null.");
            return;
        }
        EditorMode.startMethod("addTextSpan");
        if (editable.length() == 0) {
            SpannableString spannable = new SpannableString(EditorCommon.NULL);
            spannable.setSpan(span, 0, spannable.length(), spanFlags());
            editable.append(spannable);
            changeSelection(end + 1);
        } else {
            if (start == end) { /* 0: No selected text */
                char c = editable.charAt(Math.max(0, start - 1));
                if (c == '\000') {
                    editable.setSpan(span, Math.max(0, start - 1), start, spanFlags());
                    changeSelection(start);
                } else {
                    SpannableString spannable = new SpannableString(EditorCommon.NULL);
                    spannable.setSpan(span, 0, spannable.length(), spanFlags());
                    editable.insert(end, spannable);
                    changeSelection(end + 1);
                }
            } else { /* 1: Have selected text */
                excludeSpecialSpan(editable, start, end, span);
            }
        }
        EditorMode.endMethod(TAG, "addTextSpan");
    }

    /**
     * Applies span only to the parts of [start,end) not covered by spans from
     * EditorCommon.getIncludeSpans, so those stretches keep their own styling. Gaps get copies
     * because setting one span object again moves it instead of adding another; the original is
     * used once, for the tail. Example: selection [0,10) with such spans at [2,4) and [6,8) gives
     * copies on [0,2) and [4,6) and the original on [8,10).
     */
    private void excludeSpecialSpan(Editable editable, int start, int end, Object span) {
        if (editable == null || span == null) {
            L.e(TAG, "excludeSpecialSpan: editable or mark is null.");
            return;
        }
        List<CharacterStyle> spans = EditorCommon.getIncludeSpans(editable, start, end);
        if (spans.isEmpty()) {
            editable.setSpan(span, start, end, spanFlags());
            return;
        }
        EditorMode.startMethod("excludeSpecialSpan");
        // intervalStart tracks the end of the previous span so each gap runs from one span's end
        // to the next span's start; the spans are walked in text order.
        spans.sort(Comparator.comparingInt(editable::getSpanStart));
        int intervalStart = start;
        for (int i = 0; i < spans.size(); i++) {
            CharacterStyle characterStyle = spans.get(i);
            // Clamping to end keeps a gap inside the selection when a span starts beyond it.
            int intervalEnd = Math.min(editable.getSpanStart(characterStyle), end);
            int spanEnd = editable.getSpanEnd(characterStyle);
            if (intervalEnd > intervalStart) {
                editable.setSpan(copySpan(span), intervalStart, intervalEnd, spanFlags());
            }
            // If the last span reaches end or beyond, no tail is styled and the original span
            // object is never attached.
            if (i == spans.size() - 1) {
                if (spanEnd < end) {
                    editable.setSpan(span, spanEnd, end, spanFlags());
                }
            }
            intervalStart = spanEnd;
        }
        changeSelection(end);
        EditorMode.endMethod(TAG, "excludeSpecialSpan");
    }

    private Object copySpan(Object span) {
        // Rebuilds a span of the same action through getSpan; only a colour span (action 8) needs
        // a value, recovered as a hex string from its foreground colour.
        int action = EditorCommon.spanAction((CharacterStyle) span);
        String value = "";
        if (8 == action) {
            value = EditorCommon.colorHexString(((ForegroundColorSpan) span).getForegroundColor());
        }
        return getSpan(action, value);
    }

    /**
     * Each span of the action's class in the selection is removed and, unless the selection
     * matches it exactly, rebuilt around it: the head before start and the tail after end keep the
     * style. Example: span [0,10) with selection [3,6) leaves [0,3) and [6,10), the tail with the
     * original flags. The colour is read before removal so a colour span can be rebuilt.
     */
    private void removeTextSpan(Editable editable, int start, int end, int action) {
        if (editable == null) {
            L.e(TAG, "removeTextSpan: editable is null.");
            return;
        }
        EditorMode.startMethod("removeTextSpan");
        List<CharacterStyle> spans = EditorCommon.getSpans(editable, start, end,
                EditorCommon.mSpanClassMap.get(action));
        for (CharacterStyle span : spans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            int flag = editable.getSpanFlags(span);
            String value = "";
            if (8 == EditorCommon.spanAction(span)) {
                value = EditorCommon.colorHexString(((ForegroundColorSpan) span).getForegroundColor());
            }
            editable.removeSpan(span);
            if (!(start == spanStart && end == spanEnd)) { /* Not select style's all characters */
                if (start > spanStart) {
                    // The head is exclusive at its end, so text typed at the split does not
                    // rejoin the head.
                    editable.setSpan(getSpan(action, value), spanStart, Math.min(start, spanEnd),
                            spanFlags(false));
                }
                if (end < spanEnd) {
                    editable.setSpan(getSpan(action, value), end, spanEnd, flag);
                }
                // After a split, a placeholder at the old span start is deleted, shifting later
                // text left by one.
                if (editable.charAt(spanStart) == '\000') {
                    editable.replace(spanStart, spanStart + 1, "");
                }
            }
        }
        fixedCommitText();
        changeSelection(end);
        EditorMode.endMethod(TAG, "removeTextSpan");
    }

    /**
     * Runs only for a collapsed cursor at the very end of the text; there it creates an
     * InputConnection for the EditText and commits EditorCommon.INVISIBLE through it at the
     * cursor.
     */
    private void fixedCommitText() {
        if (mEditText == null) {
            L.e(TAG, "fixedCommitText: editText is null.");
            return;
        }
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        if (start < end) {
            return;
        }
        Editable editable = mEditText.getText();
        if (editable == null) {
            L.e(TAG, "fixedCommitText: editable is null.");
            return;
        }
        if (editable.length() == end) {
            InputConnection connection = mEditText.onCreateInputConnection(new EditorInfo());
            if (connection != null) {
                connection.commitText(EditorCommon.INVISIBLE, EditorCommon.INVISIBLE.length());
            }
        }
    }
    // ## TextSpan #End

    // @user
    public void handleAtUser(int start, int count) throws Exception {
        if (mEditText == null) {
            L.e(TAG, "handleAtUser: mEditText is null.");
            return;
        }
        Editable editable = mEditText.getText();
        if (editable == null) {
            L.e(TAG, "handleAtUser: editable is null.");
            return;
        }
        int end = start + count;
        if (end > editable.length()) {
            L.e(TAG, "handleAtUser: end must < length.");
            return;
        }
        EditorMode.startMethod("handleAtUser");
        String key = editable.subSequence(start, end).toString();
        if (key.startsWith("\u300c") && key.endsWith("\u300d") && key.contains("@") && key.contains(":")) {
            boolean nullCharAppended = false;
            List<CharacterStyle> spans = EditorCommon.getTextSpans(editable, start, start);
            for (CharacterStyle span : spans) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                int flag = editable.getSpanFlags(span);
                int action = EditorCommon.spanAction(span);
                String value = "";
                if (8 == action) {
                    value = EditorCommon.colorHexString(((ForegroundColorSpan) span).getForegroundColor());
                }
                editable.removeSpan(span);
                if (spanStart < start) {
                    editable.setSpan(getSpan(action, value), spanStart, start, flag);
                }
                // Example: "hi " before a six-character token gives start 3 and end 9; a bold span
                // [0,9) becomes bold on [0,3) and, since it ended exactly at 9, bold on a
                // placeholder appended at the end of the text.
                if (spanEnd > end) {
                    editable.setSpan(getSpan(action, value), end, spanEnd, flag);
                } else if (spanEnd == end) {
                    // The first style ending exactly at the mention is moved onto an appended
                    // '\0'; later ones reuse that same character via nullCharAppended.
                    if (nullCharAppended) {
                        editable.setSpan(getSpan(action, value), spanEnd, spanEnd + 1, flag);
                    } else {
                        SpannableString spannable = new SpannableString(EditorCommon.NULL);
                        spannable.setSpan(getSpan(action, value), 0, spannable.length(), flag);
                        editable.append(spannable);
                        nullCharAppended = true;
                    }
                }
            }
        }
        EditorMode.endMethod(TAG, "handleAtUser");
    }

    /**
     * Clears the EditText when the text, one to seven characters long, ends in a placeholder and
     * is otherwise only placeholders, and no block span sits at position 0. Longer text is never
     * checked.
     */
    public void handleDeleteCharacter() {
        if (mEditText == null) {
            L.e(TAG, "handleDeleteCharacter: mEditText is null.");
            return;
        }
        Editable editable = mEditText.getText();
        if (editable == null) {
            L.e(TAG, "handleDeleteCharacter: editable is null.");
            return;
        }
        int length = editable.length();
        if (length > 0 && length <= 7) {
            char last = editable.charAt(length - 1);
            String text = editable.toString().replace(EditorCommon.NULL, "");
            if (last == '\000' && text.isEmpty()) {
                /* 1: No text (Must delete all null character when clear all text) */
                if (EditorCommon.getBlockSpans(editable, 0, 0).isEmpty()) {
                    mEditText.setText("");
                }
            }
        }
    }

    /**
     * Here action is a text position, not a style code: it is both ends of the block span query
     * and the split point. An Enter that isUndoBlock treats as leaving an empty block ends there;
     * otherwise each block span at that position is split by handleBlockSingleSpan or
     * handleBlockComplexSpan, with quote ranges captured before any span is removed.
     */
    public void handleNewLineCharacter(int action) throws Exception {
        if (mEditText == null) {
            L.e(TAG, "handleNewLineCharacter: mEditText is null.");
            return;
        }
        Editable editable = mEditText.getText();
        if (editable == null) {
            L.e(TAG, "handleNewLineCharacter: editable is null.");
            return;
        }
        if (isUndoBlock()) {
            L.d(TAG, "handleNewLineCharacter: undo block");
            return;
        }
        EditorMode.startMethod("handleNewLineCharacter");
        List<CharacterStyle> styleList = EditorCommon.getBlockSpans(editable, action, action);
        int size = styleList.size();
        List<int[]> quoteSpanStartEndList = styleList.stream().filter(span -> span instanceof EditorQuoteSpan)
                .map(span -> new int[] {editable.getSpanStart(span), editable.getSpanEnd(span)})
                .collect(Collectors.toList());
        for (CharacterStyle style : styleList) {
            int spanStart = editable.getSpanStart(style);
            int spanEnd = editable.getSpanEnd(style);
            int flag = editable.getSpanFlags(style);
            if (size == 1) {
                handleBlockSingleSpan(editable, style, action, spanStart, spanEnd, flag);
            } else {
                handleBlockComplexSpan(editable, style, action, spanStart, spanEnd, flag, quoteSpanStartEndList);
            }
        }
        EditorMode.endMethod(TAG, "handleNewLineCharacter");
    }

    /** Cover undo action */
    private boolean isUndoBlock() {
        // Detects a new line typed after a line holding only a placeholder: with a collapsed
        // cursor, the character two back must be a placeholder right after the previous '\n', or
        // at index 0 when no earlier '\n' or ordinary text exists. Example: "\0\n" with the cursor
        // at 2 qualifies. The first block span not kept by isSkipped is then removed with the new
        // line; returns true only when one was.
        boolean flag = false;
        if (mEditText == null) {
            L.e(TAG, "isUndoBlock: mEditText is null.");
            return flag;
        }
        Editable editable = mEditText.getText();
        if (editable == null || editable.length() == 0) {
            L.e(TAG, "isUndoBlock: editable is null or length is 0.");
            return flag;
        }
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        if (start != end) {
            return flag;
        }
        int index = Math.max(0, end - 2);
        if (editable.charAt(index) != '\000') {
            return flag;
        }
        int preNewLine = findPreNewLineChar(editable, start);
        // With no earlier '\n', checking goes on only if the text holds nothing but placeholders
        // and new lines; index - (-1) == 1 then requires index 0.
        if (preNewLine == -1) {
            if (findNormalText(editable)) {
                return flag;
            }
        }
        if (index - preNewLine != 1) {
            return flag;
        }
        List<CharacterStyle> spans = EditorCommon.getBlockSpans(editable, start, end);
        if (spans.isEmpty()) {
            return flag;
        }
        for (CharacterStyle span : spans) {
            if (isSkipped(spans.size(), span)) {
                continue;
            }
            editable.removeSpan(span);
            // Deletes the character just before the cursor; with a single span the placeholder
            // before it, at start-2, is deleted as well.
            editable.delete(Math.max(0, start - 1), end);
            if (spans.size() == 1) {
                editable.delete(Math.max(0, start - 2), Math.max(0, start - 1));
            }
            flag = true;
            break;
        }
        return flag;
    }

    private boolean findNormalText(Editable editable) {
        // Scans from the last character down to index 1 for anything other than a placeholder or
        // '\n'; index 0 is not examined.
        int index = Math.max(0, editable.length() - 1);
        for (int i = index; i > 0; i--) {
            char c = editable.charAt(i);
            if (c != '\000' && '\n' != c) {
                return true;
            }
        }
        return false;
    }

    private int findPreNewLineChar(Editable editable, int start) {
        // Searches backward from start-2 down to index 1; -1 means no '\n' in that range, even if
        // index 0 holds one.
        int index = Math.max(0, start - 2);
        for (int i = index; i > 0; i--) {
            if ('\n' == editable.charAt(i)) {
                return i;
            }
        }
        return -1;
    }

    private char findNextNewLineChar(Editable editable, int end) {
        int length = editable.length();
        char c = '\000';
        if (end < length) {
            c = editable.charAt(end);
        } else if (end == length) {
            c = '\n';
        }
        return c;
    }

    /** When only Block-Span, Replace auto add '\0' ==> new line */
    private void handleBlockSingleSpan(Editable editable, CharacterStyle span, int action, int start, int end,
            int flag) {
        // Splits the span around the new line at position action: the first half ends before it, a
        // placeholder is inserted just after it, and the second half runs from that placeholder to
        // the old end shifted by one, both with the original flags. Example: span [0,4) with
        // action 3 becomes [0,3), a placeholder at 4, and [4,5).
        int rawAction = EditorCommon.spanAction(span);
        editable.removeSpan(span);
        editable.setSpan(getSpan(rawAction, ""), start, action, flag);
        editable.insert(action + 1, EditorCommon.NULL);
        editable.setSpan(getSpan(rawAction, ""), action + 1, end + 1, flag);
    }

    private void handleBlockComplexSpan(Editable editable, CharacterStyle span, int action, int start, int end,
            int flag, List<int[]> quoteSpanStartEndList) {
        // Same split as handleBlockSingleSpan, but only for action 9 or 10 spans, repeating an
        // action-11 span on both halves when the range lies in a recorded quote; other spans are
        // removed and not restored here.
        editable.removeSpan(span);
        int rawAction = EditorCommon.spanAction(span);
        if (9 == rawAction || 10 == rawAction) {
            boolean containQuote = isQuoteBlock(quoteSpanStartEndList, start, end);
            if (containQuote) {
                editable.setSpan(getSpan(11, ""), start, action, flag);
            }
            editable.setSpan(getSpan(rawAction, ""), start, action, flag);
            editable.insert(action + 1, EditorCommon.NULL);
            if (containQuote) {
                editable.setSpan(getSpan(11, ""), action + 1, end + 1, flag);
            }
            editable.setSpan(getSpan(rawAction, ""), action + 1, end + 1, flag);
        }
    }

    private boolean isQuoteBlock(List<int[]> quoteSpanStartEndList, int start, int end) {
        // Tests whether [start,end] lies within the first recorded quote range only, since the
        // loop stops after one entry; an empty list yields false.
        boolean containQuote = false;
        for (int[] values : quoteSpanStartEndList) {
            if (start >= values[0] && end <= values[1]) {
                containQuote = true;
            }
            break;
        }
        return containQuote;
    }

    // Process the keyboard enter key
    public boolean handleEnterKeyCode() {
        // Acts only on a non-empty selection whose start lies in a block span. Block spans of
        // lines starting inside the selection are dropped, then the selection is deleted or
        // replaced; returns true only on that path.
        if (mEditText == null) {
            L.d(TAG, "handleEnterKeyCode: mEditText is null");
            return false;
        }
        Editable editable = mEditText.getText();
        if (editable == null || editable.length() == 0) {
            L.d(TAG, "handleEnterKeyCode: editable is null or editable length is 0");
            return false;
        }
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        if (start == end) {
            return false;
        }
        EditorMode.startMethod("handleEnterKeyCode");
        List<CharacterStyle> spans = EditorCommon.getBlockSpans(editable, start, start);
        if (spans.isEmpty()) {
            L.d(TAG, "handleEnterKeyCode: blockSpans is empty");
            return false;
        }
        List<Integer> indices = findSelectionNewLineChar(editable, start, end);
        // Span removal must run first, since it reads selected text that handleReplaceBlockSpan
        // then deletes or replaces.
        removeSelectionBlockSpan(editable, indices, start, end);
        handleReplaceBlockSpan(editable, start, end, indices, spans);
        EditorMode.endMethod(TAG, "handleEnterKeyCode");
        return true;
    }

    private void handleReplaceBlockSpan(Editable editable, int start, int end, List<Integer> indices,
            List<CharacterStyle> spans) {
        EditorMode.startMethod("handleReplaceBlockSpan");
        // A selection with no '\n' is simply deleted. One that crossed lines becomes '\n' plus
        // '\0', and each block span found at start is reapplied as [spanStart, start) before the
        // new line and [start+1, start+2) over the new '\0'.
        if (indices.isEmpty()) {
            editable.delete(start, end);
            EditorMode.endMethod(TAG, "handleReplaceBlockSpan", "delete");
        } else {
            editable.replace(start, end, String.valueOf(new char[] {'\n', '\000'}));
            EditorMode.endMethod(TAG, "handleReplaceBlockSpan", "replace");
            for (CharacterStyle span : spans) {
                int spanStart = editable.getSpanStart(span);
                int flag = editable.getSpanFlags(span);
                int action = EditorCommon.spanAction(span);
                editable.removeSpan(span);
                editable.setSpan(getSpan(action, ""), spanStart, start, flag);
                editable.setSpan(getSpan(action, ""), start + 1, start + 2, flag);
            }
        }
        EditorMode.endMethod(TAG, "handleReplaceBlockSpan");
    }

    private void removeSelectionBlockSpan(Editable editable, List<Integer> indices, int start, int end) {
        // For each '\n' strictly after start inside the selection, every block span at the
        // character after it, clamped to the last index, is dropped.
        int endIndex = editable.length() - 1;
        for (Integer index : indices) {
            if (index > start && index < end) {
                int j = Math.min(endIndex, index + 1);
                List<CharacterStyle> list = EditorCommon.getBlockSpans(editable, j, j);
                for (CharacterStyle style : list) {
                    editable.removeSpan(style);
                }
            }
        }
    }

    private List<Integer> findSelectionNewLineChar(Editable editable, int start, int end) {
        // Collects '\n' positions in [start, end) in ascending order.
        List<Integer> indices = new ArrayList<>();
        for (int i = start; i < end; i++) {
            if ('\n' == editable.charAt(i)) {
                indices.add(i);
            }
        }
        return indices;
    }

    // Process the delete key
    public boolean handleDeleteKeyCode() {
        if (mEditText == null) {
            return false;
        }
        Editable editable = mEditText.getText();
        if (editable == null || editable.length() == 0) {
            L.d(TAG, "handleDeleteKeyCode: editable.length() == 0");
            return false;
        }
        EditorMode.startMethod("handleDeleteKeyCode");
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        int length = editable.length();
        // Acts only when the character before the cursor (index 0 at the very start) is a
        // placeholder; the result of removeBlockSpans is returned, true only when several block
        // spans overlapped.
        if (editable.charAt(Math.max(0, end - 1)) == '\000') {
            return removeBlockSpans(editable, EditorCommon.getBlockSpans(editable, start, end));
        }
        EditorMode.endMethod(TAG, "handleDeleteKeyCode");
        return false;
    }

    /**
     * When several block spans overlap, quote and indent spans are kept.
     */
    private boolean removeBlockSpans(Editable editable, List<CharacterStyle> spans) {
        // A lone span is removed and false returned; more than one returns true after the
        // removals. Empty input changes nothing and returns false.
        boolean reserved = false;
        if (spans.size() > 1) {
            for (CharacterStyle span : spans) {
                if (isSkipped(spans.size(), span)) {
                    continue;
                }
                editable.removeSpan(span);
            }
            reserved = true;
        } else if (spans.size() == 1) {
            editable.removeSpan(spans.get(0));
        }
        return reserved;
    }

    private boolean isSkipped(int size, CharacterStyle span) {
        // True only when more than one span is in play and this one is an EditorQuoteSpan or
        // EditorIndentSpan.
        boolean reserved = false;
        if (size <= 1) {
            return reserved;
        }
        return span instanceof EditorQuoteSpan || span instanceof EditorIndentSpan;
    }

    public Object getSpan(int action, String value) {
        // value matters only for action 8, where it goes to getTextColorSpan. Any unlisted code,
        // such as 5 to 7, returns null.
        Object object = null;
        switch (action) {
        case 1:
            object = mSpanFactory.getBoldSpan();
            break;
        case 2:
            object = mSpanFactory.getItalicSpan();
            break;
        case 3:
            object = mSpanFactory.getUnderlineSpan();
            break;
        case 4:
            object = mSpanFactory.getStrikethroughSpan();
            break;
        case 8:
            object = mSpanFactory.getTextColorSpan(value);
            break;
        case 9:
            object = mSpanFactory.getBulletSpan();
            break;
        case 10:
            object = mSpanFactory.getOrderedSpan();
            break;
        case 11:
            object = mSpanFactory.getQuoteSpan();
            break;
        default:
            break;
        }
        return object;
    }

    private int spanFlags() {
        return spanFlags(true);
    }

    private int spanFlags(boolean flag) {
        // true gives SPAN_EXCLUSIVE_INCLUSIVE, so text inserted at a span's end joins it while
        // text at its start does not; false makes both ends exclusive.
        return flag ? Spanned.SPAN_EXCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
    }
}
