/*
 * Numbers the paragraphs that carry ordered-list spans in an editor. handleOrdered scans the whole
 * text and builds one TextBlock per paragraph start: offset 0, and each offset after a line break.
 * Each block records its list type, quote and indent flags, and ordered paragraphs get a running
 * number. The finished list then replaces the stored one. getOrderNumber reads that stored list,
 * by paragraph start or by span identity, so it reflects the latest text only after handleOrdered
 * has run on it. One process-wide instance is shared through instance().
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.handler;

import android.text.Editable;
import android.text.style.CharacterStyle;
import android.widget.EditText;

import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorCommon;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorMode;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean.TextBlock;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorBulletSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorIndentSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorOrderedSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorQuoteSpan;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.ArrayList;
import java.util.List;

public class OrderedHandler {

    private static final String TAG = "OrderedHandler";
    public static final int DEFAULT_ORDER_NUMBER = 1;

    /**
     * Blocks from the last completed scan, in text order; both getOrderNumber overloads read this
     * list.
     */
    ArrayList<TextBlock> mTextBlocks = new ArrayList<>();
    /**
     * Blocks being built during the current scan; newTextBlock reads the earlier entries to number
     * the new one.
     */
    ArrayList<TextBlock> mNewTextBlocks = new ArrayList<>();

    private static volatile OrderedHandler sInstance = null;

    /**
     * Double-checked locking on the volatile field creates the single instance lazily.
     */
    public static OrderedHandler instance() {
        if (sInstance == null) {
            synchronized (OrderedHandler.class) {
                if (sInstance == null) {
                    sInstance = new OrderedHandler();
                }
            }
        }
        return sInstance;
    }

    private OrderedHandler() {
    }

    /**
     * Returns the number of the block that starts exactly at start. An offset in the middle of a
     * paragraph, or one with no block, gives 1.
     */
    public int getOrderNumber(int start) {
        for (TextBlock textBlock : mTextBlocks) {
            if (start == textBlock.getStart()) {
                return textBlock.getNumber();
            }
        }
        return DEFAULT_ORDER_NUMBER;
    }

    /**
     * The span is matched by reference, so only the exact span object seen during the last scan is
     * found.
     */
    public int getOrderNumber(EditorOrderedSpan orderedSpan) {
        for (TextBlock textBlock : mTextBlocks) {
            if (orderedSpan == textBlock.getOrderedSpan()) {
                return textBlock.getNumber();
            }
        }
        return DEFAULT_ORDER_NUMBER;
    }

    public void handleOrdered(EditText editText) {
        if (editText == null) {
            L.d(TAG, "handleOrdered: editText is null");
            return;
        }

        editText.getSelectionStart();
        editText.getSelectionEnd();
        Editable editable = editText.getText();
        if (editable == null) {
            L.d(TAG, "handleOrdered: editable is null");
            return;
        }

        EditorMode.startMethod("handleOrdered");

        int length = editable.length();
        mNewTextBlocks.clear();
        for (int i = 0; i < length; i++) {
            char c = editable.charAt(i);
            TextBlock textBlock;
            // Offset 0 starts the first paragraph, with its spans taken over the first character.
            // When the text begins with a line break, the first block comes from that break, at
            // offset 1.
            if (i == 0 && '\n' != c) {
                List<CharacterStyle> blockSpans = EditorCommon.getBlockSpans(editable, i, i + 1);
                textBlock = newTextBlock(blockSpans, mNewTextBlocks, i);
                mNewTextBlocks.add(textBlock);
                continue;
            }

            // The offset after each line break starts a paragraph. A trailing break gives a block
            // at the text length, queried with an empty range.
            if ('\n' == c) {
                int targetStart = i + 1;
                List<CharacterStyle> blockSpans = EditorCommon.getBlockSpans(editable, targetStart, targetStart);
                textBlock = newTextBlock(blockSpans, mNewTextBlocks, targetStart);
                mNewTextBlocks.add(textBlock);
            }

        }

        mTextBlocks.clear();
        mTextBlocks.addAll(mNewTextBlocks);

        EditorMode.endMethod(TAG, "handleOrdered");

    }

    /**
     * When there is no block span, the paragraph is plain: action 0, number 0. When both ordered
     * and bullet spans are present, whichever comes later in the list sets the action.
     */
    private TextBlock newTextBlock(List<CharacterStyle> blockSpans, List<TextBlock> textBlocks, int start) {
        TextBlock textBlock = new TextBlock();
        textBlock.setStart(start);

        if (blockSpans.isEmpty()) {
            textBlock.setNumber(0);
            textBlock.setAction(0);
            return textBlock;
        }

        TextBlock preTextBlock = textBlocks.isEmpty() ? null : textBlocks.get(textBlocks.size() - 1);

        int action = 0;
        boolean isIndent = false;
        boolean isQuote = false;

        for (CharacterStyle blockSpan : blockSpans) {
            if (blockSpan instanceof EditorOrderedSpan) {
                textBlock.setOrderedSpan((EditorOrderedSpan) blockSpan);
                action = 10;
            }
            if (blockSpan instanceof EditorBulletSpan) {
                action = 9;
            }
            if (blockSpan instanceof EditorQuoteSpan) {
                isQuote = true;
            }
            if (blockSpan instanceof EditorIndentSpan) {
                isIndent = true;
            }
        }

        textBlock.setAction(action);
        textBlock.setIndent(isIndent);
        textBlock.setQuote(isQuote);

        // Only ordered paragraphs get a number, and the first block in the text starts at 1.
        if (10 == action) {
            if (preTextBlock == null) {
                textBlock.setNumber(DEFAULT_ORDER_NUMBER);
            } else {
                int number = computeOrderNumber(textBlock, textBlocks);
                textBlock.setNumber(number);
            }
        } else {
            textBlock.setNumber(0);
        }
        return textBlock;
    }

    private boolean isTextBlockStyleEquals(TextBlock t1, TextBlock t2) {
        if (t1 == null || t2 == null) {
            return false;
        }

        if (t1.getAction() != t2.getAction()) {
            return false;
        }
        if (t1.isIndent() != t2.isIndent()) {
            return false;
        }
        if (t1.isQuote() != t2.isQuote()) {
            return false;
        }
        return true;
    }

    /**
     * Walks back from the most recent block. A plain paragraph (action 0) restarts numbering at 1,
     * while a bullet, or an ordered block with a different quote flag, is skipped. The first
     * ordered block with the same quote flag gives its number plus one. Example: ordered 1,
     * ordered 2, bullet, then a new ordered paragraph gets 3; with a plain paragraph in place of
     * the bullet it gets 1. Indent plays no part.
     */
    private int computeOrderNumber(TextBlock textBlock, List<TextBlock> textBlocks) {
        int number = DEFAULT_ORDER_NUMBER;

        boolean isQuote = textBlock.isQuote();
        int action;
        int size = textBlocks.size();

        for (int i = size - 1; i >= 0; i--) {
            action = textBlocks.get(i).getAction();
            if (action == 0) {
                return DEFAULT_ORDER_NUMBER;
            }

            if (10 == action && isQuote == textBlocks.get(i).isQuote()) {
                number = textBlocks.get(i).getNumber() + 1;
                break;
            }
        }

        // Reaching the start of the list with no match leaves the default of 1.
        return number;

    }
}
