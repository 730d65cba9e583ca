/*
 * Popup with an animated image that is centered over its anchor with a fixed gap above it, built
 * on BaseMeetingPopup. The width is fixed to the size_120 dimension both for the window and for
 * the first measurement, so the measured height is the one the popup will have when shown. The
 * animation starts in the constructor and stops when the popup is dismissed, and tapping the
 * content dismisses it.
 */
package com.cynonex.wave.ucm.ui.meeting.pushtotalk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynonex.wavesdk.R;

public class PushToTalkSpeakPopup extends BaseMeetingPopup {
    public static final String TAG = "PushToTalkSpeakPopup";

    public PushToTalkSpeakPopup(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.push_to_talk_speak_popup, null);
        setContentView(view);

        setWidth(context.getResources().getDimensionPixelSize(R.dimen.size_120));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(false);

        ImageView imageView = view.findViewById(R.id.anim_image_view);
        Drawable imageViewDrawable = imageView.getDrawable();
        // The animation runs only if the image's drawable is an AnimationDrawable; any other
        // drawable is shown as a still image.
        if (imageViewDrawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) imageViewDrawable;
            animationDrawable.start();
        }

        view.setOnClickListener(v -> dismiss());
        // The listener captures the same drawable, so the animation that was started is the one
        // stopped.
        setOnDismissListener(() -> {
            if (imageViewDrawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) imageViewDrawable;
                animationDrawable.stop();
            }
        });
    }

    @Override
    protected void measureRootView(Context context, View rootView,
                                   View anchor, int[] anchorLocation) {
        // Measuring at exactly the window width gives a wrapped height for that width; the base
        // class's default unspecified width could give a different height.
        int rootWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                context.getResources().getDimensionPixelSize(R.dimen.size_120),
                View.MeasureSpec.EXACTLY);
        rootView.measure(rootWidthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected int[] calcPosition(boolean isUpdate,
                                 Context context,
                                 View rootView,
                                 int rootWidth,
                                 int rootHeight,
                                 View anchor,
                                 int[] anchorLocation) {
        Resources resources = context.getResources();

        int dimension = resources.getDimensionPixelSize(R.dimen.margin_20);

        // Subtraction binds tighter than the shift, so this is half of (anchor width minus popup
        // width). Example: an anchor at x 300 that is 80 wide with a 240 wide popup gives (80 -
        // 240) >> 1 = -80, so x = 220 and both centers fall at 340.
        int x = anchorLocation[0] + (anchor.getWidth() - rootWidth >> 1);
        // Puts the popup's bottom the margin_20 distance above the anchor's top.
        int y = anchorLocation[1] - dimension - rootHeight;

        return new int[]{x, y};
    }
}
