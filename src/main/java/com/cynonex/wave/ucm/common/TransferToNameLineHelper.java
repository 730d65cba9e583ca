/*
 * Builds the text shown in a TextView as the name followed by the number in parentheses, fitted
 * into at most two lines at a fixed width taken from the size_160 dimension. getResult caches the
 * last name, number and output, and only on a change calls handlerEllipsis. handlerEllipsis
 * measures each candidate through EllipsizeTextView's StaticLayout and shortens the name one
 * character at a time, inserting an ellipsis, until the text fits.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.text.StaticLayout;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.view.EllipsizeTextView;
import com.cynonex.wavesdk.R;

import java.util.Objects;

public class TransferToNameLineHelper {

    private static final int MAX_LINE = 2;
    private final TextView mTextView;
    private final int mWidth;
    private final Context mContext;
    private String mName;
    private String mNumber;
    private String mLastContent;

    public TransferToNameLineHelper(TextView textView) {
        this.mTextView = textView;
        mContext = textView.getContext();
        mWidth = mContext.getResources().getDimensionPixelSize(R.dimen.size_160);
    }

    private int getLineCount(CharSequence content) {
        return getLayout(content).getLineCount();
    }

    private StaticLayout getLayout(CharSequence content) {
        return EllipsizeTextView.getStaticLayout(mTextView, content, mWidth);
    }

    public String getResult(String name, String number) {
        // Both cached fields start null, so a first call with a null name and a null number
        // returns the still-null cached result.
        boolean sameWithLast = Objects.equals(name, mName) && Objects.equals(mNumber, number);
        if (sameWithLast) {
            return mLastContent;
        }

        mName = name;
        mNumber = number;

        mLastContent = handlerEllipsis();
        return mLastContent;
    }

    private String handlerEllipsis() {
        String result = mName + "(" + mNumber + ")";

        StaticLayout layout = getLayout(result);
        if (layout.getLineCount() <= MAX_LINE) {
            return result;
        }

        String name = mName;
        StaticLayout nameLayout = getLayout(mName);
        if (nameLayout.getLineCount() > MAX_LINE) {
            // getLineEnd(1) is the offset just after the second line, so a name that spans three
            // lines is first cut to what fits in two, which leaves fewer characters for the loop
            // to trim.
            int lineTwoEnd = nameLayout.getLineEnd(1);
            name = mName.substring(0, lineTwoEnd);
        }

        while (name.length() > 0) {
            name = name.substring(0, name.length() - 1);

            result = name + "…(" + mNumber + ")";
            if (getLineCount(result) <= MAX_LINE) {
                return result;
            }
        }

        // Reached when even an empty name with the ellipsis and the number still exceeds two
        // lines; the number alone is returned without being measured.
        return mNumber;
    }
}
