/*
 * Tracks a text selection over a TextView's spannable text, marking the chosen range with a
 * background-color span and two cursor handles. startShow selects the whole text, creates the
 * cursors on first use, fetches the Spannable and calls selectText. selectText clamps the range,
 * stores the selected content, switches the custom span backgrounds and notifies the listener.
 * updateTextView rebinds to another TextView and reapplies a selection still in progress, while
 * dismissAll clears the stored info, detaches the highlight and hides the cursors; the shared
 * SelectionInfo carries start, end, content and the selecting flag between these calls.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.span.AtMeSpan;
import com.cynonex.wave.ucm.ui.chat.span.AtReadSpan;
import com.cynonex.wave.ucm.ui.chat.span.ChatMsgEmojiSpan;

public class SelectableTextHelper {

    private final SelectionInfo mSelectionInfo = new SelectionInfo();

    private TextView mTextView;
    /**
     * Refreshed by updateSpannable from the current TextView text; while it is null, selectText
     * only records offsets and applies no highlight.
     */
    private Spannable mSpannable;
    private final Context mContext;

    private CursorView mStartCursor, mEndCursor;
    private final int mSelectedColor;
    /**
     * One highlight span created lazily in selectText and reused, so each later setSpan moves the
     * same span instead of stacking new ones; removeSelect detaches it and resets it to null.
     */
    private CharacterStyle mSpan;
    private OnSelectableTextListener mListener;

    private View mAttachView;

    public SelectableTextHelper(Context context) {
        mContext = context;
        mSelectedColor = ActivityCompat.getColor(mContext, R.color.color_4D4795ED);
        init();
    }

    private void init() {
        setTextToSpannable();
    }

    public void clearInfo() {
        mSelectionInfo.clearInfo();
    }

    /**
     * The listener is told before the text is re-set as spannable; a selection is reapplied only
     * if one is in progress, both cursors exist and both are showing, using the stored start and
     * end.
     */
    public void updateTextView(TextView textView, final View dropView) {
        mTextView = textView;
        if (mListener != null) {
            mListener.onUpdateTextView(textView, dropView);
        }
        setTextToSpannable();
        if (!mSelectionInfo.isInSelecting()) {
            return;
        }

        if (mStartCursor == null || mEndCursor == null) {
            return;
        }
        // Picks up the new TextView's buffer first so the highlight lands on its text and not on
        // the previous view's Spannable.
        updateSpannable();

        // 更新新的TextView 之后, 重新更新选择
        if (mStartCursor.isShowing() && mEndCursor.isShowing()) {
            selectText(mSelectionInfo.getStart(), mSelectionInfo.getEnd());
        }
    }

    // Re-sets the text with TextView.BufferType.SPANNABLE so that selection spans can be applied.
    private void setTextToSpannable() {
        if (mTextView == null) {
            return;
        }
        mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);
    }

    private void updateSpannable() {
        if (mTextView == null) {
            return;
        }
        // When the text is not Spannable, mSpannable keeps whatever value it held before.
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
     * Clears custom span backgrounds, dismisses the cursors and closes the option menu, but leaves
     * the highlight span attached; removeSelect handles that.
     */
    void hideSelect() {
        clearSpanBg();
        if (mStartCursor != null) {
            mStartCursor.dismiss();
        }
        if (mEndCursor != null) {
            mEndCursor.dismiss();
        }
        if (mListener != null) {
            mListener.onDismissOptionMenu();
        }
    }

    /**
     * Empties the stored content and detaches the highlight; nulling mSpan makes the next
     * selectText build a fresh span.
     */
    void removeSelect() {
        mSelectionInfo.setContent("");
        if (mSpannable != null && mSpan != null) {
            mSpannable.removeSpan(mSpan);
            mSpan = null;
        }
    }

    /**
     * Selects the full text, from 0 to its length, before the shared show path runs; nothing
     * happens without a TextView.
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
     * Cursors are built once and reused; if no Spannable has been obtained, it returns before the
     * menu or cursors are shown.
     */
    private void startShowInner() {
        if (mStartCursor == null) {
            mStartCursor = new CursorView(this, true);
        }
        if (mEndCursor == null) {
            mEndCursor = new CursorView(this, false);
        }
        updateSpannable();
        if (mSpannable == null) {
            return;
        }

        if (mListener != null) {
            mListener.onShowOptionMenu();
        }

        // Runs before the cursors are placed because showCursor reads the start and end that
        // selectText has clamped.
        selectText(mSelectionInfo.getStart(), mSelectionInfo.getEnd());
        showCursor(mStartCursor);
        showCursor(mEndCursor);
    }

    private void showCursor(final CursorView cursorView) {
        if (mTextView == null) {
            return;
        }
        // With no layout yet, such as before the view has been measured, the cursor is not shown.
        Layout layout = mTextView.getLayout();
        if (layout == null) {
            return;
        }
        int index;
        if (cursorView.isLeft()) {
            index = mSelectionInfo.getStart();
        } else {
            index = mSelectionInfo.getEnd();
        }

        // The handle goes at the horizontal position of its offset and the bottom of that offset's
        // line, so an end on the second line sits below that line.
        int x = (int) layout.getPrimaryHorizontal(index);
        int y = layout.getLineBottom(layout.getLineForOffset(index));

        cursorView.show(x, y);
    }


    /**
     * Passing -1 for either position keeps the stored value, letting a caller move just one end;
     * the selecting flag is set even when no Spannable is available.
     */
    void selectText(int startPos, int endPos) {
        mSelectionInfo.setInSelecting(true);
        if (startPos != -1) {
            mSelectionInfo.setStart(startPos);
        }
        if (endPos != -1) {
            mSelectionInfo.setEnd(endPos);
        }

        if (mSpannable == null) {
            return;
        }
        if (mSpan == null) {
            mSpan = new BackgroundColorSpan(mSelectedColor);
        }

        // Normalizes the range: swap if reversed, clamp into 0 through length, then for non-empty
        // text keep at least one character; with length 5, (7, 3) becomes (3, 5), and (5, 5)
        // becomes (4, 5).
        int length = mSpannable.length();
        if (mSelectionInfo.getStart() > mSelectionInfo.getEnd()) {
            int temp = mSelectionInfo.getStart();
            mSelectionInfo.setStart(mSelectionInfo.getEnd());
            mSelectionInfo.setEnd(temp);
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
        if (mSelectionInfo.getEnd() > length) {
            mSelectionInfo.setEnd(length);
        }

        if (length > 0) {
            if (mSelectionInfo.getStart() == length) {
                mSelectionInfo.setStart(length - 1);
            }
            if (mSelectionInfo.getEnd() == 0) {
                mSelectionInfo.setEnd(1);
            }
        }

        mSelectionInfo.setContent(mSpannable.subSequence(mSelectionInfo.getStart(), mSelectionInfo.getEnd()));


        // All custom backgrounds are cleared first, then only spans found over the new range are
        // switched on, so spans left outside a shrunken selection lose their background.
        clearSpanBg();
        ChatMsgEmojiSpan[] spans = mSpannable.getSpans(mSelectionInfo.getStart(), mSelectionInfo.getEnd(), ChatMsgEmojiSpan.class);
        for (ChatMsgEmojiSpan span : spans) {
            span.setDrawBg(true);
        }

        AtMeSpan[] atMeSpans = mSpannable.getSpans(mSelectionInfo.getStart(), mSelectionInfo.getEnd(), AtMeSpan.class);
        for (AtMeSpan span : atMeSpans) {
            span.setDrawBg(true);
        }

        AtReadSpan[] atReadSpans = mSpannable.getSpans(mSelectionInfo.getStart(), mSelectionInfo.getEnd(), AtReadSpan.class);
        for (AtReadSpan span : atReadSpans) {
            span.setDrawBackground(true);
        }

        // The span covers start up to but excluding end, matching the stored content subsequence.
        mSpannable.setSpan(mSpan, mSelectionInfo.getStart(), mSelectionInfo.getEnd(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The first argument is true when the selected text equals the whole text by string
        // comparison.
        if (mListener != null) {
            CharSequence select = mSelectionInfo.getContent();
            String all = mSpannable.toString();
            mListener.onSelectChanged(all.equals(select.toString()), select.toString());
        }
    }

    private void clearSpanBg() {
        if (mSpannable == null) {
            return;
        }
        ChatMsgEmojiSpan[] spans = mSpannable.getSpans(0, mSpannable.length(), ChatMsgEmojiSpan.class);
        for (ChatMsgEmojiSpan span : spans) {
            span.setDrawBg(false);
        }

        AtMeSpan[] atMeSpans = mSpannable.getSpans(0, mSpannable.length(), AtMeSpan.class);
        for (AtMeSpan span : atMeSpans) {
            span.setDrawBg(false);
        }

        AtReadSpan[] atReadSpans = mSpannable.getSpans(0, mSpannable.length(), AtReadSpan.class);
        for (AtReadSpan span : atReadSpans) {
            span.setDrawBackground(false);
        }
    }


    /**
     * The content is read before dismissAll, because removeSelect resets it to an empty string.
     */
    public CharSequence getSelectionContentAndDismiss() {
        final CharSequence content = mSelectionInfo.getContent();
        dismissAll();
        return content;
    }

    public void setListener(OnSelectableTextListener listener) {
        mListener = listener;
    }

    public OnSelectableTextListener getListener() {
        return mListener;
    }

    public void dismissAll() {
        mSelectionInfo.clearInfo();
        removeSelect();
        hideSelect();
    }

    /**
     * Dropping the cursors makes the next startShow create new ones.
     */
    public void destroy() {
        dismissAll();
        mStartCursor = null;
        mEndCursor = null;
    }

    /**
     * Must only be called after startShow has created the cursors, since mStartCursor is
     * dereferenced without a check.
     */
    CursorView getCursorHandle(boolean left) {
        return mStartCursor.isLeft() == left ? mStartCursor : mEndCursor;
    }

}
