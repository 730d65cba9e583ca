/*
 * Connects a MessageEditText to helper handlers. Text-change callbacks send inserted ranges,
 * single typed newlines and one-character deletions to EditorHandler. Selection changes go to
 * EventHandler and then OrderedHandler, and Enter and Delete key-downs go to EditorHandler, whose
 * result decides whether the key is consumed. setRichEditor must be called first, since it
 * registers the selection and key listeners and hands the EditText to the handlers. setSpan is the
 * entry point subclasses use to apply formatting.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;

import com.cynonex.wave.ucm.ui.chat.ui.widget.MessageEditText;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.handler.EditTextHandler;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.handler.EditorHandler;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.handler.EventHandler;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.handler.OrderedHandler;
import com.cynonex.wave.ucm.ui.chat.ui.widget.listener.OnSelectionChangedListener;
import com.cynonex.wave.ucm.ui.chat.util.L;

/**
 * 富文本编辑器内部状态处理
 */
public class IEditor extends IEditorTextWatcher implements
        OnSelectionChangedListener,
        View.OnKeyListener {


    private static final String TAG = "IEditor";

    protected Context mContext;
    protected MessageEditText mRichEditor;
    protected EditorHandler mEditorHandler;
    protected EventHandler mEventHandler;
    protected EditTextHandler mEditTextHandler;
    protected EditorToolbar mEditorToolbar;

    /**
     * The latest selection bounds, saved on every selection change.
     */
    protected int mSelStart;
    protected int mSelEnd;

    /**
     * Captured in beforeTextChanged and read in afterTextChanged to tell a single-character
     * deletion from other edits.
     */
    protected int mAfter;
    protected int mLength;

    public IEditor(Context pContext) {
        this.mContext = pContext;
        this.mEditorHandler = new EditorHandler();
        this.mEventHandler = new EventHandler();
        this.mEditTextHandler = new EditTextHandler();
    }

    /**
     * Registers this object as the selection and key listener and gives the same EditText to
     * EditorHandler and EventHandler. Other callbacks rely on this having run first.
     */
    public void setRichEditor(MessageEditText pRichEditor) {
        this.mRichEditor = pRichEditor;
        this.mRichEditor.setOnSelectionChangedListener(this);
        this.mRichEditor.setOnKeyListener(this);
        this.mEditorHandler.setEditText(this.mRichEditor);
        this.mEventHandler.setEditText(this.mRichEditor);
    }

    /**
     * Passing the toolbar to EventHandler lets cursor moves update toolbar state.
     */
    public void setEditorToolbar(EditorToolbar pEditorToolbar) {
        this.mEditorToolbar = pEditorToolbar;
        this.mEventHandler.setEditorToolbar(this.mEditorToolbar);
    }

    /**
     * Runs the superclass callback first, then the insertion handling and the newline check in
     * that order. Exceptions from both are caught and logged so they do not escape the text
     * callback.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        try {
            handleAtMessage(start, count);
            // Handle new line
            handleNewLineCharacter(s, start, count);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "onTextChanged: %s", e);
        }
    }

    /**
     * Records how many characters replace the changed range and the full length before the edit. A
     * null sequence counts as length 0.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);
        this.mAfter = after;
        this.mLength = s == null ? 0 : s.length();
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        handleDeleteCharacter(s);
    }

    /**
     * Skips text that is empty after the edit, so deleting the last remaining character never
     * reaches handleDeleteCharacter.
     */
    private void handleDeleteCharacter(CharSequence s) {
        if ((s == null || mEditorHandler == null) || s.length() == 0) {
            L.d(TAG, "handleDeleteCharacter: s or mEditorHandler is null");
            return;
        }
        if (!isDeleteKeyCode(s.length(), mLength)) {
            return;
        }
        mEditorHandler.handleDeleteCharacter();
    }

    /**
     * True only when nothing was inserted and the text shrank by exactly one. For example, going
     * from 5 to 4 characters with after 0 is a deletion, while removing a 3-character selection (5
     * to 2) is not.
     */
    private boolean isDeleteKeyCode(int currentLength,
                                    int previousLength) {
        if (mAfter != 0) {
            L.d(TAG, "isDeleteKeyCode: ");
            return false;
        }
        return previousLength > currentLength && (previousLength - currentLength == 1);
    }

    /**
     * Handled only when exactly one character was inserted and it is a newline. Pasting "a\n"
     * (count 2) does not trigger it.
     */
    private void handleNewLineCharacter(CharSequence pCharSequence, int start, int count) throws Exception {
        if (pCharSequence == null || pCharSequence.length() == 0 || mEditorHandler == null) {
            return;
        }
        if (1 != count) {
            return;
        }
        if ('\n' != pCharSequence.charAt(start)) {
            return;
        }
        // Check for new lines
        mEditorHandler.handleNewLineCharacter(start);
    }

    /**
     * Only insertions (count > 0) are passed on, along with their start and length. Pure deletions
     * are ignored here.
     */
    private void handleAtMessage(int start,
                                 int count) throws Exception {
        if (mEditorHandler == null) {
            L.d(TAG, "handleAtMessage: editor handler is null");
            return;
        }
        if (count > 0) mEditorHandler.handleAtUser(start, count);
    }


    /**
     * Passes the span type, on/off flag and attribute straight to EditorHandler.
     */
    protected void setSpan(int pType, boolean pEnable, String pAttr) {
        if (mEditorHandler == null) {
            L.d(TAG, "setSpan: editor handler is null");
            return;
        }
        mEditorHandler.handleSpan(pType, pEnable, pAttr);
    }

    /**
     * Stores the new selection, then updates cursor state before the ordered-list handling, on
     * every selection change.
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        this.mSelStart = selStart;
        this.mSelEnd = selEnd;
        handleCursorChanged(this.mSelStart, this.mSelEnd);
        handleOrderedNumber();
    }

    private void handleCursorChanged(int selStart, int selEnd) {
        if (null == mEventHandler) {
            L.d(TAG, "handleCursorChanged: eventHandler is null.");
            return;
        }
        mEventHandler.handleCursorChanged(selStart, selEnd);
    }

    /**
     * Uses a single shared OrderedHandler instance for every editor.
     */
    private void handleOrderedNumber() {
        if (null == this.mRichEditor) {
            return;
        }
        // Deal with ordered list options
        OrderedHandler
                .instance()
                .handleOrdered(mRichEditor);
    }

    /**
     * Only ACTION_DOWN of Delete or Enter is handled, and the handler's result tells the view
     * whether the key was consumed. Key-ups, other keys and exceptions return false, so default
     * handling proceeds.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    return handleKeyCodeDelete();
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    return handleKeyCodeEnter();
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "onKey: %s", e);
        }
        return false;
    }

    private boolean handleKeyCodeEnter() {
        if (null == mEditorHandler) {
            return false;
        }
        return mEditorHandler.handleEnterKeyCode();
    }

    private boolean handleKeyCodeDelete() {
        if (null == mEditorHandler) {
            return false;
        }
        return mEditorHandler.handleDeleteKeyCode();
    }


}
