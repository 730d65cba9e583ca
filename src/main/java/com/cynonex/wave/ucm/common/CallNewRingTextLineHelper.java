/*
 * Builds the incoming-call line by formatting the new_ring_coming string with a caller label and
 * bolding the label. The result is measured with a StaticLayout at a width derived from the
 * screen. When the text needs more than two lines, handlerEllipsis shortens the label from its
 * middle until it fits. setTextView must run before setText or onOrientationChanged, since both
 * write to the view. The last result is cached per label and width, so a repeated setText skips
 * the measuring.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.span.BoldStyleSpan;
import com.cynonex.wave.ucm.ui.view.EllipsizeTextView;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.bean.LineObj;

/*
 * Shows the incoming call text in at most two lines. If the full text
 * does not fit, characters are removed alternately from the end and the
 * start of the caller name, joined by an ellipsis, until it fits.
 */
public class CallNewRingTextLineHelper {

    private TextView mTextView;

    private final Context mContext;
    private int mWidth;
    private SpannableStringBuilder mLastSpannable;
    private int mLastWidth;

    private String mOriginalText;
    private String mName;

    public CallNewRingTextLineHelper(Context context) {
        this.mContext = context;
        mWidth = calcMaxWidth();
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    /**
     * Subtracts both paddings on each side, hence the shift by one. If the dimensions resolve to
     * 48 and 36 px, 168 px come off, so a 1080 px screen leaves 912 px.
     */
    private int calcMaxWidth() {
        int textPaddingHorizontal = mContext.getResources().getDimensionPixelSize(R.dimen.size_16)
                + mContext.getResources().getDimensionPixelSize(R.dimen.size_12);
        return ScreenUtils.getScreenWidth(mContext) - (textPaddingHorizontal << 1);
    }

    private int getLineCount(CharSequence text) {
        return getLayout(text).getLineCount();
    }

    private StaticLayout getLayout(CharSequence text) {
        return EllipsizeTextView.getStaticLayout(mTextView, text, mWidth);
    }

    /**
     * The label is the number alone when the caller name is empty or equals the number, otherwise
     * name(number), e.g. Alice(1001). A call with the same label and an unchanged width reuses the
     * cached spannable.
     */
    public void setText(LineObj obj) {
        final String name;
        if (TextUtils.isEmpty(obj.getCallerName())) {
            name = obj.getCallerNumber();
        } else if (obj.getCallerName().equals(obj.getCallerNumber())) {
            name = obj.getCallerNumber();
        } else {
            name = String.format("%s(%s)", obj.getCallerName(), obj.getCallerNumber());
        }
        if (!TextUtils.isEmpty(mName)
                && mName.equals(name)
                && mLastWidth == mWidth) {
            mTextView.setText(mLastSpannable);
            return;
        }
        mName = name;
        updateText();
    }

    /**
     * The template is kept in mOriginalText because handlerEllipsis formats it again. The bold
     * span starts where %s sits in the template, which matches the label's position in the
     * formatted text as long as nothing before the placeholder expands.
     */
    private void updateText() {
        mOriginalText = mContext.getString(R.string.new_ring_coming);
        String text = String.format(mOriginalText, mName);
        int start = mOriginalText.indexOf("%s");
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new BoldStyleSpan(Typeface.BOLD), start, start + mName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable = handlerEllipsis(spannable);
        mLastSpannable = spannable;
        mLastWidth = mWidth;
        mTextView.setText(spannable);
    }

    /**
     * Returns the input when it fits in two lines. Otherwise the label is split into a head and a
     * tail. When the label alone needs more than two lines, the head is its first line and the
     * tail runs from the start of its second-to-last line, dropping the lines between. Otherwise
     * it is cut in half, so abcdefghijk gives abcde and fghijk.
     */
    private SpannableStringBuilder handlerEllipsis(SpannableStringBuilder originSpannable) {
        SpannableStringBuilder spannable = originSpannable;
        int count = getLineCount(spannable);
        if (count <= 2) return spannable;

        SpannableStringBuilder nameSpannable = new SpannableStringBuilder(mName);
        nameSpannable.setSpan(new BoldStyleSpan(Typeface.BOLD), 0, mName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        StaticLayout layout = getLayout(nameSpannable);
        int lineCount = layout.getLineCount();
        // Split the name into a head and a tail that are trimmed alternately
        String firstName;
        String lastName;
        if (lineCount > 2) {
            int first = layout.getLineEnd(0);
            int last = layout.getLineStart(lineCount - 2);
            firstName = mName.substring(0, first);
            lastName = mName.substring(last);
        } else {
            int half = mName.length() >> 1;
            firstName = mName.substring(0, half);
            lastName = mName.substring(half);
        }

        // Alternately trims the first character of the tail and the last character of the head,
        // rebuilding and re-measuring each time: abcde…ghijk, then abcd…ghijk, then abcd…hijk. If
        // the side due for trimming is already empty, the latest spannable is returned even if it
        // still exceeds two lines.
        boolean removeFirst = true;
        do {
            if (removeFirst) {
                if (lastName.length() <= 0) {
                    return spannable;
                }
                lastName = lastName.substring(1);
                removeFirst = false;
            } else {
                if (firstName.length() <= 0) {
                    return spannable;
                }
                firstName = firstName.substring(0, firstName.length() - 1);
                removeFirst = true;
            }
            String name = firstName + '\u2026' + lastName;
            String text = String.format(mOriginalText, name);
            int start = mOriginalText.indexOf("%s");
            spannable = new SpannableStringBuilder(text);
            spannable.setSpan(new BoldStyleSpan(Typeface.BOLD), start, start + name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } while (getLineCount(spannable) > 2);
        return spannable;
    }

    /**
     * The width is updated even while the view is hidden. In that case the text is not rebuilt
     * now, but the next setText misses the cache because the stored width differs.
     */
    public void onOrientationChanged() {
        int width = calcMaxWidth();
        if (mWidth == width) return;
        mWidth = width;
        if (!mTextView.isShown()) return;
        updateText();
    }
}
