/*
 * Manages a text selection inside a bound TextView. It forces the text into a Spannable, keeps the
 * start and end offsets in a SelectionInfo, highlights that range with one BackgroundColorSpan,
 * and switches background drawing on for the ChatMsgEmojiSpan and AtMeSpan instances inside the
 * range. A TextView must be bound with updateTextView before startShow does anything. startShow
 * selects the whole text, creates two CursorView handles and places them under the start and end
 * offsets. selectText clamps the range and reports it to the OnSelectableTextListener. dismissAll
 * clears the info, removes the highlight and dismisses the handles, and destroy also drops the
 * handles.
 */
package com.cynonex.chat.ui.widget.selectabletextview;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.chat.span.AtMeSpan;
import com.cynonex.chat.span.ChatMsgEmojiSpan;
import com.cynonex.chat.ui.R;

public class SelectableTextHelper {
    private final Context mContext;

    private OnSelectableTextListener mListener;

    /**
     * Created lazily by startShowInner; the start handle is built as the left one, and both are
     * nulled by destroy.
     */
    private CursorView mStartHandle, mEndHandle;
    private final int mSelectedColor;

    private final SelectionInfo mSelectionInfo = new SelectionInfo();

    /**
     * The single highlight span, reused for every selection; removeSelect detaches it and sets it
     * to null so a new one is made next time.
     */
    private CharacterStyle mSpan;
    /**
     * Cached text of the TextView, refreshed by updateSpannable; while it is null, selectText only
     * records offsets and applies no highlight.
     */
    private Spannable mSpannable;
    private TextView mTextView;

    private View mAttachView;

    public SelectableTextHelper(Context context) {
        mContext = context;
        mSelectedColor = ActivityCompat.getColor(context, R.color.color_4D4795ED);
        init();
    }

    /**
     * Runs from the constructor, before any TextView is bound, so setTextToSpannable returns at
     * once here.
     */
    private void init() {
        setTextToSpannable();
    }

    public void clearInfo() {
        mSelectionInfo.clearInfo();
    }

    /**
     * Rebinds to a new TextView. When a selection is active and both handles are showing, the
     * stored range is re-applied to the new text so the highlight follows it.
     */
    public void updateTextView(TextView textView) {
        mTextView = textView;
        setTextToSpannable();
        if (!mSelectionInfo.isInSelecting()) {
            return;
        }
        if (mStartHandle != null && mEndHandle != null) {
            updateSpannable();
            // restore if showing
            if (mStartHandle.isShowing() && mEndHandle.isShowing()) {
                selectText(mSelectionInfo.getStart(), mSelectionInfo.getEnd());
            }
        }
    }

