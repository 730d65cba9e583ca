/*
 * Shows a name and a number on one line as "name (num)", shortening them with "…" so the pair fits
 * the width the parent offers. Callers set the name and number. Each measure pass with a bounded
 * width builds the text in autoSplitText and sets it before the normal TextView measure runs. When
 * both values are present, the built string goes into a cache shared by all instances, keyed by
 * name, number and offered width, so a repeat measure with the same inputs skips text measuring.
 * The two ellipsis helpers search for the longest prefix that still fits its share of the width.
 */
package com.cynonex.wave.ucm.ui.call.voicemail.grouptextview;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;

import androidx.appcompat.widget.AppCompatTextView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

public class VoiceMailGroupTextView extends AppCompatTextView {
    public static final String TAG = "VoiceMailGroupTextView";
    /**
     * The cache is static, so all instances share it. Because sizeOf counts every entry as 1, the
     * limit of 50 means at most 50 entries, after which the least recently used one is dropped.
     */
    private static final LruCache<VoiceMailGroupInfo, String> RESULT_CACHE = new LruCache<VoiceMailGroupInfo, String>(50) {
        @Override
        protected int sizeOf(VoiceMailGroupInfo key, String value) {
            return 1;
        }
    };
    private String mGroupName;
    private String mGroupNum;
    /**
     * Width in pixels, read from a dimension resource, that the name may keep when both parts must
     * shrink; a name no wider than this is never cut.
     */
    private float mRemainForName;

    /**
     * Created once with a null name, a null number and width 0; autoSplitText overwrites all three
     * fields before each lookup.
     */
    private VoiceMailGroupInfo mGroupInfo;

