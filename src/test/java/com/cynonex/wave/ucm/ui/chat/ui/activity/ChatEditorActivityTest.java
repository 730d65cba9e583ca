/*
 * Drives ChatEditorActivity's editor directly through its mEditText and mEditor fields, without a
 * server. Each test sets text and a selection, applies an Action, then reads onBlockBody. That
 * gives a text body with the plain characters and a block body that carries the styling, empty
 * when there is none. RichEditorHelper.buildRichText turns a block body back into spans.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spannable;

import com.cynonex.wave.ucm.ui.chat.editor.RichEditorHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean.EditorBody;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.enums.Action;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorBoldSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorItalicSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rich editor: a style set on a selection goes into the message body and back into spans. */
@RunWith(RobolectricTestRunner.class)
public class ChatEditorActivityTest {

    @Test
    public void boldSelectionIsSentAsRichBlockAndRenderedBack() {
        ChatEditorActivity activity = Robolectric.buildActivity(ChatEditorActivity.class).setup().get();
        activity.mEditText.setText("hello world");
        // Selection 0 to 5 covers "hello"; onAction with true turns bold on over that range.
        activity.mEditText.setSelection(0, 5);
        activity.mEditor.onAction(Action.ACTION_BOLD, true, "");

        EditorBody body = activity.mEditor.onBlockBody();
        assertEquals("hello world", body.getTextBody().toString());
        assertTrue(body.getBlockBody(), body.getBlockBody().contains("hello"));

        // Only the block body goes in, so the text and spans must rebuild from it alone.
        Spannable shown = RichEditorHelper.buildRichText(activity, body.getBlockBody());
        assertEquals("hello world", shown.toString());
        EditorBoldSpan[] bold = shown.getSpans(0, shown.length(), EditorBoldSpan.class);
        assertEquals(1, bold.length);
        // The one bold span must cover exactly characters 0 to 5, "hello", and no more.
        assertEquals("hello", shown.subSequence(shown.getSpanStart(bold[0]), shown.getSpanEnd(bold[0])).toString());
        assertEquals(0, shown.getSpans(0, shown.length(), EditorItalicSpan.class).length);
    }

    @Test
    public void bulletLinesKeepTheirLineBreakInTheTextBody() {
        ChatEditorActivity activity = Robolectric.buildActivity(ChatEditorActivity.class).setup().get();
        activity.mEditText.setText("one\ntwo");
        // 0 to 7 covers both lines, "one\ntwo" being seven characters, and the line break must
        // survive into the text body.
        activity.mEditText.setSelection(0, 7);
        activity.mEditor.onAction(Action.ACTION_BULLET, true, "");
        assertEquals("one\ntwo", activity.mEditor.onBlockBody().getTextBody().toString());
    }

    /** Bold turned off with the caret inside or at the end of a bold word: what is typed next is plain. */
    @Test
    public void boldTurnedOffAtTheCaretLeavesTypedTextPlain() {
        ChatEditorActivity activity = Robolectric.buildActivity(ChatEditorActivity.class).setup().get();
        // Caret 2 is inside "hello", caret 5 at its end; text and bold are reset on each pass.
        for (int caret : new int[]{2, 5}) {
            activity.mEditText.setText("hello");
            activity.mEditText.setSelection(0, 5);
            activity.mEditor.onAction(Action.ACTION_BOLD, true, "");
            activity.mEditText.setSelection(caret);
            activity.mEditor.onAction(Action.ACTION_BOLD, false, "");
            // Inserting at the caret stands for typing there after bold is turned off.
            activity.mEditText.getText().insert(caret, "x");
            Spannable text = activity.mEditText.getText();
            // No bold span may cover the new x: each must start after the caret or end at it or
            // before. At caret 2, spans 0 to 2 and 3 to 6 pass, while 0 to 6 fails.
            for (EditorBoldSpan bold : text.getSpans(0, text.length(), EditorBoldSpan.class)) {
                assertTrue("x typed at " + caret + " is bold",
                        text.getSpanStart(bold) > caret || text.getSpanEnd(bold) <= caret);
            }
        }
    }

    @Test
    public void plainTextHasNoBlockBody() {
        ChatEditorActivity activity = Robolectric.buildActivity(ChatEditorActivity.class).setup().get();
        activity.mEditText.setText("just text");
        EditorBody body = activity.mEditor.onBlockBody();
        assertEquals("just text", body.getTextBody().toString());
        // With no style applied the block body is the empty string.
        assertEquals("", body.getBlockBody());
    }
}
