/*
 * Tip popup with a text and an arrow that is placed above its anchor, built on BaseMeetingPopup.
 * Its title is set to the push-to-talk tip string, and tapping the content dismisses it.
 * calcPosition puts the window a fixed distance above the anchor, shifted left by an offset but
 * kept at least a margin from the screen's left edge. It then moves the arrow inside the popup so
 * the arrow sits centered over the anchor.
 */
package com.cynonex.wave.ucm.ui.meeting.pushtotalk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

public class PushToTalkTipPopup extends BaseMeetingPopup {

    public PushToTalkTipPopup(Context context) {
        super(context);

        View view = LayoutInflater.from(context)
                .inflate(R.layout.meeting_invite_member_popupwindow, null);
        setContentView(view);

        view.setOnClickListener(v -> dismiss());

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(false);

        TextView titleTextView = view.findViewById(R.id.title_text_view);
        titleTextView.setText(R.string.push_to_talk_tip);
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
        int paddingBottom = resources.getDimensionPixelSize(R.dimen.margin_26);
        int margin = resources.getDimensionPixelSize(R.dimen.margin_8);
        int offset = resources.getDimensionPixelSize(R.dimen.margin_14);

        // Example, with values in pixels: margin 8 and offset 14. An anchor at x 100 gives px 86;
        // an anchor at x 10 gives -4, which is raised to 8.
        int px = Math.max(anchorLocation[0] - offset, margin);
        // The popup's bottom sits paddingBottom above the anchor's top; rootHeight is the measured
        // height on first show and the laid-out height on updates.
        int py = anchorLocation[1] - paddingBottom - rootHeight;

        // Center the arrow horizontally over the anchor
        ImageView arrowImageView = rootView.findViewById(R.id.arrow_image_view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrowImageView.getLayoutParams();
        layoutParams.gravity = Gravity.START;
        // The margin is the anchor's distance from the popup's left edge plus half the anchor
        // width left over after the size_9 arrow width. Example: px 86, an anchor at 100 that is
        // 40 wide and an arrow 9 wide give 14 + 15.5, which rounds to 30.
        layoutParams.setMarginStart(Math.round((anchorLocation[0] - px) + (anchor.getWidth() - resources.getDimension(R.dimen.size_9)) / 2));

        return new int[]{px, py};
    }
}
