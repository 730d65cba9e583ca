/*
 * Image view that can blink between a main image and an empty image on the main thread.
 * setFlashing starts or stops a loop of self-reposting MSG_FLASHING messages; each message flips
 * mHighlight and swaps the image, 500 ms per phase. Detaching removes pending messages, and
 * attaching restarts the loop in the highlight phase if flashing is still on. setFlashing shows
 * mImgResId at once, so that id is read at the call.
 */
package com.cynonex.wave.ucm.ui.vpk.mainlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.cynonex.wavesdk.R;

public class VpkIconView extends AppCompatImageView implements Handler.Callback {

    public static final String TAG = "VpkIconView";

    public static final int MSG_FLASHING = 1;

    public static final int HIGHLIGHT_TIME = 500;
    public static final int EMPTY_TIME = HIGHLIGHT_TIME;

    private Handler mHandler;
    private boolean mFlashing;
    private boolean mHighlight;
    private int mImgResId;
    private int mEmptyResId;

    public VpkIconView(Context context) {
        super(context);
        init(context, null, 0,0);
    }

    public VpkIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0,0);
    }

    public VpkIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr,0);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // A main-looper handler runs handleMessage on the UI thread, where changing the image is
        // allowed.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public void setImgResId(int resId) {
        mImgResId = resId;
    }

    public void setEmptyResId(int emptyResId) {
        mEmptyResId = emptyResId;
    }

    public void setFlashing(boolean flashing) {
        // No change of state: the main image is shown again without touching pending messages or
        // mHighlight.
        if (mFlashing == flashing) {
            setImageResource(mImgResId);
            return;
        }

        mFlashing = flashing;

        // Clearing pending messages first keeps a single message chain, so quick toggling can't
        // double the blink rate.
        mHandler.removeMessages(MSG_FLASHING);
        setImageResource(mImgResId);
        // Flashing off leaves the main image shown; flashing on shows it for 500 ms before the
        // first swap to empty.
        mHighlight = true;
        if (mFlashing) {
            mHandler.sendEmptyMessageDelayed(MSG_FLASHING, HIGHLIGHT_TIME);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFlashing) {
            mHandler.removeMessages(MSG_FLASHING);
            setImageResource(mImgResId);
            mHighlight = true;
            mHandler.sendEmptyMessageDelayed(MSG_FLASHING, HIGHLIGHT_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeMessages(MSG_FLASHING);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_FLASHING:
                // A message arriving after flashing was turned off ends the chain without
                // reposting.
                if (!mFlashing) {
                    break;
                }
                if (mHighlight) {
                    mHighlight = false;
                    // An unset empty id of 0 falls back to the default mipmap.
                    if (mEmptyResId > 0) {
                        setImageResource(mEmptyResId);
                    } else {
                        setImageResource(R.mipmap.vpk_type_color_bg);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_FLASHING, EMPTY_TIME);
                } else {
                    mHighlight = true;
                    setImageResource(mImgResId);
                    mHandler.sendEmptyMessageDelayed(MSG_FLASHING, HIGHLIGHT_TIME);
                }
                break;
        }
        return true;
    }
}