    public VoiceMailGroupTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public VoiceMailGroupTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public VoiceMailGroupTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Reads the reserved name width once per view and creates the lookup key; attrs and defStyle
     * are not read.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
        mRemainForName = context.getResources().getDimension(R.dimen.size_100);
        mGroupInfo = VoiceMailGroupInfo.newBuilder().build();
    }

    /**
     * Neither setter changes the shown text; new values appear only when onMeasure next runs.
     */
    public void setGroupName(String groupName) {
        this.mGroupName = groupName;
    }

    public void setGroupNum(String groupNum) {
        this.mGroupNum = groupNum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // UNSPECIFIED mode gives no limit to fit into, so the text is left as it was and the
        // normal measure proceeds.
        if ((widthMode == MeasureSpec.AT_MOST) || (widthMode == MeasureSpec.EXACTLY)) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            if (widthSize > 0) {
                String result = autoSplitText(widthSize);
                // An empty result, which happens when both name and number are empty, leaves the
                // previous text in place instead of clearing it.
                if (!TextUtils.isEmpty(result)) {
                    // Setting the text before super.onMeasure makes the measurement below size the
                    // view for the fitted string rather than the old one.
                    super.setText(result);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private String autoSplitText(final int maxLineWidth) {
        UCMLog.i(TAG, "autoSplitText: maxWidth: " + maxLineWidth);
        final Paint tp = getPaint();
        // The text must fit inside the padding, so the fitting budget is the offered width minus
        // the left and right padding.
        float width = maxLineWidth - getPaddingLeft() - getPaddingRight();
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(mGroupName) || !TextUtils.isEmpty(mGroupNum)) {
            // With only a number or only a name, the value is shown whole, with no ellipsis and no
            // caching; with neither, an empty string is returned.
            if (TextUtils.isEmpty(mGroupName)) {
                builder.append(mGroupNum);
            } else if (!TextUtils.isEmpty(mGroupNum)) {
                mGroupInfo.setName(mGroupName);
                mGroupInfo.setNum(mGroupNum);
                mGroupInfo.setWidth(maxLineWidth);
                // The shared mutable key is used only for lookup; put stores a separate key object
                // so the key held by the cache does not change on the next measure.
                String cacheResult = RESULT_CACHE.get(mGroupInfo);
                if (!TextUtils.isEmpty(cacheResult)) {
                    return cacheResult;
                }
                String num = " (" + mGroupNum + ")";
                String all = mGroupName + num;
                // Example: if "Sales (1234)" measures 120 px and the width is 150, the whole
                // string is used untouched.
                if (tp.measureText(all) <= width) {
                    builder.append(all);
                } else {
                    float measureNum = tp.measureText(num);
                    float measureName = tp.measureText(mGroupName);

                    float remainFroName = width - measureNum;
                    String endNum = num;
                    String endName = mGroupName;

                    // There are three cases when the pair does not fit. A name no wider than
                    // mRemainForName is kept, and the number gets the rest. If the full number
                    // leaves less than mRemainForName for the name, the name gets exactly
                    // mRemainForName and the number gets the remainder. Example: width 300,
                    // mRemainForName 100, number 250, name 150; remainFroName is 50, below 100, so
                    // the name is cut to fit 100 and the number to fit 200.
                    if (measureName <= mRemainForName) {
                        float remainForNum = width - measureName;
                        endNum = ellipsisNum(remainForNum, tp);
                    } else if (remainFroName < mRemainForName) {
                        float remainForNum = width - mRemainForName;
                        remainFroName = mRemainForName;
                        endNum = ellipsisNum(remainForNum, tp);
                        endName = ellipsisName(remainFroName, tp);
                    } else {
                        endName = ellipsisName(remainFroName, tp);
                    }
                    // A helper returns null when even its shortest "…" form is too wide, and that
                    // part is then left out of the text.
                    builder.append(endName == null ? "" : endName).append(endNum == null ? "" : endNum);
                }
                String result = builder.toString();
                RESULT_CACHE.put(mGroupInfo.builder().build(), result);
                return result;
            } else {
                builder.append(mGroupName);
            }
        }
        return builder.toString();
    }

    /**
     * Returns the longest " (prefix…)" form of the number that fits targetWidth, or null if none
     * does. The loop stops at the first prefix that is too wide, since a longer prefix never
     * measures narrower. The full number is never returned, because i stays below its length.
     */
    private String ellipsisNum(final float targetWidth, Paint paint) {
        int s = 0;
        int e = mGroupNum.length();
        String result = null;
        // For numbers of 10 or more characters, one probe at half the length narrows the search.
        // If the half prefix fits, shorter prefixes are skipped; if not, the loop ends at the
        // half. Example: a length of 12 probes 6 characters, then tries 6 to 11 or 0 to 6.
        if (mGroupNum.length() >= 10) {
            int i = mGroupNum.length() / 2;
            String substring = mGroupNum.substring(0, i) + "…";
            boolean fit = paint.measureText(" (" + substring + ")") < targetWidth;
            if (fit) {
                s = i;
            } else {
                e = i + 1;
            }
        }
        for (int i = s; i < e; i++) {
            String s1 = mGroupNum.substring(0, i) + "…";
            String format = " (" + s1 + ")";
            if (paint.measureText(format) > targetWidth) {
                break;
            }
            result = format;
        }
        return result;
    }

    /**
     * Runs the same search as ellipsisNum, but on the name and without brackets, so the result is
     * "prefix…" or null; the empty prefix gives just "…".
     */
    private String ellipsisName(final float targetWidth, Paint paint) {
        int s = 0;
        int e = mGroupName.length();
        String result = null;
        if (mGroupName.length() >= 10) {
            int i = mGroupName.length() / 2;
            String substring = mGroupName.substring(0, i) + "…";
            boolean fit = paint.measureText(substring) < targetWidth;
            if (fit) {
                s = i;
            } else {
                e = i + 1;
            }
        }
        for (int i = s; i < e; i++) {
            String format = mGroupName.substring(0, i) + "…";
            if (paint.measureText(format) > targetWidth) {
                break;
            }
            result = format;

        }
        return result;
    }
}
