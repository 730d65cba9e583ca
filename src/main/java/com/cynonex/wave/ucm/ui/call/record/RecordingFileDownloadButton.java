/*
 * Shows a recording's download state. update clamps the progress to the range 0 to 100, shows the
 * cancel icon while ON_GOING and the download icon otherwise, disables the button after SUCCESS,
 * and redraws. onDraw adds a progress ring over the icon only while ON_GOING, sized from the view
 * on each draw.
 */
package com.cynonex.wave.ucm.ui.call.record;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.wavesdk.R;

/**
 * The download button of a recording: a download icon, and while downloading a ring that fills
 * with the progress (0 to 100).
 */
public class RecordingFileDownloadButton extends AppCompatImageView {
    private final RingCircleDrawer mRingDrawer = new RingCircleDrawer();
    private DownloadStatus mStatus = DownloadStatus.IDLE;
    private int mProgress;

    public RecordingFileDownloadButton(Context context) {
        this(context, null);
    }

    public RecordingFileDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingDrawer.setRingColor(getResources().getColor(R.color.white));
        mRingDrawer.setStartAngle(-90);
        mRingDrawer.setRoundAtInner(false);
        update(0, DownloadStatus.IDLE);
    }

    public void update(int progress, DownloadStatus status) {
        // A null status counts as IDLE. A progress of 130 becomes 100, and -5 becomes 0.
        mProgress = Math.max(0, Math.min(progress, 100));
        mStatus = status == null ? DownloadStatus.IDLE : status;
        setImageResource(mStatus == DownloadStatus.ON_GOING ? R.mipmap.recording_file_download_cancel
                : R.mipmap.recording_file_download);
        setEnabled(mStatus != DownloadStatus.SUCCESS);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStatus != DownloadStatus.ON_GOING) {
            return;
        }
        // The ring fits the smaller side: a 48 by 40 view gives radius 20, ring width 2.5 and
        // round radius 1.25.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float ringWidth = radius / 8f;
        mRingDrawer.setCenter(getWidth() / 2f, getHeight() / 2f);
        mRingDrawer.setOutCircleRadius(radius);
        mRingDrawer.setRingWidth(ringWidth);
        mRingDrawer.setRoundRadius(ringWidth / 2f);
        // Each percent is 3.6 degrees, so 25 sweeps 90 degrees from the -90 start angle set in the
        // constructor.
        mRingDrawer.drawArc(canvas, mProgress * 3.6f);
    }
}
