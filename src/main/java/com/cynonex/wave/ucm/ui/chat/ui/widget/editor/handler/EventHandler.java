/*
 * Keeps the editor toolbar in step with the caret or selection in an EditText. On each cursor
 * change, handleCursorChanged may first push the selection start forward past leading '\0' or
 * line-break characters of its layout line. It then reads the selection back and collects every
 * registered action type whose spans the selection touches. Finally it hands the resulting map of
 * action type to value to the toolbar. Nothing happens until both the text field and the toolbar
 * have been set, and the action map is rebuilt from scratch on each change.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.handler;

import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorCommon;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorMode;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorToolbar;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean.SpanType;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorBoldSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorBulletSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorItalicSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorOrderedSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorQuoteSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorStrikethroughSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorUnderlineSpan;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventHandler {
    private static final String TAG = "EventHandler";
    private EditText mEditText;
    private EditorToolbar mEditorToolbar;
    /**
     * Action types active at the current selection. The value is a color hex string for type 8 and
     * empty for every other type; this is the map the toolbar receives.
     */
    private final Map<Integer, String> mActions = new ConcurrentHashMap<>();
    /**
     * Scratch map filled during one handleActions pass and copied into mActions only at the end,
     * so mActions never holds a half-built set.
     */
    private final Map<Integer, String> mTempActions = new ConcurrentHashMap<>();
    private final Map<Integer, SpanType> mSpanTypes = new HashMap<>();

    public EventHandler() {
        mSpanTypes.put(1, new SpanType(1, EditorBoldSpan.class));
        mSpanTypes.put(2, new SpanType(2, EditorItalicSpan.class));
        mSpanTypes.put(3, new SpanType(3, EditorUnderlineSpan.class));
        mSpanTypes.put(4, new SpanType(4, EditorStrikethroughSpan.class));
        mSpanTypes.put(8, new SpanType(8, ForegroundColorSpan.class));
        mSpanTypes.put(10, new SpanType(10, EditorOrderedSpan.class));
        mSpanTypes.put(9, new SpanType(9, EditorBulletSpan.class));
        mSpanTypes.put(11, new SpanType(11, EditorQuoteSpan.class));
    }

    public void setEditText(EditText editText) {
        this.mEditText = editText;
    }

    public void setEditorToolbar(EditorToolbar editorToolbar) {
        this.mEditorToolbar = editorToolbar;
    }

    /**
     * Synchronized so that two cursor callbacks cannot interleave their rebuilds of the shared
     * action maps. When there is no editable text, the toolbar gets an empty map.
     */
    public synchronized void handleCursorChanged(int selectionStart, int selectionEnd) {
        if (mEditText == null || mEditorToolbar == null) {
            L.d(TAG, "handleSelectionChanged: mEditText or mEditorToolbar is null");
            return;
        }
        Editable editable = mEditText.getText();
        if (editable == null) {
            L.d(TAG, "handleSelectionChanged: editable is null");
            mActions.clear();
            mEditorToolbar.updateToolbar(mActions);
            return;
        }
        handleSelectionStart(editable, selectionStart, selectionEnd);
        // The selection is read back from the view rather than taken from the arguments, because
        // handleSelectionStart may just have moved it.
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        handleActions(editable, start, end);
        mEditorToolbar.updateToolbar(mActions);
    }

    private void handleSelectionStart(Editable editable, int selectionStart, int selectionEnd) {
        if (editable == null) {
            return;
        }
        int length = editable.length();
        if (length == 0) {
            return;
        }

        final EditText editText = mEditText;
        if (editText == null) {
            L.d(TAG, "handleSelectionStart: mEditText is null");
            return;
        }
        Layout layout = editText.getLayout();
        if (layout == null) {
            L.d(TAG, "handleSelectionStart: layout is null");
            return;
        }

        int lines = layout.getLineCount();
        for (int i = 0; i < lines; i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);

            if (selectionStart >= lineStart && selectionStart <= lineEnd) {
                int realStart = findSelectionStart(editable, lineStart, lineEnd);
                int realEnd = Math.max(realStart, selectionEnd);

                // The selection only ever moves forward. A line holding nothing but '\0' or line
                // breaks makes findSelectionStart return 0, which never exceeds selectionStart, so
                // the selection stays put.
                if (realStart > selectionStart) {
                    editText.setSelection(realStart, realEnd);
                }
            }

        }

    }

    // first position in the line that is neither '\0' nor a line break, or 0 if none
    private int findSelectionStart(Editable editable, int lineStart, int lineEnd) {
        int realSelectionStart = 0;
        for (int j = lineStart; j < lineEnd; j++) {
            char c = editable.charAt(j);
            if (c != 0 && c != '\n') {
                realSelectionStart = j;
                break;
            }
        }
        return realSelectionStart;
    }

    /**
     * Types with no matching span are absent from the result. When several spans of one type
     * match, the last one checked sets the value.
     */
    private void handleActions(Editable editable, int start, int end) {
        EditorMode.startMethod("handleActions");

        mTempActions.clear();

        for (Map.Entry<Integer, SpanType> entry : mSpanTypes.entrySet()) {
            int actionType = entry.getKey();
            SpanType spanType = entry.getValue();

            CharacterStyle[] spans = editable.getSpans(start, end, spanType.getSpanClass());
            handleSelectionSpan(editable, spans, actionType, start, end);
        }

        mActions.clear();
        mActions.putAll(mTempActions);
        EditorMode.endMethod(TAG, "handleActions");
    }

    private void handleSelectionSpan(Editable editable, CharacterStyle[] spans, int actionType, int start, int end) {
        for (CharacterStyle span : spans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            int spanFlags = editable.getSpanFlags(span);

            // A span only counts if the selection start or end lies strictly after its start and
            // no later than its end, or the selection encloses it, so a caret at a span's very
            // first offset does not pick up that span.
            boolean startSpan = start > spanStart && start <= spanEnd;
            boolean endSpan = end > spanStart && end <= spanEnd;
            boolean containSpan = start <= spanStart && end > spanEnd;

            if (!startSpan && !endSpan && !containSpan) {
                continue;
            }

            String value = "";
            // for ForegroundColorSpan, need to set value
            if (8 == actionType) {
                value = EditorCommon.colorHexString(((ForegroundColorSpan) span).getForegroundColor());
            }

            if (include(start, end, spanStart, spanEnd, spanFlags)) {
                mTempActions.put(actionType, value);
            }
        }
    }

    /**
     * For a real range (end > start), any span that passed the overlap test counts. For a caret, a
     * span ending exactly at the caret counts only when its flags equal SPAN_EXCLUSIVE_INCLUSIVE;
     * otherwise the caret must lie in [spanStart, spanEnd). Example: for a span 5..10, a caret at
     * 10 counts only with that flag, while a caret at 7 always counts.
     */
    private boolean include(int start, int end, int spanStart, int spanEnd, int spanFlags) {
        if (end > start) {
            return true;
        }
        if (end == spanEnd) {
            return Spanned.SPAN_EXCLUSIVE_INCLUSIVE == spanFlags;
        }
        return end >= spanStart && end < spanEnd;
    }
}