    private void setTextToSpannable() {
        if (mTextView == null) {
            return;
        }
        // Re-setting the same text with BufferType.SPANNABLE makes getText return a Spannable, so
        // spans can be added and removed later.
        mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);
    }

    private void updateSpannable() {
        if (mTextView == null) {
            return;
        }
        // If the text is not Spannable, the previously cached mSpannable is kept.
        if (mTextView.getText() instanceof Spannable) {
            mSpannable = (Spannable) mTextView.getText();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public SelectionInfo getSelectionInfo() {
        return mSelectionInfo;
    }

    public boolean isInSelecting() {
        return mSelectionInfo.isInSelecting();
    }

    public void setAttachView(View attachView) {
        mAttachView = attachView;
    }

    public View getAttachView() {
        return mAttachView;
    }

    /**
     * Hides the visual parts only, by dismissing the handles and the menu and turning off emoji
     * and mention backgrounds; the highlight span itself is removed by removeSelect.
     */
    void hideSelect() {
        clearSpanBg();
        if (mStartHandle != null) {
            mStartHandle.dismiss();
        }
        if (mEndHandle != null) {
            mEndHandle.dismiss();
        }
        if (mListener != null) {
            mListener.onDismissOptionMenu();
        }
    }

    void removeSelect() {
        mSelectionInfo.setContent(null);
        if (mSpannable != null && mSpan != null) {
            mSpannable.removeSpan(mSpan);
            mSpan = null;
        }
    }

    /**
     * Selects the entire text, from 0 to its length, before showing the handles.
     */
    public void startShow() {
        if (mTextView == null) {
            return;
        }
        mSelectionInfo.setStart(0);
        mSelectionInfo.setEnd(mTextView.getText().length());
        startShowInner();
    }

    /**
     * Handles are created before the Spannable is checked; if no Spannable is available, it
     * returns without notifying the listener. The onShowOptionMenu call comes before selectText,
     * so it reaches the listener before onSelectChanged.
     */
    private void startShowInner() {
        if (mStartHandle == null) {
            mStartHandle = new CursorView(this, true);
        }
        if (mEndHandle == null) {
            mEndHandle = new CursorView(this, false);
        }
        updateSpannable();
        if (mSpannable == null) {
            return;
        }
        if (mListener != null) {
            mListener.onShowOptionMenu();
        }
        selectText(mSelectionInfo.getStart(), mSelectionInfo.getEnd());
        showCursor(mStartHandle);
        showCursor(mEndHandle);
    }

    /**
     * Places the handle at the x position of its offset and at the bottom of that offset's line,
     * in layout coordinates; the handle is not shown if there is no layout yet.
     */
    private void showCursor(CursorView cursor) {
        if (mTextView == null) {
            return;
        }
        Layout layout = mTextView.getLayout();
        if (layout == null) {
            return;
        }
        int offset;
        if (cursor.isLeft()) {
            offset = mSelectionInfo.getStart();
        } else {
            offset = mSelectionInfo.getEnd();
        }
        int line = layout.getLineForOffset(offset);
        int x = (int) layout.getPrimaryHorizontal(offset);
        int y = layout.getLineBottom(line);

        cursor.show(x, y);
    }

    /**
     * An argument of -1 keeps the stored bound for that side. The range is then swapped into order
     * and clamped to [0, length]. For non-empty text, start is kept below length and end at 1 or
     * above. Example with "hello": start 7, end -2 is swapped to -2..7 and clamped to 0..5; with
     * start 5, end 5, start becomes 4, which selects the last character.
     */
    void selectText(int start, int end) {
        // The selecting flag and offsets are stored even when no Spannable is cached and the
        // method returns early.
        mSelectionInfo.setInSelecting(true);
        if (start != -1) {
            mSelectionInfo.setStart(start);
        }
        if (end != -1) {
            mSelectionInfo.setEnd(end);
        }

        if (mSpannable == null) {
            return;
        }
        if (mSpan == null) {
            mSpan = new BackgroundColorSpan(mSelectedColor);
        }
        int length = mSpannable.length();
        // swap start and end
        if (mSelectionInfo.getStart() > mSelectionInfo.getEnd()) {
            int tempSelectionStart = mSelectionInfo.getStart();
            mSelectionInfo.setStart(mSelectionInfo.getEnd());
            mSelectionInfo.setEnd(tempSelectionStart);
        }
        if (mSelectionInfo.getStart() < 0) {
            mSelectionInfo.setStart(0);
        }
        if (mSelectionInfo.getEnd() < 0) {
            mSelectionInfo.setEnd(0);
        }
        if (mSelectionInfo.getStart() > length) {
            mSelectionInfo.setStart(length);
        }
        if (mSelectionInfo.getEnd() > length){
            mSelectionInfo.setEnd(length);
        }
        // A collapsed range in the middle, such as 3..3, is left empty; only the edges at 0 and
        // length are widened.
        if (length > 0) {
            if (mSelectionInfo.getStart() == length) {
                mSelectionInfo.setStart(length - 1);
            }
            if (mSelectionInfo.getEnd() == 0) {
                mSelectionInfo.setEnd(1);
            }
        }

        mSelectionInfo.setContent(mSpannable.subSequence(mSelectionInfo.getStart(), mSelectionInfo.getEnd()).toString());
        // All backgrounds are reset first because getSpans below only returns the spans
        // overlapping the new range, and spans left over from an earlier, wider selection would
        // otherwise stay highlighted.
        clearSpanBg();
        ChatMsgEmojiSpan[] chatMsgEmojiSpans = mSpannable.getSpans(mSelectionInfo.getStart(), mSelectionInfo.getEnd(),
                ChatMsgEmojiSpan.class);
        for (ChatMsgEmojiSpan chatMsgEmojiSpan : chatMsgEmojiSpans) {
            chatMsgEmojiSpan.setDrawBg(true);
        }
        AtMeSpan[] atMeSpans = mSpannable.getSpans(mSelectionInfo.getStart(), mSelectionInfo.getEnd(), AtMeSpan.class);
        for (AtMeSpan atMeSpan : atMeSpans) {
            atMeSpan.setDrawBg(true);
        }
        // Setting a span that is already attached moves it, so only one highlighted range exists
        // at a time.
        mSpannable.setSpan(mSpan, mSelectionInfo.getStart(), mSelectionInfo.getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        if (mListener != null) {
            String selectedContent = mSelectionInfo.getContent();
            String content = mSpannable.toString();
            // isSelectAll is true when the selected text equals the whole text string, for example
            // range 0..length.
            mListener.onSelectChanged(content.equals(selectedContent), selectedContent);
        }
    }

    private void clearSpanBg() {
        if (mSpannable == null) {
            return;
        }
        ChatMsgEmojiSpan[] chatMsgEmojiSpans = mSpannable.getSpans(0, mSpannable.length(), ChatMsgEmojiSpan.class);
        for (ChatMsgEmojiSpan span : chatMsgEmojiSpans) {
            span.setDrawBg(false);
        }
        AtMeSpan[] atMeSpans = mSpannable.getSpans(0, mSpannable.length(), AtMeSpan.class);
        for (AtMeSpan span : atMeSpans) {
            span.setDrawBg(false);
        }
    }

    /**
     * Reads the content before dismissAll, because removeSelect inside it sets the content to
     * null.
     */
    public String getSelectionContentAndDismiss() {
        String content = mSelectionInfo.getContent();
        dismissAll();
        return content;
    }

    public void setListener(OnSelectableTextListener listener) {
        mListener = listener;
    }

    public OnSelectableTextListener getListener() {
        return mListener;
    }

    /**
     * Clears the stored offsets, then detaches the highlight span, then hides the handles and
     * notifies onDismissOptionMenu.
     */
    public void dismissAll() {
        mSelectionInfo.clearInfo();
        removeSelect();
        hideSelect();
    }

    /**
     * After this, the handles are rebuilt on the next startShow.
     */
    public void destroy() {
        dismissAll();
        mStartHandle = null;
        mEndHandle = null;
    }

    /**
     * Requires the handles to exist, which means after startShowInner and before destroy; it
     * returns the handle whose side matches left.
     */
    CursorView getCursorHandle(boolean left) {
        if (mStartHandle.isLeft() == left) {
            return mStartHandle;
        }
        return mEndHandle;
    }
}
