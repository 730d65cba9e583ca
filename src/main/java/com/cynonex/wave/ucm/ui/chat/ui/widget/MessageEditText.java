/*
 * Chat message input that passes selection changes on to an optional listener and wraps the
 * keyboard's input connection. On copy, it first widens the selection to whole emoji spans. The
 * inner MessageInputConnection turns a one-character backward delete into DEL key events. When
 * text is committed over a selection, it runs three steps on the shared mSelStart and mSelEnd
 * fields before replacing the range: handleTextBlock, then handleEmoji, then handleAtUser.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.cynonex.wave.ucm.ui.chat.span.ChatAtUserSpan;
import com.cynonex.wave.ucm.ui.chat.span.EmojiImageSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorCommon;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.EditorMode;
import com.cynonex.wave.ucm.ui.chat.ui.widget.listener.OnSelectionChangedListener;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.ArrayList;
import java.util.List;

public class MessageEditText extends AppCompatEditText {

	private static final boolean DEBUG = false;
	public static final String TAG = "MessageEditText";
	/**
	 * May be null; selection changes are then handled only by the base class.
	 */
	OnSelectionChangedListener mOnSelectionChangedListener;

	public MessageEditText(Context context) {
		super(context);
	}

	public MessageEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
		mOnSelectionChangedListener = listener;
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// The base class runs first, so the listener sees the selection already applied.
		super.onSelectionChanged(selStart, selEnd);
		if (mOnSelectionChangedListener != null) {
			mOnSelectionChangedListener.onSelectionChanged(selStart, selEnd);
		}
	}

	@Nullable
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Each call wraps the connection the base class creates, and the wrapper keeps this view
		// so it can read and edit its text and selection.
		return new MessageInputConnection(super.onCreateInputConnection(outAttrs), false, this);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// Only copy is adjusted; cut, paste and other items go straight to the base class.
		if (android.R.id.copy == id) {
			fixedEmojiCopy();
		}

		return super.onTextContextMenuItem(id);
	}

	/**
	 * Widens the selection before copying so that no emoji span is copied only in part.
	 */
	private void fixedEmojiCopy() {
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();
		Editable text = getEditableText();
		if (text == null) {
			return;
		}
		EmojiImageSpan[] spans = text.getSpans(0, text.length(), EmojiImageSpan.class);
		int start = selectionStart;
		int end = selectionEnd;
		for (EmojiImageSpan span:spans){
			int spanStart = text.getSpanStart(span);
			int spanEnd = text.getSpanEnd(span);
			// Only a bound strictly inside a span moves. With an emoji span over [3,7) and a
			// selection of 5..9, the start becomes 3 and the copy takes the whole emoji; a
			// selection starting at 3 or 7 is left as it is.
			if (selectionStart > spanStart && selectionStart < spanEnd) {
				start  = spanStart;
			}

			if (selectionEnd > spanStart && selectionEnd < spanEnd) {
				end = spanEnd;
			}
		}

		// The selection is set again only when a bound actually moved, before
		// super.onTextContextMenuItem copies it.
		if (selectionStart != start || selectionEnd != end) {
			setSelection(start, end);
		}
	}

	/**
	 * Input connection wrapper for {@link MessageEditText}.
	 * <ul>
	 *  <li>A backward delete of one character is sent as DEL key down and up events.</li>
	 *  <li>Committing text over a selection first removes block spans after newlines in the selection,
	 *  moves the selection bounds off emoji and {@link ChatAtUserSpan} spans, and then replaces the selection.</li>
	 * </ul>
	 */
	static class MessageInputConnection extends InputConnectionWrapper implements InputConnection {

		/**
		 * Working selection bounds, read afresh in each replaceText and then narrowed by
		 * handleEmoji and handleAtUser.
		 */
		int mSelStart;
		int mSelEnd;
		MessageEditText editText;

		/**
		 * @param target    The wrapped InputConnection, created in {@link #onCreateInputConnection(EditorInfo)}.
		 * @param mutable   True if the wrapper may change its target later
		 * @param editText  The owning edit text
		 */
		public MessageInputConnection(InputConnection target, boolean mutable, MessageEditText editText) {
			super(target, mutable);
			this.editText = editText;
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// A single backward delete is sent as a DEL key press, so the editor handles it as key
			// input instead of a direct text deletion.
			if (beforeLength == 1 && afterLength == 0) {
				boolean result = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				// The key-up event is sent only if the key-down event was accepted.
				result = result && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

				return result;
			}
			// Any other delete lengths go unchanged to the wrapped connection.
			return super.deleteSurroundingText(beforeLength, afterLength);
		}

		@Override
		public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
			if (beforeLength == 1 && afterLength == 0) {
				boolean result = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				result = result && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

				return result;
			}
			return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			// With no selected range, the text is committed normally at the cursor.
			if (isAppendText()) {
				return super.commitText(text, newCursorPosition);
			}

			// Over a selection, the range is replaced directly through Editable.replace, and
			// newCursorPosition is not used on this path.
			replaceText(text);


			// Reports success even when replaceText returned early or caught an exception.
			return true;
		}

		private boolean isAppendText() {
			// True when there is no text or the selection is collapsed to a cursor.
			return editText.getText() == null || editText.getSelectionStart() == editText.getSelectionEnd();
		}

		/**
		 * @param text The text that replaces the current selection.
		 */
		private void replaceText(CharSequence text) {
			if (editText == null) {
				L.d(TAG, "replaceText: editText is null");
				return;
			}
			Editable editable = editText.getText();
			if (editable == null || editable.length() == 0) {
				L.d(TAG, "replaceText: editable is null or editable length is 0");
				return;
			}

			EditorMode.startMethod("replaceText");

			mSelStart = editText.getSelectionStart();
			mSelEnd = editText.getSelectionEnd();

			if (mSelStart == mSelEnd && TextUtils.isEmpty(text)) {
				L.d(TAG, "replaceText: mSelStart == mSelEnd and text is null");
				return;
			}

			// Order matters: block spans are removed using the bounds as first read, then the
			// emoji step and the at-user step each narrow the bounds that the next step and the
			// replace use.
			try {
				handleTextBlock(editable);
				handleEmoji(editable);
				handleAtUser(editable);

				EditorMode.endMethod(TAG, "replaceText", "1");
				// Replaces only the narrowed range, so partly selected emoji or mentions keep
				// their characters and spans.
				editable.replace(mSelStart, mSelEnd, text);
				EditorMode.endMethod(TAG, "replaceText", "2");

			} catch (Exception e) {
				e.printStackTrace();
				L.e(TAG, "replaceText: %s", e);
			}

			EditorMode.endMethod(TAG, "replaceText");
		}

		/**
		 * Removes the block spans that start after each newline inside the selection.
		 *
		 * @param editable The content being modified in the editor.
		 */
		private void handleTextBlock(Editable editable) {

			EditorMode.startMethod("handleTextBlock");
			List<Integer> positions = findAllBlockCharacter(editable, mSelStart, mSelEnd);
			if (positions.isEmpty()) {
				L.d(TAG, "handleTextBlock: no found newline character");
				return;
			}

			List<CharacterStyle> backgroundSpans = null;
			for (Integer position : positions) {
				// position of the character following the newline
				int newlinePosition = Math.min(position + 1, editable.length());
				backgroundSpans = EditorCommon.getBlockSpans(editable, newlinePosition, newlinePosition);

				if (backgroundSpans.isEmpty()) {
					continue;
				}

				for (CharacterStyle style : backgroundSpans) {
					editable.removeSpan(style);
				}
			}

			EditorMode.endMethod(TAG, "handleTextBlock");
		}

		/**
		 * @param editable The content being modified in the editor.
		 */
		private void handleEmoji(Editable editable) {
			EditorMode.startMethod("handleEmoji");

			// Span lookup runs only when the selected text holds a bracket pair.
			if (!findEmoji(editable, mSelStart, mSelEnd)) {
				L.d(TAG, "handleEmoji: no found emoji code");
				EditorMode.endMethod(TAG, "handleEmoji");
				return;
			}

			List<CharacterStyle> startSpans = EditorCommon.getSpans(editable, mSelStart, mSelStart, EmojiImageSpan.class);
			List<CharacterStyle> endSpans = EditorCommon.getSpans(editable, mSelEnd, mSelEnd, EmojiImageSpan.class);

			EditorMode.endMethod(TAG, "handleEmoji", "1");

			for (CharacterStyle span : startSpans) {
				int spanStart = editable.getSpanStart(span);
				int spanEnd = editable.getSpanEnd(span);
				// A start bound inside an emoji moves forward to the emoji's end. For an emoji
				// span over [4,8) and a selection of 6..12, mSelStart becomes 8.
				if (spanStart < mSelStart) {
					mSelStart = spanEnd;
				}
			}

			for (CharacterStyle span : endSpans) {
				int spanStart = editable.getSpanStart(span);
				int spanEnd = editable.getSpanEnd(span);
				// An end bound inside an emoji moves back to the emoji's start. For the same span
				// with a selection of 2..6, mSelEnd becomes 4.
				if (mSelEnd < spanEnd) {
					mSelEnd = spanStart;
				}
			}

			EditorMode.endMethod(TAG, "handleEmoji");
		}

		/**
		 * Moves the selection bounds off {@link ChatAtUserSpan} spans that they cut through.
		 *
		 * @param editable The content being modified in the editor.
		 */
		private void handleAtUser(Editable editable) {
			EditorMode.startMethod("handleAtUser");
			// Runs on bounds already narrowed by handleEmoji and skips the span lookup when the
			// range holds no corner-bracket pair.
			if (!findAtUser(editable, mSelStart, mSelEnd)) {
				L.d(TAG, "handleAtUser: no found at user");
				EditorMode.endMethod(TAG, "handleAtUser");
				return;
			}

			List<CharacterStyle> startSpans = EditorCommon.getSpans(editable, mSelStart, mSelStart, ChatAtUserSpan.class);
			List<CharacterStyle> endSpans = EditorCommon.getSpans(editable, mSelEnd, mSelEnd, ChatAtUserSpan.class);

			for (CharacterStyle span : startSpans) {
				int spanStart = editable.getSpanStart(span);
				int spanEnd = editable.getSpanEnd(span);
				// For a mention span over [10,16), a selection of 12..20 becomes 16..20, and a
				// selection of 5..14 becomes 5..10.
				if (mSelStart > spanStart) {
					mSelStart = spanEnd;
				}
			}

			for (CharacterStyle span : endSpans) {
				int spanStart = editable.getSpanStart(span);
				int spanEnd = editable.getSpanEnd(span);
				if (mSelEnd < spanEnd) {
					mSelEnd = spanStart;
				}
			}

			EditorMode.endMethod(TAG, "handleAtUser");
		}

		/**
		 * @param editable The content being modified in the editor.
		 */
		private List<Integer> findAllBlockCharacter(Editable editable, int selStart, int selEnd) {
			List<Integer> positions = new ArrayList<>();
			// Scans only the selected range, clamped to the text length; each index holding a
			// newline is collected in ascending order.
			int end = Math.min(editable.length(), selEnd);
			for (int i = selStart; i < end; i++) {
				if ('\n' == editable.charAt(i)) {
					positions.add(i);
				}
			}
			return positions;
		}

		/**
		 * @param editable The content being modified in the editor.
		 */
		private boolean findEmoji(Editable editable, int selStart, int selEnd) {
			// The start index of the last '[' begins at 0, so in "a]b" a ']' at index 1 already
			// counts, while a ']' at index 0 never does.
			int start = 0;
			int s = Math.max(selStart, 0);
			int end = Math.min(selEnd, editable.length());
			for (int i = s; i < end; i++) {
				if ('[' == editable.charAt(i)) {
					start = i;
				}

				if (']' == editable.charAt(i)) {
					// The check returns at the first match, so "[x]" inside the selection is
					// enough.
					if (i > start) {
						return true;
					}
				}
			}

			return false;
		}

		/**
		 * @param editable The content being modified in the editor.
		 */
		private boolean findAtUser(Editable editable, int selStart, int selEnd) {
			// Same scan as findEmoji, using the corner brackets 「 and 」 that surround a mention.
			int start = 0;
			int s = Math.max(selStart, 0);
			int end = Math.min(selEnd, editable.length());
			for (int i = s; i < end; i++) {
				if ('「' == editable.charAt(i)) {
					start = i;
				}

				if ('」' == editable.charAt(i)) {
					if (i > start) {
						return true;
					}
				}
			}

			return false;
		}
	}
}
